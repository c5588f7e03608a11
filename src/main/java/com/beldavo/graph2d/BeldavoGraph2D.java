package com.beldavo.graph2d;

import com.beldavo.graph2d.event.BeldavoGraph2DEventDispatcher;
import com.beldavo.graph2d.event.BeldavoGraph2DPlottingListener;
import com.beldavo.graph2d.renderer.BeldavoGraph2DRenderer;
import com.beldavo.rxg2dlegacyimpl.Graph2DCommandController;
import com.beldavo.rxg2dlegacyimpl.ProcessDrivenGraph2DWindow;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;

/**
 * BeldavoGraph2D is a 2D-graph rendering library
 * 
 * 
 * <p>
 * The BeldavoGraph2D class plots and manages 2D-charts.
 * When the BeldavoGraph2D object is created,
 * the BeldavoGraph2D creates new "graph window" to plot charts.
 * 
 * <p>
 * When asynchronous plotting is enabled, some methods like "setData(double[], double[])"
 * only buffer the data and schedule the rendering, then return without waiting it.
 * 
 */
public class BeldavoGraph2D {

	/**
	 * The instance being controlled by the BeldavoGraph2D object.
	 * 
	 */
	private ProcessDrivenGraph2DWindow core;

	/**
	 * Indicates asynchronous rendering will be enabled.
	 * 
	 */
	private boolean asynchronousPlottingEnabled = false;


	//==================================================//
	//                Basic Components                  //
	//==================================================//

	private BeldavoGraph2DRenderer renderer = null;

	/**
	 * The dispatcher is created with this graph, and addPlottingListener only forwards to it, so
	 * listeners registered here are kept by the dispatcher.
	 */
	private BeldavoGraph2DEventDispatcher dispatcher = null;

	/**
	 * Holds the closing flags. setAutoDisposingEnabled and setAutoExittingEnabled go through this
	 * reference, so it must exist before either is called, which the constructor guarantees.
	 */
	private BeldavoGraph2DWindowListener windowListener = null;



	/**
	 * Disposes the graph and/or exits the program when the graph window is closing.
	 * 
	 */
	private class BeldavoGraph2DWindowListener implements WindowListener {
		/**
		 * Defaults: closing the window disposes the graph but leaves the program running.
		 */
		private boolean autoExittingEnabled = false;
		private boolean autoDisposingEnabled = true;
		private ProcessDrivenGraph2DWindow core;
		private BeldavoGraph2D graph;

		/**
		 * windowClosing acts on the graph rather than on core, so dispose() also clears the
		 * graph's own reference to the window.
		 */
		private BeldavoGraph2DWindowListener(BeldavoGraph2D graph, ProcessDrivenGraph2DWindow core) {
			this.graph = graph;
			this.core = core;
		}

		public void setAutoDisposingEnabled(boolean enabled) {
			this.autoDisposingEnabled = enabled;
		}

		public void setAutoExittingEnabled(boolean enabled) {
			this.autoExittingEnabled = enabled;
		}

		@Override
		public void windowDeactivated(WindowEvent e) {
		}

		@Override
		public void windowActivated(WindowEvent e) {
		}

		@Override
		public void windowDeiconified(WindowEvent e) {
		}

		@Override
		public void windowIconified(WindowEvent e) {
		}

		@Override
		public void windowOpened(WindowEvent e) {
		}

		@Override
		public void windowClosed(WindowEvent e) {
		}

		/**
		 * When both flags are on, dispose() runs twice. The second call finds core already null
		 * and does nothing before System.exit(0).
		 */
		@Override
		public void windowClosing(WindowEvent e) {
			if (this.autoDisposingEnabled) {
				this.graph.dispose();
			}
			if (this.autoExittingEnabled) {
				this.graph.dispose();
				// This ends the whole JVM, including any other graphs or windows of the program,
				// not only this graph.
				System.exit(0);
			}
		}

	}


	//==================================================//
	//                    Constructor                   //
	//==================================================//

	public static void main(String[] args) {

		// Generate new BeldavoGraph2D instance.
		BeldavoGraph2D graph = new BeldavoGraph2D();

		// Wait rendering.
		graph.core.waitForInterruptable();

		// Set auto-exitting enabled.
		try {

			// Set to exit by window-close event.
			graph.windowListener.setAutoExittingEnabled(true);

		// Ignore all exceptions occurred while changing settings.
		} catch (Exception e) {
		}

		// Wait rendering.
		graph.core.waitForInterruptable();

		// Generate a Graph2DCommandController to parse user command.
		Graph2DCommandController controller = new Graph2DCommandController(graph);

		// Execute initial command line.
		controller.processCommands(args);
	}


