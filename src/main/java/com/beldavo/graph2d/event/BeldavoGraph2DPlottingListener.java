package com.beldavo.graph2d.event;

import java.util.EventListener;

/**
 * The listener interface for receiving plotting events.
 * 
 *  @see BeldavoGraph2DPlottingEvent 
 *  @see BeldavoGraph2DEventDispatcher 
 */
public interface BeldavoGraph2DPlottingListener extends EventListener {

	/**
	 * Called when plotting is requested.
	 * 
	 *  @param event the plotting event
	 */
	public void plottingRequested (BeldavoGraph2DPlottingEvent event);
	
	/**
	 * Called when plotting is canceled.
	 * 
	 *  @param event the plotting event
	 */
	public void plottingCanceled (BeldavoGraph2DPlottingEvent event);


	/**
	 * Called when plotting is finished.
	 * 
	 *  @param event the plotting event
	 */
	public void plottingFinished (BeldavoGraph2DPlottingEvent event);
}
