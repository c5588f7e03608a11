/*
 * Tests BeldavoGraph2D from the outside: each test builds a fresh graph, plots data, exports the
 * graph to a PNG in a temporary folder and counts pixels of exact colours in regions worked out
 * from the plot area's pixel mapping. Data values map linearly across the 310 x 215 area, so a
 * value halfway along a range lands near (225, 142). A few tests reach the window through the
 * private field "core" by reflection, and one moves the real pointer with java.awt.Robot, so the
 * suite needs a display.
 */
package com.beldavo.graph2d;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicIntegerArray;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.beldavo.graph2d.event.BeldavoGraph2DPlottingEvent;
import com.beldavo.graph2d.event.BeldavoGraph2DPlottingListener;
import com.beldavo.graph2d.renderer.BeldavoGraph2DRenderer;
import com.beldavo.rxg2dlegacyimpl.ProcessDrivenGraph2DWindow;

/**
 * Plots through BeldavoGraph2D as other programs do, and reads the exported image back. The
 * graph screen is 400 x 300, so the plot area runs from (70, 35) to (380, 250).
 */
public class BeldavoGraph2DTest {

	/**
	 * The third palette colour, in which system 2 is drawn.
	 */
	static final Color GREEN = new Color(0, 150, 0);
	/**
	 * One pixel wider and taller than the 310 x 215 area, so it also covers the right and bottom
	 * border, where the clip lets data reach.
	 */
	static final Rectangle AREA = new Rectangle(70, 35, 311, 216);

	@TempDir
	File dir;
	BeldavoGraph2D graph;

	@BeforeEach
	void open() {
		graph = new BeldavoGraph2D();
		graph.setScreenSize(400, 300);
	}

	@AfterEach
	void close() {
		// Disposing after each test frees the window and its rendering thread.
		graph.dispose();
	}

	BufferedImage image() throws IOException {
		File file = new File(dir, "graph.png");
		// Each call writes over the same file, so an image always shows the graph as plotted at
		// that moment.
		graph.exportImageFile(file, 1.0);
		return ImageIO.read(file);
	}

	public static int count(BufferedImage image, Color color, Rectangle region) {
		int n = 0;
		for (int x = region.x; x < region.x + region.width; x++) {
			for (int y = region.y; y < region.y + region.height; y++) {
				// Colours must match exactly, ignoring alpha, so pixels of mixed colour are not
				// counted.
				n += (image.getRGB(x, y) & 0xFFFFFF) == (color.getRGB() & 0xFFFFFF) ? 1 : 0;
			}
		}
		return n;
	}

	// Pixels that are not white in a region.
	static int ink(BufferedImage image, Rectangle region) {
		return region.width * region.height - count(image, Color.WHITE, region);
	}

	@Test
	void setDataPlotsOneSystemOrSeveralInTheirColours() throws IOException {
		graph.setData(new double[] {0, 1, 2}, new double[] {0, 1, 2});
		BufferedImage one = image();
		// The range fits 0..2, so (1, 1) maps to (225, 142.5), inside 220..230 by 138..148.
		assertTrue(count(one, Color.BLUE, new Rectangle(220, 138, 10, 10)) > 0, "the middle point of the diagonal");
		assertEquals(0, count(one, Color.BLUE, new Rectangle(71, 36, 100, 60)), "nothing off the diagonal");

		graph.setData(new double[][] {{0, 1}, {0, 1}}, new double[][] {{0, 0}, {1, 1}});
		BufferedImage two = image();
		// y fits 0..1, so y = 0 lies on pixel row 250 and y = 1 on row 35.
		assertTrue(count(two, Color.BLUE, new Rectangle(71, 240, 308, 15)) > 0, "system 0 along the bottom");
		assertTrue(count(two, Color.RED, new Rectangle(71, 30, 308, 15)) > 0, "system 1 along the top");
	}

	@Test
	void asynchronousSetDataIsPlottedBeforeTheImageIsTaken() throws IOException {
		graph.setAsynchronousPlottingEnabled(true);
		graph.setData(new double[] {0, 1}, new double[] {1, 1});
		assertTrue(count(image(), Color.BLUE, AREA) > 100);
		// Each pass turns the line over, so an image taken before the data is applied shows it.
		for (int i = 0; i < 20; i++) {
			graph.setData(new double[] {0, 1}, new double[] {i % 2, 1 - i % 2});
			// Odd passes start the line at (0, 1), the top left corner at (70, 35), which this
			// region covers; even passes start it at the bottom left.
			assertEquals(i % 2 == 1, count(image(), Color.BLUE, new Rectangle(71, 36, 30, 20)) > 0, "pass " + i);
		}
	}

