package com.solnonia.s4s;

import static com.solnonia.s4s.MapFrameFixture.child;
import static com.solnonia.s4s.MapFrameFixture.titles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.OpenExtMapOptionDialog;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Moving nodes by dragging them, dragging a node into another map's frame and dropping
 * onto the gap beside a node: the mouse gesture the tree's mouse listeners take, and drops
 * handed to the drop target the tree registers, as AWT hands them on; the tree checked after the
 * drop and after undo.
 */
class EditDragJobsTest {

	private final List<MapFrameFixture> maps = new ArrayList<>();

	@AfterEach
	void closeMaps() throws Exception {
		for (MapFrameFixture m : maps) {
			m.close();
		}
	}

	private MapFrameFixture open() throws Exception {
		MapFrameFixture m = MapFrameFixture.open(MapFrameFixture.sampleTree());
		maps.add(m);
		return m;
	}

	/** A point of the node's box, at the given percentages of its width and height (map coordinates). */
	static Point at(MapFrameFixture map, TWMNode node, int xPercent, int yPercent) throws Exception {
		AtomicReference<Point> p = new AtomicReference<>();
		map.onEdt(() -> {
			Rectangle r = ((TWMUIViewTreeElemIntf) node.getViewElement()).getBounds();
			p.set(new Point(r.x + r.width * xPercent / 100, r.y + r.height * yPercent / 100));
		});
		return p.get();
	}

	private static void mouse(MapFrameFixture map, int id, Point mapPoint) throws Exception {
		mouse(map, id, mapPoint, 0);
	}

	/** A button-1 mouse event on the tree at a point of the map, with further modifiers (Shift). */
	static void mouse(MapFrameFixture map, int id, Point mapPoint, int modifiers) throws Exception {
		map.onEdt(() -> {
			Point p = map.tree.mapController.toScreenPoint(mapPoint);
			map.tree.dispatchEvent(new MouseEvent(map.tree, id, System.currentTimeMillis(),
					(id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK) | modifiers, p.x, p.y, 1,
					false, MouseEvent.BUTTON1));
		});
		map.settle();
	}

	/** Presses the mouse on node, drags it to the point of target and lets go there. */
	private static void drag(MapFrameFixture map, TWMNode node, TWMNode target, int xPercent, int yPercent)
			throws Exception {
		Point from = at(map, node, 50, 30);
		Point to = at(map, target, xPercent, yPercent);
		mouse(map, MouseEvent.MOUSE_PRESSED, from);
		mouse(map, MouseEvent.MOUSE_DRAGGED, to);
		mouse(map, MouseEvent.MOUSE_RELEASED, to);
	}

	/** The map as one line: titles, children in brackets. */
	private static String tree(TWMNode n) {
		StringBuilder s = new StringBuilder(String.valueOf(n.getName()));
		List<?> children = ((DataDirNode) n).getChildren();
		if (!children.isEmpty()) {
			s.append('(');
			for (Object c : children) {
				s.append(tree((TWMNode) c)).append(c == children.get(children.size() - 1) ? "" : " ");
			}
			s.append(')');
		}
		return s.toString();
	}

	private static TWMNode node(MapFrameFixture map, String path) {
		TWMNode n = map.root;
		for (String t : path.split("/")) {
			n = child(n, t);
		}
		return n;
	}

	private static final String START = "Root(A(A1 A2) B C)";

	/** On one parent: onto a node's body the two swap places; onto its lower part it becomes a child. */
	@Test
	void dragOntoBodySwapsAndOntoLowerPartMovesUnder() throws Exception {
		MapFrameFixture map = open();
		drag(map, node(map, "B"), node(map, "C"), 50, 30);
		assertEquals("Root(A(A1 A2) C B)", tree(map.root), "B and C swapped");
		map.fire("undoAction");
		assertEquals(START, tree(map.root));

		drag(map, node(map, "C"), node(map, "B"), 50, 85);
		assertEquals("Root(A(A1 A2) B(C))", tree(map.root), "C under B");
		map.fire("undoAction");
		assertEquals(START, tree(map.root));
	}

