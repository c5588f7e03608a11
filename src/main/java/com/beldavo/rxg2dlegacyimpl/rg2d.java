/*
 * Plots x/y data series in a Swing window and keeps the drawn graph as an image. Data systems (an
 * x array paired with a y array) come from addSystem or from files, URLs or text that readBlocks
 * splits into blank-line-separated blocks. Setters record ranges, labels, ticks and sizes under
 * one lock and mark the graph changed. A daemon rendering thread waits on that lock until a
 * repaint is requested or, with periodic rerendering on, something changed. It then draws the
 * whole graph into a fresh image while holding the lock, publishes it, tells plot listeners and
 * repaints the panel, which only copies the image. init must run before start, resizing or the
 * renderer primitives, since it creates the panel those use.
 */
package com.beldavo.rxg2dlegacyimpl;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * The graph engine every graph window extends: holds the data systems, ranges and options, draws
 * the whole graph into an image on its own rendering thread, and shows that image in the window.
 */
public class rg2d extends JFrame {

/*
Parameter
*/

	public int file_N = 0;
	/**
	 * Names of the sources the last plotSources read without an IOException, in order; file_N
	 * holds their count.
	 */
	public String[] filename = new String[0];
	/**
	 * Number of blocks read from each source, at the same index as filename.
	 */
	public int[] line_N_splitted = new int[0];
	/**
	 * init(String[]) puts this after a "/" in the window title.
	 */
	public String version = "BELDAVO Graph 2D";

	/**
	 * Drawing reads each box's state when a drawing is made, and init has every box request a
	 * repaint when its state changes.
	 */
	public JCheckBoxMenuItem withPointsBox = new JCheckBoxMenuItem("Points", true);
	public JCheckBoxMenuItem withLinesBox = new JCheckBoxMenuItem("Lines", true);
	public JCheckBoxMenuItem withDotsBox = new JCheckBoxMenuItem("Dots", false);
	public JCheckBoxMenuItem lnXBox = new JCheckBoxMenuItem("Log X", false);
	public JCheckBoxMenuItem lnYBox = new JCheckBoxMenuItem("Log Y", false);
	public JCheckBoxMenuItem withGrayScreenBox = new JCheckBoxMenuItem("Gray Screen", false);
	public JCheckBoxMenuItem withGridLineBox = new JCheckBoxMenuItem("Grid Lines", false);
	public JCheckBoxMenuItem withFrameBox = new JCheckBoxMenuItem("Frame", true);
	public JCheckBoxMenuItem withScaleBox = new JCheckBoxMenuItem("Scale", true);
	public boolean withPointsStatusStock = true;
	public boolean withLinesStatusStock = true;
	// The option names of the configuration file, in the order of optionBoxes().
	private static final String[] OPTION_NAMES = {"POINT", "LINE", "DOT", "LOG_X", "LOG_Y", "GRAY_SCREEN", "GRID", "FRAME", "SCALE"};

	// Margins around the plot area, for the title, the axis labels and the scale numbers.
	private static final int LEFT = 70, RIGHT = 20, TOP = 35, BOTTOM = 50;
	// Interval of the rendering thread's look for a changed graph, in milliseconds.
	private static final int INTERVAL = 20;
	/**
	 * System i, legend entry i and a renderer call with autoColor and index i all use PALETTE[i %
	 * 7], so an eighth system is blue again.
	 */
	private static final Color[] PALETTE = {
		Color.BLUE, Color.RED, new Color(0, 150, 0), Color.MAGENTA, Color.ORANGE, new Color(0, 150, 150), Color.BLACK
	};

	// Guards everything below; the window's own monitor is never used, so no wait holds it.
	private final Object lock = new Object();
	/**
	 * Each entry is {x, y} holding the caller's arrays themselves, so changing those arrays later
	 * changes the next drawing.
	 */
	private final List<double[][]> systems = new ArrayList<double[][]>();
	/**
	 * setXRange and setYRange order their arguments, so min never exceeds max.
	 */
	private double xMin = 0, xMax = 1, yMin = 0, yMax = 1;
	/**
	 * Within this class only fitAllData reads these, so they matter only when sources are plotted.
	 */
	private boolean automaticSetRangeX = true, automaticSetRangeY = true;
	private String xName = "", yName = "", graphTitle = "";
	private String[] graphLegend = null;
	/**
	 * A null position array means automatic ticks; a label array may be null or shorter, and
	 * numbers then stand in.
	 */
	private double[] xTickPos = null, yTickPos = null;
	private String[] xTickLabel = null, yTickLabel = null;
	private double lineWidth = 1;
	private double pointRadius = 0.60;

