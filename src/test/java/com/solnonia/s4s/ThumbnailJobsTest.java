package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.edt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.system.file.ChunkExtractor;
import jp.or.solnonia.common.ui.swing.ImageCache;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Link thumbnails, made by the map's image cache: a node linked to a PNG shows the picture
 * in its card; a PDF (page 1, pdfbox 1.8) and a PPTX (slide 1, POI) dropped on a node get theirs.
 */
class ThumbnailJobsTest {
	static final Color PNG_COLOUR = new Color(10, 200, 30);
	static final Color PDF_COLOUR = new Color(200, 20, 40);
	static final Color PPTX_COLOUR = new Color(30, 40, 220);
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("thumbs");
		BufferedImage png = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = png.createGraphics();
		g.setColor(PNG_COLOUR);
		g.fillRect(0, 0, 60, 40);
		g.dispose();
		ImageIO.write(png, "png", dir.resolve("pic.png").toFile());
		Path map = dir.resolve("thumbs.tvm");
		Files.writeString(map, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<twmdoc:Document xmlns:twmdoc=\"http://vendor.example/spec/twmdoc/0.3/\" Version=\"0.3\">\n"
				+ "<Node Type=\"Dir\" Seq=\"1\" Id=\"TId_t000001\"><Name>Thumbs</Name>\n"
				+ " <Node Type=\"Dir\" Seq=\"2\" Id=\"TId_t000002\"><Name>Picture</Name><Text></Text>"
				+ "<Attribute Type=\"System.Link\" Name=\"FileLink\">pic.png</Attribute>\n </Node>\n"
				+ " <Node Type=\"Dir\" Seq=\"3\" Id=\"TId_t000003\"><Name>Drops</Name><Text></Text>\n </Node>\n"
				+ "</Node>\n</twmdoc:Document>\n", StandardCharsets.UTF_8);
		S4SApp app = AppHarness.boot(map.toString());
		for (int i = 0; i < 100 && edt(() -> app.activeFrame) == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(edt(() -> app.activeFrame), "the map of the command line did not open");
		UiDriver.focusMap();
	}

	@AfterEach
	void noDialogLeftOpen() throws Exception {
		assertEquals(List.of(), AppHarness.closeLeftDialogs());
	}

	static ImageCache cache() throws Exception {
		return UiDriver.onTree(t -> t.mapController.imageCache);
	}

	/** Waits for the cache's thumbnail of the file (each ask returns null until it is loaded). */
	static BufferedImage thumbnail(Path file) throws Exception {
		ImageCache cache = cache();
		String path = file.toString();
		for (int i = 0; i < 100; i++) {
			Image img = cache.getThumbnail(path);
			if (img != null) {
				return (BufferedImage) img;
			}
			Thread.sleep(100);
		}
		return null;
	}

	static Color centre(BufferedImage img) {
		return new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
	}

	/** The map as the tree view paints it (its visible part). */
	static BufferedImage paintedMap() throws Exception {
		TWMTreeViewComponent t = UiDriver.tree();
		return edt(() -> {
			Rectangle r = t.getVisibleRect();
			BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.translate(-r.x, -r.y);
			g.setClip(r);
			t.paint(g);
			g.dispose();
			return img;
		});
	}

