/*
 * Exports the sample map through the Tools▸Export dialog into text, CSV, Word and PowerPoint
 * files, and through the JSON tree writer callback. Each file is then read back with a reader for
 * its format: plain lines, jsoup for HTML cells, and Apache POI for docx and pptx. The tests check
 * titles, bodies, tree order, parents, links and picture size. One frame, opened before all tests,
 * serves the exports of the unchanged sample map. Tests that need an extra node write their own
 * map file into the scratch dir and open it, so the shared frame stays as loaded.
 */
package com.solnonia.s4s.desktop;

import static com.solnonia.s4s.desktop.MapFiles.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.jsoup.Jsoup;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.export.ExportPaneBase;
import jp.or.solnonia.common.ui.swing.export.PowerPointPreferencePane;
import jp.or.solnonia.common.ui.swing.export.TextExportPane;
import jp.or.solnonia.common.ui.swing.export.TextPreferencePane;
import jp.or.solnonia.common.ui.swing.export.WordExportPane;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

/**
 * Tools▸Export jobs written from a frame holding the sample map: text, CSV, JSON,
 * Word, PowerPoint (Excel: ExcelExportJobTest).
 */
class ExportJobsTest extends ScratchHomeTest {
	/**
	 * Opened once in setUp and shared; a test that needs another focus or tree opens its own frame
	 * instead of changing this one.
	 */
	static TreeViewFrame frame;

	@BeforeAll
	static void setUp() throws Exception {
		frame = MapFiles.frameWithSampleTree();
	}

	/**
	 * Exports the shared frame with the options the format pane sets, since the option callback
	 * does nothing. It fails at once if the target was not created, so later parse failures point
	 * at content, not at a missing file.
	 */
	static Path exportThroughDialog(ExportPaneBase formatPane, Path target) throws Exception {
		MapFiles.exportThroughDialog(frame, formatPane, target, options -> { });
		assertTrue(Files.exists(target), "no file was written");
		return target;
	}

	@Test
	void plainTextExportIndentsNodesByLevel() throws Exception {
		String text = Files.readString(exportThroughDialog(new TextPreferencePane(), dir.resolve("plan.txt")));
		// Blank lines are dropped, so only node titles and body lines are compared, at indexes 0
		// to 4.
		List<String> lines = text.lines().filter(l -> !l.isBlank()).toList();
		// one line a node, in tree order, the HTML body rendered as text under its node
		assertEquals(List.of("Plan", "Alpha", "Alpha body", "Alpha-1", "Beta"), lines.stream().map(String::trim).toList());
		// Alpha at index 1 must sit deeper than Plan at index 0, and Alpha-1 at index 3 deeper
		// than Alpha.
		assertTrue(indent(lines.get(1)) > indent(lines.get(0)) && indent(lines.get(3)) > indent(lines.get(1)), text);
		assertEquals(indent(lines.get(1)), indent(lines.get(4)), "siblings Alpha and Beta indented differently:\n" + text);
	}

	/**
	 * Counts the leading whitespace characters that stripLeading removes; for example, two tabs
	 * before Alpha-1 give 2.
	 */
	static int indent(String line) {
		return line.length() - line.stripLeading().length();
	}

	@Test
	void csvExportWritesHeaderAndOneRowPerNode() throws Exception {
		List<String> lines = Files.readAllLines(exportThroughDialog(new TextExportPane(), dir.resolve("plan.csv")));
		assertTrue(lines.get(0).startsWith("NodeTitle,NodeText,"), "no header: " + lines);
		// One header line plus one row for each of the four nodes gives 5 lines, and Alpha's row
		// is index 2 because Plan's row comes first.
		assertEquals(5, lines.size(), String.join("\n", lines));
		// The limit -1 keeps trailing empty fields, so column 10 (ParentNodeTitle) stays reachable
		// even when later columns are empty.
		String[] alpha = lines.get(2).split(",", -1);
		assertEquals("Alpha", alpha[0]);
		// The NodeText cell holds HTML, so jsoup reduces it to its text before the comparison.
		assertEquals("Alpha body", Jsoup.parse(alpha[1]).text(), "NodeText");
		assertEquals("Plan", alpha[10], "ParentNodeTitle");
		assertEquals("Alpha", lines.get(3).split(",", -1)[10], "ParentNodeTitle of Alpha-1");
	}

	@Test
	void jsonExportWritesTheFocusedSubtree() throws Exception {
		Path json = dir.resolve("plan.json");
		// As MainWindowController.exportFile("json") hands the chosen path to its callback.
		TreeViewFrame focused = MapFiles.frameWithSampleTree();
		String written = onEdt(() -> {
			TWMNode alpha = MapFiles.child(focused.getTreeView().getCurrentNode(), 0);
			focused.getTreeView().focusIdAndCenter(alpha.getId(), false);
			// The writer exports the subtree under the current focus (Alpha), so Beta must not
			// appear, and it returns the path it wrote.
			return new TreeWriterCallback(focused.getTreeView()).saveTo(json.toString());
		});
		assertEquals(json.toString(), written);
		String text = Files.readString(json);
		assertTrue(text.contains("\"nodeName\" : \"Alpha\"") && text.contains("\"nodeName\" : \"Alpha-1\""), text);
		assertFalse(text.contains("Beta"), "not only the focused subtree:\n" + text);
	}