	@Test
	void appendDataAddsASystemAndWidensTheRange() throws IOException {
		graph.setData(new double[] {0, 1}, new double[] {0, 0});
		graph.appendData(new double[] {0, 1}, new double[] {2, 2});
		BufferedImage image = image();
		// y refits to 0..2, so the first system lies at the bottom and the appended one at the
		// top.
		assertTrue(count(image, Color.BLUE, new Rectangle(71, 240, 308, 15)) > 0);
		assertTrue(count(image, Color.RED, new Rectangle(71, 30, 308, 15)) > 0);
	}

	@Test
	void dataFilesAreReadBlockByBlockAndAMissingOneThrows() throws IOException {
		File data = new File(dir, "data.csv");
		// The comment and the header line are skipped; the first block gives two systems (y1 at 0,
		// y2 at 1), and the second block's one y column gives a third at 0.5, which maps to row
		// 142.5.
		Files.writeString(data.toPath(), "# comment\nx,y1,y2\n0,0,1\n1\t0 1\n\n0,0.5\n1,0.5\n");
		graph.openDataFile(data);
		BufferedImage image = image();
		assertTrue(count(image, Color.BLUE, AREA) > 100);
		assertTrue(count(image, Color.RED, AREA) > 100);
		assertTrue(count(image, GREEN, new Rectangle(71, 138, 308, 10)) > 100, "the second block is a third system");

		File other = new File(dir, "other.csv");
		Files.writeString(other.toPath(), "0 0\n1 1\n");
		// Each file is one block with one system, so two files give blue and red only.
		graph.openDataFiles(new File[] {other, other});
		assertTrue(count(image(), Color.RED, AREA) > 100, "one system per file");
		assertEquals(0, count(image(), GREEN, AREA), "in place of the first file");

		assertThrows(FileNotFoundException.class, () -> graph.openDataFile(new File(dir, "none.csv")));
		assertThrows(FileNotFoundException.class, () -> graph.openDataFiles(new File[] {other, new File(dir, "none.csv")}));
	}

	@Test
	void clearRemovesThePlottedData() throws IOException {
		graph.setData(new double[] {0, 1}, new double[] {0, 1});
		graph.clear();
		assertEquals(0, count(image(), Color.BLUE, AREA));
	}

	@Test
	void fixedRangesHoldWhileAutomaticRangingIsOff() throws IOException {
		graph.setXAutoRangingEnabled(false);
		graph.setYAutoRangingEnabled(false);
		assertFalse(graph.isXAutoRangingEnabled());
		assertFalse(graph.isYAutoRangingEnabled());
		// Reversed bounds are put in order, giving 0..10.
		graph.setXRange(10, 0);
		graph.setYRange(0, 10);
		graph.setData(new double[] {5}, new double[] {5});
		BufferedImage image = image();
		assertTrue(count(image, Color.BLUE, new Rectangle(222, 139, 6, 6)) > 0, "(5, 5) in the middle");
		// Every blue pixel lies in a 14-pixel square around (225, 142.5), which holds the point of
		// radius 3.
		assertEquals(count(image, Color.BLUE, AREA), count(image, Color.BLUE, new Rectangle(218, 135, 14, 14)));

		graph.setXAutoRangingEnabled(true);
		graph.setData(new double[] {5, 15}, new double[] {5, 5});
		// x refits to 5..15, putting x = 5 at the left edge, while y stays at 0..10.
		assertTrue(count(image(), Color.BLUE, new Rectangle(71, 139, 5, 6)) > 0, "x refitted to 5..15, y still fixed");
	}

	@Test
	void titleAndAxisLabelsAreDrawnInTheirMargins() throws IOException {
		// The regions hold only the title, the x name and the rotated y name, clear of the scale
		// numbers drawn nearer the plot area.
		Rectangle top = new Rectangle(0, 0, 400, 27), bottom = new Rectangle(0, 278, 400, 22), left = new Rectangle(0, 35, 25, 215);
		BufferedImage before = image();
		graph.setTitle("Title");
		graph.setXLabel("X label");
		graph.setYLabel("Y label");
		BufferedImage after = image();
		for (Rectangle margin : new Rectangle[] {top, bottom, left}) {
			assertEquals(0, ink(before, margin));
			assertTrue(ink(after, margin) > 20);
		}
	}

