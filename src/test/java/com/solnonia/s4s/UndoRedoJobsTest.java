package com.solnonia.s4s;

import static com.solnonia.s4s.MapFrameFixture.child;
import static com.solnonia.s4s.MapFrameFixture.titles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.treemodel.DataDirNode;

/**
 * Undo (Edit▸Undo) and Redo (Ctrl+Y) on the frame's UndoManager2, after edits made through
 * the Edit menu.
 */
class UndoRedoJobsTest {

	private MapFrameFixture map;
	private DataDirNode root;
	private DataDirNode a;

	@BeforeEach
	void openMap() throws Exception {
		map = MapFrameFixture.open(MapFrameFixture.sampleTree());
		root = map.root;
		a = child(root, "A");
	}

	/** Ctrl+Y, the Redo key (the Edit menu holds Undo only). */
	private void redo() throws Exception {
		map.key(KeyEvent.VK_Y, AppEnvironment.getMenuShortcutMask());
	}

	@AfterEach
	void closeMap() throws Exception {
		map.close();
	}

	/** Undo takes back the last edit; the tree is as it was before it. */
	@Test
	void undoTakesBackAddChild() throws Exception {
		map.select(a);
		map.fire("addChildAction");
		map.closeInlineEditor();
		assertEquals(3, a.getChildren().size());
		map.fire("undoAction");
		assertEquals(List.of("A1", "A2"), titles(a));
	}

	/** Redo after Undo makes the edit again. */
	@Test
	void redoAfterUndoMakesTheEditAgain() throws Exception {
		DataDirNode b = child(root, "B");
		map.select(b);
		map.fire("deleteAction");
		map.fire("undoAction");
		assertEquals(List.of("A", "B", "C"), titles(root));
		redo();
		assertEquals(List.of("A", "C"), titles(root));
	}

	/** Redo of a paste puts the pasted copy back, although the copied node is pasted only once. */
	@Test
	void redoOfPastePutsTheCopyBack() throws Exception {
		DataDirNode c = child(root, "C");
		map.select(a);
		map.fire("copyAction");
		map.select(c);
		map.fire("pasteAction");
		map.fire("undoAction");
		assertEquals(List.of(), titles(c));
		redo();
		assertEquals(List.of("A"), titles(c));
		assertEquals(List.of("A1", "A2"), titles(child(c, "A")));
	}

	/** Undo of a delete puts the same node (with its subtree) back at its place among its siblings. */
	@Test
	void undoOfDeleteRestoresThePlace() throws Exception {
		DataDirNode b = child(root, "B");
		map.select(b);
		map.fire("deleteAction");
		assertEquals(List.of("A", "C"), titles(root));
		map.fire("undoAction");
		assertEquals(List.of("A", "B", "C"), titles(root));
		assertSame(b, root.getChildren().get(1));
		assertSame(root, b.getParent());
	}

	/** Undo of a delete of a node with children brings the subtree back whole. */
	@Test
	void undoOfDeleteRestoresTheSubtree() throws Exception {
		map.select(a);
		map.fire("deleteAction");
		map.fire("undoAction");
		assertEquals(List.of("A", "B", "C"), titles(root));
		assertEquals(List.of("A1", "A2"), titles(child(root, "A")));
	}

	/**
	 * Undo of thin-out puts the node back with its children under it, in their order: lifted children
	 * with children of their own (A), and three leaves (B). The map saved after it is the one saved before;
	 * Redo then thins out B again.
	 */
	@Test
	void undoOfThinOutRestoresTheLevel() throws Exception {
		map.close();
		DataDirNode tree = MapFrameFixture.sampleTree();
		child(child(tree, "A"), "A1").addChild(new DataDirNode("A1a"));
		for (String t : List.of("B1", "B2", "B3")) {
			child(tree, "B").addChild(new DataDirNode(t));
		}
		map = MapFrameFixture.open(tree);
		Path dir = Files.createTempDirectory("s4s-thinout");
		map.onEdt(() -> map.frame.saveFile(dir.resolve("before.tvm").toString()));
		for (String name : List.of("A", "B")) {
			DataDirNode n = child(tree, name);
			map.select(n);
			map.hover(n);
			map.fire("thinOutAction");
			assertFalse(titles(tree).contains(name), name + " thinned out");
			map.fire("undoAction");
		}
		assertEquals(List.of("A", "B", "C"), titles(tree));
		assertEquals(List.of("A1", "A2"), titles(child(tree, "A")));
		assertEquals(List.of("A1a"), titles(child(child(tree, "A"), "A1")));
		assertEquals(List.of("B1", "B2", "B3"), titles(child(tree, "B")));
		map.onEdt(() -> map.frame.saveFile(dir.resolve("after.tvm").toString()));
		assertEquals(Files.readString(dir.resolve("before.tvm")), Files.readString(dir.resolve("after.tvm")));
		redo();
		assertEquals(List.of("A", "B1", "B2", "B3", "C"), titles(tree), "redo thins out B again");
	}

