package com.solnonia.s4s.desktop;

import static com.solnonia.s4s.desktop.MapFiles.onEdt;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solnonia.s4s.S4SApp;
import com.solnonia.s4s.TestApp;

import jp.or.solnonia.common.ui.swing.util.AppIconProvider;

/** PNG and SVG images of the tree in the active frame (Tools▸Export▸PNG / SVG). */
class ImageExportJobsTest extends ScratchHomeTest {
	static S4SApp app;

	@BeforeAll
	static void setUp() throws Exception {
		app = TestApp.start();
		// a map frame on the desktop, as an opened or imported map gets one
		onEdt(() -> {
			app.setNodeValue(null, MapFiles.sampleTree());
			app.activeFrame.setSize(800, 600);
			return null;
		});
		for (int i = 0; i < 5; i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> { });
		}
		// the corner icons loaded, as the window's paints on screen load them before a user exports
		for (String icon : new String[] { "up32", "down32", "left32", "right32" }) {
			new ImageIcon(AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/" + icon + ".png", false));
		}
	}

	@Test
	void pngShowsTheTree() throws Exception {
		Path png = dir.resolve("plan.png");
		// As MainWindowController.exportFile("png") hands the chosen path to its callback.
		onEdt(() -> new ImageExportCallback(app).saveTo(png.toString()));
		BufferedImage image = ImageIO.read(png.toFile());
		assertNotNull(image, "not a PNG");
		// the corner labels aside, the tree's boxes and titles are drawn in the middle of the view
		int background = image.getRGB(image.getWidth() / 2, 2);
		int drawn = 0;
		for (int y = image.getHeight() / 8; y < image.getHeight() * 3 / 4; y++) {
			for (int x = image.getWidth() / 8; x < image.getWidth() * 7 / 8; x++) {
				drawn += image.getRGB(x, y) != background ? 1 : 0;
			}
		}
		assertTrue(drawn > 300, "no tree in the image (" + drawn + " pixels drawn)");
	}

	@Test
	void svgHoldsTheNodesAndTitles() throws Exception {
		Path svg = dir.resolve("plan.svg");
		onEdt(() -> new ComponentCallback(app).saveTo(svg.toString()));
		String text = Files.readString(svg);
		assertTrue(text.contains("<svg"), text);
		// a box for each of the four nodes; Batik writes the titles' glyphs as outline paths
		assertTrue(text.split("<rect").length > 4, text);
		assertTrue(text.contains("<path"), text);
	}

	@Test
	void svgViewBoxIsTheWholeTreeView() throws Exception {
		Path svg = dir.resolve("view.svg");
		// the view paints from its own origin, so the drawing's box is the view's own
		java.awt.Dimension size = onEdt(() -> {
			new ComponentCallback(app).saveTo(svg.toString());
			return app.activeFrame.getTreeView().getSize();
		});
		String text = Files.readString(svg);
		assertTrue(text.contains("viewBox=\"0 0 " + size.width + " " + size.height + "\""), text.substring(0, 600));
	}
}