	@Test
	void ticksReplaceTheAutomaticScaleMarks() throws IOException {
		graph.setData(new double[] {0, 1}, new double[] {0, 1});
		// Automatic ticks fall at 0, 0.2, ... 1, so none is at 0.5 (x = 225, y = 142).
		Rectangle xMark = new Rectangle(224, 246, 3, 3), yMark = new Rectangle(72, 141, 3, 3);
		assertEquals(0, count(image(), Color.BLACK, xMark));
		graph.setXTicks(new double[] {0.5}, new String[] {"half"});
		graph.setYTicks(new double[] {0.5}, new String[] {"half"});
		BufferedImage image = image();
		assertTrue(count(image, Color.BLACK, xMark) > 0);
		assertTrue(count(image, Color.BLACK, yMark) > 0);
		// 0.2 would map to x = 70 + 0.2 * 310 = 132.
		assertEquals(0, count(image, Color.BLACK, new Rectangle(132, 246, 3, 3)), "no mark left at 0.2");
	}

	@Test
	void legendsNameEachSystemInItsColour() throws IOException {
		graph.setData(new double[][] {{0, 1}, {0, 1}}, new double[][] {{0, 0}, {0, 0}});
		// With all y at 0 the range widens to -1..1 and both lines run through the middle, so
		// before the legend no red reaches this region near the top right.
		Rectangle legendBox = new Rectangle(200, 36, 179, 50);
		assertEquals(0, count(image(), Color.RED, legendBox));
		graph.setLegends(new String[] {"first", "second"});
		BufferedImage image = image();
		assertTrue(count(image, Color.BLUE, legendBox) > 0);
		assertTrue(count(image, Color.RED, legendBox) > 0);
	}

	@Test
	void everyOptionIsReportedAsSet() {
		for (BeldavoGraph2DOptionItem item : BeldavoGraph2DOptionItem.values()) {
			boolean state = graph.isOptionSelected(item);
			graph.setOptionSelected(item, !state);
			// Each option is checked both ways and then put back, so options tested later start
			// from their defaults.
			assertNotEquals(state, graph.isOptionSelected(item), item.name());
			graph.setOptionSelected(item, state);
			assertEquals(state, graph.isOptionSelected(item), item.name());
		}
	}

	@Test
	void optionsChangeWhatIsDrawn() throws IOException {
		graph.setData(new double[] {0, 1}, new double[] {0, 1});
		BufferedImage plain = image();
		Rectangle between = new Rectangle(200, 120, 50, 50), scale = new Rectangle(0, 251, 400, 25);
		// The frame's left edge at x = 70 is black down rows 100..149, where the diagonal does not
		// pass.
		assertTrue(count(plain, Color.BLACK, new Rectangle(70, 100, 1, 50)) == 50, "the frame");
		assertTrue(ink(plain, scale) > 20, "the scale numbers");
		assertEquals(0, count(plain, Color.LIGHT_GRAY, AREA));
		assertEquals(0, count(plain, Color.GRAY, AREA));

		graph.setOptionSelected(BeldavoGraph2DOptionItem.LINE, false);
		graph.setOptionSelected(BeldavoGraph2DOptionItem.FRAME, false);
		graph.setOptionSelected(BeldavoGraph2DOptionItem.SCALE, false);
		graph.setOptionSelected(BeldavoGraph2DOptionItem.GRAY_SCREEN, true);
		graph.setOptionSelected(BeldavoGraph2DOptionItem.GRID, true);
		BufferedImage changed = image();
		// The diagonal's middle crosses this region, so it stays empty only without lines.
		assertEquals(0, count(changed, Color.BLUE, between), "no line between the points");
		assertTrue(count(changed, Color.BLUE, AREA) > 10, "the points");
		assertEquals(0, count(changed, Color.BLACK, new Rectangle(70, 100, 1, 50)));
		assertEquals(0, ink(changed, scale));
		assertTrue(count(changed, Color.LIGHT_GRAY, AREA) > 30000);
		assertTrue(count(changed, Color.GRAY, AREA) > 1000);

		graph.setOptionSelected(BeldavoGraph2DOptionItem.POINT, false);
		assertEquals(0, count(image(), Color.BLUE, AREA));
		graph.setOptionSelected(BeldavoGraph2DOptionItem.DOT, true);
		int dots = count(image(), Color.BLUE, AREA);
		// Two data points give at most two one-pixel dots.
		assertTrue(0 < dots && dots <= 2, "one pixel a point");
	}

