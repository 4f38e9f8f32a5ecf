package com.solnonia.s4s;

import static com.solnonia.s4s.MapFrameFixture.child;
import static com.solnonia.s4s.MapFrameFixture.titles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.nodeeditui.UpdateCheckDialog;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

/**
 * The licence-gated editing jobs, comment node and link update-check properties: the code
 * their enabled menu items run does the job on an open map, undoably.
 */
class EditGatedJobsTest {

	private MapFrameFixture map;
	private DataDirNode b;

	@BeforeEach
	void openMap() throws Exception {
		map = MapFrameFixture.open(MapFrameFixture.sampleTree());
		b = child(map.root, "B");
	}

	@AfterEach
	void closeMap() throws Exception {
		map.close();
	}

	private static TWMUIViewTreeElemIntf elem(TWMNode node) {
		return (TWMUIViewTreeElemIntf) node.getViewElement();
	}

	/**
	 * What Edit▸AddCommentNode (M) runs when enabled adds a comment child to the selected
	 * node and opens its title for typing; undo takes the comment away.
	 */
	@Test
	void addCommentNode() throws Exception {
		map.select(b);

		map.runAnswering(() -> {
			map.tree.stopMiniAnimation();
			map.tree.getUndoManager().execute("addComment", map.tree.getSelectedElement(), null, false);
		}, JOptionPane.YES_OPTION);
		assertEquals(1, b.getChildren().size());
		TWMNode comment = (TWMNode) b.getChildren().get(0);
		assertTrue(elem(comment).isChecked(), "the new child is a comment");
		assertTrue(map.inlineEditorOpen(), "its title is open for typing");
		map.typeTitle("note");
		assertEquals("note", comment.getName());

		File file = Files.createTempFile("comment", ".tvm").toFile();
		TreeXmlFile.writeFile(file.getPath(), map.root);
		MapFrameFixture reopened = MapFrameFixture.open((DataDirNode) TreeXmlFile.readFile(file.getPath()));
		try {
			TWMNode again = child(child(reopened.root, "B"), "note");
			assertTrue(elem(again).isChecked(), "still a comment after save and reopen");
		} finally {
			reopened.close();
		}

		map.fire("undoAction");
		assertEquals(List.of(), titles(b), "undo removes the comment");
		assertEquals(List.of("A", "B", "C"), titles(map.root));
	}

	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Runs gesture (which shows a modal UpdateCheckDialog) as the user's key would, fills the
	 * dialog on the event thread with user, and waits for the gesture to end.
	 */
	private void withUpdateCheckDialog(MapFrameFixture.EdtBlock gesture, MapFrameFixture.EdtBlock user,
			AtomicReference<UpdateCheckDialog> shown) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AtomicReference<Throwable> failure = new AtomicReference<>();
		SwingUtilities.invokeLater(() -> {
			try {
				gesture.run();
			} catch (Throwable t) {
				failure.set(t);
			} finally {
				done.countDown();
			}
		});
		for (int i = 0; i < 200 && shown.get() == null && done.getCount() > 0; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof UpdateCheckDialog && w.isShowing()) {
					shown.set((UpdateCheckDialog) w);
				}
			}
			Thread.sleep(50);
		}
		if (shown.get() == null) {
			throw new AssertionError("no update-check dialog; showing: " + MapFrameFixture.shownWindows(), failure.get());
		}
		map.onEdt(user);
		assertTrue(done.await(20, TimeUnit.SECONDS), "the dialog stayed open");
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		map.settle();
	}

	/** Clicks the dialog's button whose listener is of the named class. */
	private static void press(Window dialog, String listenerClass) {
		for (Component c : AppHarness.components(dialog)) {
			if (c instanceof AbstractButton) {
				for (java.awt.event.ActionListener l : ((AbstractButton) c).getActionListeners()) {
					if (l.getClass().getSimpleName().equals(listenerClass)) {
						((AbstractButton) c).doClick(0);
						return;
					}
				}
			}
		}
		throw new AssertionError("no button with " + listenerClass);
	}

	/**
	 * What Edit▸UpdateChecker (Ctrl+U) runs when enabled opens the update-check properties
	 * of the file link under the mouse; OK stores them on the node, the dialog shows them again the
	 * next time, and undo takes them back.
	 */
	@Test
	void linkUpdateCheckProperties() throws Exception {
		File dir = Files.createTempDirectory("uc").toFile();
		Files.createDirectories(new File(dir, "docs").toPath());
		map.onEdt(() -> {
			map.tree.bindedFilePath = new File(dir, "map.tvm").getPath();
			b.setAttribute("System.Link", "FileLink", "docs");
		});

		AtomicReference<UpdateCheckDialog> dialog = new AtomicReference<>();
		withUpdateCheckDialog(() -> map.tree.showFileLinkDialog(elem(b)), () -> {
			UpdateCheckDialog d = dialog.get();
			assertFalse(((JCheckBox) field(d, "updateCheckBox")).isSelected());
			((JCheckBox) field(d, "updateCheckBox")).doClick(0);
			((JCheckBox) field(d, "searchDescendantsBox")).setSelected(true);
			((JComboBox<?>) field(d, "depthCombo")).setSelectedIndex(2);
			press(d, "ApplyListener");
		}, dialog);
		assertEquals("true", b.getAttribute("System.Link.UpdateCheck", "Enable"));
		assertEquals("true", b.getAttribute("System.Link.UpdateCheck", "IncludeFolderContent"));
		assertEquals("2", b.getAttribute("System.Link.UpdateCheck", "FolderScanDepth"));
		assertTrue(elem(b).isDirty(), "the node's link is watched");

		AtomicReference<UpdateCheckDialog> again = new AtomicReference<>();
		withUpdateCheckDialog(() -> map.tree.showFileLinkDialog(elem(b)), () -> {
			assertTrue(((JCheckBox) field(again.get(), "updateCheckBox")).isSelected(), "shown again as stored");
			press(again.get(), "CancelListener");
		}, again);

		map.fire("undoAction");
		assertNull(b.getAttribute("System.Link.UpdateCheck", "FolderScanDepth"), "undo takes the properties back");
		assertFalse(b.getBoolAttribute("System.Link.UpdateCheck", "Enable"));
		assertEquals("docs", b.getAttribute("System.Link", "FileLink"));
	}

	/** A node without a file link opens no dialog and changes nothing. */
	@Test
	void updateCheckOfANodeWithoutFileLinkDoesNothing() throws Exception {
		map.runAnswering(() -> map.tree.showFileLinkDialog(elem(b)), JOptionPane.YES_OPTION);
		for (Window w : Window.getWindows()) {
			assertFalse(w instanceof UpdateCheckDialog && w.isShowing(), "no dialog");
		}
		assertFalse(b.getBoolAttribute("System.Link.UpdateCheck", "Enable"));
		assertEquals(List.of(), titles(b));
	}
}