	/** A click on a node (pressed and let go in place) moves nothing and puts no step on the undo history. */
	@Test
	void clickIsNoStepOfTheHistory() throws Exception {
		MapFrameFixture map = open();
		map.select(node(map, "B"));
		map.key(java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.ALT_DOWN_MASK);
		Point c = at(map, node(map, "C"), 50, 30);
		mouse(map, MouseEvent.MOUSE_PRESSED, c);
		mouse(map, MouseEvent.MOUSE_RELEASED, c);
		assertEquals(START, tree(map.root));
		map.fire("undoAction");
		assertFalse(node(map, "B").isChecked(), "undo takes back the marker set before the click");
	}

	/** Onto the left or right edge of a sibling, the node is put before or after it. */
	@Test
	void dragOntoEdgesOfASiblingPutsTheNodeBesideIt() throws Exception {
		MapFrameFixture map = open();
		drag(map, node(map, "C"), node(map, "A"), 3, 50);
		assertEquals("Root(C A(A1 A2) B)", tree(map.root), "C before A");
		map.fire("undoAction");
		assertEquals(START, tree(map.root));

		drag(map, node(map, "A"), node(map, "B"), 97, 50);
		assertEquals("Root(B A(A1 A2) C)", tree(map.root), "A after B");
		map.fire("undoAction");
		assertEquals(START, tree(map.root));
	}

	/**
	 * From another parent: onto B's left edge A1 goes just before B, onto its right edge just
	 * after it, onto its body under it.
	 */
	@Test
	void dragFromAnotherParentInsertsAtThePlacePointed() throws Exception {
		MapFrameFixture map = open();
		drag(map, node(map, "A/A1"), node(map, "B"), 3, 50);
		assertEquals("Root(A(A2) A1 B C)", tree(map.root), "A1 just before B");
		map.fire("undoAction");
		assertEquals(START, tree(map.root));

		drag(map, node(map, "A/A1"), node(map, "B"), 97, 50);
		assertEquals("Root(A(A2) B A1 C)", tree(map.root), "A1 just after B");
		map.fire("undoAction");
		assertEquals(START, tree(map.root));

		drag(map, node(map, "A/A1"), node(map, "B"), 50, 30);
		assertEquals("Root(A(A2) B(A1) C)", tree(map.root), "A1 under B");
		map.fire("undoAction");
		assertEquals(START, tree(map.root));
	}

	/**
	 * Onto a leaf one level down: onto A1's body B goes under A1; onto the lower part of its
	 * sibling A2, A1 goes under A2. The node stays in the map.
	 */
	@Test
	void dragOntoALeafOneLevelDownMovesUnderIt() throws Exception {
		MapFrameFixture map = open();
		drag(map, node(map, "B"), node(map, "A/A1"), 50, 30);
		assertEquals("Root(A(A1(B) A2) C)", tree(map.root), "B under A1");
		map.fire("undoAction");
		assertEquals(START, tree(map.root));

		drag(map, node(map, "A/A1"), node(map, "A/A2"), 50, 85);
		assertEquals("Root(A(A2(A1)) B C)", tree(map.root), "A1 under A2");
		map.fire("undoAction");
		assertEquals(START, tree(map.root));
	}

	/** Let go just below a node's box, outside it, the dragged node is not put under that node. */
	@Test
	void dropJustBelowANodeDoesNotMoveUnderIt() throws Exception {
		MapFrameFixture map = open();
		drag(map, node(map, "C"), node(map, "B"), 50, 105);
		assertEquals(START, tree(map.root));
	}

