/*
 * Runs the graph program as a separate Java process whose working folder is a fresh temporary
 * directory, feeding console answers on standard input and reading back its combined output and
 * exit code. Before each test, a two-point data file and a configuration file with fixed ranges,
 * grid and gray screen are written there. Tests then check exit codes of 0 or 2, message
 * fragments, and saved image files, including sampled pixel colours of the plot.
 */
package com.beldavo.rxg2dlegacyimpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the command-line program as a separate process in a working folder, as a user does.
 */
public class Graph2DCommandControllerTest {

	/**
	 * Both axes are fixed to 0..10 with auto range off, so the point (5, 5) always falls at the
	 * centre of the plot area.
	 */
	static final String CONFIG = "TITLE = Fixed\nx_range = 0, 10\nY_RANGE = 0, 10\nX_AUTO_RANGE = false\nY_AUTO_RANGE = false\nGRID = true\nGRAY_SCREEN = true\n";

	@TempDir
	File dir;
	/**
	 * Holds the merged output of the most recent run and serves as the failure message of most
	 * assertions.
	 */
	String output;

	@BeforeEach
	void write() throws IOException {
		// Two points on the line y = 5, so the first one lands exactly at the plot centre.
		Files.writeString(new File(dir, "data.csv").toPath(), "5,5\n6,5\n");
		Files.writeString(new File(dir, "config.ini").toPath(), CONFIG);
	}

	/**
	 * Uses the java launcher of the running JDK and the compiled classes folder, so the classes
	 * must be built before the tests run. The locale is forced to US English so that the matched
	 * messages are in English, and the given arguments follow the main class name; the method
	 * returns the process exit code.
	 */
	int run(String input, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.language=en", "-Duser.country=US", "-cp", new File("target/classes").getAbsolutePath(), "com.beldavo.graph2d.BeldavoGraph2D"));
		command.addAll(Arrays.asList(args));
		// Standard error is merged into standard output, so error messages can be found in the
		// same output string.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// Closing standard input after writing the answers gives the program end of input instead
		// of leaving it waiting for more.
		try (OutputStream stdin = process.getOutputStream()) {
			stdin.write(input.getBytes());
		}
		// All output is read before waiting for the process, so the child cannot block on a full
		// output pipe.
		output = new String(process.getInputStream().readAllBytes());
		return process.waitFor();
	}

	// The saved graph has the gray screen, grid lines, and the point (5, 5) in the middle of 0..10.
	void assertConfiguredImage(File file) throws IOException {
		BufferedImage image = ImageIO.read(file);
		// The offsets assume a plot area 70 px from the left and 35 px from the top that is 90 px
		// narrower and 85 px shorter than the image; for example, a width of 590 gives 70 + 500 /
		// 2 = 320.
		int midX = 70 + (image.getWidth() - 90) / 2, midY = 35 + (image.getHeight() - 85) / 2;
		assertEquals(Color.BLUE.getRGB(), image.getRGB(midX, midY), output);
		// A spot 20 px left of and below the centre is expected to be the light-gray background
		// rather than a grid line.
		assertEquals(Color.LIGHT_GRAY.getRGB(), image.getRGB(midX - 20, midY + 20));
		// The row one fifth down the plot area is value 8 on the 0..10 axis, where a gray grid
		// line is expected.
		assertEquals(Color.GRAY.getRGB(), image.getRGB(midX - 20, 35 + (image.getHeight() - 85) / 5));
	}

	@Test
	void configurationFileAppliesBeforeTheDataIsPlottedAndSaved() throws Exception {
		assertEquals(0, run("", "--config", "config.ini", "--saveimg", "x.png", "--quit", "data.csv"), output);
		assertConfiguredImage(new File(dir, "x.png"));
	}

	@Test
	void quickSettingIsReadFromTheQuickSettingFolder() throws Exception {
		// The quick-setting folder is looked up by this name inside the working folder.
		new File(dir, "BeldavoGraph2DQuickSetting").mkdir();
		Files.writeString(new File(dir, "BeldavoGraph2DQuickSetting/quick.ini").toPath(), CONFIG);
		assertEquals(0, run("", "--quick", "quick.ini", "--saveimg", "x.png", "--quit", "data.csv"), output);
		assertConfiguredImage(new File(dir, "x.png"));
	}

