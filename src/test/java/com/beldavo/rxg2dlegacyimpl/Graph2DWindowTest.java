/*
 * Builds Graph2DWindow objects inside the test's own JVM from data files, vertex text, a URL and
 * the standalone main method. After waiting for each window to finish drawing, it counts pixels of
 * the series colours in the window's image. It also checks the window titles, and that sending a
 * closing event makes the window no longer displayable.
 */
package com.beldavo.rxg2dlegacyimpl;

import static com.beldavo.graph2d.BeldavoGraph2DTest.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class Graph2DWindowTest {

	@TempDir
	File dir;

	// Waits for the window's drawing, then counts the pixels of a colour in its image.
	static int drawn(Graph2DWindow window, Color color) throws InterruptedException {
		// Polls every 10 ms until the window reports it is interruptible, which the tests treat as
		// its drawing being done.
		while (!window.isInterruptible()) {
			Thread.sleep(10);
		}
		BufferedImage image = (BufferedImage) window.getImage();
		// Counts over the whole image by using a rectangle at the origin with the image's size.
		return count(image, color, new Rectangle(image.getWidth(), image.getHeight()));
	}

	@Test
	void filesVertexStringsAndUrlsArePlottedAndNamedInTheTitle() throws Exception {
		File two = new File(dir, "two.csv"), one = new File(dir, "one.csv");
		// two.csv has a header and two y columns while one.csv is space separated with one, giving
		// three series and three colours to find.
		Files.writeString(two.toPath(), "x,y1,y2\n0,0,1\n1,1,0\n");
		Files.writeString(one.toPath(), "0 0.5\n1 0.5\n");
		Graph2DWindow files = new Graph2DWindow(new String[] {two.getPath(), one.getPath()});
		for (Color color : new Color[] {Color.BLUE, Color.RED, new Color(0, 150, 0)}) {
			assertTrue(drawn(files, color) > 100, color.toString());
		}
		// The title lists the file names without folders, separated by spaces, and ends with "
		// /BELDAVO Graph 2D".
		assertEquals("two.csv one.csv /BELDAVO Graph 2D", files.getTitle());
		files.disposeResource();

		Graph2DWindow vertices = new Graph2DWindow("0 0\n1 1\n", "vertices");
		assertTrue(drawn(vertices, Color.BLUE) > 100);
		assertEquals("vertices /BELDAVO Graph 2D", vertices.getTitle());
		vertices.disposeResource();

		Graph2DWindow url = new Graph2DWindow(one.toURI().toURL());
		assertTrue(drawn(url, Color.BLUE) > 100);
		// The URL source holds one.csv's single series, so no red pixels may appear.
		assertEquals(0, drawn(url, Color.RED), "one system");
		assertEquals(one.toURI().toURL() + " /BELDAVO Graph 2D", url.getTitle());
		url.disposeResource();
	}

	@Test
	void closingTheStandaloneWindowReleasesIt() throws Exception {
		File data = new File(dir, "main.csv");
		Files.writeString(data.toPath(), "0 0\n1 1\n");
		Graph2DWindow.main(new String[] {data.getPath()});
		// main gives no window back, so the window is found among all frames by its title prefix.
		for (Frame frame : Frame.getFrames()) {
			if (frame.isDisplayable() && frame.getTitle().startsWith("main.csv")) {
				assertTrue(drawn((Graph2DWindow) frame, Color.BLUE) > 100);
				// The closing event is dispatched on the event thread and waited for, so its
				// handler has run before displayability is checked.
				EventQueue.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
				assertFalse(frame.isDisplayable(), "disposed, so the program can end");
				return;
			}
		}
		fail("no window");
	}
}
