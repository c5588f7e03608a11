/*
 * Three argument-free callbacks for requested, canceled and finished plotting.
 */
package com.beldavo.rxg2dlegacyimpl;

public interface RG2DPlotListener {
	public void plottingRequested();
	public void plottingCanceled();
	public void plottingFinished();
}
