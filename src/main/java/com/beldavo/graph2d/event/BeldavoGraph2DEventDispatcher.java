package com.beldavo.graph2d.event;

import com.beldavo.graph2d.BeldavoGraph2D;
import com.beldavo.rxg2dlegacyimpl.ProcessDrivenGraph2DWindow;
import com.beldavo.rxg2dlegacyimpl.RG2DPlotListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives plotting events from the legacy graph window and forwards them
 * to the registered {@link BeldavoGraph2DPlottingListener} instances.
 */
public class BeldavoGraph2DEventDispatcher implements RG2DPlotListener {

	private List<BeldavoGraph2DPlottingListener> plotListeners = null;
	private BeldavoGraph2D source = null;

	/**
	 * Creates a dispatcher and registers it to the window held by the given graph.
	 * 
	 *  @param source the graph which is the source of events
	 */
	public BeldavoGraph2DEventDispatcher (BeldavoGraph2D source) {

		this.source = source;
		this.plotListeners = new ArrayList<BeldavoGraph2DPlottingListener>();

		// Only the following way can get the ProcessDrivenGraph2DWindow object, from BeldavoGraph2D instance.
		try {
			// Reading the field by name ties this class to BeldavoGraph2D's private field "core".
			// If that field is renamed, the exception below is only printed, the dispatcher stays
			// unregistered and listeners never receive events.
			Field coreField =
				BeldavoGraph2D.class.getDeclaredField("core");
			coreField.setAccessible(true);
			ProcessDrivenGraph2DWindow driven = (ProcessDrivenGraph2DWindow)coreField.get(source);
			// This registers inside the constructor, before any listener can be added, so events
			// fired at this point reach an empty list.
			driven.addPlotListener(this);
		} catch (NoSuchFieldException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adds a listener which receives plotting events.
	 * 
	 *  @param listener the listener to be added
	 */
	public void addPlottingListener (BeldavoGraph2DPlottingListener listener) {
		// Duplicates are not checked, so a listener added twice is called twice per event.
		this.plotListeners.add(listener);
	}

	@Override public void plottingRequested() {
		// Every listener gets the same event object, in the order the listeners were added. An
		// exception from one listener stops delivery to those after it.
		BeldavoGraph2DPlottingEvent event = new BeldavoGraph2DPlottingEvent(this.source);
		for (BeldavoGraph2DPlottingListener listener : this.plotListeners) {
			listener.plottingRequested(event);
		}
	}

	@Override public void plottingCanceled() {
		BeldavoGraph2DPlottingEvent event = new BeldavoGraph2DPlottingEvent(this.source);
		for (BeldavoGraph2DPlottingListener listener : this.plotListeners) {
			listener.plottingCanceled(event);
		}
	}

	@Override public void plottingFinished() {
		BeldavoGraph2DPlottingEvent event = new BeldavoGraph2DPlottingEvent(this.source);
		for (BeldavoGraph2DPlottingListener listener : this.plotListeners) {
			listener.plottingFinished(event);
		}
	}
}