	static int pixelsOf(BufferedImage img, Color c) {
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				if (img.getRGB(x, y) == c.getRGB()) {
					n++;
				}
			}
		}
		return n;
	}

	/** A PNG link: the selected node's card is drawn with the picture in it. */
	@Test
	void pictureLinkShowsItsThumbnailInTheNode() throws Exception {
		UiDriver.select("Picture");
		int seen = 0;
		for (int i = 0; i < 50 && seen == 0; i++) {
			seen = pixelsOf(paintedMap(), PNG_COLOUR);
			Thread.sleep(100);
		}
		assertTrue(seen > 100, "the picture is not drawn in its node: " + seen + " pixels");
		BufferedImage thumb = thumbnail(dir.resolve("pic.png"));
		assertEquals(new Dimension(60, 40), new Dimension(thumb.getWidth(), thumb.getHeight()), "a small picture is kept as it is");
	}

	/** A PDF dropped on a node: its first page, rendered at 150 dpi, cut down to 200 pixels high. */
	@Test
	void droppedPdfGetsItsFirstPageAsThumbnail() throws Exception {
		Path pdf = dir.resolve("page.pdf");
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage(new PDRectangle(288, 144));
		doc.addPage(page);
		PDPageContentStream content = new PDPageContentStream(doc, page);
		content.setNonStrokingColor(PDF_COLOUR);
		content.fillRect(0, 0, 288, 144);
		content.close();
		doc.save(pdf.toFile());
		doc.close();
		drop("Drops", pdf.toFile());
		BufferedImage thumb = thumbnail(pdf);
		assertNotNull(thumb, "no thumbnail for the PDF");
		// 288 x 144 pt at 150 dpi is 600 x 300 pixels: cut down to 400 x 200
		assertEquals(new Dimension(400, 200), new Dimension(thumb.getWidth(), thumb.getHeight()));
		assertEquals(PDF_COLOUR, centre(thumb));
	}

	/** A PPTX dropped on a node: its first slide drawn at the page size, cut down to 200 pixels high. */
	@Test
	void droppedPptxGetsItsFirstSlideAsThumbnail() throws Exception {
		Path pptx = dir.resolve("slides.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream out = Files.newOutputStream(pptx)) {
			show.setPageSize(new Dimension(400, 300));
			XSLFAutoShape box = show.createSlide().createAutoShape();
			box.setShapeType(ShapeType.RECT);
			box.setAnchor(new Rectangle2D.Double(0, 0, 400, 300));
			box.setFillColor(PPTX_COLOUR);
			show.createSlide();
			show.write(out);
		}
		drop("Drops", pptx.toFile());
		BufferedImage thumb = thumbnail(pptx);
		assertNotNull(thumb, "no thumbnail for the PPTX");
		assertEquals(new Dimension(266, 200), new Dimension(thumb.getWidth(), thumb.getHeight()));
		assertEquals(PPTX_COLOUR, centre(thumb));
	}

	/** A wide, short picture dropped on a node is cut down to 200 pixels wide, not blown up to 200 high. */
	@Test
	void wideShortPictureIsCutDownToTwoHundredWide() throws Exception {
		Path wide = dir.resolve("wide.png");
		BufferedImage png = new BufferedImage(800, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = png.createGraphics();
		g.setColor(PNG_COLOUR);
		g.fillRect(0, 0, 800, 100);
		g.dispose();
		ImageIO.write(png, "png", wide.toFile());
		drop("Drops", wide.toFile());
		BufferedImage thumb = thumbnail(wide);
		assertNotNull(thumb, "no thumbnail for the wide picture");
		assertEquals(new Dimension(200, 25), new Dimension(thumb.getWidth(), thumb.getHeight()));
	}

	/** A dropped file that is no picture (its reader gives nothing) gets no thumbnail, quietly. */
	@Test
	void unreadablePictureGetsNoThumbnailAndNoError() throws Exception {
		Path bad = Files.writeString(dir.resolve("broken.png"), "not a picture");
		List<Throwable> uncaught = new java.util.concurrent.CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try {
			drop("Drops", bad.toFile());
			ImageCache cache = cache();
			for (int i = 0; i < 10; i++) {
				assertEquals(null, cache.getThumbnail(bad.toString()));
				Thread.sleep(100);
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(List.of(), uncaught, "the load failed with an error");
	}

	/** A CLIP file's database is cut out from its header to the end, also when the header lies before the last 4 MiB. */
	@Test
	void clipDatabaseIsCutOutOfALargeFile() throws Exception {
		byte[] key = "SQLite format 3".getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[5 * 1024 * 1024];
		System.arraycopy(key, 0, data, 100, key.length);
		Path clip = Files.write(dir.resolve("large.clip"), data);
		Path out = dir.resolve("large.db");
		assertEquals(data.length - 100, ChunkExtractor.extractChunkByKey(clip.toString(), key, out.toString()));
		assertArrayEquals(java.util.Arrays.copyOfRange(data, 100, data.length), Files.readAllBytes(out));
	}

	/** Drops the file on the node as the system hands a drop to the map's drop target. */
	static void drop(String title, File file) throws Exception {
		FileMoreJobsTest.drop(UiDriver.tree(), FileMoreJobsTest.centreOf(title), FileMoreJobsTest.files(file));
		TWMNode linked = UiDriver.node(file.getName());
		assertNotNull(linked, "the drop made no node for " + file.getName());
		assertEquals(file.getName(), DataDirNode.getFileLink(linked), "linked relative to the map");
	}
}