	/** A node is not moved under a virtual node (one that stands for a linked map). */
	@Test
	void dragUnderAVirtualNodeIsRefused() throws Exception {
		MapFrameFixture map = open();
		map.onEdt(() -> node(map, "C").setBoolAttribute("System.UI", "VirtualNode", true));
		drag(map, node(map, "B"), node(map, "C"), 50, 85);
		assertEquals(START, tree(map.root));
	}

	/** A drop as AWT delivers it to the tree's drop target, carrying tf, at a point of the map. */
	private static void drop(MapFrameFixture map, Point mapPoint, Transferable tf) throws Exception {
		AtomicReference<DropTargetDropEvent> event = new AtomicReference<>();
		map.onEdt(() -> {
			DropTarget target = map.tree.getDropTarget();
			Point p = map.tree.mapController.toScreenPoint(mapPoint);
			event.set(FileMoreJobsTest.dropEvent(target, p, tf));
		});
		// posted, not waited for: the drop may ask how to link a map (a modal dialog)
		SwingUtilities.invokeLater(() -> map.tree.getDropTarget().drop(event.get()));
		map.settle();
	}

	/**
	 * A file dropped on the gap left or right of B becomes a link node just there; one dropped on B's
	 * open/close marker (no side of B) adds nothing and leaves no undo step.
	 */
	@Test
	void dropOnTheGapBesideANodeInsertsThere() throws Exception {
		File dir = Files.createTempDirectory("drop").toFile();
		File notes = new File(dir, "notes.txt");
		Files.writeString(notes.toPath(), "notes");
		MapFrameFixture map = open();
		map.onEdt(() -> map.tree.bindedFilePath = new File(dir, "map.tvm").getPath());

		drop(map, at(map, node(map, "B"), 3, 50), FileMoreJobsTest.files(notes));
		assertEquals("Root(A(A1 A2) notes.txt B C)", tree(map.root), "link just before B");
		assertEquals("notes.txt", node(map, "notes.txt").getAttribute("System.Link", "FileLink"));
		TWMUIViewTreeElemIntf b = (TWMUIViewTreeElemIntf) node(map, "B").getViewElement();
		AtomicReference<Point> marker = new AtomicReference<>();
		map.onEdt(() -> {
			Rectangle r = b.getBounds();
			for (int y = r.y + r.height; y < r.y + r.height + 40 && marker.get() == null; y++) {
				Point q = new Point(r.x + r.width / 2, y);
				if (map.tree.mapController.hitTestWith("Main", q, true, map.tree.hitDepth).element == b
						&& b.getPartType() == TWMUIPartType.OpenCloseIcon) {
					marker.set(q);
				}
			}
		});
		assertNotNull(marker.get(), "no open/close marker below B");
		drop(map, marker.get(), FileMoreJobsTest.files(notes));
		assertEquals("Root(A(A1 A2) notes.txt B C)", tree(map.root), "nothing added on the marker");
		map.fire("undoAction");
		assertEquals(START, tree(map.root), "undo takes back the link dropped before");

		drop(map, at(map, node(map, "B"), 97, 50), FileMoreJobsTest.files(notes));
		assertEquals("Root(A(A1 A2) B notes.txt C)", tree(map.root), "link just after B");
		map.fire("undoAction");
		assertEquals(START, tree(map.root));
	}

	/** The transferable a drag of the selected node out of its frame carries (the tree's handler makes it). */
	private static Transferable dragOut(MapFrameFixture map, TWMNode node) throws Exception {
		map.select(node);
		AtomicReference<Transferable> tf = new AtomicReference<>();
		map.onEdt(() -> {
			Clipboard carrier = new Clipboard("drag");
			map.tree.getTransferHandler().exportToClipboard(map.tree, carrier, TransferHandler.COPY);
			tf.set(carrier.getContents(null));
		});
		assertNotNull(tf.get(), "the handler made no transferable");
		return tf.get();
	}

