package com.beldavo.graph2d.event;

import com.beldavo.graph2d.BeldavoGraph2D;

import java.util.EventObject;

/**
 * The event passed to plotting listeners.
 * 
 *  @see BeldavoGraph2DPlottingListener
 */
public class BeldavoGraph2DPlottingEvent extends EventObject {

	/**
	 * Creates an event.
	 * 
	 *  @param source the graph which is the source of the event
	 */
	public BeldavoGraph2DPlottingEvent (BeldavoGraph2D source) {
		// getSource() returns the graph as an Object, so listeners must cast it back.
		super(source);
	}
}
