/*
 * Extends the legacy graph window so that a process can drive it. It can copy its image into a
 * driver's image slot, hold data until the graph becomes interruptible, and fit axis ranges to
 * data. An InterruptionTimer thread polls isInterruptible every 10 ms. On success it calls
 * interruptionEnabled, which applies xDataBuffer and yDataBuffer when dataBuffered is set and then
 * clears timer. waitForInterruptable schedules such a timer, joins it, and repeats until the graph
 * is interruptible. Buffers must be filled and dataBuffered set before the timer fires.
 */
package com.beldavo.rxg2dlegacyimpl;

import java.awt.Image;
import java.net.URL;

import javax.swing.WindowConstants;

import rxvesapi.process.driver.GraphicsProcessDriver;

public class ProcessDrivenGraph2DWindow extends rg2d {

/*
Parameter
*/

	public int imageID = -1;
	/**
	 * imageRegenerated writes into graphicsDriver.image[imageID] only while imageSync is true,
	 * imageID is non-negative, the driver is set, and the slot still holds lastImage.
	 */
	public GraphicsProcessDriver graphicsDriver;
	public boolean imageSync = false;
	public Image lastImage;
	public int graphID = -1;


	/**
	 * The buffers are parallel arrays with one row per system; the row count comes from
	 * xDataBuffer, so yDataBuffer needs at least as many rows.
	 */
	public boolean dataBuffered = false;
	public double[][] xDataBuffer = null;
	public double[][] yDataBuffer = null;

	/**
	 * Holds at most one pending timer; it is null when none is scheduled or after
	 * interruptionEnabled has run.
	 */
	private InterruptionTimer timer = null;

	// Polls until the graph becomes interruptible, then applies any buffered data.
	private class InterruptionTimer implements Runnable {

		private Thread thread = null;
		private ProcessDrivenGraph2DWindow graph = null;

		/**
		 * Constructing the timer starts its polling thread, so creating one is what schedules the
		 * check.
		 */
		public InterruptionTimer (ProcessDrivenGraph2DWindow graph) {
			this.graph = graph;
			if ( this.thread == null ) {
				this.thread = new Thread(this);
				this.thread.start();
			}
		}
		public void waitForInterruptible () {
			// run clears the field when it ends, so it is read once.
			Thread thread = this.thread;
			// A null thread means run has already finished and applied any buffered data, so there
			// is nothing to wait for.
			if ( thread == null ) {
				return;
			}
			try {
				// An interrupt during the join is swallowed and the method returns early; the
				// caller rechecks isInterruptible afterwards.
				thread.join();
			} catch (InterruptedException ex) {}
		}
		@Override public void run () {
			// Interrupts during the sleep are ignored, so the loop ends only when isInterruptible
			// returns true.
			while ( ! this.graph.isInterruptible() ) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex) {}
			}
			this.graph.interruptionEnabled();
			// Cleared only now, so a waiter that finds no thread finds the buffered data applied.
			this.thread = null;
			this.graph = null;

		}
	}

	/**
	 * Synchronized on the window. Resetting dataBuffered means a later timer does not add the same
	 * systems again.
	 */
	private synchronized void interruptionEnabled () {
		if ( this.dataBuffered) {
			setBufferedData();
			this.dataBuffered = false;
		}
		this.timer = null;
	}

	public void scheduleInterruptionTimer () {
		// Repeated calls while a timer is pending reuse that timer instead of starting another
		// thread.
		if ( this.timer == null ) {
			this.timer = new InterruptionTimer(this);
		}
	}

	// Blocks until the graph becomes interruptible, again after a timer that applied buffered data.
	public void waitForInterruptable () {
		scheduleInterruptionTimer();
		// interruptionEnabled clears the field on the timer thread, so it is read once.
		InterruptionTimer timer = this.timer;
		if ( timer != null ) {
			timer.waitForInterruptible();
		}
		// Clearing here also covers a join that returned early, so the recursion below starts a
		// fresh timer.
		this.timer = null;
		// Each recursion adds a stack frame and a new polling thread until the graph reports
		// interruptible.
		if ( ! isInterruptible() ) {
			waitForInterruptable();
		}
	}



	/**
	 * A plain flag with a setter and getter; nothing in this class reads it.
	 */
	public boolean disposable = true;

	public void setDisposable (boolean bool) {
		this.disposable = bool;
	}

	public boolean isDisposable () {
		return this.disposable;
	}



	public void disposeDriver () {
		// imageRegenerated returns early when graphicsDriver is null, so syncing stops here even
		// though imageSync keeps its value.
		this.graphicsDriver = null;
		this.lastImage = null;
	}


