/*
 * Drives a ProcessDrivenGraph2DWindow by hand while it is wired to a GraphicsProcessDriver. Slot 1
 * of the driver starts out holding the window's current image. After a repaint, the new image is
 * expected to appear in that slot. Once the host puts a different image there, the next repaint is
 * expected to leave that image alone and set the window's driver to null.
 */
package com.beldavo.rxg2dlegacyimpl;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import rxvesapi.process.driver.GraphicsProcessDriver;

public class ProcessDrivenGraph2DWindowTest {

	@Test
	void eachNewImageIsMirroredIntoTheDriverSlotUntilTheHostReplacesIt() {
		ProcessDrivenGraph2DWindow window = new ProcessDrivenGraph2DWindow();
		// The first drawing must be finished before the driver fields are set up.
		window.waitForInterruptable();
		GraphicsProcessDriver driver = new GraphicsProcessDriver();
		driver.image = new Image[2];
		Image first = window.getImage();
		driver.image[1] = first;
		// lastImage matches the slot contents, so the window sees that the host has not yet
		// replaced the image.
		window.lastImage = first;
		window.imageID = 1;
		window.graphicsDriver = driver;
		window.imageSync = true;

		// Changing the range forces a new image object on the next repaint.
		window.setXRange(0, 5);
		window.repaintGraph();
		window.waitForInterruptable();
		assertNotSame(first, window.getImage());
		assertSame(window.getImage(), driver.image[1]);

		Image hosts = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		// Simulates the host putting its own image into the slot.
		driver.image[1] = hosts;
		window.repaintGraph();
		window.waitForInterruptable();
		assertSame(hosts, driver.image[1]);
		assertNull(window.graphicsDriver);
		window.disposeResource();
	}
}