	@Test
	void logAxesLeaveOutValuesAtOrBelowZero() throws IOException {
		graph.setOptionSelected(BeldavoGraph2DOptionItem.LOG_X, true);
		graph.setOptionSelected(BeldavoGraph2DOptionItem.LOG_Y, true);
		graph.setXAutoRangingEnabled(false);
		graph.setYAutoRangingEnabled(false);
		graph.setXRange(1, 100);
		graph.setYRange(1, 100);
		// Values at or below zero map to NaN and are skipped, leaving the one point (10, 10),
		// halfway along both 1..100 log axes.
		graph.setData(new double[] {-1, 10, 10}, new double[] {10, 10, -1});
		BufferedImage image = image();
		Rectangle middle = new Rectangle(218, 135, 14, 14);
		assertTrue(count(image, Color.BLUE, middle) > 0, "10 halfway on both axes");
		assertEquals(count(image, Color.BLUE, AREA), count(image, Color.BLUE, middle), "-1 left out");

		// A bound at or below zero is not logged: the axis then shows the decade below the other.
		graph.setXRange(0, 100);
		graph.setData(new double[] {10}, new double[] {10});
		assertTrue(count(image(), Color.BLUE, new Rectangle(71, 135, 5, 14)) > 0, "10 at the left edge");
	}

	@Test
	void lineWidthAndPointRadiusSetTheSizesDrawn() throws IOException {
		// Equal y values widen to 0.45..0.55, so the line runs across the middle of the area.
		graph.setData(new double[] {0, 1}, new double[] {0.5, 0.5});
		int thin = count(image(), Color.BLUE, AREA);
		BeldavoGraph2DOptionParameter parameter = new BeldavoGraph2DOptionParameter();
		parameter.setLineWidth(5);
		graph.setOptionParameter(parameter);
		int thick = count(image(), Color.BLUE, AREA);
		// A 5-pixel stroke gives roughly five times the pixels of the 1-pixel line.
		assertTrue(thick > 4 * thin, thin + " -> " + thick);

		graph.setOptionSelected(BeldavoGraph2DOptionItem.LINE, false);
		parameter.setPointRadius(4);
		graph.setOptionParameter(parameter);
		assertTrue(count(image(), Color.BLUE, new Rectangle(210, 120, 30, 30)) == 0);
		// With line drawing off, only the two points remain, at the left and right edges and
		// halved by the clip.
		assertTrue(count(image(), Color.BLUE, AREA) > 300, "two points of radius 20 pixels, halved at the edges");
	}

	@Test
	void configurationFileSettingsShowInTheGraph() throws IOException {
		File config = new File(dir, "graph.ini");
		// Keys are read in any case; Y_RANGE 10, 0 is put in order; the LOG_X line with a bad
		// value and the line without "=" are skipped.
		Files.writeString(config.toPath(), "# settings\n\nTitle = From a file\nX_RANGE = 0, 10\nY_RANGE = 10, 0\n"
				+ "x_auto_range = false\nY_AUTO_RANGE = false\nGRID = true\nFRAME = false\nLOG_X = maybe\nno setting\n");
		graph.loadConfigurationFile(config);
		assertFalse(graph.isXAutoRangingEnabled());
		assertFalse(graph.isYAutoRangingEnabled());
		assertTrue(graph.isOptionSelected(BeldavoGraph2DOptionItem.GRID));
		assertFalse(graph.isOptionSelected(BeldavoGraph2DOptionItem.FRAME));
		assertFalse(graph.isOptionSelected(BeldavoGraph2DOptionItem.LOG_X), "a bad value is skipped");
		graph.setData(new double[] {5}, new double[] {5});
		BufferedImage image = image();
		assertTrue(ink(image, new Rectangle(0, 0, 400, 27)) > 20, "the title");
		assertTrue(count(image, Color.BLUE, new Rectangle(218, 135, 14, 14)) > 0, "(5, 5) in the middle of the fixed ranges");
		assertTrue(count(image, Color.GRAY, AREA) > 1000);

		assertThrows(FileNotFoundException.class, () -> graph.loadConfigurationFile(new File(dir, "none.ini")));
	}

