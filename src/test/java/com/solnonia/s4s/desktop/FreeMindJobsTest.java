/*
 * Writes small FreeMind .mm files by hand and opens them as maps, checking titles, notes read as
 * body text, URL links and arrow links. It also saves a sample map's document to .mm through
 * SaveFileCallback and opens the result again, so written files go through the same read path as
 * hand-made ones. The last test treats a thrown exception and a null result alike as a map not
 * opened.
 */
package com.solnonia.s4s.desktop;

import static com.solnonia.s4s.desktop.MapFiles.bodyText;
import static com.solnonia.s4s.desktop.MapFiles.child;
import static com.solnonia.s4s.desktop.MapFiles.children;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/** Open a FreeMind map, export to FreeMind (Tools▸Export▸FreeMind) and read it back. */
class FreeMindJobsTest extends ScratchHomeTest {

	@Test
	void opensFreeMindMapWithTitlesNoteAndLink() throws Exception {
		Path mm = dir.resolve("trip.mm");
		// The note is rich HTML content, so opening the map must reduce it to the paragraph text
		// read through bodyText.
		Files.writeString(mm, "<map version=\"1.0.1\">\n"
				+ "<node ID=\"ID_1\" TEXT=\"Trip\">\n"
				+ " <node ID=\"ID_2\" TEXT=\"Tickets\" LINK=\"https://example.org/tickets\">\n"
				+ "  <richcontent TYPE=\"NOTE\"><html><head/><body><p>Buy early</p></body></html></richcontent>\n"
				+ " </node>\n"
				+ " <node ID=\"ID_3\" TEXT=\"Hotel\"/>\n"
				+ "</node>\n</map>\n");

		TWMNode root = MapFiles.root(MapFiles.open(mm));
		assertEquals("Trip", root.getName());
		assertEquals(2, children(root).length);
		TWMNode tickets = child(root, 0);
		assertEquals("Tickets", tickets.getName());
		assertEquals("Buy early", bodyText(tickets));
		assertEquals("https://example.org/tickets", DataDirNode.getUrlLink(tickets));
		assertEquals("Hotel", child(root, 1).getName());
	}

	@Test
	void opensFreeMindArrowLinkOnceAndNoteAsWritten() throws Exception {
		Path mm = dir.resolve("route.mm");
		Files.writeString(mm, "<map version=\"1.0.1\">\n"
				+ "<node ID=\"ID_1\" TEXT=\"Trip\">\n"
				+ " <node ID=\"ID_2\" TEXT=\"Tickets\">\n"
				+ "  <arrowlink COLOR=\"#000000\" DESTINATION=\"ID_3\" ENDARROW=\"Default\"/>\n"
				+ "  <richcontent TYPE=\"NOTE\"><html><head/><body><p>Gate &lt;B&gt; or C</p></body></html></richcontent>\n"
				+ "  <node TEXT=\"Seat\"/>\n"
				+ " </node>\n"
				+ " <node ID=\"ID_3\" TEXT=\"Hotel\"/>\n"
				+ "</node>\n</map>\n");

		// The arrow link to Hotel must yield exactly one link on Tickets, and the escaped
		// &lt;B&gt; must decode once into a literal <B>.
		TWMNode tickets = child(MapFiles.root(MapFiles.open(mm)), 0);
		assertEquals(1, tickets.getLinks().length);
		assertEquals("Gate <B> or C", bodyText(tickets));
		// Seat has no ID attribute in the file, so its id must not repeat its parent's ID_2.
		assertNotEquals("ID_2", child(tickets, 0).getId());
	}

	@Test
	void exportedFreeMindNoteKeepsEachLine() throws Exception {
		TreeViewFrame frame = MapFiles.frameWithSampleTree();
		MapDocument document = MapFiles.document(frame);
		// Beta, at index 1, gets a three-line body with a repeated line; read back, the lines come
		// out joined by single spaces with the duplicate kept.
		child(document.getMapRoot(), 1).setText("Bag\nShoes\nBag");
		Path mm = dir.resolve("lines.mm");
		new SaveFileCallback(mm.toString(), document).saveTo(mm.toString());

		assertEquals("Bag Shoes Bag", bodyText(child(MapFiles.root(MapFiles.open(mm)), 1)));
	}

	@Test
	void exportedFreeMindFileReadsBack() throws Exception {
		TreeViewFrame frame = MapFiles.frameWithSampleTree();
		MapDocument document = MapFiles.document(frame);
		Path mm = dir.resolve("plan.mm");
		// As MainWindowController.exportFile("mm") hands the chosen path to its callback.
		new SaveFileCallback(document.getBindPath(), document).saveTo(mm.toString());

		TWMNode root = MapFiles.root(MapFiles.open(mm));
		// Names are trimmed before the comparison, so whitespace the round trip adds around a
		// title is ignored.
		assertEquals("Plan", root.getName().trim());
		TWMNode alpha = child(root, 0);
		assertEquals("Alpha", alpha.getName().trim());
		assertEquals("Alpha body", bodyText(alpha));
		assertEquals("Alpha-1", child(alpha, 0).getName().trim());
		assertEquals("Beta", child(root, 1).getName().trim());
	}

	@Test
	void brokenFreeMindFileIsNotOpened() throws Exception {
		Path mm = dir.resolve("broken.mm");
		Files.writeString(mm, "this is not a mind map <node");
		// MainWindowController.test reports an exception from loadFile as an error, as it does false.
		boolean opened;
		try {
			opened = MapFiles.open(mm) != null;
		} catch (Exception e) {
			opened = false;
		}
		assertFalse(opened, "a file with no map in it was opened as a map");
	}
}