	@Test
	void wordExportHoldsTitlesAndBodies() throws Exception {
		Path docx = exportThroughDialog(new WordExportPane(), dir.resolve("plan.docx"));
		try (XWPFDocument doc = new XWPFDocument(Files.newInputStream(docx));
				XWPFWordExtractor text = new XWPFWordExtractor(doc)) {
			assertTrue(text.getText().contains("Alpha-1") && text.getText().contains("Alpha body"), text.getText());
		}
	}

	@Test
	void wordExportWritesANodeLinkingAnUnreadablePicture() throws Exception {
		// The linked picture is a text file named .png, so the export meets an image it cannot
		// decode and must still name the file.
		DataDirNode root = MapFiles.sampleTree();
		DataDirNode photo = new DataDirNode("Photo");
		Path png = Files.writeString(dir.resolve("broken.png"), "not a picture");
		DataDirNode.setFileLink(photo, png.toString(), dir.toString(), false);
		root.addChild(photo);
		Path map = dir.resolve("photo.tvm");
		TreeXmlFile.writeFile(map.toString(), root);

		Path docx = dir.resolve("photo.docx");
		// The map is opened from the file just written, giving a frame that holds the extra node.
		MapFiles.exportThroughDialog(MapFiles.open(map), new WordExportPane(), docx, options -> { });
		assertTrue(Files.exists(docx), "no file was written");
		try (XWPFDocument doc = new XWPFDocument(Files.newInputStream(docx));
				XWPFWordExtractor text = new XWPFWordExtractor(doc)) {
			assertTrue(text.getText().contains("Beta") && text.getText().contains("broken.png"), text.getText());
		}
	}

	@Test
	void wordExportLinksTheNodeUrlInItsBodyAndKeepsTheTextAround() throws Exception {
		DataDirNode root = MapFiles.sampleTree();
		DataDirNode site = new DataDirNode("Site");
		// the link names the node after the URL and makes it the body; the body is then written around it
		DataDirNode.setUrlLink(site, "https://example.com/plan");
		site.setText("See https://example.com/plan today");
		root.addChild(site);
		Path map = dir.resolve("site.tvm");
		TreeXmlFile.writeFile(map.toString(), root);

		Path docx = dir.resolve("site.docx");
		MapFiles.exportThroughDialog(MapFiles.open(map), new WordExportPane(), docx, options -> { });
		try (XWPFDocument doc = new XWPFDocument(Files.newInputStream(docx));
				XWPFWordExtractor text = new XWPFWordExtractor(doc)) {
			assertTrue(Arrays.stream(doc.getHyperlinks()).anyMatch(h -> h.getURL().equals("https://example.com/plan")), "no hyperlink");
			assertTrue(text.getText().contains("See ") && text.getText().contains(" today"), text.getText());
		}
	}

	@Test
	void powerPointExportHoldsTitlesAndBodies() throws Exception {
		Path pptx = exportThroughDialog(new PowerPointPreferencePane(), dir.resolve("plan.pptx"));
		try (XMLSlideShow show = new XMLSlideShow(Files.newInputStream(pptx));
				SlideShowExtractor<?, ?> text = new SlideShowExtractor<>(show)) {
			// The (?s) flag lets the dot match line breaks, and \s+ accepts Alpha and body split
			// across a break or several spaces.
			assertTrue(text.getText().contains("Alpha-1") && text.getText().matches("(?s).*Alpha\\s+body.*"), text.getText());
		}
	}

	@Test
	void powerPointThumbnailSettingSizesALinkedPicture() throws Exception {
		// the PowerPoint settings hold "thumbnails at 200 pixels wide"; a node links a 1600 x 900 picture
		Path settings = Path.of(AppEnvironment.getSystemConfigHome(), "templates", "pptx");
		// A user default template is copied from the default one with two attributes added to the
		// IMG node; the finally block deletes it even when the export fails, so it does not
		// outlive this test.
		Path user = settings.resolve("serializeTemplate_UserDefault.s4s");
		Files.writeString(user, Files.readString(settings.resolve("serializeTemplate_default.s4s")).replace(
				"<Name>IMG</Name></Node>", "<Name>IMG</Name><Attribute Name=\"EmbedImageThumb\">true</Attribute>"
						+ "<Attribute Name=\"CreateImgThumbMinTh\">200</Attribute></Node>"));
		Path png = dir.resolve("wide.png");
		// A blank 1600 x 900 image; only its width matters, as the thumbnail setting should shrink
		// it to 200.
		ImageIO.write(new BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		DataDirNode root = MapFiles.sampleTree();
		DataDirNode photo = new DataDirNode("Photo");
		DataDirNode.setFileLink(photo, png.toString(), dir.toString(), false);
		root.addChild(photo);
		Path map = dir.resolve("photo.tvm");
		TreeXmlFile.writeFile(map.toString(), root);

		Path pptx = dir.resolve("photo.pptx");
		try {
			MapFiles.exportThroughDialog(MapFiles.open(map), new PowerPointPreferencePane(), pptx, options -> { });
		} finally {
			Files.delete(user);
		}
		try (XMLSlideShow show = new XMLSlideShow(Files.newInputStream(pptx))) {
			List<XSLFPictureShape> pictures = show.getSlides().stream().flatMap(slide -> slide.getShapes().stream())
					.filter(XSLFPictureShape.class::isInstance).map(XSLFPictureShape.class::cast).toList();
			assertEquals(1, pictures.size(), "pictures on the slides");
			// A width of 200 rather than 1600 shows that the thumbnail setting sized the picture;
			// the tolerance of 1 allows for rounding in the double anchor.
			assertEquals(200, pictures.get(0).getAnchor().getWidth(), 1, "picture width");
		}
	}
}