	@Test
	void exportWritesTheScreenSizeInEachFormat() throws IOException {
		graph.setScreenSize(320, 240);
		graph.setData(new double[] {0, 1}, new double[] {0, 1});
		for (String name : new String[] {"g.png", "g.jpg", "g.bmp"}) {
			File file = new File(dir, name), fresh = new File(dir, "fresh" + name);
			// The file is first filled with 1 MiB of zeros, so the comparison with a fresh export
			// checks that exporting leaves nothing of the old content.
			Files.write(file.toPath(), new byte[1 << 20]);
			graph.exportImageFile(file, 0.8);
			graph.exportImageFile(fresh, 0.8);
			assertEquals(-1, Files.mismatch(file.toPath(), fresh.toPath()), name + ": nothing left of the larger file written over");
			BufferedImage image = ImageIO.read(file);
			assertNotNull(image, name);
			assertEquals(320, image.getWidth(), name);
			assertEquals(240, image.getHeight(), name);
		}
		// An unknown extension is refused before any file is made.
		assertThrows(IOException.class, () -> graph.exportImageFile(new File(dir, "g.txt"), 1.0));
		assertFalse(new File(dir, "g.txt").exists());
	}

	@Test
	@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void plottingListenersHearEachPlotAndDrawInsidePlottingFinished() throws IOException {
		BeldavoGraph2DRenderer renderer = graph.getRenderer();
		AtomicIntegerArray counts = new AtomicIntegerArray(2);
		graph.addPlottingListener(new BeldavoGraph2DPlottingListener() {
			public void plottingRequested(BeldavoGraph2DPlottingEvent event) {
				assertTrue(event.getSource() == graph);
				counts.incrementAndGet(0);
			}
			public void plottingCanceled(BeldavoGraph2DPlottingEvent event) {
			}
			public void plottingFinished(BeldavoGraph2DPlottingEvent event) {
				counts.incrementAndGet(1);
				// Drawing happens inside plottingFinished, on the new image before it is shown, so
				// the red line is part of every drawing.
				renderer.drawLine(0, 1, 1, 0, 0, Color.RED);
				renderer.render();
			}
		});
		for (int i = 0; i < 2; i++) {
			int requested = counts.get(0), finished = counts.get(1);
			graph.setData(new double[] {0, 1}, new double[] {0, 1});
			// Both counts have grown once setData returns.
			assertTrue(counts.get(0) > requested && counts.get(1) > finished, counts.toString());
		}
		BufferedImage image = image();
		assertTrue(count(image, Color.RED, new Rectangle(220, 138, 10, 10)) > 0, "the red line crosses the middle");
		assertTrue(count(image, Color.RED, new Rectangle(300, 180, 30, 30)) > 0);
	}

	@Test
	void rendererDrawingFromTheCallerStaysUntilTheGraphIsRedrawn() throws IOException {
		BeldavoGraph2DRenderer renderer = graph.getRenderer();
		graph.setData(new double[] {0, 1}, new double[] {0, 1});
		Rectangle middle = new Rectangle(220, 138, 10, 10), top = new Rectangle(219, 30, 12, 12);
		assertEquals(0, count(image(), Color.RED, AREA));
		renderer.drawLine(0, 1, 1, 0, 0, Color.RED);
		// No colour given, so the point takes the colour of system 0 and lands at (225, 35), at
		// the top edge.
		renderer.drawPoint(0.5, 1, 0);
		renderer.render();
		BufferedImage drawn = image();
		assertTrue(count(drawn, Color.RED, middle) > 0);
		assertTrue(count(drawn, Color.BLUE, top) > 0, "the point in the colour of system 0");

		graph.setData(new double[] {0, 1}, new double[] {0, 1});
		// The next plot draws a fresh image, which drops the renderer's marks.
		assertEquals(0, count(image(), Color.RED, AREA));
	}

	ProcessDrivenGraph2DWindow window() throws ReflectiveOperationException {
		Field core = BeldavoGraph2D.class.getDeclaredField("core");
		core.setAccessible(true);
		// The field becomes null once the window is disposed, which the closing test checks.
		return (ProcessDrivenGraph2DWindow) core.get(graph);
	}