// Plotting

	private void setBufferedData () {
		// Clears the graph with format, adds one system per buffered row, then fits the ranges
		// from scratch. Interruptible must be false: this runs on the timer thread while the timer
		// is still set, and waiting would join that thread from itself.
		format();
		for (int id = 0; id < this.xDataBuffer.length; id++) {
			addSystem(xDataBuffer[id], yDataBuffer[id]);
		}
		fitRange(xDataBuffer, yDataBuffer, true, false);
		repaintGraph();
	}


	// Fits the axis ranges to the given data when automatic range setting is enabled.
	// reset : if true, the current ranges are ignored; otherwise they are extended.
	public void fitRange (double[] x, double[] y, boolean reset, boolean interruptible) {
		if ( interruptible ) {
			this.waitForInterruptable();
		}

		if ( this.isAutomaticSetRangeX() ) {
			double xmax, xmin;
			// For example, x = {3, -1, 5} with reset gives setXRange(5, -1). With reset false and
			// a current range of 0..10, it gives setXRange(10, -1). An empty array with reset sets
			// max to -MAX_VALUE and min to MAX_VALUE.
			if ( reset ) {
				xmax = - Double.MAX_VALUE;
				xmin = Double.MAX_VALUE;
			} else {
				xmax = this.getXMax();
				xmin = this.getXMin();
			}
			for(int i=0;i<x.length;i++){
				if(xmax<x[i]){ xmax=x[i];}
				if(x[i]<xmin){ xmin=x[i];}
			}
			this.setXRange(xmax,xmin);
		}
		if ( this.isAutomaticSetRangeY() ) {
			double ymax, ymin;
			if ( reset ) {
				ymax = -Double.MAX_VALUE;
				ymin = Double.MAX_VALUE;
			} else {
				ymax = this.getYMax();
				ymin = this.getYMin();
			}
			for(int i=0;i<y.length;i++){
				if(ymax<y[i]){ ymax=y[i];}
				if(y[i]<ymin){ ymin=y[i];}
			}
			this.setYRange(ymax,ymin);
		}
		if ( interruptible ) {
			this.waitForInterruptable();
		}
	}

	/**
	 * Same fit over several systems, but setXRange and setYRange run after every point, so the
	 * range widens step by step. When every row is empty, neither range is set.
	 */
	public void fitRange (double[][] x, double[][] y, boolean reset, boolean interruptible) {
		if ( interruptible ) {
			this.waitForInterruptable();
		}

		if ( this.isAutomaticSetRangeX() ) {
			double xmax, xmin;
			if ( reset ) {
				xmax = - Double.MAX_VALUE;
				xmin = Double.MAX_VALUE;
			} else {
				xmax = this.getXMax();
				xmin = this.getXMin();
			}
			for (int g_i = 0; g_i < x.length; g_i++) {
				for(int i = 0; i < x[g_i].length; i++) {
					if (xmax<x[g_i][i]) { xmax=x[g_i][i]; }
					if (x[g_i][i]<xmin) { xmin=x[g_i][i]; }
					this.setXRange(xmax,xmin);
				}
			}
		}
		if ( this.isAutomaticSetRangeY() ) {
			double ymax, ymin;
			if ( reset ) {
				ymax = -Double.MAX_VALUE;
				ymin = Double.MAX_VALUE;
			} else {
				ymax = this.getYMax();
				ymin = this.getYMin();
			}
			for (int g_i = 0; g_i < y.length; g_i++) {
				for(int i = 0; i < y[g_i].length; i++) {
					if (ymax<y[g_i][i]) { ymax=y[g_i][i]; }
					if (y[g_i][i]<ymin) { ymin=y[g_i][i]; }
					this.setYRange(ymax,ymin);
				}
			}
		}
		if ( interruptible ) {
			this.waitForInterruptable();
		}
	}






