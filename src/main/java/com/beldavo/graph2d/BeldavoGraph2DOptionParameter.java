package com.beldavo.graph2d;

/**
 * BeldavoGraph2DOptionParameter is a class
 * used for option setting of BeldavoGraph2D class.
 * 
 *
 */
public class BeldavoGraph2DOptionParameter {

	/**
	 * The width of line
	 * rendered as the line of graph.
	 * 
	 */
	double lineWidth = 1;


	/**
	 * The radius of point
	 * rendered as the point of graph.
	 * 
	 */
	double pointRadius = 0.60;

	/**
	 * Values are read only when passed to BeldavoGraph2D.setOptionParameter. Changing them
	 * afterwards does not alter an already configured graph.
	 */
	public void setLineWidth(double lineWidth) {
		this.lineWidth = lineWidth;
	}

	public double getLineWidth() {
		return this.lineWidth;
	}

	public void setPointRadius(double pointRadius) {
		this.pointRadius = pointRadius;
	}

	public double getPointRadius() {
		return this.pointRadius;
	}
}
