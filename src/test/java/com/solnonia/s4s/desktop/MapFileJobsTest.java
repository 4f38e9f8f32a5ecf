/*
 * Saves a sample frame's map into each test's own scratch folder and reopens it, calling
 * TreeViewFrame.saveFile and loadFile on the event thread through MapFiles.onEdt as the menus do.
 * The round trip checks names, HTML body text, content type and an attribute. The other cases
 * refuse a file without extension, fail on a missing file, and dismiss the overwrite question.
 * Each failure case then loads a good file into the same frame, to show the failure left nothing
 * blocking the next load.
 */
package com.solnonia.s4s.desktop;

import static com.solnonia.s4s.desktop.MapFiles.bodyText;
import static com.solnonia.s4s.desktop.MapFiles.child;
import static com.solnonia.s4s.desktop.MapFiles.children;
import static com.solnonia.s4s.desktop.MapFiles.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.util.treemodel.content.ContentType;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/** A map saved from a frame (File▸Save) reopens (File▸Open) with the same tree. */
class MapFileJobsTest extends ScratchHomeTest {

	@Test
	void savedMapReopensWithSameTreeTitlesBodiesAndAttributes() throws Exception {
		TreeViewFrame frame = MapFiles.frameWithSampleTree();
		Path path = dir.resolve("plan.tvm");
		assertTrue(onEdt(() -> frame.saveFile(path.toString())));
		assertTrue(Files.size(path) > 0, "Save wrote no file");

		// MapFiles.open answers null when loadFile refuses, so a refusal here surfaces as a
		// NullPointerException in root.
		TreeViewFrame reopened = MapFiles.open(path);
		TWMNode root = MapFiles.root(reopened);
		assertEquals("Plan", root.getName());
		assertEquals(2, children(root).length);
		TWMNode alpha = child(root, 0);
		assertEquals("Alpha", alpha.getName());
		// bodyText reads the HTML through Jsoup, so a body saved as tagged text compares as "Alpha
		// body".
		assertEquals("Alpha body", bodyText(alpha));
		assertEquals(ContentType.HTML, alpha.getContentType());
		assertEquals("Hanako", alpha.getAttribute("User", "Owner"));
		assertEquals("Alpha-1", child(alpha, 0).getName());
		assertEquals("Beta", child(root, 1).getName());
		assertEquals(path.toString(), reopened.filePath);
	}

	@Test
	void fileWithoutExtensionIsRefusedAndTheFrameStillOpensMaps() throws Exception {
		TreeViewFrame frame = MapFiles.frameWithSampleTree();
		Path tvm = dir.resolve("plan.tvm");
		assertTrue(onEdt(() -> frame.saveFile(tvm.toString())));
		// Same bytes under a name with no extension, so only the name differs from the file that
		// loads.
		Path bare = Files.copy(tvm, dir.resolve("plan"));

		// A fresh frame, so the refusal is tested on a document that has never been loaded.
		TreeViewFrame other = onEdt(() -> {
			TreeViewFrame f = new TreeViewFrame();
			f.initialize();
			return f;
		});
		// loadFile answers false for a type it cannot read (MainWindowController.test then says so)
		assertFalse(onEdt(() -> other.loadFile(bare.toString())));
		assertTrue(onEdt(() -> other.loadFile(tvm.toString())), "the refused file left the document busy");
		assertEquals("Plan", MapFiles.root(other).getName());
	}

	@Test
	void missingMapFailsAndTheFrameStillOpensMaps() throws Exception {
		TreeViewFrame frame = MapFiles.frameWithSampleTree();
		Path tvm = dir.resolve("plan.tvm");
		assertTrue(onEdt(() -> frame.saveFile(tvm.toString())));

		// onEdt rethrows what loadFile threw on the event thread, so assertThrows sees it here.
		assertThrows(Exception.class, () -> onEdt(() -> frame.loadFile(dir.resolve("gone.tvm").toString())));
		assertTrue(onEdt(() -> frame.loadFile(tvm.toString())), "the failed open left the document busy");
		assertEquals("Plan", MapFiles.root(frame).getName());
	}

	@Test
	void closingTheOverwriteQuestionKeepsTheExistingFile() throws Exception {
		TreeViewFrame frame = MapFiles.frameWithSampleTree();
		// The file already exists, so saveFile asks whether to overwrite it.
		Path path = Files.writeString(dir.resolve("kept.tvm"), "kept");
		AtomicReference<Boolean> saved = new AtomicReference<>();
		// invokeLater, not onEdt: the modal question blocks this call, and waiting for it would
		// leave nothing to close the question.
		SwingUtilities.invokeLater(() -> saved.set(frame.saveFile(path.toString())));
		// the user closes the "overwrite?" question with the window's close button
		long end = System.currentTimeMillis() + 20000;
		// Polls every 50 ms for up to 20 seconds; saved stays null until saveFile returns.
		while (saved.get() == null && System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					// Queued on the event thread, where the modal dialog's own loop dispatches the
					// close.
					SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
				}
			}
			Thread.sleep(50);
		}
		// FALSE rather than null, since null would mean the wait ran out.
		assertEquals(Boolean.FALSE, saved.get());
		assertEquals("kept", Files.readString(path));
	}
}