	/**
	 * Created by init; every method that touches it needs init to have run.
	 */
	private JPanel graphPanel = null;
	/**
	 * Volatile so the panel's paint and the renderer primitives see a newly published image
	 * without taking the lock.
	 */
	private volatile BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	/**
	 * Size of the next drawing, taken from the panel at the last graphResize and never below 1,
	 * since a BufferedImage needs a positive size.
	 */
	private int imageWidth = 1, imageHeight = 1;
	private Thread renderingThread = null;
	/**
	 * requested: a repaint is pending; drawing: a drawing is under way; changed: something was set
	 * since the last drawing; disposed: the rendering loop must return.
	 */
	private boolean requested = false, drawing = false, changed = false, disposed = false;
	/**
	 * When false, changed alone starts no drawing; only repaintGraph does.
	 */
	private boolean periodicRerenderingEnabled = true;
	private final List<RG2DPlotListener> plotListeners = new ArrayList<RG2DPlotListener>();
	/**
	 * Number of firePlotEvent calls delivering right now, on any thread.
	 */
	private int listenersRunning = 0;
	/**
	 * Volatile because the event thread reads them while other threads switch them.
	 */
	private volatile boolean defaultMouseListenerEnabled = true, defaultMouseMotionListenerEnabled = true, defaultMouseWheelListenerEnabled = true;
	// Where a drag started, and the ranges then: {xMin, xMax, yMin, yMax}.
	private Point dragStart = null;
	private double[] dragRanges = null;

	// Pixel mapping of a drawing: data values to pixels of its plot area.
	private record Scale(Rectangle area, double x0, double x1, double y0, double y1, boolean logX, boolean logY) {
		/**
		 * Example: area x 70, width 310, range 0..10; v = 5 gives 70 + 0.5 * 310 = 225.
		 */
		double x(double v) {
			return this.area.x + (axis(v, this.logX) - this.x0) / (this.x1 - this.x0) * this.area.width;
		}
		/**
		 * Pixel y grows downwards, so the value is measured up from the bottom edge: area y 35,
		 * height 215, range 0..10, v = 5 gives 35 + 215 - 107.5 = 142.5.
		 */
		double y(double v) {
			return this.area.y + this.area.height - (axis(v, this.logY) - this.y0) / (this.y1 - this.y0) * this.area.height;
		}
		static double axis(double v, boolean log) {
			// On a log axis a value at or below zero becomes NaN, which drawGraph skips.
			return log ? (v > 0 ? Math.log10(v) : Double.NaN) : v;
		}
	}
	/**
	 * Set by each drawGraph and null until the first one; dragging and the renderer primitives map
	 * values with the mapping of the last drawing.
	 */
	private volatile Scale scale = null;



/*
Window and life cycle
*/

