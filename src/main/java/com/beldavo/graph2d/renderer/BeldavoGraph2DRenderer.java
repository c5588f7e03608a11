/*
 * Forwards point, line and render calls to a ProcessDrivenGraph2DWindow held in core. Before each
 * call it blocks on waitForInterruptable unless the window reports that a plotting listener is
 * processing.
 */
package com.beldavo.graph2d.renderer;

import com.beldavo.rxg2dlegacyimpl.ProcessDrivenGraph2DWindow;

import java.awt.Color;

public class BeldavoGraph2DRenderer {

	private ProcessDrivenGraph2DWindow core;
	private boolean scaleDrawed = false;
	private boolean frameClippingEnabled = true;

	/**
	 * The wait is skipped only while isPlottingListenerProcessing is true; otherwise the calling
	 * thread blocks until the window is interruptible.
	 */
	public void render () {
		if ( ! this.core.isPlottingListenerProcessing() ) {
			this.core.waitForInterruptable();
		}
		this.core.render();
	}
	public void drawPoint (double x, double y, double z) {
		if ( ! this.core.isPlottingListenerProcessing() ) {
			this.core.waitForInterruptable();
		}
		// The overloads without a color pass null with true, and those with a color pass it with
		// false, so the flag follows whether a color was given.
		this.core.drawPoint(x, y, z, null, true, 0);
	}
	public void drawPoint (double x, double y, double z, Color color) {
		if ( ! this.core.isPlottingListenerProcessing() ) {
			this.core.waitForInterruptable();
		}
		this.core.drawPoint(x, y, z, color, false, 0);
	}
	public void drawLine (double x1, double y1, double x2, double y2, double z) {
		if ( ! this.core.isPlottingListenerProcessing() ) {
			this.core.waitForInterruptable();
		}
		this.core.drawLine(x1, y1, x2, y2, z, null, true, 0);
	}
	public void drawLine (double x1, double y1, double x2, double y2, double z, Color color) {
		if ( ! this.core.isPlottingListenerProcessing() ) {
			this.core.waitForInterruptable();
		}
		this.core.drawLine(x1, y1, x2, y2, z, color, false, 0);
	}
}
