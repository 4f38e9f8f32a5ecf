package com.solnonia.s4s;

import static com.solnonia.s4s.MapFrameFixture.child;
import static com.solnonia.s4s.MapFrameFixture.titles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Tree-editing jobs on an open map frame, each started through the Edit menu's
 * actions or keys of the frame's own menu registry, checked on the tree model.
 */
class TreeEditJobsTest {

	private MapFrameFixture map;
	private DataDirNode root;
	private DataDirNode a;

	@BeforeEach
	void openMap() throws Exception {
		map = MapFrameFixture.open(MapFrameFixture.sampleTree());
		root = map.root;
		a = child(root, "A");
	}

	@AfterEach
	void closeMap() throws Exception {
		map.close();
	}

	/** Edit▸AddChild adds an empty child after the last child and opens the inline editor. */
	@Test
	void addChildAtEnd() throws Exception {
		map.select(a);
		map.fire("addChildAction");
		assertEquals(List.of("A1", "A2", ""), titles(a));
		assertSame(a, ((TWMNode) a.getChildren().get(2)).getParent());
		assertTrue(map.inlineEditorOpen(), "inline title editor opened on the new child");
	}

	/** An edit marks the map changed (closing it then asks to save); an untouched map is not. */
	@Test
	void editMarksTheMapChanged() throws Exception {
		assertFalse(map.frame.hasChanges());
		map.select(child(root, "B"));
		map.fire("deleteAction");
		assertTrue(map.frame.hasChanges());
	}

	/** Add child, then the typed title (the inline edit that the job opens) names the new child. */
	@Test
	void titleTypedAfterAddChildNamesTheChild() throws Exception {
		map.select(a);
		map.fire("addChildAction");
		map.typeTitle("New");
		assertEquals(List.of("A1", "A2", "New"), titles(a));
	}

	/** Edit▸InsertChild puts the new child first. */
	@Test
	void insertChildAtTop() throws Exception {
		map.select(a);
		map.fire("insertChildAction");
		assertEquals(List.of("", "A1", "A2"), titles(a));
		map.fire("undoAction");
		assertEquals(List.of("A1", "A2"), titles(a), "undo takes the new child away");
	}

	/** Edit▸InsertParent puts a new node between A1 and A, in A1's place. */
	@Test
	void insertParent() throws Exception {
		DataDirNode a1 = child(a, "A1");
		map.select(a1);
		map.fire("insertParentAction");
		assertEquals(2, a.getChildren().size());
		DataDirNode inserted = (DataDirNode) a.getChildren().get(0);
		assertNotSame(a1, inserted);
		assertEquals(List.of("A1"), titles(inserted));
		assertSame(inserted, a1.getParent());
		assertEquals("A2", ((TWMNode) a.getChildren().get(1)).getName());
	}

	/** Edit▸Delete removes the selected node and its subtree. */
	@Test
	void deleteNode() throws Exception {
		map.select(a);
		map.fire("deleteAction");
		assertEquals(1, map.asked.size(), "one confirmation asked (answered Yes)");
		assertEquals(List.of("B", "C"), titles(root));
	}

	/** Delete asks first; answering No keeps the node. */
	@Test
	void deleteAnsweredNoKeepsTheNode() throws Exception {
		map.select(a);
		map.fireAnswering("deleteAction", "", JOptionPane.NO_OPTION);
		assertEquals(1, map.asked.size(), "one confirmation asked");
		assertEquals(List.of("A", "B", "C"), titles(root));
		assertEquals(List.of("A1", "A2"), titles(a));
	}

	/** Closing the delete confirmation without an answer keeps the node. */
	@Test
	void deleteDialogClosedKeepsTheNode() throws Exception {
		map.select(a);
		map.fireAnswering("deleteAction", "", JOptionPane.CLOSED_OPTION);
		assertEquals(1, map.asked.size(), "one confirmation asked");
		assertEquals(List.of("A", "B", "C"), titles(root));
	}

	/** The map's root cannot be deleted. */
	@Test
	void deleteOfRootIsRefused() throws Exception {
		map.select(root);
		map.fire("deleteAction");
		assertSame(root, map.tree.getCurrentNode());
		assertEquals(List.of("A", "B", "C"), titles(root));
	}

	/** Edit▸DeleteChildren (on the node under the mouse) removes all its children. */
	@Test
	void deleteAllChildren() throws Exception {
		map.select(a);
		map.hover(a);
		map.fire("deleteAllChildAction");
		assertEquals(List.of("A", "B", "C"), titles(root));
		assertEquals(List.of(), titles(child(root, "A")), "A stands without children");
		map.fire("undoAction");
		assertEquals(List.of("A1", "A2"), titles(child(root, "A")), "undo brings the children back");
	}

	/** Edit▸ThinOut removes the node and moves its children up into its place. */
	@Test
	void thinOut() throws Exception {
		map.select(a);
		map.hover(a);
		map.fire("thinOutAction");
		assertEquals(List.of("A1", "A2", "B", "C"), titles(root));
		assertSame(root, child(root, "A1").getParent());
	}

	/** Closing the thin-out confirmation without an answer keeps the node. */
	@Test
	void thinOutDialogClosedKeepsTheNode() throws Exception {
		map.select(a);
		map.hover(a);
		map.fireAnswering("thinOutAction", "", JOptionPane.CLOSED_OPTION);
		assertEquals(List.of("A", "B", "C"), titles(root));
	}