	public void init() {
		this.graphPanel = new JPanel() {
			@Override protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// Painting only copies the last published image; no graph drawing happens on the
				// event thread.
				g.drawImage(rg2d.this.image, 0, 0, null);
			}
		};
		this.graphPanel.addComponentListener(new ComponentAdapter() {
			@Override public void componentResized(ComponentEvent e) {
				// A resize to the size already drawn requests nothing.
				if (graphPanel.getWidth() != imageWidth || graphPanel.getHeight() != imageHeight) {
					graphResize();
				}
			}
		});
		// The handlers are added to the frame, not the panel, so event points include the insets
		// and menu bar; drag uses only differences of points, so that offset cancels.
		MouseAdapter mouse = new MouseAdapter() {
			@Override public void mousePressed(MouseEvent e) {
				if (defaultMouseListenerEnabled) {
					dragStart = e.getPoint();
					// Drags are computed from these start values rather than step by step, so
					// rounding does not build up over a long drag.
					dragRanges = new double[] {getXMin(), getXMax(), getYMin(), getYMax()};
				}
			}
			@Override public void mouseDragged(MouseEvent e) {
				if (defaultMouseMotionListenerEnabled && dragStart != null && scale != null) {
					// The ranges move with the pointer: a drag across the plot area shifts them by their width.
					double dx = (dragStart.x - e.getX()) * (dragRanges[1] - dragRanges[0]) / scale.area().width;
					double dy = (e.getY() - dragStart.y) * (dragRanges[3] - dragRanges[2]) / scale.area().height;
					setXRange(dragRanges[0] + dx, dragRanges[1] + dx);
					setYRange(dragRanges[2] + dy, dragRanges[3] + dy);
					repaintGraph();
				}
			}
			@Override public void mouseWheelMoved(MouseWheelEvent e) {
				if (defaultMouseWheelListenerEnabled) {
					// Each notch towards the user widens both ranges by 10 %, away from the user narrows them.
					double factor = Math.pow(1.1, e.getPreciseWheelRotation());
					double x0 = getXMin(), x1 = getXMax(), y0 = getYMin(), y1 = getYMax();
					// Example: one notch gives factor 1.1; range -1..9 has centre 4 and half width
					// 5.5, so it becomes -1.5..9.5, 11 wide around the same centre.
					double xHalf = (x1 - x0) / 2 * factor, yHalf = (y1 - y0) / 2 * factor;
					setXRange((x0 + x1) / 2 - xHalf, (x0 + x1) / 2 + xHalf);
					setYRange((y0 + y1) / 2 - yHalf, (y0 + y1) / 2 + yHalf);
					repaintGraph();
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
		getContentPane().add(this.graphPanel, BorderLayout.CENTER);

		JMenu optionMenu = new JMenu("Option");
		for (JCheckBoxMenuItem box : optionBoxes()) {
			optionMenu.add(box);
			box.addItemListener(e -> repaintGraph());
		}
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(optionMenu);
		setJMenuBar(menuBar);
		validate();
	}

	private JCheckBoxMenuItem[] optionBoxes() {
		// The order must match OPTION_NAMES, since applySetting picks a box by its index there.
		return new JCheckBoxMenuItem[] {withPointsBox, withLinesBox, withDotsBox, lnXBox, lnYBox, withGrayScreenBox, withGridLineBox, withFrameBox, withScaleBox};
	}

	public void init(String[] files) {
		init();
		if (files.length != 0) {
			plotFile(files);
			String names = "";
			for (String file : files) {
				names += new File(file).getName() + " ";
			}
			// Example: files a.csv and b.csv give the title "a.csv b.csv /BELDAVO Graph 2D"; an
			// empty array plots nothing and leaves the title as it was.
			setTitle(names + "/" + this.version);
		}
		// The files are read before the thread starts, so its first drawing already holds their
		// data.
		start();
	}

	/**
	 * The thread is made only once; later calls just resize, and as a daemon it does not keep the
	 * program running.
	 */
	public void start() {
		synchronized (this.lock) {
			if (this.renderingThread == null) {
				this.renderingThread = new Thread(this::renderingLoop, "rg2d rendering");
				this.renderingThread.setDaemon(true);
				this.renderingThread.start();
			}
		}
		graphResize();
	}

	public void graphResize() {
		synchronized (this.lock) {
			// Before layout the panel is 0 x 0, hence the floor of 1.
			this.imageWidth = Math.max(1, this.graphPanel.getWidth());
			this.imageHeight = Math.max(1, this.graphPanel.getHeight());
		}
		repaintGraph();
	}

	/**
	 * width and height size the graph panel itself, whatever the frame's decorations add around
	 * it.
	 */
	public void setWindowSizeByScreenSize(int width, int height) {
		// pack adds the insets and the menu bar to the graph panel's preferred size.
		this.graphPanel.setPreferredSize(new Dimension(width, height));
		pack();
		graphResize();
	}

	// BeldavoGraph2D.setWindowBounds waits for the resized graph right after this, so the graph is
	// laid out and resized at once instead of on the later resize event.
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		if (this.graphPanel != null) {
			validate();
			graphResize();
		}
	}

	public void setMenuVisible(boolean visible) {
		getJMenuBar().setVisible(visible);
		// Relayout lets the panel take or give up the menu bar's space, and the resize listener
		// then redraws.
		validate();
	}

	public void setWindowMenuBar(JMenuBar bar) {
		setJMenuBar(bar);
		validate();
	}

	public void disposeResource() {
		boolean canceled;
		synchronized (this.lock) {
			// A pending request will never be drawn now, so it is reported as canceled; notifyAll
			// wakes the loop so it sees disposed and returns, while a drawing already under way
			// still finishes.
			canceled = this.requested;
			this.disposed = true;
			this.requested = false;
			this.lock.notifyAll();
		}
		if (canceled) {
			firePlotEvent(RG2DPlotListener::plottingCanceled);
		}
		dispose();
	}



/*
Data and data files
*/

	public void format() {
		synchronized (this.lock) {
			this.systems.clear();
			this.file_N = 0;
			this.filename = new String[0];
			this.line_N_splitted = new int[0];
		}
		repaintGraph();
	}

	/**
	 * Requests no repaint: with periodic rerendering on, the changed flag gets the loop to draw
	 * within one interval; otherwise the caller must call repaintGraph.
	 */
	public void addSystem(double[] x, double[] y) {
		synchronized (this.lock) {
			this.systems.add(new double[][] {x, y});
			this.changed = true;
		}
	}

	public void plotFile(String file) {
		plotFile(new String[] {file});
	}

	public void plotFile(String[] files) {
		Object[] sources = new Object[files.length];
		for (int i = 0; i < files.length; i++) {
			// Names are kept as given, not as the File resolves them.
			sources[i] = new File(files[i]);
		}
		plotSources(sources, files);
	}

	public void plotFile(URL url) {
		plotFile(new URL[] {url});
	}

	public void plotFile(URL[] urls) {
		String[] names = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			// Each URL's toString serves as its name.
			names[i] = urls[i].toString();
		}
		plotSources(urls, names);
	}

	public void plotVertexString(String text, String name) {
		// The string itself is read as data; name is only recorded in filename.
		plotSources(new Object[] {text}, new String[] {name});
	}

