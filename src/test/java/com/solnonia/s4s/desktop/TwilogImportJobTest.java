/*
 * Writes small Twilog XML files into the scratch folder and reads them on the test thread, with no
 * frame. One case calls TwilogImporter.read and walks the month, day and tweet nodes it builds.
 * The other calls MapDocument.openWithFormat with "twilog", first on a missing file and then on a
 * real one, to show the failed import leaves that document free to import again.
 */
package com.solnonia.s4s.desktop;

import static com.solnonia.s4s.desktop.MapFiles.child;
import static com.solnonia.s4s.desktop.MapFiles.children;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.util.format.TwilogImporter;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/** A Twilog XML file becomes a map of month, day and tweet nodes (Tools▸Import▸Twilog). */
class TwilogImportJobTest extends ScratchHomeTest {

	@Test
	void tweetsAreFiledByMonthAndDay() throws Exception {
		Path xml = dir.resolve("twilog.xml");
		// Three tweets: the first two share month and day in their time field, the third has
		// another month.
		Files.writeString(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tweets>\n"
				+ " <tweet><id>101</id><time>240305 093000</time><text>Good morning, everyone</text></tweet>\n"
				+ " <tweet><id>102</id><time>240305 210000</time><text>Night</text></tweet>\n"
				+ " <tweet><id>103</id><time>240412 120000</time><text>Lunch</text></tweet>\n"
				+ "</tweets>\n");

		TWMNode root = TwilogImporter.read(xml.toString());
		assertEquals("インポートしたツイログ", root.getName());
		// Two distinct months give two children, and the earlier month comes first.
		assertEquals(2, children(root).length, "one node a month");
		TWMNode march = child(root, 0);
		assertEquals("2024/03", march.getName());
		TWMNode fifth = child(march, 0);
		assertEquals("05日", fifth.getName());
		assertEquals(2, children(fifth).length);
		TWMNode first = child(fifth, 0);
		assertEquals("101", first.getId());
		// The name keeps eight characters plus "...", so "Good morning, everyone" becomes "Good
		// mor...", while the full text stays in the body.
		assertEquals("Good mor...", first.getName());
		assertEquals("Good morning, everyone", first.getText());
		// Second month, then its only day, then its only tweet; "Lunch" is short enough to keep
		// whole.
		assertEquals("Lunch", child(child(child(root, 1), 0), 0).getName());
	}

	@Test
	void aMissingFileLeavesTheDocumentFreeToImportAnother() throws Exception {
		MapDocument document = new MapDocument();
		// Missing file: the import throws instead of answering false.
		assertThrows(Exception.class, () -> document.openWithFormat(dir.resolve("gone.xml").toString(), "twilog"));
		Path xml = Files.writeString(dir.resolve("twilog.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tweets>\n"
				+ " <tweet><id>101</id><time>240305 093000</time><text>Good morning, everyone</text></tweet>\n"
				+ "</tweets>\n");
		assertTrue(document.openWithFormat(xml.toString(), "twilog"), "the failed import left the document busy");
	}
}
