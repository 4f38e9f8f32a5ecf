package com.solnonia.s4s;

import static com.solnonia.s4s.MapFrameFixture.child;
import static com.solnonia.s4s.MapFrameFixture.titles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Tree-editing jobs on an open map frame, each
 * started by the key, Edit-menu action, popup or toolbox item the program binds, through the dialog
 * it opens, checked on the tree model.
 */
class TreeEditMoreJobsTest {

	private MapFrameFixture map;
	private DataDirNode root;
	private DataDirNode a;
	private DataDirNode b;

	@BeforeEach
	void openMap() throws Exception {
		map = MapFrameFixture.open(MapFrameFixture.sampleTree());
		root = map.root;
		a = child(root, "A");
		b = child(root, "B");
	}

	@AfterEach
	void closeMap() throws Exception {
		map.close();
	}

	interface DialogBlock<T> {
		void run(T dialog) throws Exception;
	}

	/**
	 * Runs a gesture that opens a modal dialog of the given type; once it shows, handles it on the
	 * event thread as the user would (fill fields, press a button) and waits for the gesture to end.
	 */
	private <T extends Window> void withDialog(MapFrameFixture.EdtBlock gesture, Class<T> type,
			DialogBlock<T> user) throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				gesture.run();
			} catch (Throwable t) {
				failure.set(t);
			} finally {
				done.countDown();
			}
		});
		long end = System.currentTimeMillis() + 20000;
		T shown = null;
		while (shown == null && !done.await(50, TimeUnit.MILLISECONDS)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(type.getSimpleName() + " not shown: " + MapFrameFixture.shownWindows());
			}
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					shown = type.cast(w);
				}
			}
		}
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		assertNotNull(shown, type.getSimpleName() + " not shown");
		T dialog = shown;
		map.onEdt(() -> user.run(dialog));
		// Each option pane the gesture shows after the dialog (a confirmation) is answered Yes.
		end = System.currentTimeMillis() + 20000;
		while (!done.await(50, TimeUnit.MILLISECONDS)) {
			assertTrue(System.currentTimeMillis() < end, "the dialog closed");
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					for (JOptionPane pane : all(((JDialog) w).getContentPane(), JOptionPane.class)) {
						SwingUtilities.invokeLater(() -> pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION)));
					}
				}
			}
		}
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		map.settle();
	}

	/** The dialog's components of a type, in layout order. */
	private static <C extends Component> List<C> all(Container c, Class<C> type) {
		List<C> found = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				found.add(type.cast(k));
			}
			if (k instanceof Container) {
				found.addAll(all((Container) k, type));
			}
		}
		return found;
	}

	/** Presses the dialog's button whose listener is of the named class (its OK button). */
	private static void press(Container dialog, String listenerClass) {
		for (AbstractButton button : all(dialog, AbstractButton.class)) {
			for (ActionListener l : button.getActionListeners()) {
				if (l.getClass().getSimpleName().equals(listenerClass)) {
					button.doClick(0);
					return;
				}
			}
		}
		throw new AssertionError("no button with " + listenerClass);
	}

	/** Sets a colour field of a dialog panel, as its colour chooser leaves it. */
	private static void pickColour(Object panel, String field, Color colour) throws Exception {
		java.lang.reflect.Field f = panel.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(panel, colour);
	}

	private static Object field(Object owner, String field) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Runs the frame's action as its menu item or key does (on the event thread). */
	private void act(String actionName) {
		map.tree.getMenuManager().findAction(actionName).actionPerformed(
				new java.awt.event.ActionEvent(map.tree, java.awt.event.ActionEvent.ACTION_PERFORMED, ""));
	}

	/** The mouse over a node's body: what ElementHitTester hands the view for that part. */
	private void hover(TWMNode node) throws Exception {
		map.onEdt(() -> {
			elem(node).setPartType(jp.or.solnonia.common.ui.interfaces.TWMUIPartType.Body);
			map.tree.setSelectedElement(elem(node));
		});
	}

	private TWMUIViewTreeElemIntf elem(TWMNode node) {
		return (TWMUIViewTreeElemIntf) node.getViewElement();
	}

	/**
	 * Ctrl+1 on the node under the mouse adds a leaf child and opens its edit dialog; the map
	 * saved with the leaf opens again; undo takes the value back (the leaf itself is added outside any command and stays).
	 */
	@Test
	void addLeafChildAndEdit() throws Exception {
		hover(b);
		withDialog(() -> map.tree.dispatchEvent(new KeyEvent(map.tree, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), AppEnvironment.getMenuShortcutMask(), KeyEvent.VK_1,
				KeyEvent.CHAR_UNDEFINED)),
				jp.or.solnonia.common.ui.swing.nodeeditui.NodeEditDialog.class, d -> {
					((JTextComponent) field(d, "valueField")).setText("Leaf");
					press(d, "ApplyButtonListener");
				});
		assertEquals(1, b.getChildren().size());
		TWMNode leaf = (TWMNode) b.getChildren().get(0);
		assertTrue(leaf.isLeaf());
		assertEquals("Leaf", leaf.getText(), "the value typed in the dialog");
		assertNotNull(((TWMUIViewTreeElemIntf) leaf.getViewElement()).getPreferredSize(), "the leaf's view is laid out");
		File saved = Files.createTempDirectory("s4s-leaf").resolve("leaf.tvm").toFile();
		map.onEdt(() -> map.frame.saveFile(saved.getPath()));
		assertNotNull(com.solnonia.s4s.desktop.MapFiles.open(saved.toPath()), "a map holding the leaf opens again");
		map.fire("undoAction");
		assertEquals("", ((TWMNode) b.getChildren().get(0)).getText(), "undo takes the typed value back");
	}

	/** Edit▸EditNode on B opens the dialog (its title from the catalog); a new title, body and the ignore flag saved by OK. */
	@Test
	void editNodeInDialog() throws Exception {
		map.select(b);
		withDialog(() -> act("editAction"),
				jp.or.solnonia.common.ui.swing.nodeeditui.NodeEditDialog.class, d -> {
					assertEquals("ノード編集", d.getTitle(), "the dialog's title from the catalog");
					((JTextComponent) field(d, "nameEditor")).setText("B2");
					((JTextComponent) field(d, "bodyEditor")).setText("body text");
					((JCheckBox) field(d, "ignoreCheckBox")).setSelected(true);
					press(d, "ApplyButtonListener");
				});
		assertEquals(List.of("A", "B2", "C"), titles(root));
		assertEquals("body text", b.getText());
		assertTrue(b.isIgnoreInSerialize());
		map.fire("undoAction");
		assertEquals(List.of("A", "B", "C"), titles(root), "undo restores the title");
	}

	/**
	 * After the HTML box switches a plain node to HTML, closing the dialog asks first, and No
	 * leaves the node plain text.
	 */
	@Test
	void closingAfterSwitchingToHtmlAsksAndNoKeepsPlainText() throws Exception {
		// the visual editor finds its page template beside the program, as S4SApp sets it at start
		AppEnvironment.setMainObject(new S4SApp());
		map.select(b);
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			act("editAction");
			done.countDown();
		});
		AtomicReference<jp.or.solnonia.common.ui.swing.nodeeditui.NodeEditDialog> shown = new AtomicReference<>();
		for (int i = 0; i < 200 && shown.get() == null; i++) {
			Thread.sleep(50);
			map.onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof jp.or.solnonia.common.ui.swing.nodeeditui.NodeEditDialog && w.isShowing()) {
						shown.set((jp.or.solnonia.common.ui.swing.nodeeditui.NodeEditDialog) w);
					}
				}
			});
		}
		jp.or.solnonia.common.ui.swing.nodeeditui.NodeEditDialog d = shown.get();
		assertNotNull(d, "the node edit dialog");
		map.onEdt(() -> ((JCheckBox) field(d, "htmlCheckBox")).doClick(0));
		// the visual editor takes the content and clears the modified flag
		for (int i = 0; i < 400 && (Boolean) field(d, "bodyModified"); i++) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeLater(d::requestClose);
		boolean asked = false;
		long end = System.currentTimeMillis() + 20000;
		while (!done.await(50, TimeUnit.MILLISECONDS)) {
			assertTrue(System.currentTimeMillis() < end, "the dialog closed");
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					for (JOptionPane pane : all(((JDialog) w).getContentPane(), JOptionPane.class)) {
						asked = true;
						// its buttons: apply, discard, cancel
						SwingUtilities.invokeLater(() -> pane.setValue(pane.getOptions()[1]));
					}
				}
			}
		}
		map.settle();
		assertTrue(asked, "closing after the switch did not ask");
		assertFalse(jp.or.solnonia.common.ui.swing.nodeeditui.NodeEditDialog.isHtmlNode(elem(b)), "No left the node as HTML");
		AppEnvironment.setMainObject(null);
	}

	/** Shift+Enter opens the inline editor on the node under the mouse; Enter saves the title. */
	@Test
	void inlineTitleEdit() throws Exception {
		hover(b);
		map.key(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK);
		assertTrue(map.inlineEditorOpen());
		map.typeTitle("Bee");
		assertEquals(List.of("A", "Bee", "C"), titles(root));
		map.fire("undoAction");
		assertEquals(List.of("A", "B", "C"), titles(root), "undo restores the title");
	}

	/** Showing the hidden inline editor (its own setVisible(true)) hands it the keyboard focus. */
	@Test
	void inlineEditorTakesFocusWhenShown() throws Exception {
		map.onEdt(() -> map.tree.ensureEditField());
		map.settle();
		for (int i = 0; i < 40 && !map.tree.hasFocus(); i++) {
			map.onEdt(() -> map.tree.requestFocus());
			Thread.sleep(100);
		}
		map.onEdt(() -> map.tree.editField.setVisible(true));
		for (int i = 0; i < 40 && !map.tree.editField.isFocusOwner(); i++) {
			Thread.sleep(50);
		}
		assertTrue(map.tree.editField.isFocusOwner(), "the shown editor has the focus");
		map.closeInlineEditor();
	}

	/** Ctrl+G opens the node style dialog; the colour picked is saved on the node by OK. */
	@Test
	void nodeStyle() throws Exception {
		map.select(b);
		withDialog(() -> act("editNodeStylePropertyAction"),
				jp.or.solnonia.common.ui.swing.nodeeditui.NodeStyleEditDialog.class, d -> {
					pickColour(field(d, "nodeEditPanel"), "titleColor", Color.RED);
					press(d, "NodeStyleOkListener");
				});
		assertNotNull(b.getAttribute("System.UI.Node", "TitleColor"));
		assertEquals(Color.RED, jp.or.solnonia.common.util.CharTypes.toColor(b.getAttribute("System.UI.Node", "TitleColor")));
		map.fire("undoAction");
		assertEquals(null, b.getAttribute("System.UI.Node", "TitleColor"), "undo drops the colour");
	}

	/**
	 * After a body edit in the node dialog, shift-clicked nodes take the colour the style dialog's
	 * OK saves, and one undo takes it back from all of them.
	 */
	@Test
	void nodeStyleOnSelectionUndoneAtOnce() throws Exception {
		DataDirNode c = child(root, "C");
		map.select(c);
		withDialog(() -> act("editAction"),
				jp.or.solnonia.common.ui.swing.nodeeditui.NodeEditDialog.class, d -> {
					((JTextComponent) field(d, "bodyEditor")).setText("body text");
					press(d, "ApplyButtonListener");
				});
		map.select(b);
		map.onEdt(() -> {
			map.tree.mapController.selection.setMultiSelect(true);
			map.tree.mapController.selection.select(elem(c), true);
			map.tree.mapController.selection.select(elem(a), true);
		});
		hover(a);
		withDialog(() -> act("editNodeStylePropertyAction"),
				jp.or.solnonia.common.ui.swing.nodeeditui.NodeStyleEditDialog.class, d -> {
					pickColour(field(d, "nodeEditPanel"), "titleColor", Color.RED);
					press(d, "NodeStyleOkListener");
				});
		assertNotNull(a.getAttribute("System.UI.Node", "TitleColor"));
		assertNotNull(c.getAttribute("System.UI.Node", "TitleColor"));
		map.fire("undoAction");
		assertEquals(null, a.getAttribute("System.UI.Node", "TitleColor"), "undo drops the colour");
		assertEquals(null, c.getAttribute("System.UI.Node", "TitleColor"), "the same undo drops it from the other node");
	}

	/** Ctrl+E's link dialog saves a URL link on the node. */
	@Test
	void urlLink() throws Exception {
		map.select(b);
		withDialog(() -> act("editExtLinkAction"),
				jp.or.solnonia.common.ui.swing.nodeeditui.LinkEditDialog.class, d -> {
					((AbstractButton) field(d, "urlRadio")).doClick(0);
					((JTextComponent) field(d, "pathField")).setText("http://localhost/page");
					press(d, "LinkEditOkListener");
				});
		assertEquals("http://localhost/page", b.getAttribute("System.Link", "URLLink"));
		map.fire("undoAction");
		assertEquals(null, b.getAttribute("System.Link", "URLLink"), "undo drops the link");
	}

	/** Ctrl+M's parent-link dialog saves the link label on the node. */
	@Test
	void parentLinkProperties() throws Exception {
		map.select(b);
		hover(b);
		withDialog(() -> act("mainLinkEditAction"),
				jp.or.solnonia.common.ui.swing.nodeeditui.ParentRelationEditDialog.class, d -> {
					all(d, javax.swing.JTextField.class).get(0).setText("because");
					press(d, "ParentRelationOkListener");
				});
		assertEquals("because", b.getAttribute("System.UI.Mainlink", "Label"));
		map.fire("undoAction");
		assertEquals(null, b.getAttribute("System.UI.Mainlink", "Label"), "undo drops the label");
	}

	/**
	 * The arrow link's popup jumps to its destination and back to its source; its properties
	 * dialog saves the link's label (made as "C　へ"), and undo takes it back.
	 */
	@Test
	void arrowLinkJumpsAndProperties() throws Exception {
		DataDirNode c = child(root, "C");
		map.arrowLink(b, c);
		jp.or.solnonia.common.util.treemodel.NodeLink link = b.getLinks()[0];
		String made = link.getAttributes().getValue("Label");
		map.pointAtArrowLink(b, link);
		map.clickArrowPopupItem("LinkToDestAction");
		assertEquals(c, map.selectedNode(), "to destination");
		map.pointAtArrowLink(b, link);
		map.clickArrowPopupItem("LinkToSourceAction");
		assertEquals(b, map.selectedNode(), "to source");
		map.pointAtArrowLink(b, link);
		withDialog(() -> map.arrowPopupAction("EditArrowLinkAction").actionPerformed(
				new java.awt.event.ActionEvent(map.tree, java.awt.event.ActionEvent.ACTION_PERFORMED, "")),
				jp.or.solnonia.common.ui.swing.nodeeditui.ArrowLinkEditDialog.class, d -> {
					((JTextComponent) field(field(d, "arrowPanel"), "labelField")).setText("cause");
					press(d, "ArrowLinkOkListener");
				});
		assertEquals("cause", child(root, "B").getLinks()[0].getAttributes().getValue("Label"));
		map.fire("undoAction");
		assertEquals(made, child(root, "B").getLinks()[0].getAttributes().getValue("Label"), "undo takes the label back");
	}

	/** With two nodes shift-clicked after the first, the arrow popup's Create links them. */
	@Test
	void arrowLinkCreatedBetweenTwoSelected() throws Exception {
		DataDirNode c = child(root, "C");
		click(a, 0);
		click(b, InputEvent.SHIFT_DOWN_MASK);
		click(c, InputEvent.SHIFT_DOWN_MASK);
		map.clickArrowPopupItem("CreateArrowLinkAction");
		assertTrue(b.hasLinks(), "link made from the first node shift-clicked");
		assertEquals(c.getId(), b.getLinks()[0].getLinkTargetId());
		map.fire("undoAction");
		assertFalse(child(root, "B").hasLinks(), "undo takes the link away");
	}

	private void click(TWMNode node, int modifiers) throws Exception {
		EditDragJobsTest.mouse(map, java.awt.event.MouseEvent.MOUSE_CLICKED, EditDragJobsTest.at(map, node, 50, 30), modifiers);
	}

	/** Edit▸CopyWithFormat puts the subtree on the clipboard as text with section numbers. */
	@Test
	void copyWithSectionNumbers() throws Exception {
		map.select(a);
		map.fire("copyWithFormatAction");
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(text.contains(" 1. A1") && text.contains(" 2. A2"), "numbered sections: " + text);
	}

	/**
	 * With text, not a node, on the clipboard, the mini toolbox's Paste on C adds it as a node;
	 * undo takes it away. A URL pasted so becomes a node linked to it, named by
	 * its page's title.
	 */
	@Test
	void pasteClipboardTextAndUrlAsNodes() throws Exception {
		DataDirNode c = child(root, "C");
		pasteText(c, "Plain note");
		assertEquals("Plain note", ((TWMNode) c.getChildren().get(0)).getText());
		map.fire("undoAction");
		assertEquals(List.of(), titles(child(root, "C")), "undo takes the pasted node away");
		// a page on this machine, so the title fetched in the background names the node
		HttpServer web = AppHarness.titledPage("Pasted page");
		try {
			String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/page";
			pasteText(c, url);
			TWMNode pasted = (TWMNode) c.getChildren().get(0);
			assertEquals(url, pasted.getAttribute("System.Link", "URLLink"));
			for (int i = 0; i < 100 && !"Pasted page".equals(pasted.getName()); i++) {
				Thread.sleep(100);
			}
			assertEquals("Pasted page", pasted.getName());
		} finally {
			web.stop(0);
		}
	}

	private void pasteText(DataDirNode parent, String text) throws Exception {
		map.onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				new java.awt.datatransfer.StringSelection(text), null));
		map.select(parent);
		hover(parent);
		map.onEdt(() -> {
			javax.swing.JLabel paste = map.tree.miniToolBox.pasteLabel;
			assertTrue(paste.isVisible(), "paste offered for clipboard text");
			paste.dispatchEvent(new java.awt.event.MouseEvent(paste, java.awt.event.MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, 2, 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
		});
		map.settle();
		assertEquals(1, parent.getChildren().size(), text);
	}

	/** The code the enabled Ctrl+T item runs: the task dialog saves owner and progress. */
	@Test
	void taskInfo() throws Exception {
		map.select(b);
		withDialog(() -> map.tree.showNodeEditDialog(elem(b)),
				jp.or.solnonia.common.ui.swing.nodeeditui.TaskEditDialog.class, d -> {
					JTextComponent person = (JTextComponent) field(d, "personField");
					person.setText("Sato");
					((javax.swing.JSpinner) field(d, "progressSpinner")).setValue(40);
					((JCheckBox) field(d, "doneBox")).setSelected(true);
					press(d, "OkListener");
				});
		assertEquals("Sato", b.getAttribute("System.Task", "PersonInCharge"));
		map.fire("undoAction");
		assertEquals(null, b.getAttribute("System.Task", "PersonInCharge"), "undo drops the task info");
	}

	/**
	 * Nodes▸CopyNodeLocation, and its key Ctrl+L on the map (the key that an empty action shares),
	 * put "<map file>#<node path>" on the clipboard.
	 */
	@Test
	void copyNodeLocation() throws Exception {
		File file = Files.createTempFile("loc", ".tvm").toFile();
		map.onEdt(() -> map.tree.bindedFilePath = file.getPath());
		map.select(b);
		map.fire("copyNodeLocationAction");
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(text.startsWith(file.getPath() + "#"), text);
		assertTrue(text.endsWith(DataDirNode.getNodePath(b)), text);

		map.onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
				new java.awt.datatransfer.StringSelection("none"), null));
		map.select(child(root, "C"));
		map.key(KeyEvent.VK_L, AppEnvironment.getMenuShortcutMask());
		text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertEquals(file.getPath() + "#" + DataDirNode.getNodePath(child(root, "C")), text);
	}

	/** Detach▸DetachAndSave writes A's subtree to its own map and removes it from this one. */
	@Test
	void detachAndSave() throws Exception {
		File dir = Files.createTempDirectory("detach").toFile();
		File target = new File(dir, "part.tvm");
		map.onEdt(() -> map.tree.bindedFilePath = new File(dir, "map.tvm").getPath());
		hover(a);
		withDialog(() -> act("detachAndSaveAction"),
				JDialog.class, d -> {
					JFileChooser chooser = all(d, JFileChooser.class).get(0);
					chooser.setSelectedFile(target);
					chooser.approveSelection();
				});
		assertTrue(target.isFile() && target.length() > 0, "subtree map written");
		String xml = Files.readString(target.toPath());
		assertTrue(xml.contains("A1") && xml.contains("A2"), xml);
		assertFalse(titles(root).contains("A"));
		map.fire("undoAction");
		assertEquals(List.of("A", "B", "C"), titles(root), "undo puts the detached node back");
	}

	/** Detach▸DetachAndVirtualize writes A's subtree to its own map and links A to it virtually. */
	@Test
	void detachAndVirtualize() throws Exception {
		File dir = Files.createTempDirectory("detachv").toFile();
		File target = new File(dir, "part.tvm");
		map.onEdt(() -> map.tree.bindedFilePath = new File(dir, "map.tvm").getPath());
		hover(a);
		withDialog(() -> act("detachAndVirtualize"), JDialog.class, d -> {
			JFileChooser chooser = all(d, JFileChooser.class).get(0);
			chooser.setSelectedFile(target);
			chooser.approveSelection();
		});
		assertTrue(target.isFile() && Files.readString(target.toPath()).contains("A2"), "subtree map written");
		assertEquals(List.of("A", "B", "C"), titles(root), "the node stays in its place");
		DataDirNode linked = child(root, "A");
		assertTrue(DataDirNode.isVirtualNode(linked), "A now stands for the linked map, virtually");
		assertEquals(List.of("A1", "A2"), titles(linked));
		assertTrue(DataDirNode.isVirtualNode(child(linked, "A1")));
	}
}