	// Reads each source (a File, a URL, or the text itself) in place of what was plotted.
	private void plotSources(Object[] sources, String[] names) {
		// Everything plotted before, systems from addSystem included, is dropped first.
		format();
		List<String> readNames = new ArrayList<String>();
		List<Integer> blocks = new ArrayList<Integer>();
		for (int i = 0; i < sources.length; i++) {
			Object source = sources[i];
			try (Reader reader = source instanceof File ? new FileReader((File) source)
					: source instanceof URL ? new InputStreamReader(((URL) source).openStream())
					: new StringReader((String) source)) {
				// readBlocks adds systems as it reads, so a source that fails part way keeps its
				// earlier blocks as systems while its name is left out of filename.
				blocks.add(readBlocks(new BufferedReader(reader)));
				readNames.add(names[i]);
			} catch (IOException e) {
				// Such a source is only reported on standard error; the remaining sources are
				// still read.
				System.err.println("Cannot read " + names[i] + ": " + e);
			}
		}
		synchronized (this.lock) {
			this.file_N = readNames.size();
			this.filename = readNames.toArray(new String[0]);
			this.line_N_splitted = blocks.stream().mapToInt(Integer::intValue).toArray();
			// fitAllData must be called holding the lock, as it is here.
			fitAllData();
		}
		repaintGraph();
	}

	// Adds the systems of each block (lines up to a blank line) and returns the number of blocks.
	private int readBlocks(BufferedReader reader) throws IOException {
		int blockCount = 0;
		List<double[]> rows = new ArrayList<double[]>();
		String line;
		do {
			// After the last line, readLine gives null, which is handled as a blank line so a
			// final block with no blank line after it still becomes systems.
			line = reader.readLine();
			String text = line == null ? "" : line.trim();
			if (text.isEmpty()) {
				if (!rows.isEmpty()) {
					// The first row fixes the column count: each column c from 1 pairs column 0
					// with column c, using only rows that have column c, and columns beyond the
					// first row's count are ignored. Example: rows "0,0,1" and "1 0 1" give
					// systems (0,0),(1,0) and (0,1),(1,1). A one-column block adds no system but
					// still counts.
					for (int column = 1; column < rows.get(0).length; column++) {
						int c = column;
						addSystem(rows.stream().filter(row -> c < row.length).mapToDouble(row -> row[0]).toArray(),
								rows.stream().filter(row -> c < row.length).mapToDouble(row -> row[c]).toArray());
					}
					blockCount++;
					rows.clear();
				}
			} else if (!text.startsWith("#")) {
				try {
					// Runs of commas and whitespace separate cells, so "1\t0 1" and "0, 0" both
					// split into numbers.
					String[] cells = text.split("[,\\s]+");
					double[] row = new double[cells.length];
					for (int i = 0; i < cells.length; i++) {
						row[i] = Double.parseDouble(cells[i]);
					}
					rows.add(row);
				} catch (NumberFormatException e) {
					// A line that is not numbers (a header) is skipped.
				}
			}
		} while (line != null);
		return blockCount;
	}

	// Fits the ranges to all systems, on each axis whose automatic ranging is on. Called holding lock.
	private void fitAllData() {
		// The extremes start at the opposite ends, so with no values at all x0 > x1 and that axis
		// keeps its range; a single value gives a zero-width range, which axisRange widens when
		// drawing.
		double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
		for (double[][] system : this.systems) {
			for (double x : system[0]) {
				x0 = Math.min(x0, x);
				x1 = Math.max(x1, x);
			}
			for (double y : system[1]) {
				y0 = Math.min(y0, y);
				y1 = Math.max(y1, y);
			}
		}
		if (this.automaticSetRangeX && x0 <= x1) {
			setXRange(x0, x1);
		}
		if (this.automaticSetRangeY && y0 <= y1) {
			setYRange(y0, y1);
		}
	}



/*
Ranges, axes, labels, ticks, legend, options
*/

	public void setXRange(double a, double b) {
		synchronized (this.lock) {
			this.xMin = Math.min(a, b);
			this.xMax = Math.max(a, b);
			this.changed = true;
		}
	}

	public void setYRange(double a, double b) {
		synchronized (this.lock) {
			this.yMin = Math.min(a, b);
			this.yMax = Math.max(a, b);
			this.changed = true;
		}
	}

	public double getXMin() {
		synchronized (this.lock) {
			return this.xMin;
		}
	}

	public double getXMax() {
		synchronized (this.lock) {
			return this.xMax;
		}
	}

	public double getYMin() {
		synchronized (this.lock) {
			return this.yMin;
		}
	}

	public double getYMax() {
		synchronized (this.lock) {
			return this.yMax;
		}
	}

	public void setAutomaticSetRangeX(boolean enabled) {
		this.automaticSetRangeX = enabled;
	}

	public void setAutomaticSetRangeY(boolean enabled) {
		this.automaticSetRangeY = enabled;
	}

	public boolean isAutomaticSetRangeX() {
		return this.automaticSetRangeX;
	}

	public boolean isAutomaticSetRangeY() {
		return this.automaticSetRangeY;
	}

	public void setXName(String name) {
		synchronized (this.lock) {
			this.xName = name;
			this.changed = true;
		}
	}

