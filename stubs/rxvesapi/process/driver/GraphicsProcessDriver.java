package rxvesapi.process.driver;

import java.awt.Image;

/**
 * Stand-in for the graphics driver of the outside scripting host, which no registry serves. It
 * holds only what ProcessDrivenGraph2DWindow uses: the slots the host reads its images from.
 */
public class GraphicsProcessDriver {

	public Image[] image;
}
