package com.beldavo.graph2d;

/**
 * BeldavoGraph2DOptionItem is
 * The item of BeldavoGraph2D option.
 * 
 */
public enum BeldavoGraph2DOptionItem {

	/**
	 * Keys for setOptionSelected and isOptionSelected in BeldavoGraph2D, one per graph option.
	 */
	LINE,

	POINT,

	DOT,

	LOG_X,

	LOG_Y,

	GRAY_SCREEN,

	FRAME,

	GRID,

	SCALE;
}