	/**
	 * Create new BeldavoGraph2D instance.
	 * 
	 */
	public BeldavoGraph2D() {
		// Created first because every later step and every other method works on core. The
		// dispatcher, the close operation and the window listener all depend on it.
		this.core = new ProcessDrivenGraph2DWindow();

		// Create the event dispatcher.
		this.dispatcher = new BeldavoGraph2DEventDispatcher(this);

		// With HIDE_ON_CLOSE the frame is only hidden on close. Releasing it is left to the window
		// listener's call to dispose().
		try {
			// Hide the window on close.
			this.core.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		// Ignore if the close operation could not be set.
		} catch (Exception ex) {
		}

		// Add listeners.
		this.windowListener = new BeldavoGraph2DWindowListener(this, core);
		// This listener is what carries the auto-dispose and auto-exit flags, so closing the
		// window reaches windowClosing above.
		this.core.addWindowListener(windowListener);

	}



	/**
	 * Dispose the graph window.
	 * 
	 */
	public void dispose() {
		// A repeated call is harmless because the second one sees null. The other methods use core
		// without a null check, so none of them may be called after this.
		if (this.core != null) {
			this.core.disposeResource();
			this.core = null;
		}
	}


	//==================================================//
	//                 Get a Renderer                   //
	//==================================================//
	/**
	 * If a renderer of this graph has not generated yet, generate it.
	 * The same renderer is returned on later calls.
	 * 
	 * 
	 * @return A renderer of the graph.
	 */
	public BeldavoGraph2DRenderer getRenderer() {

		// If the renderer has not generated yet,
		if (this.renderer == null) {

			// Generate new renderer.
			this.renderer = new BeldavoGraph2DRenderer();

			// Point to the graph window.
			try {

				// Get a field "core" in renderer.
				Field coreField;
				// The renderer gets this graph's window by writing its private field "core"
				// through reflection. If that field is renamed, NoSuchFieldException is raised and
				// the field is left unset.
				coreField =
					BeldavoGraph2DRenderer.class.getDeclaredField("core");

				// Access to the field.
				coreField.setAccessible(true);

				// Set the core to the field.
				coreField.set(this.renderer, this.core);


			// If some exception occurred, dump trace.
			} catch (NoSuchFieldException e) {
				// Failures are only printed. Periodic rerendering is still disabled and the
				// renderer is still returned and cached, so later calls never retry the field
				// assignment.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			// Disable periodic rerendering.
			this.core.setPeriodicRerenderingEnabled(false);
		}

		// Return the renderer.
		return this.renderer;
	}





	//========================================================================================================//
	//                                             Data Plotting                                              //
	//========================================================================================================//

	//==================================================//
	//                  Plot Data Files                 //
	//==================================================//

	/**
	 * Plot data in a file.
	 * 
	 * 
	 * @param file A data file.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void openDataFile(File file) throws FileNotFoundException, IOException {

		// Wait interruption.
		this.core.waitForInterruptable();

		// Check whether the file exists.
		if ( ! file.exists() ) {
			// No plotting starts for a missing file. The exception carries no message or path.
			throw new FileNotFoundException();
		}

		// Plot the file and wait rendering finish.
		this.core.plotFile( file.getPath() );
		// The second wait makes the call synchronous: rendering of the file has finished when it
		// returns.
		this.core.waitForInterruptable();
	}

	/**
	 * Plot multiple data files.
	 * 
	 * 
	 * @param files Data files.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 * 
	 */
	public void openDataFiles(File[] files) throws FileNotFoundException, IOException {

		// Wait interruption.
		this.core.waitForInterruptable();

		// Check whether the files exist.
		int files_length = files.length;
		// All paths are checked before plotting, so one missing file throws before any of the
		// files is plotted.
		String[] files_path = new String[files_length];
		for (int i=0; i<files_length; i++) {
			if ( ! files[i].exists() ) {
				throw new FileNotFoundException();
			}
			files_path[i] = files[i].getPath();
		}

		// Plot the files and wait rendering finish.
		this.core.plotFile(files_path);
		this.core.waitForInterruptable();
	}

	/**
	 * Clear the graph.
	 * 
	 */
	public void clear() {
		// format() clears the plotted content, and the wait returns once the cleared graph is
		// rendered.
		this.core.format();
		this.core.waitForInterruptable();
	}


	/**
	 * Waits first so that pending rendering finishes before the image is taken.
	 */
	public Image getImage() {
		this.core.waitForInterruptable();
		return this.core.getImage();
	}



	//==================================================//
	//                   Set the Window                 //
	//==================================================//
	/**
	 * Set the graph window bounds.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void setWindowBounds(int x, int y, int width, int height) {
		// Waiting before and after keeps the resize out of a running render, and the call returns
		// only once the resized graph is drawn.
		this.core.waitForInterruptable();
		this.core.setBounds(x, y, width, height);
		this.core.waitForInterruptable();
	}



	/**
	 * Set the title of the graph window.
	 * 
	 * @param title
	 */
	public void setWindowTitle(String title) {
		// This sets only the window's title. The title drawn inside the graph is set by setTitle
		// through setGraphTitle.
		this.core.setTitle(title);
	}



	/**
	 * Set whether the window of this graph to be visible.
	 * 
	 * @param isVisible
	 */
	public void setWindowVisible(boolean isVisible) {
		this.core.setVisible(isVisible);
	}



	/**
	 * Set the window size by the size of the graph screen, then repaint the graph.
	 * 
	 * @param width
	 * @param height
	 */
	public void setScreenSize(int width, int height) {
		// The size given is that of the graph screen, and core derives the window size from it.
		// The repaint follows the wait so the new size is drawn.
		this.core.setWindowSizeByScreenSize(width, height);
		this.core.waitForInterruptable();
		this.core.repaintGraph();
	}



	/**
	 * Set "auto-disposing enabled".
	 * When closing event of this graph occurs, this graph will be disposed.
	 * 
	 */
	public void setAutoDisposingEnabled(boolean enabled) {
		// Takes effect on the next window-closing event. With it off, closing only hides the
		// window and the graph stays usable.
		this.windowListener.setAutoDisposingEnabled(enabled);
	}



	/**
	 * Set "auto-exitting enabled".
	 * When closing event of this graph occurs, this makes to "exit <this> program".
	 * Of caution in handling this method is, not "exit this graph" only,
	 * but "stop <this> program" too.
	 * 
	 */
	public void setAutoExittingEnabled(boolean enabled) {
		// Exiting disposes the graph first, regardless of the auto-disposing flag.
		this.windowListener.setAutoExittingEnabled(enabled);
	}






	//==================================================//
	//                Set Range of Graph                //
	//==================================================//
	/**
	 * Set the range of X.
	 * 
	 * @param begin
	 * @param end
	 */
	public void setXRange(double begin, double end) {
		this.core.setXRange(begin, end);
	}



	/**
	 * Set the range of Y.
	 * 
	 * @param begin
	 * @param end
	 */
	public void setYRange(double begin, double end) {
		this.core.setYRange(begin, end);
	}



	/**
	 * Set whether the graph rangeX to be fitted to data.
	 * 
	 * @param enabled.
	 * 
	 */
	public void setXAutoRangingEnabled(boolean enabled) {
		this.core.setAutomaticSetRangeX(enabled);
	}



	/**
	 * Set whether the graph rangeY to be fitted to data.
	 * 
	 * @param enabled.
	 */
	public void setYAutoRangingEnabled(boolean enabled) {
		this.core.setAutomaticSetRangeY(enabled);
	}



	/**
	 * Get whether the graph rangeX is fitted to data.
	 * 
	 * @return The graph rangeX is fitted to data.
	 * 
	 */
	public boolean isXAutoRangingEnabled() {
		return this.core.isAutomaticSetRangeX();
	}



	/**
	 * Get whether the graph rangeY is fitted to data.
	 * 
	 * @return The graph rangeY is fitted to data.
	 * 
	 */
	public boolean isYAutoRangingEnabled() {
		return this.core.isAutomaticSetRangeY();
	}





	//==================================================//
	//                   Set the Labels                 //
	//==================================================//

	/**
	 * Set the X-label of the graph.
	 * 
	 * @param label X-label.
	 */

	public void setXLabel(String label) {
		this.core.setXName(label);
	}

	/**
	 * Set the Y-label of the graph.
	 * 
	 * @param label Y-label.
	 */

	public void setYLabel(String label) {
		this.core.setYName(label);
	}

	/**
	 * Set the title of the graph.
	 * 
	 * @param title New title.
	 */

	public void setTitle(String title) {
		// The new title is drawn either by the scheduled interruption timer in asynchronous mode,
		// or by waiting and repainting here before returning.
		this.core.setGraphTitle(title, false, false);

		// In asynchronous plotting mode,
		if (this.asynchronousPlottingEnabled) {

			// Schedule rendering process.
			this.core.scheduleInterruptionTimer();

		// In synchronous plotting mode,
		} else {

			// Wait rendering finish and repaint directly.
			this.core.waitForInterruptable();
			this.core.repaintGraph();

		}
	}



	//==================================================//
	//                  Set the X-Ticks.                //
	//==================================================//

	/**
	 * Set "X-ticks" at the given positions with the given labels.
	 * The positions are converted to double values.
	 * 
	 * @param pos Position of ticks.
	 * @param label Label of ticks.
	 * 
	 */
	public void setXTicks(BigDecimal[] pos, String[] label) {
		// doubleValue rounds each position to the nearest double, and a magnitude beyond about
		// 1.8e308 becomes Infinity. A null element throws NullPointerException. The labels are
		// passed on unchanged.
		int dataLength = pos.length;
		double[] posDouble = new double[dataLength];
		for (int i=0; i<dataLength; i++) {
			posDouble[i] = pos[i].doubleValue();
		}
		this.setXTicks(posDouble, label);
	}



	/**
	 * Set "X-ticks" at the given positions with the given labels.
	 * 
	 * @param pos Position of ticks.
	 * @param label Label of ticks.
	 * 
	 */
	public void setXTicks(double[] pos, String[] label) {

		// Wait interruption.
		this.core.waitForInterruptable();

		// Set the ticks.
		this.core.setXTicks(pos, label);

		// Wait rendering.
		this.core.waitForInterruptable();
	}



	//==================================================//
	//                 Set the Y-Ticks.                 //
	//==================================================//

	/**
	 * Set "Y-ticks" at the given positions with the given labels.
	 * The positions are converted to double values.
	 * 
	 * @param pos Position of ticks.
	 * @param label Label of ticks.
	 * 
	 */
	public void setYTicks(BigDecimal[] pos, String[] label) {
		// Same conversion as setXTicks(BigDecimal[], String[]): rounding to double, and
		// NullPointerException on a null element.
		int dataLength = pos.length;
		double[] posDouble = new double[dataLength];
		for (int i=0; i<dataLength; i++) {
			posDouble[i] = pos[i].doubleValue();
		}
		this.setYTicks(posDouble, label);
	}



	/**
	 * Set "Y-ticks" at the given positions with the given labels.
	 * 
	 * @param pos Position of ticks.
	 * @param label Label of ticks.
	 * 
	 */
	public void setYTicks(double[] pos, String[] label) {

		// Wait interruption.
		this.core.waitForInterruptable();

		// Set the ticks.
		this.core.setYTicks(pos, label);

		// Wait rendering.
		this.core.waitForInterruptable();
	}




	//==================================================//
	//                  Set the Legend.                 //
	//==================================================//
	/**
	 * Set legends of systems, when there are multiple systems in the graph.
	 * 
	 */
	public void setLegends(String[] legend) {
		// Same drawing rule as setTitle: deferred to the timer in asynchronous mode, otherwise
		// waited for and repainted here.
		this.core.setGraphLegend(legend);
		
		// In asynchronous plotting mode,
		if (this.asynchronousPlottingEnabled) {

			// Schedule rendering process.
			this.core.scheduleInterruptionTimer();

		// In synchronous plotting mode,
		} else {

			// Wait rendering finish and repaint directly.
			this.core.waitForInterruptable();
			this.core.repaintGraph();

		}
	}




	//==================================================//
	//                   Set the Option                 //
	//==================================================//

	/**
	 * Set graph option.
	 * 
	 */
	public void setOptionSelected(BeldavoGraph2DOptionItem item, boolean status) {
		// POINT and LINE also record the state in core's stock fields before applying it. The
		// other items only set their check box. Nothing here waits or repaints.
		switch(item) {
		case POINT:
			this.core.withPointsStatusStock = status;
			this.core.setWithPointsState(status);
			break;
		case LINE:
			this.core.withLinesStatusStock = status;
			this.core.setWithLinesState(status);
			break;
		case LOG_X:
			this.core.lnXBox.setState(status);
			break;
		case LOG_Y:
			this.core.lnYBox.setState(status);
			break;
		case GRAY_SCREEN:
			this.core.withGrayScreenBox.setState(status);
			break;
		case GRID:
			this.core.withGridLineBox.setState(status);
			break;
		case FRAME:
			this.core.withFrameBox.setState(status);
			break;
		case SCALE:
			this.core.withScaleBox.setState(status);
			break;
		case DOT:
			this.core.withDotsBox.setState(status);
			break;
		default:
			break;
		}
	}



	/**
	 * Reads the check boxes, not the stock fields written by setOptionSelected. A null item throws
	 * NullPointerException at the switch.
	 */
	public boolean isOptionSelected(BeldavoGraph2DOptionItem item) {
		boolean status = false;
		switch(item) {
		case POINT:
			status = this.core.withPointsBox.getState();
			break;
		case LINE:
			status = this.core.withLinesBox.getState();
			break;
		case LOG_X:
			status = this.core.lnXBox.getState();
			break;
		case LOG_Y:
			status = this.core.lnYBox.getState();
			break;
		case GRAY_SCREEN:
			status = this.core.withGrayScreenBox.getState();
			break;
		case GRID:
			status = this.core.withGridLineBox.getState();
			break;
		case FRAME:
			status = this.core.withFrameBox.getState();
			break;
		case SCALE:
			status = this.core.withScaleBox.getState();
			break;
		case DOT:
			status = this.core.withDotsBox.getState();
			break;
		default:
			status = false;
		}
		return status;
	}



	/**
	 * Set graph parameter.
	 * 
	 */
	public void setOptionParameter(BeldavoGraph2DOptionParameter optionParameter) {

		// Get option parameter and set to core.
		this.core.setLineWidth(optionParameter.getLineWidth());
		// Both values are applied before a single wait and repaint, so the graph is redrawn once
		// for the pair.
		this.core.setPointRadius(optionParameter.getPointRadius());

		// Wait rendering and repaint.
		this.core.waitForInterruptable();
		this.core.repaintGraph();
	}




	//==================================================//
	//              Setting Rendering Mode              //
	//==================================================//
	/**
	 * Set whether plotting to be asynchronous.
	 * 
	 * If this value is true, some data-plotting methods buffer the data
	 * and schedule the rendering, then return without waiting it.
	 * 
	 * @param enabled
	 */
	public void setAsynchronousPlottingEnabled(boolean enabled) {

		// Register the state to the flag.
		this.asynchronousPlottingEnabled = enabled;
	}



	/**
	 * Get whether plotting to be asynchronous.
	 * 
	 * @return
	 */
	public boolean isAsynchronousPlottingEnabled() {

		// Return the flag.
		return this.asynchronousPlottingEnabled;
	}




	//==================================================//
	//                   Plot 2D-Data.                  //
	//==================================================//

	/**
	 * Set 2D-data as one data-system.
	 * The graph is formatted before plotting in synchronous mode.
	 * 
	 * @param xData series of X-data.
	 * @param yData series of Y-data.
	 * 
	 */
	public void setData(double[] xData, double[] yData) {

		//============================//
		//      Check the data        //
		//============================//
		// Check whether the data-buffer has been reserved to element-count equals to new input value-counts or not.
		boolean formatBuffer = 
			this.core.xDataBuffer == null ||
			this.core.xDataBuffer.length != 1 ||
			this.core.xDataBuffer[0].length != xData.length;


		//============================//
		//    Reserve the buffer.     //
		//============================//
		// If sizes are not same, reserve a new buffer.
		if ( formatBuffer ) {
			// The buffer is reused only when it holds exactly one system of xData's length. For
			// example, a 1-by-100 buffer is reused for another 100-point call, but replaced for 50
			// points or after a 3-system call.
			this.core.xDataBuffer = new double[1][xData.length];
			this.core.yDataBuffer = new double[1][yData.length];
		}

		// Copy input values to buffer.
		System.arraycopy(xData, 0, this.core.xDataBuffer[0], 0, xData.length);
		// Values are copied, so the caller may change its arrays after returning. In asynchronous
		// mode only these buffers and the dataBuffered flag are left for the scheduled timer.
		System.arraycopy(yData, 0, this.core.yDataBuffer[0], 0, yData.length);


		//============================//
		//      Plot the data         //
		//============================//
		// In asynchronous rendering mode,
		if (this.asynchronousPlottingEnabled) {

			// Set the flag value to indicate data buffered at first.
			this.core.dataBuffered = true;

			// Schedule the data-plotting request,
			// then returns immediately.
			this.core.scheduleInterruptionTimer();


		// In synchronous rendering mode,
		} else {

			// Disable the data-buffered flag.
			this.core.dataBuffered = false;

			// Format and plot the data.
			this.core.format();
			// format() ran just before, so this call replaces everything previously plotted
			// instead of adding to it. appendData is the adding variant.
			this.core.addSystem(this.core.xDataBuffer[0], this.core.yDataBuffer[0]);
			this.core.fitRange(xData, yData, true, true);

			// Wait rendering-finish and repaint the drawn image.
			this.core.waitForInterruptable();
			this.core.repaintGraph();
		}
	}



	/**
	 * Set 2D-data as multiple data-systems, one for each index of the first dimension.
	 * The graph is formatted before plotting in synchronous mode.
	 * 
	 * @param xData series of X-data.
	 * @param yData series of Y-data.
	 * 
	 */
	public void setData(double[][] xData, double[][] yData) {

		//============================//
		//      Check the data        //
		//============================//
		// Check sizes of buffer.
		boolean formatBuffer = false;

		// Check whole conditions.
		if (this.core.xDataBuffer == null) {

			// If null, the next conditions not work.
			formatBuffer = true;
		} else if (this.core.xDataBuffer.length == xData.length) {
			// Reuse needs the same system count and the same length in every system. For example,
			// buffers sized {10, 20} are reused for inputs of lengths {10, 20}, but rebuilt for
			// {10, 21} or for three systems.
			for (int i=0; i<this.core.xDataBuffer.length; i++) {
				if (this.core.xDataBuffer[i].length != xData[i].length) {
					formatBuffer = true;
					break;
				}
			}
		} else {
			formatBuffer = true;	
		}


		//============================//
		//    Reserve the buffer.     //
		//============================//
		// If sizes are not same, reserve a new buffer.
		if ( formatBuffer ) {

			// Format the buffer.
			this.core.xDataBuffer = new double[xData.length][];
			this.core.yDataBuffer = new double[yData.length][];

			for (int i=0; i<xData.length; i++) {
				this.core.xDataBuffer[i] = new double[xData[i].length];
			}
			for (int i=0; i<yData.length; i++) {
				this.core.yDataBuffer[i] = new double[yData[i].length];
			}
		}

		// Copy input values to buffer.
		for (int i=0; i<xData.length; i++) {
			// Copied for the same reason as the single-system setData: a scheduled asynchronous
			// plot must not see later changes to the caller's arrays.
			System.arraycopy(xData[i], 0, this.core.xDataBuffer[i], 0, xData[i].length);
		}
		for (int i=0; i<yData.length; i++) {
			System.arraycopy(yData[i], 0, this.core.yDataBuffer[i], 0, yData[i].length);
		}


		//============================//
		//      Plot the data         //
		//============================//
		// In asynchronous rendering mode,
		if (this.asynchronousPlottingEnabled) {

			// Set the flag value to indicate data buffered at first.
			this.core.dataBuffered = true;

			// Schedule the data-plotting request,
			// then returns immediately.
			this.core.scheduleInterruptionTimer();


		// In synchronous rendering mode,
		} else {

			// Disable the data-buffered flag.
			this.core.dataBuffered = false;

			// Format and plot the data.
			this.core.format();
			// One system is added per first-dimension index, in index order, after format() has
			// removed the previous ones.
			for (int i=0; i<this.core.xDataBuffer.length; i++) {
				this.core.addSystem(this.core.xDataBuffer[i], this.core.yDataBuffer[i]);
			}
			this.core.fitRange(xData, yData, true, true);

			// Wait rendering-finish and repaint the drawn image.
			this.core.waitForInterruptable();
			this.core.repaintGraph();
		}
	}

	/**
	 * Unlike setData, nothing is formatted and the asynchronous flag is ignored: every call plots
	 * synchronously and adds a fresh copy as a new system.
	 */
	public void appendData(double[] xData, double[] yData) {

		// Copy input values to buffer.
		double[] xMyData = new double[xData.length];
		double[] yMyData = new double[yData.length];
		System.arraycopy(xData, 0, xMyData, 0, xData.length);
		System.arraycopy(yData, 0, yMyData, 0, yData.length);

		// Plot the data.
		this.core.addSystem(xMyData, yMyData);
		this.core.fitRange(xData, yData, false, true);
		this.core.waitForInterruptable();
		this.core.repaintGraph();
	}

	/**
	 * Each pair xData[i] and yData[i] becomes its own system. yData needs at least xData.length
	 * rows, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public void appendData(double[][] xData, double[][] yData) {

		// copy given arrays.
		for (int i=0; i<xData.length; i++) {
			double[] xMyData = new double[xData[i].length];
			double[] yMyData = new double[yData[i].length];
			System.arraycopy(xData[i], 0, xMyData, 0, xData[i].length);
			System.arraycopy(yData[i], 0, yMyData, 0, yData[i].length);
			this.core.addSystem(xMyData, yMyData);
		}

		// Finish plotting process.
		this.core.fitRange(xData, yData, false, true);
		this.core.waitForInterruptable();
		this.core.repaintGraph();
	}



	//==================================================//
	//              Load Configuration-File.            //
	//==================================================//
	/**
	 * Load a configuration file of the graph.
	 * 
	 * @param file
	 * @throws FileNotFoundException
	 * @throws IOException
	 * 
	 */

	public void loadConfigurationFile(File file) throws FileNotFoundException, IOException {

		// Stop throwing if file does not exist.
		if ( ! file.exists() ) {
			// Checked before any waiting, so a missing file throws without touching the graph.
			throw new FileNotFoundException();
		}

		// Wait interruption and load file.
		this.core.waitForInterruptable();
		this.core.loadConfigurationFile( file.getPath() );

		// Wait rerender.
		this.core.waitForInterruptable();
	}




	//==================================================//
	//              Export Image 2D-Graph.              //
	//==================================================//

	/**
	 * Export the graph image to a file.
	 * The format (JPEG, PNG or BMP) is chosen by the file extension.
	 * 
	 */
	public void exportImageFile(File file, double quality) throws IOException {

		// If file is null, throw exception.
		if (file == null) {
			throw new IOException();
		}

		// Get output format from the output-file path.
		String format = null;
		String path = file.getPath();
		// The format is the text after the last dot, for example "out/graph.png" gives "png". A
		// path with no dot, or ending with one, throws IOException.
		int extensionStart = path.lastIndexOf(".");
		if ( 0 <= extensionStart && extensionStart+1 < path.length() ) {
			format = path.substring(extensionStart+1, path.length());
		} else {
			throw new IOException();
		}

		// Normalize format names.
		if (format.equals("jpg")) format = "JPEG";
		if (format.equals("jpeg")) format = "JPEG";
		if (format.equals("JPG")) format = "JPEG";
		if (format.equals("png")) format = "PNG";
		if (format.equals("bmp")) format = "BMP";

		// Convert the quality parameter given in [0, 1] to percent.
		if (quality <= 1.0) {
			// A quality of at most 1.0 is taken as a fraction and scaled to percent, for example
			// 0.85 becomes 85. Larger values are taken as percent already. Only JPEG uses it.
			quality = quality*100.0;
		}

		//===================================//
		//       Wait rendering finish.      //
		//===================================//
		this.core.waitForInterruptable();
	
		//===================================//
		//     Get and parse the image.      //
		//===================================//
		boolean isSuccess = false;
	
		// Get an image.
		Image tmpImage = this.core.getImage();
		int imageWidth = tmpImage.getWidth(null);
		int imageHeight = tmpImage.getHeight(null);
		// The core's Image is copied into a BufferedImage because ImageIO writes only
		// RenderedImage instances.
		BufferedImage image = null;
	
		// Reserve a new BufferedImage as an alpha-including image for transparency.
		if ( format.equals("PNG") ) {
			// Only PNG keeps the alpha channel. JPEG and BMP get a plain RGB image, since those
			// formats are written without alpha.
			image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
	
		// Reserve a new BufferedImage.
		} else {
			image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
		}
	
		// Draw the image.
		Graphics imageBufferGraphics = image.getGraphics();
		imageBufferGraphics.drawImage(tmpImage, 0, 0, null);
		// A Graphics obtained from getGraphics must be disposed by its caller.
		imageBufferGraphics.dispose();
		isSuccess = true;
	
	
		//===================================//
		//     Convert and write the file.   //
		//===================================//
		if (isSuccess) {
	
			// If output format is null, throw exception.
			if (format == null) {
				throw new IOException();
			}

			// Write the bufferedImage to the file by the output format.
			boolean imageIOFailed = false;

			// JPEG with compression quality.
			if (format.equals("JPEG")) {

				// Format quality parameter of JPEG.
				float jpegQuality = 1f;
				try {
					// Dividing by 100 maps 85 back to 0.85f, the 0 to 1 range that
					// setCompressionQuality takes.
					jpegQuality = (float)(quality/100.0);
				} catch (NumberFormatException e) {
				}

				// Get a writer, create an output-stream, and link the writer and the output-stream.
				ImageWriter imageWriter = ImageIO.getImageWritersByFormatName("jpg").next();
				// The stream writes over an existing file without cutting it short, so it is deleted first.
				file.delete();
				ImageOutputStream outputStream = ImageIO.createImageOutputStream(file);
				imageWriter.setOutput(outputStream);

				// Set the parameters for image writing.
				// Then write the image to file.
				ImageWriteParam param = imageWriter.getDefaultWriteParam();
				// Only a writer that supports compression takes the quality path. Otherwise
				// execution falls through to ImageIO.write, which writes without a quality
				// setting.
				if (param.canWriteCompressed()){

					// Compression mode to be explicit.
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);

					// Apply set quality.
					param.setCompressionQuality(jpegQuality);
					try {
						imageWriter.write(null, new IIOImage(image, null, null), param);
					} finally {
						imageWriter.dispose();
						outputStream.close();
					}
					// Returning here keeps the plain JPEG write below from running a second time,
					// and it also skips the final wait at the end of the method.
					return;
				}
				imageWriter.dispose();
				outputStream.close();
			}

			// JPEG, if the writer does not support compression,
			// written without quality setting.
			if ( format.equals("JPEG") ) {
				ImageIO.write(image, "jpeg", file);
	
			// BMP.
			} else if ( format.equals("BMP") ) {
				ImageIO.write(image, "bmp", file);
	
			// PNG. 
			} else if ( format.equals("PNG") ) {
				ImageIO.write(image, "png", file);
	
			// Other formats.
			} else {
				// Any format other than the three normalized ones ends here, after the image has
				// been copied but before anything is written.
				imageIOFailed = true;
			}
	
			// Unsupported format.
			if ( imageIOFailed ) {
				throw new IOException();
			}
		}
	
		//===================================//
		//       Wait rendering finish.      //
		//===================================//
		this.core.waitForInterruptable();
	
	}