	public void setYName(String name) {
		synchronized (this.lock) {
			this.yName = name;
			this.changed = true;
		}
	}

	/**
	 * With wait, the caller polls every 10 ms until isInterruptible; interruptions are ignored and
	 * the polling goes on.
	 */
	public void setGraphTitle(String title, boolean rerender, boolean wait) {
		synchronized (this.lock) {
			this.graphTitle = title;
			this.changed = true;
		}
		if (rerender) {
			repaintGraph();
		}
		while (wait && !isInterruptible()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * A null pos brings back automatic ticks; positions are data values, not pixels.
	 */
	public void setXTicks(double[] pos, String[] label) {
		synchronized (this.lock) {
			this.xTickPos = pos;
			this.xTickLabel = label;
			this.changed = true;
		}
	}

	public void setYTicks(double[] pos, String[] label) {
		synchronized (this.lock) {
			this.yTickPos = pos;
			this.yTickLabel = label;
			this.changed = true;
		}
	}

	public void setGraphLegend(String[] legend) {
		synchronized (this.lock) {
			this.graphLegend = legend;
			this.changed = true;
		}
	}

	public void setWithPointsState(boolean state) {
		// Goes through the box, so its item listener requests the repaint.
		this.withPointsBox.setState(state);
	}

	public void setWithLinesState(boolean state) {
		this.withLinesBox.setState(state);
	}

	public void setLineWidth(double width) {
		synchronized (this.lock) {
			this.lineWidth = width;
			this.changed = true;
		}
	}

	public void setPointRadius(double radius) {
		synchronized (this.lock) {
			this.pointRadius = radius;
			this.changed = true;
		}
	}

	// The point radius is in units of 5 pixels: the default 0.60 draws points of radius 3 pixels.
	private double pointPixels() {
		return this.pointRadius * 5;
	}



/*
Drawing
*/

	// Draws the whole graph into a new image. Called holding lock.
	private BufferedImage drawGraph() {
		BufferedImage next = new BufferedImage(this.imageWidth, this.imageHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = next.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, this.imageWidth, this.imageHeight);

		boolean logX = this.lnXBox.getState(), logY = this.lnYBox.getState();
		double[] xAxis = axisRange(this.xMin, this.xMax, logX), yAxis = axisRange(this.yMin, this.yMax, logY);
		// Example: a 400 x 300 image gives the area (70, 35, 310, 215).
		Rectangle area = new Rectangle(LEFT, TOP, Math.max(1, this.imageWidth - LEFT - RIGHT), Math.max(1, this.imageHeight - TOP - BOTTOM));
		// The mapping is published before any data is drawn, and the renderer primitives and
		// dragging use it until the next drawing.
		this.scale = new Scale(area, xAxis[0], xAxis[1], yAxis[0], yAxis[1], logX, logY);

		if (this.withGrayScreenBox.getState()) {
			g.setColor(Color.LIGHT_GRAY);
			g.fill(area);
		}
		FontMetrics metrics = g.getFontMetrics();
		for (Map.Entry<Double, String> tick : ticks(xAxis, logX, this.xTickPos, this.xTickLabel).entrySet()) {
			double px = this.scale.x(tick.getKey());
			// Ticks that map outside the area are left out.
			if (!(area.x <= px && px <= area.x + area.width)) {
				continue;
			}
			drawTick(g, new Line2D.Double(px, area.y, px, area.y + area.height), new Line2D.Double(px, area.y + area.height, px, area.y + area.height - 5));
			if (this.withScaleBox.getState()) {
				// Labels are centred on the tick, with their baseline 15 pixels below the area.
				g.drawString(tick.getValue(), (int) px - metrics.stringWidth(tick.getValue()) / 2, area.y + area.height + 15);
			}
		}
		for (Map.Entry<Double, String> tick : ticks(yAxis, logY, this.yTickPos, this.yTickLabel).entrySet()) {
			double py = this.scale.y(tick.getKey());
			if (!(area.y <= py && py <= area.y + area.height)) {
				continue;
			}
			drawTick(g, new Line2D.Double(area.x, py, area.x + area.width, py), new Line2D.Double(area.x, py, area.x + 5, py));
			if (this.withScaleBox.getState()) {
				// Labels end 5 pixels left of the area and are centred on the tick by half the
				// font ascent.
				g.drawString(tick.getValue(), area.x - 5 - metrics.stringWidth(tick.getValue()), (int) py + metrics.getAscent() / 2);
			}
		}
		if (this.withFrameBox.getState()) {
			g.setColor(Color.BLACK);
			g.draw(area);
		}

		Graphics2D plot = (Graphics2D) g.create();
		// The border is inside the clip, so data at a bound of the range stays visible.
		plot.clipRect(area.x, area.y, area.width + 1, area.height + 1);
		plot.setStroke(new BasicStroke((float) this.lineWidth));
		for (int i = 0; i < this.systems.size(); i++) {
			double[][] system = this.systems.get(i);
			plot.setColor(PALETTE[i % PALETTE.length]);
			double lastX = Double.NaN, lastY = Double.NaN;
			// Only the shorter of the two arrays' lengths is used.
			for (int j = 0; j < Math.min(system[0].length, system[1].length); j++) {
				double px = this.scale.x(system[0][j]), py = this.scale.y(system[1][j]);
				// A point that maps to NaN or infinity (data at or below zero on a log axis, or
				// NaN data) is skipped and breaks the line, so the next drawable point starts a
				// new segment.
				if (!Double.isFinite(px) || !Double.isFinite(py)) {
					lastX = Double.NaN;
					continue;
				}
				if (this.withLinesBox.getState() && !Double.isNaN(lastX)) {
					plot.draw(new Line2D.Double(lastX, lastY, px, py));
				}
				if (this.withPointsBox.getState()) {
					double r = pointPixels();
					plot.fill(new Ellipse2D.Double(px - r, py - r, 2 * r, 2 * r));
				}
				if (this.withDotsBox.getState()) {
					// Dots are single pixels at the truncated position.
					plot.fillRect((int) px, (int) py, 1, 1);
				}
				lastX = px;
				lastY = py;
			}
		}
		plot.dispose();

		g.setColor(Color.BLACK);
		g.drawString(this.xName, area.x + (area.width - metrics.stringWidth(this.xName)) / 2, this.imageHeight - 10);
		Graphics2D vertical = (Graphics2D) g.create();
		vertical.rotate(-Math.PI / 2);
		// After rotating by -90 degrees a point (a, b) lands at pixel (b, -a), so the name runs
		// upwards with its baseline at x = 15 and its middle at the area's vertical centre.
		vertical.drawString(this.yName, -(area.y + (area.height + metrics.stringWidth(this.yName)) / 2), 15);
		vertical.dispose();
		if (this.graphLegend != null && this.graphLegend.length != 0) {
			int width = 0;
			for (String legend : this.graphLegend) {
				width = Math.max(width, metrics.stringWidth(legend));
			}
			// The box sits 5 pixels inside the area's top right corner, is 40 pixels wider than
			// the widest entry, and is 16 pixels high for each entry plus 6; two entries give 38.
			Rectangle box = new Rectangle(area.x + area.width - width - 45, area.y + 5, width + 40, this.graphLegend.length * 16 + 6);
			g.setColor(Color.WHITE);
			g.fill(box);
			g.setColor(Color.BLACK);
			g.draw(box);
			for (int i = 0; i < this.graphLegend.length; i++) {
				int y = box.y + 14 + 16 * i;
				g.setColor(PALETTE[i % PALETTE.length]);
				g.fillRect(box.x + 5, y - 5, 20, 3);
				g.setColor(Color.BLACK);
				g.drawString(this.graphLegend[i], box.x + 32, y);
			}
		}
		g.setFont(g.getFont().deriveFont(Font.BOLD, 14f));
		// The bold title is centred across the whole image, with its baseline 22 pixels down
		// inside the 35-pixel top margin.
		g.drawString(this.graphTitle, (this.imageWidth - g.getFontMetrics().stringWidth(this.graphTitle)) / 2, 22);
		g.dispose();
		return next;
	}

	// Draws a grid line and a scale mark of one tick, each when its option is on.
	private void drawTick(Graphics2D g, Line2D grid, Line2D mark) {
		if (this.withGridLineBox.getState()) {
			g.setColor(Color.GRAY);
			g.draw(grid);
		}
		g.setColor(Color.BLACK);
		if (this.withScaleBox.getState()) {
			g.draw(mark);
		}
	}

	// The range of an axis in its own scale (base-10 log on a log axis), widened when it has no width.
	private static double[] axisRange(double min, double max, boolean log) {
		if (log) {
			// A bound at or below zero has no logarithm: max then becomes 1 (the decade of 10) and
			// min one decade below max, so the range 0..100 is drawn as 10..100.
			max = max > 0 ? Math.log10(max) : 1;
			min = min > 0 ? Math.log10(min) : max - 1;
		}
		if (max <= min) {
			// Example: 5..5 becomes 4.5..5.5, and 0..0 becomes -1..1; on a log axis this happens
			// to the exponents.
			double half = min == 0 ? 1 : Math.abs(min) * 0.1;
			min -= half;
			max += half;
		}
		return new double[] {min, max};
	}

	// Tick positions (data values) and labels: the given ones, or round numbers within the axis.
	private static Map<Double, String> ticks(double[] axis, boolean log, double[] pos, String[] label) {
		Map<Double, String> ticks = new LinkedHashMap<Double, String>();
		if (pos != null) {
			for (int i = 0; i < pos.length; i++) {
				// Given positions are used as they are; a repeated position keeps its first place
				// but takes the later label.
				ticks.put(pos[i], label != null && i < label.length ? label[i] : number(pos[i]));
			}
			return ticks;
		}
		double step = 1;
		if (!log) {
			double raw = (axis[1] - axis[0]) / 6, power = Math.pow(10, Math.floor(Math.log10(raw)));
			// The step is a sixth of the span rounded to 1, 2, 5 or 10 times a power of ten.
			// Example: span 1 gives raw 0.1667, power 0.1, ratio 1.67, so the step is 0.2 and the
			// ticks are 0, 0.2, ... 1.
			step = power * (raw / power < 1.5 ? 1 : raw / power < 3.5 ? 2 : raw / power < 7.5 ? 5 : 10);
		}
		// The small tolerance keeps a tick sitting on the upper bound despite rounding; on a log
		// axis the step stays 1, giving one tick per decade at 10^k.
		for (double k = Math.ceil(axis[0] / step); k * step <= axis[1] + step * 1e-9; k++) {
			double value = log ? Math.pow(10, k * step) : k * step;
			ticks.put(value, number(value));
		}
		return ticks;
	}

	private static String number(double value) {
		double size = Math.abs(value);
		// Example: 1234567 gives "1.23e+06" and 0.0001 gives "1.00e-04"; other values get six
		// significant digits without trailing zeros, so 0.6000000000000001 gives "0.6" and 100
		// gives "100".
		if (size != 0 && (size >= 1e6 || size < 1e-3)) {
			return String.format("%.3g", value);
		}
		return new BigDecimal(value).round(new MathContext(6)).stripTrailingZeros().toPlainString();
	}



/*
Rendering thread and waiting
*/

	public void repaintGraph() {
		boolean canceled;
		synchronized (this.lock) {
			// A request still pending is merged into this one and reported as canceled before the
			// new one is reported.
			canceled = this.requested;
			this.requested = true;
			this.lock.notifyAll();
		}
		if (canceled) {
			firePlotEvent(RG2DPlotListener::plottingCanceled);
		}
		// Listeners run on the calling thread, holding no lock.
		firePlotEvent(RG2DPlotListener::plottingRequested);
	}

	public void setPeriodicRerenderingEnabled(boolean enabled) {
		synchronized (this.lock) {
			this.periodicRerenderingEnabled = enabled;
		}
	}

	public boolean isInterruptible() {
		synchronized (this.lock) {
			// The loop clears requested and sets drawing in one locked step, so callers polling
			// this never see an idle moment between the two.
			return this.disposed || !(this.requested || this.drawing || (this.periodicRerenderingEnabled && this.changed));
		}
	}

	public Image getImage() {
		return this.image;
	}

	/**
	 * Called on the rendering thread after each published drawing; it does nothing here, so a
	 * subclass can override it.
	 */
	public void imageRegenerated() {
	}

	private void renderingLoop() {
		while (true) {
			synchronized (this.lock) {
				while (!this.disposed && !this.requested && !(this.periodicRerenderingEnabled && this.changed)) {
					try {
						// The timed wait makes the loop recheck the flags every INTERVAL ms even
						// without a notify; interruptions are ignored.
						this.lock.wait(INTERVAL);
					} catch (InterruptedException e) {
					}
				}
				if (this.disposed) {
					return;
				}
				this.requested = false;
				this.changed = false;
				this.drawing = true;
			}
			try {
				BufferedImage next;
				synchronized (this.lock) {
					// Holding the lock for the whole drawing makes setters wait, so one drawing
					// never mixes old and new settings; a change made between the two locked steps
					// is drawn now and still leaves changed set, giving one more drawing.
					next = drawGraph();
				}
				this.image = next;
				// Listeners run before the panel repaint, so renderer drawing they add to the new
				// image shows in it.
				firePlotEvent(RG2DPlotListener::plottingFinished);
				this.graphPanel.repaint();
				imageRegenerated();
			} catch (RuntimeException e) {
				// A failed drawing is printed and the loop keeps running; finally clears drawing
				// so pollers of isInterruptible do not wait forever.
				e.printStackTrace();
			} finally {
				synchronized (this.lock) {
					this.drawing = false;
				}
			}
		}
	}



/*
Plotting events and renderer primitives
*/

	public void addPlotListener(RG2DPlotListener listener) {
		synchronized (this.lock) {
			this.plotListeners.add(listener);
		}
	}

	public boolean isPlottingListenerProcessing() {
		synchronized (this.lock) {
			return this.listenersRunning != 0;
		}
	}

	// Calls each plot listener, holding no lock while they run.
	private void firePlotEvent(Consumer<RG2DPlotListener> event) {
		RG2DPlotListener[] listeners;
		synchronized (this.lock) {
			// Delivery goes to a copy, so a listener can add listeners while it runs; the counter
			// goes down in finally even when a listener throws, and the exception reaches the
			// caller.
			listeners = this.plotListeners.toArray(new RG2DPlotListener[0]);
			this.listenersRunning++;
		}
		try {
			for (RG2DPlotListener listener : listeners) {
				event.accept(listener);
			}
		} finally {
			synchronized (this.lock) {
				this.listenersRunning--;
			}
		}
	}

	/**
	 * Draws straight into the published image with the mapping of the last drawing; the mark stays
	 * until the next drawing replaces the image, and render shows it.
	 */
	public void drawPoint(double x, double y, double z, Color color, boolean autoColor, int index) {
		Graphics2D g = rendererGraphics(color, autoColor, index);
		double px = this.scale.x(x), py = this.scale.y(y), r = pointPixels();
		g.fill(new Ellipse2D.Double(px - r, py - r, 2 * r, 2 * r));
		g.dispose();
	}

	public void drawLine(double x1, double y1, double x2, double y2, double z, Color color, boolean autoColor, int index) {
		Graphics2D g = rendererGraphics(color, autoColor, index);
		g.draw(new Line2D.Double(this.scale.x(x1), this.scale.y(y1), this.scale.x(x2), this.scale.y(y2)));
		g.dispose();
	}

	// Graphics on the current image, clipped to its plot area, in the given colour or that of system index.
	private Graphics2D rendererGraphics(Color color, boolean autoColor, int index) {
		Graphics2D g = this.image.createGraphics();
		Rectangle area = this.scale.area();
		// The clip includes the area's right and bottom border, as in drawGraph.
		g.clipRect(area.x, area.y, area.width + 1, area.height + 1);
		g.setColor(autoColor ? PALETTE[index % PALETTE.length] : color);
		g.setStroke(new BasicStroke((float) this.lineWidth));
		return g;
	}

	public void render() {
		// Only repaints the panel from the current image, so renderer marks stay; the graph is not
		// redrawn.
		this.graphPanel.repaint();
	}



/*
Configuration file
*/

	public void loadConfigurationFile(String path) throws IOException {
		for (String line : Files.readAllLines(Paths.get(path))) {
			String text = line.trim();
			if (text.isEmpty() || text.startsWith("#")) {
				continue;
			}
			int equals = text.indexOf('=');
			try {
				if (equals < 0) {
					// A line without "=" goes down the same skip path as an unknown key.
					throw new IllegalArgumentException();
				}
				applySetting(text.substring(0, equals).trim().toUpperCase(), text.substring(equals + 1).trim());
			} catch (IllegalArgumentException e) {
				System.err.println("Skipped a configuration line that cannot be used: " + line);
			}
		}
		repaintGraph();
	}

	// Applies one KEY = value setting; throws IllegalArgumentException for an unknown key or a bad value.
	private void applySetting(String key, String value) {
		switch (key) {
		case "TITLE":
			// No repaint here; loadConfigurationFile repaints once at the end.
			setGraphTitle(value, false, false);
			break;
		case "X_LABEL":
			setXName(value);
			break;
		case "Y_LABEL":
			setYName(value);
			break;
		case "X_RANGE":
			double[] xRange = numbers(value);
			// Ranges may be given in either order, e.g. "10, 0" sets 0..10; while automatic
			// ranging stays on, the next plotted sources refit them.
			setXRange(xRange[0], xRange[1]);
			break;
		case "Y_RANGE":
			double[] yRange = numbers(value);
			setYRange(yRange[0], yRange[1]);
			break;
		case "X_AUTO_RANGE":
			setAutomaticSetRangeX(truth(value));
			break;
		case "Y_AUTO_RANGE":
			setAutomaticSetRangeY(truth(value));
			break;
		case "LINE_WIDTH":
			setLineWidth(Double.parseDouble(value));
			break;
		case "POINT_RADIUS":
			setPointRadius(Double.parseDouble(value));
			break;
		default:
			// Every other key must be an option name, whose index picks the matching box.
			int option = Arrays.asList(OPTION_NAMES).indexOf(key);
			if (option < 0) {
				throw new IllegalArgumentException(key);
			}
			optionBoxes()[option].setState(truth(value));
		}
	}

	/**
	 * Takes exactly two comma-separated numbers.
	 */
	private static double[] numbers(String value) {
		String[] cells = value.split(",");
		if (cells.length != 2) {
			throw new IllegalArgumentException(value);
		}
		return new double[] {Double.parseDouble(cells[0].trim()), Double.parseDouble(cells[1].trim())};
	}

	private static boolean truth(String value) {
		// Only "true" or "false" in any case are taken; "maybe" throws, where Boolean.parseBoolean
		// alone would give false.
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			throw new IllegalArgumentException(value);
		}
		return Boolean.parseBoolean(value);
	}



/*
Default mouse handling
*/

	public void setDefaultMouseListenerEnabled(boolean enabled) {
		// Switching these off stops only the built-in drag and zoom; other listeners on the frame
		// still hear the events.
		this.defaultMouseListenerEnabled = enabled;
	}

	public void setDefaultMouseMotionListenerEnabled(boolean enabled) {
		this.defaultMouseMotionListenerEnabled = enabled;
	}

	public void setDefaultMouseWheelListenerEnabled(boolean enabled) {
		this.defaultMouseWheelListenerEnabled = enabled;
	}
}