	@Test
	void windowControlAndClosingDisposeTheGraphOrOnlyHideIt() throws Exception {
		ProcessDrivenGraph2DWindow window = window();
		graph.setWindowBounds(10, 20, 500, 400);
		assertEquals(new Rectangle(10, 20, 500, 400), window.getBounds());
		BufferedImage resized = image();
		// The exported image has the content pane's size right after setWindowBounds, with no wait
		// for a resize event.
		assertEquals(window.getContentPane().getSize(), new Dimension(resized.getWidth(), resized.getHeight()), "the graph fills the new window");
		graph.setWindowTitle("Window title");
		assertEquals("Window title", window.getTitle());
		graph.setWindowVisible(false);
		assertFalse(window.isShowing());
		graph.setWindowVisible(true);
		assertTrue(window.isShowing());
		JMenuBar bar = new JMenuBar();
		bar.add(new JMenu("Own"));
		graph.setJMenuBar(bar);
		assertSame(bar, window.getJMenuBar());
		graph.setMenuVisible(false);
		assertFalse(bar.isShowing());

		WindowEvent closing = new WindowEvent(window, WindowEvent.WINDOW_CLOSING);
		// With auto disposing off, a closing event only hides the window and the graph stays
		// usable.
		graph.setAutoDisposingEnabled(false);
		window.dispatchEvent(closing);
		assertFalse(window.isShowing(), "hidden");
		assertTrue(window.isDisplayable(), "not disposed");
		graph.setData(new double[] {0, 1}, new double[] {0, 1});
		assertTrue(count(image(), Color.BLUE, AREA) > 100, "still usable");

		graph.setAutoDisposingEnabled(true);
		graph.setWindowVisible(true);
		window.dispatchEvent(closing);
		assertFalse(window.isDisplayable(), "disposed");
		assertNull(window());
	}

	double[] ranges() throws ReflectiveOperationException {
		ProcessDrivenGraph2DWindow window = window();
		return new double[] {window.getXMin(), window.getXMax(), window.getYMin(), window.getYMax()};
	}

	@Test
	void dragMovesAndWheelZoomsTheRangesUnlessSwitchedOff() throws Exception {
		graph.setXAutoRangingEnabled(false);
		graph.setYAutoRangingEnabled(false);
		graph.setXRange(0, 10);
		graph.setYRange(0, 10);
		graph.setData(new double[] {5}, new double[] {5});
		AtomicIntegerArray heard = new AtomicIntegerArray(3);
		MouseAdapter counter = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { heard.incrementAndGet(0); }
			public void mouseDragged(MouseEvent e) { heard.incrementAndGet(1); }
			public void mouseWheelMoved(MouseWheelEvent e) { heard.incrementAndGet(2); }
		};
		graph.addMouseListener(counter);
		graph.addMouseMotionListener(counter);
		graph.addMouseWheelListener(counter);
		// The real pointer is moved in screen coordinates, and the graph must lie under them for
		// the events to reach it.
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		for (boolean enabled : new boolean[] {true, false}) {
			graph.setDefaultMouseListenerEnabled(enabled);
			graph.setDefaultMouseMotionListenerEnabled(enabled);
			graph.setDefaultMouseWheelListenerEnabled(enabled);
			double[] before = ranges();
			robot.mouseMove(200, 150);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseMove(231, 193);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
			double[] dragged = ranges();
			robot.mouseWheel(1);
			robot.waitForIdle();
			double[] zoomed = ranges();
			// Zooming keeps the centre of the dragged y range 2..12 at 7 and widens -1..9 to 11.
			if (enabled) {
				// 31 pixels of the 310 wide plot area, 43 of the 215 high one.
				assertArrayEquals(new double[] {-1, 9, 2, 12}, dragged, 1e-9);
				assertEquals(11, zoomed[1] - zoomed[0], 1e-9);
				assertEquals(7, (zoomed[2] + zoomed[3]) / 2, 1e-9);
			} else {
				assertArrayEquals(before, dragged);
				assertArrayEquals(before, zoomed);
			}
		}
		// The counting listener hears both passes, including the one with the built-in handling
		// off; a drag may send more than one event.
		assertEquals(2, heard.get(0));
		assertTrue(heard.get(1) >= 2);
		assertEquals(2, heard.get(2));
	}
}