/*
Construct GraphWindow
*/

	public ProcessDrivenGraph2DWindow(String[] filename, int graphID){
		// Only this constructor stores graphID. It passes filename straight to init without
		// filling file_N or this.filename, and keeps EXIT_ON_CLOSE.
		this.graphID = graphID;
		setBounds(0,0,770,620);
		setVisible(true);


		try{
			setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
			init(filename);
		}catch( java.lang.SecurityException e){
		}

	}


	public ProcessDrivenGraph2DWindow(){
		setBounds(0,0,695,604);
		setVisible(true);

		setBounds(0,0,770,620);
		setVisible(true);

		try{
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			init(new String[0]);
		}catch( java.lang.SecurityException e){
		}

	}

	public ProcessDrivenGraph2DWindow(String[] filename){
		setBounds(0,0,695,604);
		setVisible(true);

		file_N=filename.length;
		this.filename= new String[file_N];
		for(int fi=0;fi<file_N;fi++)this.filename[fi]=filename[fi];
		line_N_splitted = new int[file_N];

		setBounds(0,0,770,620);
		init(filename);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	}

	public ProcessDrivenGraph2DWindow(String file){
		setBounds(0,0,695,604);
		setVisible(true);

		file_N=1;
		this.filename=new String[1]; this.filename[0]=file;
		line_N_splitted = new int[] {1};

		setBounds(0,0,770,620);
		init(new String[]{file});
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	}


	public ProcessDrivenGraph2DWindow(URL[] fileurl){
		setBounds(0,0,695,604);
		setVisible(true);

		file_N=fileurl.length;
		this.filename= new String[file_N];
		for(int fi=0;fi<file_N;fi++)this.filename[fi]=fileurl[fi].toString();
		line_N_splitted = new int[file_N];
		String fname= "";

		for(int fi=0;fi<file_N;fi++){
			fname += fileurl[fi].toString();
			fname += " ";
		}

		init();
		plotFile(fileurl);

		this.setTitle(fname +" /"+ this.version);
		this.start();
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setBounds(0,0,770,620);
		graphResize();
	}


	public ProcessDrivenGraph2DWindow(URL url){
		setBounds(0,0,695,604);
		setVisible(true);

		file_N=1;
		this.filename= new String[] {url.toString()};
		line_N_splitted = new int[] {1};

		init();
		plotFile(url);

		this.setTitle(url.toString() +" /" + this.version);
		this.start();
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setBounds(0,0,770,620);
		graphResize();
	}

	public ProcessDrivenGraph2DWindow(String s, String filename){
		setBounds(0,0,695,604);
		setVisible(true);

		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		this.filename = new String[1]; this.filename[0]=filename;
		line_N_splitted = new int[] {1};

		init();
		plotVertexString(s, filename);

		this.setTitle(filename +" /"+ this.version);
		this.start();
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setBounds(0,0,770,620);
		graphResize();
	}

	// Keeps the driver's image in sync with this graph's image, or stops syncing if it was replaced.
	@Override
	public void imageRegenerated () {
		if ( ! this.imageSync ) {
			return;
		}
		// A negative imageID or missing driver means syncing was never set up; the method returns
		// without changing any state.
		if ( 0 > this.imageID || this.graphicsDriver == null ) {
			return;
		}
		// An emptied slot turns syncing off and releases the driver, the same as a slot that holds
		// a different object.
		if ( this.graphicsDriver.image[imageID] == null ) {
			this.imageSync = false;
			this.imageID = -1;
			this.graphicsDriver = null;
			return;
		}
		if ( this.graphicsDriver.image[imageID] != this.lastImage ) {
			this.imageSync = false;
			this.imageID = -1;
			this.graphicsDriver = null;
			return;
		}
		// The next call's identity check compares the slot against lastImage, which is recorded
		// here.
		this.graphicsDriver.image[imageID] = getImage();
		this.lastImage = getImage();
	}
}