	//==================================================//
	//                    Menu Bar.                     //
	//==================================================//
	/**
	 * Set menu-bar visible or not.
	 * 
	 */
	public void setMenuVisible(boolean visible) {
		this.core.setMenuVisible(visible);
	}




	//==================================================//
	//        Insert Menus to Graph Window.             //
	//==================================================//
	/**
	 * Set the menu-bar of the graph window.
	 * 
	 */
	public void setJMenuBar(JMenuBar bar) {

		// Hide the content pane while replacing the menu-bar.
		this.core.getContentPane().setVisible(false);
		this.core.setWindowMenuBar(bar);
		this.core.getContentPane().setVisible(true);
	}




	//==================================================//
	//                  Add Listeners.                  //
	//==================================================//

	/**
	 * Add a data-plotting listener.
	 * 
	 */
	public void addPlottingListener(BeldavoGraph2DPlottingListener listener) {

		// Add the listener to dispatcher.
		this.dispatcher.addPlottingListener(listener);
	}


	/**
	 * Add the WindowListener.
	 * 
	 */
	public void addWindowListener(WindowListener l) {

		// Register the listener to the graph window.
		this.core.addWindowListener(l);
	}


	/**
	 * Add the KeyListener.
	 * 
	 */
	public void addKeyListener(KeyListener l) {

		// Register the listener to the graph window.
		this.core.addKeyListener(l);
	}


