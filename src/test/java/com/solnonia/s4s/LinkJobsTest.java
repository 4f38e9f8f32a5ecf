package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.app;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.idle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jp.or.solnonia.common.system.file.FileMonitor;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.timer.action.NodeLinkCheckTask;
import jp.or.solnonia.common.ui.swing.util.timer.action.RepaintTask;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.OpenExtMapOptionDialog;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.OpenExtMapOptionResult;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * A node linked to another map (open in another window; the choice dialog and import
 * temporarily; a map file dropped on a node), a virtual branch read back with the free edition's
 * notice, the background timer's link check and task-info refresh (and the licensed re-import of
 * a changed linked map); one session started with links.tvm on the command line.
 */
@TestMethodOrder(OrderAnnotation.class)
class LinkJobsTest {
	static Path dir;
	static Path map;
	static Path sub;
	static long notesTime;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("links");
		sub = dir.resolve("sub.tvm");
		Files.writeString(sub, doc("<Node Type=\"Dir\" Seq=\"1\" Id=\"TId_s000001\"><Name>Other</Name>\n"
				+ node("s", 2, "One", "") + node("s", 3, "Two", "") + "</Node>\n"), StandardCharsets.UTF_8);
		notesTime = 1_700_000_000_000L;
		Files.writeString(dir.resolve("notes.txt"), "notes\n");
		Files.setLastModifiedTime(dir.resolve("notes.txt"), FileTime.fromMillis(notesTime));
		Files.writeString(dir.resolve("gone.txt"), "gone\n");
		map = dir.resolve("links.tvm");
		Files.writeString(map, doc("<Node Type=\"Dir\" Seq=\"1\" Id=\"TId_l000001\"><Name>Links</Name>\n"
				+ node("l", 2, "Window", attr("System.Link", "FileLink", "sub.tvm"))
				+ node("l", 3, "Temp", attr("System.Link", "FileLink", "sub.tvm"))
				+ node("l", 4, "Watched", attr("System.Link", "FileLink", "notes.txt")
						+ attr("System.Link", "TargetLastModified", String.valueOf(notesTime))
						+ attr("System.Link.UpdateCheck", "Enable", "true") + attr("System.Link.UpdateCheck", "AutoSync", "true"))
				+ node("l", 5, "Gone", attr("System.Link", "FileLink", "gone.txt")
						+ attr("System.Link.UpdateCheck", "Enable", "true")
						+ attr("System.Link.UpdateCheck", "SyncNonExistence", "true"))
				+ "</Node>\n"), StandardCharsets.UTF_8);
		app = UiDriver.startWith(map);
	}

	static String doc(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<twmdoc:Document xmlns:twmdoc=\"http://vendor.example/spec/twmdoc/0.3/\" Version=\"0.3\">\n"
				+ body + "</twmdoc:Document>\n";
	}

	static String node(String id, int seq, String name, String attributes) {
		return " <Node Type=\"Dir\" Seq=\"" + seq + "\" Id=\"TId_" + id + "00000" + seq + "\"><Name>" + name
				+ "</Name><Text></Text>" + attributes + "\n </Node>\n";
	}

	static String attr(String type, String name, String value) {
		return "<Attribute Type=\"" + type + "\" Name=\"" + name + "\">" + value + "</Attribute>";
	}

	@AfterEach
	void noDialogLeftOpen() throws Exception {
		assertEquals(List.of(), AppHarness.closeLeftDialogs());
	}

	static List<String> titles(TWMNode n) throws Exception {
		return SwingUtilities.isEventDispatchThread() ? names(n) : edt(() -> names(n));
	}

	static List<String> names(TWMNode n) {
		TWMNode[] children = ((DataDirNode) n).toChildArray();
		return Stream.of(children == null ? new TWMNode[0] : children).map(TWMNode::getName).collect(Collectors.toList());
	}

	/** F11 on a node linked to a map opens the map in another window (free edition: no choice). */
	@Test
	@Order(1)
	void linkedMapOpensInAnotherWindow() throws Exception {
		TreeViewFrame first = UiDriver.frame();
		UiDriver.select("Window");
		UiDriver.key(KeyEvent.VK_F11, 0);
		assertTrue(UiDriver.waitFor(() -> app.activeFrame != first), "no other window");
		assertEquals("Other", edt(() -> app.activeFrame.getTreeView().getCurrentNode().getName()));
		assertEquals(List.of("One", "Two"), titles(edt(() -> app.activeFrame.getTreeView().getCurrentNode())));
		TreeViewFrame second = edt(() -> app.activeFrame);
		SwingUtilities.invokeLater(second::doDefaultCloseAction);
		assertTrue(UiDriver.waitFor(() -> !app.getItems().contains(second)), "the other window did not close");
		edt(() -> {
			first.setSelected(true);
			return null;
		});
		idle();
		TWMNode window = UiDriver.node("Window");
		assertEquals("OpenWithAnotherWindow", window.getAttribute("System.Link", "OpenMode"));
	}

	/**
	 * promptOpenMode shows its choice dialog only past checkLicenseState (the free edition
	 * took "open in another window" above); what that branch runs: the dialog answered as a user
	 * answers it (Virtual Merge, OK), then the import of that choice. The linked map stands in the
	 * node's place as a virtual root over its nodes; asked again for that node, the dialog offers no
	 * second merge, and Cancel gives Cancel.
	 */
	@Test
	@Order(2)
	void choiceDialogImportsTheLinkedMapTemporarily() throws Exception {
		TWMNode temp = UiDriver.node("Temp");
		assertEquals(OpenExtMapOptionResult.ImportTemporarily, answerChoiceDialog(temp, "Virtual Merge", "OK"));
		assertTrue(virtualMergeOffered);
		TWMTreeViewComponent t = UiDriver.tree();
		assertTrue(edt(() -> t.getImportHandler().importNode(temp, true)), "the import failed");
		assertEquals(List.of("Window", "Other", "Watched", "Gone"), titles(edt(t::getCurrentNode)));
		TWMNode other = UiDriver.node("Other");
		assertEquals(List.of("One", "Two"), titles(other));
		assertTrue(DataDirNode.isVirtualNode(other) && other.getBoolAttribute("System.UI.VirtualNode", "Root"));
		assertTrue(DataDirNode.isVirtualNode(((DataDirNode) other).toChildArray()[0]));
		assertEquals("sub.tvm", DataDirNode.getLinkedOriginalPath(other));
		assertEquals("ImportTemporarily", other.getAttribute("System.Link", "OpenMode"));

		assertEquals(OpenExtMapOptionResult.Cancel, answerChoiceDialog(other, null, "Cancel"));
		assertFalse(virtualMergeOffered, "a virtual root offered to be merged again");
		assertEquals(OpenExtMapOptionResult.OpenWithAnotherWindow, answerChoiceDialog(other, null, "OK"));
	}

	static boolean virtualMergeOffered;

	/** Shows the choice dialog as promptOpenMode does, picks the option (null: none) and presses the button. */
	static OpenExtMapOptionResult answerChoiceDialog(TWMNode node, String option, String button) throws Exception {
		AtomicReference<OpenExtMapOptionResult> result = new AtomicReference<>();
		SwingUtilities.invokeLater(() -> {
			OpenExtMapOptionDialog dialog = new OpenExtMapOptionDialog();
			dialog.setAlwaysOnTop(true);
			dialog.disableVirtualMergeIfLinked(node);
			dialog.setModal(true);
			dialog.setVisible(true);
			result.set(dialog.getResult());
		});
		Window w = AppHarness.waitWindow(OpenExtMapOptionDialog.class::isInstance, "the choice dialog");
		edt(() -> {
			for (Component c : AppHarness.components(w)) {
				if (c instanceof JRadioButton && "Virtual Merge".equals(((JRadioButton) c).getText())) {
					virtualMergeOffered = c.isEnabled();
				}
				if (c instanceof JRadioButton && ((JRadioButton) c).getText().equals(option)) {
					((JRadioButton) c).doClick();
				}
			}
			return null;
		});
		AppHarness.press(w, button);
		assertTrue(UiDriver.waitFor(() -> result.get() != null), "the dialog gave no result");
		return result.get();
	}

	/**
	 * A map holding a virtual branch saves it with its link and reads it back; opened by the
	 * free edition, the map shows the notice that following the linked map's changes is a paid
	 * function (VmmSyncHintTask, queued when the map's view starts its timer).
	 */
	@Test
	@Order(3)
	void virtualBranchReadsBackWithTheNoticeOfTheFreeEdition() throws Exception {
		TreeViewFrame first = UiDriver.frame();
		Path saved = dir.resolve("saved.tvm");
		assertTrue(edt(() -> first.saveFile(saved.toString())));
		Path copy = Files.copy(saved, dir.resolve("copy.tvm"));
		SwingUtilities.invokeLater(() -> app.test(copy.toString()));
		Window notice = AppHarness.waitWindow("有償機能");
		AppHarness.press(notice, "閉じる");
		TreeViewFrame reopened = edt(() -> app.activeFrame);
		assertTrue(reopened != first, "the copy did not open");
		TWMNode other = UiDriver.node("Other");
		assertEquals(List.of("Window", "Other", "Watched", "Gone"), titles(edt(() -> reopened.getTreeView().getCurrentNode())));
		assertEquals(List.of("One", "Two"), titles(other));
		assertTrue(DataDirNode.isVirtualNode(other) && other.getBoolAttribute("System.UI.VirtualNode", "Root"));
		assertEquals("sub.tvm", DataDirNode.getLinkedOriginalPath(other));
		assertEquals("ImportTemporarily", other.getAttribute("System.Link", "OpenMode"));
		SwingUtilities.invokeLater(reopened::doDefaultCloseAction);
		assertTrue(UiDriver.waitFor(() -> !app.getItems().contains(reopened)), "the copy did not close");
		edt(() -> {
			first.setSelected(true);
			return null;
		});
		assertTrue(UiDriver.waitFor(() -> app.activeFrame == first), "back on the first map");
	}

	/** The view's private timer task of the name (the Swing timer runs it on the event thread). */
	@SuppressWarnings("unchecked")
	static <T> T timerTask(TWMTreeViewComponent t, String name) throws Exception {
		Field f = TWMTreeViewComponent.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(t);
	}

	/** Runs the link-check task as the timer does and waits for the file monitor's pass to end. */
	static void linkCheck(TWMTreeViewComponent t, String watched) throws Exception {
		NodeLinkCheckTask task = timerTask(t, "dataPoller");
		FileMonitor monitor = t.getFileMonitor();
		TreeOperations entry = monitor.getEntry(watched);
		long before = entry.getSequence();
		edt(() -> {
			task.execute();
			return null;
		});
		assertTrue(UiDriver.waitFor(() -> entry.getSequence() != before && !monitor.isRunning()), "no pass of the monitor");
	}

	/**
	 * Runs the task-info updater as the timer does: it turns the blink phase and repaints the map,
	 * where the drawing compares each watched link with its file.
	 */
	static void refreshTaskInfo(TWMTreeViewComponent t) throws Exception {
		RepaintTask task = timerTask(t, "taskInfoUpdater");
		assertTrue(edt(() -> {
			boolean blink = t.mapController.blinkFlag;
			task.execute();
			return blink != t.mapController.blinkFlag;
		}), "the blink phase did not turn");
	}

	/**
	 * A node whose file link is under update check (as a folder map makes them) registers the
	 * file with the map's monitor when it is drawn; the timer's link check then notices the file's
	 * change on disk: the node is synced (its target time and last sync move to the file's time) and
	 * the map is changed; a linked file that is gone takes its node away.
	 */
	@Test
	@Order(4)
	void timerNoticesALinkedFileChangedOnDisk() throws Exception {
		TWMTreeViewComponent t = UiDriver.tree();
		// the user looks at the two nodes (the map draws what is in view)
		UiDriver.select("Gone");
		UiDriver.select("Watched");
		assertTrue(UiDriver.waitFor(() -> t.getFileMonitor().getEntry("notes.txt") != null
				&& t.getFileMonitor().getEntry("gone.txt") != null), "the drawn links were not put under watch");
		linkCheck(t, "notes.txt");
		refreshTaskInfo(t);
		TWMNode watched = UiDriver.node("Watched");
		assertEquals(String.valueOf(notesTime), watched.getAttribute("System.Link", "TargetLastModified"), "unchanged file");

		Files.writeString(dir.resolve("notes.txt"), "changed\n");
		long changed = notesTime + 60_000;
		Files.setLastModifiedTime(dir.resolve("notes.txt"), FileTime.fromMillis(changed));
		Files.delete(dir.resolve("gone.txt"));
		edt(() -> {
			t.setModified(false);
			return null;
		});
		linkCheck(t, "notes.txt");
		refreshTaskInfo(t);
		assertTrue(UiDriver.waitFor(() -> String.valueOf(changed).equals(watched.getAttribute("System.Link", "TargetLastModified"))),
				"the change was not noticed: " + watched.getAttribute("System.Link", "TargetLastModified"));
		assertEquals(String.valueOf(changed), watched.getAttribute("System.Link.UpdateCheck", "LastSync"));
		TWMNode root = edt(t::getCurrentNode);
		assertTrue(UiDriver.waitFor(() -> !titles(root).contains("Gone")), "the node of the removed file stays: " + titles(root));
		assertTrue(edt(t::isInteractive), "the view stopped taking input");
	}

	/**
	 * The background timer with a virtual branch: the linked map changes on disk. In the free edition the monitor's
	 * pass hands the change to nothing (the notice said so) and the branch stays; the licensed branch
	 * of the view's start gives the monitor NodeActionTask, which re-imports the virtual maps after
	 * the pass: run as it would be (the monitor's finish task), the branch shows the new node.
	 */
	@Test
	@Order(5)
	void virtualBranchFollowsItsChangedMapOnlyWithTheLicensedFinishTask() throws Exception {
		TWMTreeViewComponent t = UiDriver.tree();
		Files.writeString(sub, doc("<Node Type=\"Dir\" Seq=\"1\" Id=\"TId_s000001\"><Name>Other</Name>\n"
				+ node("s", 2, "One", "") + node("s", 3, "Two", "") + node("s", 4, "Three", "") + "</Node>\n"),
				StandardCharsets.UTF_8);
		Files.setLastModifiedTime(sub, FileTime.fromMillis(System.currentTimeMillis() + 60_000));
		assertEquals(null, edt(() -> t.getFileMonitor().getOnFinish()), "the free edition follows no change");
		linkCheck(t, "notes.txt");
		assertEquals(List.of("One", "Two"), titles(UiDriver.node("Other")));

		Runnable licensed = licensedFinishTask(t);
		edt(() -> {
			t.getFileMonitor().setOnFinish(licensed);
			return null;
		});
		try {
			linkCheck(t, "notes.txt");
			assertTrue(UiDriver.waitFor(() -> {
				TWMNode other = findNode(t.getCurrentNode(), "Other");
				return other != null && names(other).equals(List.of("One", "Two", "Three"));
			}), "the virtual branch did not follow its map");
			TWMNode other = UiDriver.node("Other");
			assertTrue(DataDirNode.isVirtualNode(other) && DataDirNode.isVirtualNode(((DataDirNode) other).toChildArray()[2]));
		} finally {
			edt(() -> {
				t.getFileMonitor().setOnFinish(null);
				return null;
			});
		}
	}

	/**
	 * The background timer with a virtual branch, as a saved map holding it is opened again: the open re-imports
	 * the branch and puts its linked map under watch; with the licensed finish task, a change of the
	 * linked map on disk then shows up in the branch after the watch's pass.
	 */
	@Test
	@Order(6)
	void reopenedMapWatchesItsLinkedMap() throws Exception {
		TreeViewFrame first = UiDriver.frame();
		Path saved = dir.resolve("watched.tvm");
		assertTrue(edt(() -> first.saveFile(saved.toString())));
		Path copy = Files.copy(saved, dir.resolve("watched-copy.tvm"));
		SwingUtilities.invokeLater(() -> app.test(copy.toString()));
		AppHarness.press(AppHarness.waitWindow("有償機能"), "閉じる");
		TreeViewFrame reopened = edt(() -> app.activeFrame);
		TWMTreeViewComponent t = edt(reopened::getTreeView);
		assertTrue(reopened != first && edt(() -> t.getFileMonitor().getEntry("sub.tvm")) != null, "the linked map is not under watch");
		Runnable licensed = licensedFinishTask(t);
		edt(() -> {
			t.getFileMonitor().setOnFinish(licensed);
			return null;
		});
		linkCheck(t, "sub.tvm");
		Files.writeString(sub, doc("<Node Type=\"Dir\" Seq=\"1\" Id=\"TId_s000001\"><Name>Other</Name>\n"
				+ node("s", 2, "One", "") + node("s", 5, "Four", "") + "</Node>\n"), StandardCharsets.UTF_8);
		Files.setLastModifiedTime(sub, FileTime.fromMillis(System.currentTimeMillis() + 120_000));
		// a pass of the view's own timer may have begun before the change: the next pass sees it
		boolean shown = false;
		for (int pass = 0; pass < 3 && !shown; pass++) {
			linkCheck(t, "sub.tvm");
			shown = UiDriver.waitFor(() -> {
				TWMNode other = findNode(t.getCurrentNode(), "Other");
				return other != null && names(other).equals(List.of("One", "Four"));
			});
		}
		assertTrue(shown, "the change of the linked map did not show up");
		SwingUtilities.invokeLater(reopened::doDefaultCloseAction);
		assertTrue(UiDriver.waitFor(() -> !app.getItems().contains(reopened)), "the map did not close");
		edt(() -> {
			first.setSelected(true);
			return null;
		});
	}

	/** The task the licensed branch of the view's start gives the file monitor (NodeActionTask). */
	static Runnable licensedFinishTask(TWMTreeViewComponent t) throws Exception {
		Class<?> type = Class.forName("jp.or.solnonia.common.ui.swing.treeviews.NodeActionTask");
		Constructor<?> make = type.getDeclaredConstructor(TWMTreeViewComponent.class);
		make.setAccessible(true);
		return (Runnable) make.newInstance(t);
	}

	static TWMNode findNode(TWMNode n, String title) {
		if (title.equals(n.getName())) {
			return n;
		}
		TWMNode[] children = ((DataDirNode) n).toChildArray();
		for (TWMNode c : children == null ? new TWMNode[0] : children) {
			TWMNode hit = findNode(c, title);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/**
	 * The monitor's pass drops the entries that are finished (no node shows their file any more)
	 * and goes on checking the others; the next pass starts again.
	 */
	@Test
	@Order(7)
	void monitorPassDropsFinishedEntriesAndKeepsChecking() throws Exception {
		FileMonitor monitor = new FileMonitor();
		monitor.setBasePath(dir.toString());
		List<TreeOperations> kept = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			Path f = Files.writeString(dir.resolve("w" + i + ".txt"), "w");
			TreeOperations entry = new TreeOperations();
			entry.setTitle(f.getFileName().toString());
			monitor.register(entry.getTitle(), entry);
			if (i % 2 == 0) {
				entry.finishIfDone(false);
			} else {
				kept.add(entry);
			}
		}
		for (int pass = 1; pass <= 2; pass++) {
			long before = kept.get(0).getSequence();
			monitor.start();
			assertTrue(UiDriver.waitFor(() -> kept.stream().allMatch(e -> e.getSequence() != before) && !monitor.isRunning()),
					"pass " + pass + " did not check the entries left");
		}
		for (int i = 0; i < 6; i++) {
			assertEquals(i % 2 == 1, monitor.getEntry("w" + i + ".txt") != null, "entry w" + i);
		}
	}

	/**
	 * A linked map by drop: a map file dropped on a node becomes a linked child; the free edition's open mode
	 * is set without asking (another window), and no dialog is left.
	 */
	@Test
	@Order(8)
	void mapFileDroppedOnANodeBecomesAMapLink() throws Exception {
		ThumbnailJobsTest.drop("Window", sub.toFile());
		TWMNode linked = UiDriver.node("sub.tvm");
		assertEquals("OpenWithAnotherWindow", linked.getAttribute("System.Link", "OpenMode"));
		assertEquals(List.of("sub.tvm"), titles(UiDriver.node("Window")));
	}

	/**
	 * A pass leaves alone an entry that another holder has acquired, and an entry it checks
	 * before the base path is set is enabled again after the pass.
	 */
	@Test
	@Order(9)
	void monitorPassKeepsOthersHoldAndReEnablesEntries() throws Exception {
		FileMonitor monitor = new FileMonitor();
		TreeOperations held = new TreeOperations();
		held.setTitle("held.txt");
		TreeOperations early = new TreeOperations();
		early.setTitle("early.txt");
		monitor.register(held.getTitle(), held);
		monitor.register(early.getTitle(), early);
		early.setExpanded(false);
		assertTrue(held.tryAcquire());
		monitor.start();
		assertTrue(UiDriver.waitFor(() -> !monitor.isRunning() && early.isExpanded()), "the entry stays disabled after the pass");
		assertFalse(held.tryAcquire(), "the pass released an entry it had not acquired");
		held.release();
	}

	/** An import whose link names a node id its map lacks fails, and the next import still runs. */
	@Test
	@Order(10)
	void importAfterAFailedImportRuns() throws Exception {
		TWMTreeViewComponent t = UiDriver.tree();
		TWMNode window = UiDriver.node("Window");
		assertFalse(edt(() -> {
			window.setAttribute("System.Link", "FileLink", "sub.tvm#TId_s000009");
			return t.getImportHandler().importNode(window, true);
		}), "a node id the map lacks was imported");
		assertTrue(edt(() -> {
			window.setAttribute("System.Link", "FileLink", "sub.tvm");
			return t.getImportHandler().importNode(window, true);
		}), "the import after a failed one failed");
	}

	/** Tab in the choice dialog starts on an option and goes on from one option to the other, then to OK. */
	@Test
	@Order(11)
	void choiceDialogTabReachesItsControls() throws Exception {
		edt(() -> {
			OpenExtMapOptionDialog dialog = new OpenExtMapOptionDialog();
			FocusTraversalPolicy tab = dialog.getFocusTraversalPolicy();
			Component first = tab.getDefaultComponent(dialog);
			assertTrue(first instanceof JRadioButton, "Tab starts on " + first);
			Component next = tab.getComponentAfter(dialog, tab.getComponentAfter(dialog, first));
			assertEquals("OK", next instanceof JButton ? ((JButton) next).getText() : String.valueOf(next));
			dialog.dispose();
			return null;
		});
	}
}