	/** Two undos take back two edits, newest first; two redos make them again in order. */
	@Test
	void undoAndRedoGoThroughTheHistoryInOrder() throws Exception {
		map.select(child(root, "B"));
		map.fire("deleteAction");
		map.select(child(root, "C"));
		map.fire("deleteAction");
		assertEquals(List.of("A"), titles(root));
		map.fire("undoAction");
		assertEquals(List.of("A", "C"), titles(root));
		map.fire("undoAction");
		assertEquals(List.of("A", "B", "C"), titles(root));
		redo();
		assertEquals(List.of("A", "C"), titles(root));
		redo();
		assertEquals(List.of("A"), titles(root));
	}

	/**
	 * Children added one after the other under one parent, each titled, land in order. The history holds
	 * five steps (the trial is over): after five adds, an undo and a sixth add, each undo takes back the
	 * newest step left, back to the start.
	 */
	@Test
	void titledAddsLandInOrderAndUndoOneByOne() throws Exception {
		map.close();
		AppEnvironment.setTrialExpired(true);
		try {
			map = MapFrameFixture.open(MapFrameFixture.sampleTree());
		} finally {
			AppEnvironment.setTrialExpired(false);
		}
		root = map.root;
		a = child(root, "A");
		DataDirNode b = child(root, "B");
		for (String t : List.of("U1", "U2", "U3", "U4", "U5", "V6")) {
			map.select(t.equals("V6") ? b : a);
			map.fire("addChildAction");
			map.typeTitle(t);
			if (t.equals("U5")) {
				assertEquals(List.of("A1", "A2", "U1", "U2", "U3", "U4", "U5"), titles(a));
				map.fire("undoAction");
			}
		}
		assertEquals(List.of("V6"), titles(b));
		map.fire("undoAction");
		assertEquals(List.of(), titles(b));
		for (int left = 3; left >= 0; left--) {
			map.fire("undoAction");
			assertEquals(List.of("A1", "A2", "U1", "U2", "U3", "U4").subList(0, 2 + left), titles(a));
		}
	}

	/** A new edit after an undo ends the redo chain: Redo then changes nothing. */
	@Test
	void newEditAfterUndoClearsRedo() throws Exception {
		map.select(child(root, "B"));
		map.fire("deleteAction");
		map.fire("undoAction");
		map.select(child(root, "C"));
		map.fire("deleteAction");
		assertEquals(List.of("A", "B"), titles(root));
		redo();
		assertEquals(List.of("A", "B"), titles(root));
	}

	/** Undo with nothing to take back leaves the map as it is; marker toggles are undone too. */
	@Test
	void undoOfMarkerAndOfNothing() throws Exception {
		map.fire("undoAction");
		assertEquals(List.of("A", "B", "C"), titles(root));
		DataDirNode b = child(root, "B");
		map.select(b);
		map.key(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.ALT_DOWN_MASK);
		assertTrue(b.isChecked());
		map.fire("undoAction");
		assertFalse(child(root, "B").isChecked(), "the Done marker is taken back");
	}

	/** Undo of an inserted parent puts the node back directly under its old parent, in its place. */
	@Test
	void undoOfInsertParentRestoresTheLevel() throws Exception {
		DataDirNode a1 = child(a, "A1");
		map.select(a1);
		map.fire("insertParentAction");
		map.closeInlineEditor();
		map.fire("undoAction");
		assertEquals(List.of("A1", "A2"), titles(a));
		assertSame(a, a1.getParent());
	}

	/** Undo after an arrow link was made takes the link away again. */
	@Test
	void undoOfArrowLinkRemovesIt() throws Exception {
		DataDirNode b = child(root, "B");
		map.arrowLink(b, child(root, "C"));
		assertTrue(b.hasLinks());
		map.fire("undoAction");
		assertFalse(child(root, "B").hasLinks(), "arrow link taken back");
	}
}