	@Test
	void dirIsTheBaseOfRelativePaths() throws Exception {
		File sub = new File(dir, "sub");
		sub.mkdir();
		Files.move(new File(dir, "data.csv").toPath(), new File(sub, "data.csv").toPath());
		Files.move(new File(dir, "config.ini").toPath(), new File(sub, "config.ini").toPath());
		// After "--dir sub", the config file, the data file and the saved image all resolve inside
		// sub.
		assertEquals(0, run("", "--dir", "sub", "--config", "config.ini", "--saveimg", "x.png", "--quit", "data.csv"), output);
		assertConfiguredImage(new File(sub, "x.png"));
	}

	@Test
	void imageQualitySetsTheJpegCompression() throws Exception {
		assertEquals(0, run("", "--imgqual", "0.5", "--saveimg", "half.jpg", "--quit", "data.csv"), output);
		assertEquals(0, run("", "--saveimg", "full.jpg", "--quit", "data.csv"), output);
		// Quality 0.5 must give a smaller file than the default but the same pixel width, so only
		// the compression changes.
		assertTrue(new File(dir, "half.jpg").length() < new File(dir, "full.jpg").length());
		assertEquals(ImageIO.read(new File(dir, "full.jpg")).getWidth(), ImageIO.read(new File(dir, "half.jpg")).getWidth());
	}

	@Test
	void anExistingImageIsOverwrittenOnlyWhenTheUserAgrees() throws Exception {
		File image = new File(dir, "x.png");
		byte[] old = {1, 2, 3};
		Files.write(image.toPath(), old);
		// Answering "n" to the overwrite question ends with code 2, and the original three bytes
		// stay in place.
		assertEquals(2, run("n\n", "--saveimg", "x.png", "--quit", "data.csv"));
		assertTrue(output.contains("Overwriting the file has been denied."), output);
		assertArrayEquals(old, Files.readAllBytes(image.toPath()));
		assertEquals(0, run("y\n", "--saveimg", "x.png", "--quit", "data.csv"), output);
		assertTrue(ImageIO.read(image) != null);
	}

	@Test
	void helpAndVersionPrintAndEnd() throws Exception {
		assertEquals(0, run("", "--help"));
		assertTrue(output.contains("Command Line Mode") && output.contains("--imgqual"), output);
		assertEquals(0, run("", "--version"));
		assertTrue(output.contains("BELDAVO Graph 2D Ver.?.?.?"), output);
		// The version is taken from the name of a .bat file in the working folder; without one it
		// prints question marks.
		new File(dir, "BeldavoGraph2D_1.2.3.bat").createNewFile();
		assertEquals(0, run("", "--version"));
		assertTrue(output.contains("BELDAVO Graph 2D Ver.1.2.3"), output);
	}

	@Test
	void eachInvalidCommandLineEndsWithCode2AndItsMessage() throws Exception {
		// Each row holds the expected message fragment followed by the arguments. "--quick
		// config.ini" fails here because no quick-setting folder exists, and 101 and "high" are an
		// out-of-range and a non-numeric quality.
		String[][] cases = {
			{"Just after \"--config\"", "--config"},
			{"Cannot specify both \"--config\" and \"--quick\"", "--config", "config.ini", "--quick", "config.ini"},
			{"name starts with \"-\"", "--saveimg", "--quit"},
			{"name starts with \"-\"", "-data.csv"},
			{"The specified data file does not exist", "none.csv"},
			{"The config file specified to \"--config\" does not exist", "--config", "none.ini"},
			{"The config file specified to \"--quick\" does not exist", "--quick", "config.ini"},
			{"\"--imgqual\" is invalid", "--imgqual", "101", "data.csv"},
			{"\"--imgqual\" is invalid", "--imgqual", "high", "data.csv"},
		};
		for (String[] each : cases) {
			assertEquals(2, run("", Arrays.copyOfRange(each, 1, each.length)), output);
			assertTrue(output.contains(each[0]), output);
		}
	}
}