	private static OpenExtMapOptionDialog waitOpenModeDialog() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof OpenExtMapOptionDialog && w.isShowing()) {
					return (OpenExtMapOptionDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the link options were not asked; showing: " + MapFrameFixture.shownWindows());
	}

	/** Clicks the dialog's button with the action command, as the user does, and waits for the drop to end. */
	private void answer(Window dialog, String command) throws Exception {
		SwingUtilities.invokeLater(() -> {
			for (java.awt.Component c : AppHarness.components(dialog)) {
				if (c instanceof javax.swing.JButton && command.equals(((javax.swing.JButton) c).getActionCommand())) {
					((javax.swing.JButton) c).doClick(0);
				}
			}
		});
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(50);
		}
		assertTrue(!dialog.isShowing(), "the link options stayed open");
	}

	/**
	 * A dragged from one map frame onto B of another becomes, there, a link to A in the first
	 * map (its title, a link "map#id"), after the user picks the standard link; the first map keeps A.
	 */
	@Test
	void dragANodeToAnotherMapFrameLinksIt() throws Exception {
		File dir = Files.createTempDirectory("frames").toFile();
		MapFrameFixture from = open();
		MapFrameFixture to = open();
		from.onEdt(() -> from.tree.bindedFilePath = new File(dir, "from.tvm").getPath());
		to.onEdt(() -> to.tree.bindedFilePath = new File(dir, "to.tvm").getPath());
		TWMNode a = node(from, "A");

		drop(to, at(to, node(to, "B"), 50, 85), dragOut(from, a));
		answer(waitOpenModeDialog(), "OK");
		to.settle();

		assertEquals("Root(A(A1 A2) B(A) C)", tree(to.root));
		TWMNode link = node(to, "B/A");
		assertEquals("from.tvm#" + a.getId(), link.getAttribute("System.Link", "FileLink"));
		assertEquals("OpenWithAnotherWindow", link.getAttribute("System.Link", "OpenMode"));
		assertTrue(link.getText().startsWith("[@from.tvm"), link.getText());
		assertEquals(START, tree(from.root), "the first map keeps A");
		assertSame(a, ((TWMUIViewTreeElemIntf) a.getViewElement()).getUserObject(), "the dragged element keeps its node");
		to.fire("undoAction");
		assertEquals(START, tree(to.root));
	}

	/** Cancelling the link options takes the dropped link back. */
	@Test
	void cancelledLinkOptionsLeaveTheMapAsItWas() throws Exception {
		File dir = Files.createTempDirectory("frames").toFile();
		MapFrameFixture from = open();
		MapFrameFixture to = open();
		from.onEdt(() -> from.tree.bindedFilePath = new File(dir, "from.tvm").getPath());
		to.onEdt(() -> to.tree.bindedFilePath = new File(dir, "to.tvm").getPath());

		drop(to, at(to, node(to, "C"), 50, 85), dragOut(from, node(from, "A")));
		answer(waitOpenModeDialog(), "Cancel");
		to.settle();
		assertEquals(START, tree(to.root));
		assertEquals(List.of("A", "B", "C"), titles(to.root));
	}

	/** A node without a file link, dragged out of its frame, carries itself saved as a map file too. */
	@Test
	void dragOutOfANodeWithoutLinkOffersItAsAMapFile() throws Exception {
		File dir = Files.createTempDirectory("out").toFile();
		MapFrameFixture map = open();
		map.onEdt(() -> map.tree.bindedFilePath = new File(dir, "map.tvm").getPath());

		Transferable tf = dragOut(map, node(map, "A"));
		assertTrue(tf.isDataFlavorSupported(DataFlavor.javaFileListFlavor), "no file offered");
		File saved = (File) ((List<?>) tf.getTransferData(DataFlavor.javaFileListFlavor)).get(0);
		assertEquals("map.tvm", saved.getName());
		assertTrue(Files.readString(saved.toPath()).contains("A1"), "the saved map lacks A's child");
	}
}