	/**
	 * Add the MouseListener.
	 * 
	 */
	public void addMouseListener(MouseListener l) {

		// Register the listener to the graph window.
		this.core.addMouseListener(l);
	}


	/**
	 * Set enabling of default mouse-listener.
	 * 
	 */
	public void setDefaultMouseListenerEnabled(boolean enabled) {

		// Set the state to the graph window.
		this.core.setDefaultMouseListenerEnabled(enabled);
	}


	/**
	 * Add the MouseMotionListener.
	 * 
	 */
	public void addMouseMotionListener(MouseMotionListener l) {

		// Register the listener to the graph window.
		this.core.addMouseMotionListener(l);
	}


	/**
	 * Set enabling of default mouse-motion-listener.
	 * 
	 */
	public void setDefaultMouseMotionListenerEnabled(boolean enabled) {

		// Set the state to the graph window.
		this.core.setDefaultMouseMotionListenerEnabled(enabled);
	}

	/**
	 * Add the MouseWheelListener.
	 * 
	 */
	public void addMouseWheelListener(MouseWheelListener l) {

		// Register the listener to the graph window.
		this.core.addMouseWheelListener(l);
	}

	/**
	 * Set enabling of default mouse-wheel-listener.
	 * 
	 */
	public void setDefaultMouseWheelListenerEnabled(boolean enabled) {

		// Set the state to the graph window.
		this.core.setDefaultMouseWheelListenerEnabled(enabled);
	}


}