	/** Thin out on a folded root with several children: the root stays, and so does every child. */
	@Test
	void thinOutOfAFoldedRootKeepsAllItsChildren() throws Exception {
		map.select(root);
		map.hover(root);
		map.onEdt(() -> map.tree.setElementExpanded((TWMUIViewTreeElemIntf) root.getViewElement(), false));
		map.fire("thinOutAction");
		assertEquals(List.of("A", "B", "C"), titles(root));
	}

	/**
	 * Edit▸Copy on A puts A's subtree on the clipboard as text, then Edit▸Paste on C pastes
	 * a copy of A's subtree under C, once: a second paste takes the clipboard text.
	 */
	@Test
	void copyAndPasteSubtree() throws Exception {
		DataDirNode c = child(root, "C");
		map.select(a);
		map.fire("copyAction");
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(text.contains("A") && text.contains("A1") && text.contains("A2"), "subtree as text on the clipboard: " + text);
		map.select(c);
		map.fire("pasteAction");
		assertEquals(List.of("A"), titles(c));
		DataDirNode pasted = child(c, "A");
		assertNotSame(a, pasted);
		assertEquals(List.of("A1", "A2"), titles(pasted));
		assertFalse(pasted.getId().equals(a.getId()), "the pasted copy has its own id");
		assertEquals(List.of("A1", "A2"), titles(a), "the original stays");
		DataDirNode b = child(root, "B");
		map.select(b);
		map.fire("pasteAction");
		assertEquals(List.of("A"), titles(c), "a copied node is pasted once");
		assertEquals(text, ((TWMNode) b.getChildren().get(0)).getText(), "the next paste takes the clipboard text");
		map.fire("undoAction");
		map.fire("undoAction");
		assertEquals(List.of(), titles(child(root, "B")), "undo takes the pasted text away");
		assertEquals(List.of(), titles(c), "and then the pasted copy");
	}

	/** Edit▸Copy also offers the text as a unicode stream, Japanese titles intact. */
	@Test
	void copyOffersTheTextAsAUnicodeStream() throws Exception {
		DataDirNode b = child(root, "B");
		map.onEdt(() -> b.setName("日本語の見出し"));
		map.select(b);
		map.fire("copyAction");
		Transferable copied = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		String text = (String) copied.getTransferData(DataFlavor.stringFlavor);
		assertTrue(text.contains("日本語の見出し"), text);
		try (InputStream in = (InputStream) copied.getTransferData(
				new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream"))) {
			assertEquals(text, new String(in.readAllBytes(), StandardCharsets.UTF_16));
		}
	}

	/**
	 * Alt+C marks the selected node done, and again unmarks it; Alt+A marks attention, Alt+B
	 * treats it as body text, Alt+I leaves it out of exports.
	 */
	@Test
	void markersByKeys() throws Exception {
		DataDirNode b = child(root, "B");
		map.select(b);
		map.key(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK);
		assertTrue(b.isChecked());
		map.key(KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK);
		assertTrue(b.isAttention());
		map.key(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK);
		assertFalse(b.isChecked());
		assertTrue(b.isAttention());
		map.key(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK);
		map.key(KeyEvent.VK_I, InputEvent.ALT_DOWN_MASK);
		assertTrue(b.isTreatAsContentBody(), "Alt+B: as body");
		assertTrue(b.isIgnoreInSerialize(), "Alt+I: ignored in export");
	}

	/** InnerLink Start on B, End on C makes an arrow link from B to C; the popup's Remove drops it. */
	@Test
	void arrowLinkCreateAndRemove() throws Exception {
		DataDirNode b = child(root, "B");
		DataDirNode c = child(root, "C");
		map.arrowLink(b, c);
		assertTrue(b.hasLinks());
		NodeLink link = b.getLinks()[0];
		assertEquals(c.getId(), link.getLinkTargetId());
		assertFalse(c.hasLinks());

		map.pointAtArrowLink(b, link);
		map.clickArrowPopupItem("RemoveArrowLinkAction");
		assertFalse(b.hasLinks(), "arrow link removed");
		map.fire("undoAction");
		assertTrue(child(root, "B").hasLinks(), "undo puts the arrow link back");
	}

	/** An arrow link from C back to B (drawn leftwards) is hit by the mouse on it near its end. */
	@Test
	void arrowLinkDrawnLeftwardsIsHitNearItsEnd() throws Exception {
		DataDirNode b = child(root, "B");
		DataDirNode c = child(root, "C");
		map.arrowLink(c, b);
		NodeLink link = c.getLinks()[0];
		map.settle();
		TWMUIViewTreeElemIntf[] hit = new TWMUIViewTreeElemIntf[1];
		map.onEdt(() -> {
			Point from = (Point) link.getPath().getFirst().getValue();
			Point to = (Point) link.getPath().getSecond().getValue();
			assertTrue(to.x < from.x, "the link runs leftwards: " + from + " -> " + to);
			Point nearEnd = new Point(to.x + 2, to.y + (from.y - to.y) * 2 / (from.x - to.x));
			hit[0] = map.tree.mapController.hitTest("Main,Stickey", nearEnd).element;
		});
		assertTrue(hit[0] != null && hit[0].getPartType() == TWMUIPartType.RefLink, "no arrow link hit");
		assertSame(link, hit[0].getNodeData());
	}
}
