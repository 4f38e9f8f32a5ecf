/*
 * Drives one user session, booted with a temporary plan.tvm as its command-line argument, through
 * the File menu, file dialogs and frame close boxes. The tests run in @Order sequence and share
 * what earlier tests leave behind. Test 3 writes copy.tvm, which test 4 finds under recent files
 * and test 7 pastes into. Test 5 creates the frame that test 6 edits and saves. Helpers read Swing
 * state through edt() and follow posted UI actions with idle(). After each test, any dialog still
 * open fails it.
 */
package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.app;
import static com.solnonia.s4s.AppHarness.click;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.idle;
import static com.solnonia.s4s.AppHarness.press;
import static com.solnonia.s4s.AppHarness.waitWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jp.or.solnonia.common.ui.swing.history.FileHistoryMenuItem;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Open from the command line, the map's folder, save, recent files, new map, close and copy across
 * maps: one user session started with a map on the command line
 * (S4SApp.main("plan.tvm")), driven through the File menu and the frames' close boxes.
 * The free edition keeps at most two maps open, so each test closes what it opened.
 */
@TestMethodOrder(OrderAnnotation.class)
class FileJobsTest {
	/**
	 * Shared temporary folder: plan.tvm, and later copy.tvm, new.tvm and far/, are all written
	 * here.
	 */
	static Path dir;
	static Path plan;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("tapp-maps");
		plan = dir.resolve("plan.tvm");
		// The tree written here is what PLAN spells out: root Plan, child Alpha with body "Alpha
		// body" and child Alpha-1, then Beta.
		Files.writeString(plan, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<twmdoc:Document xmlns:twmdoc=\"http://vendor.example/spec/twmdoc/0.3/\" Version=\"0.3\">\n"
				+ "<Node Type=\"Dir\" Seq=\"1\" Id=\"TId_p000001\"><Name>Plan</Name>\n"
				+ " <Node Type=\"Dir\" Seq=\"2\" Id=\"TId_p000002\"><Name>Alpha</Name><Text>Alpha body</Text>\n"
				+ "  <Node Type=\"Dir\" Seq=\"3\" Id=\"TId_p000003\"><Name>Alpha-1</Name>\n  </Node>\n </Node>\n"
				+ " <Node Type=\"Dir\" Seq=\"4\" Id=\"TId_p000004\"><Name>Beta</Name>\n </Node>\n"
				+ "</Node>\n</twmdoc:Document>\n", StandardCharsets.UTF_8);
		// The path goes in as the program's argument, as a command-line start would pass it.
		AppHarness.boot(plan.toString());
	}

	@AfterEach
	void noDialogLeftOpen() throws Exception {
		// A non-empty list means a test left a dialog up, and the test fails on it.
		assertEquals(List.of(), AppHarness.closeLeftDialogs());
	}

	@SuppressWarnings("unchecked")
	static List<TreeViewFrame> frames() throws Exception {
		// Copies the frame list on the event thread, so callers loop over a snapshot off that
		// thread.
		return edt(() -> new ArrayList<TreeViewFrame>(app.getItems()));
	}

	/**
	 * Compares with Path.equals, which matches path text without resolving the file, so the caller
	 * must pass the path in the form the frame stores. Frames with no file, such as a new map, are
	 * skipped, and null comes back when nothing matches.
	 */
	static TreeViewFrame frameOf(Path file) throws Exception {
		for (TreeViewFrame f : frames()) {
			if (f.filePath != null && Path.of(f.filePath).equals(file)) {
				return f;
			}
		}
		return null;
	}

	static TWMNode root(TreeViewFrame f) throws Exception {
		// Only the first document's root is read, so each frame passed in must hold at least one
		// document.
		return edt(() -> ((MapDocument) f.getDocuments().get(0)).getMapRoot());
	}

	/** "Plan[Alpha(Alpha body)[Alpha-1] Beta]": names, bodies and levels of the tree. */
	static String outline(TWMNode n) {
		// Recursive: the name, then "(body)" when the body is non-empty, then the children in
		// brackets separated by single spaces. For plan.tvm, Alpha gives "Alpha(Alpha body)" and
		// its one child adds "[Alpha-1]".
		StringBuilder s = new StringBuilder(n.getName());
		if (n.getText() != null && !n.getText().isEmpty()) {
			// Jsoup keeps only the text of the body, so markup in a body does not show in the
			// outline.
			s.append('(').append(org.jsoup.Jsoup.parse(n.getText()).text()).append(')');
		}
		// A node with null or no children gets no brackets, so an empty map's outline is just the
		// root's name, which test 5 checks.
		TWMNode[] kids = ((DataDirNode) n).toChildArray();
		if (kids != null && kids.length > 0) {
			s.append('[');
			for (int i = 0; i < kids.length; i++) {
				s.append(i > 0 ? " " : "").append(outline(kids[i]));
			}
			s.append(']');
		}
		return s.toString();
	}

	/** A click on the frame, which selects it. */
	static void select(TreeViewFrame f) throws Exception {
		edt(() -> {
			f.setSelected(true);
			return null;
		});
		// Lets the listeners that react to the selection finish before the caller's next click.
		idle();
	}

	/** The frame's close box. */
	static void closeBox(TreeViewFrame f) throws Exception {
		// Posted rather than run through edt(): closing a changed map shows a modal prompt, and
		// waiting for the call would block until that prompt closed.
		javax.swing.SwingUtilities.invokeLater(f::doDefaultCloseAction);
		idle();
	}

	/** Types the path into the open file dialog and presses its Open/Save button. */
	static void choose(Path file) throws Exception {
		// Matches any window holding a JFileChooser, so the same helper serves both the Open and
		// the Save dialog.
		Window w = waitWindow(x -> AppHarness.components(x).stream().anyMatch(JFileChooser.class::isInstance),
				"a file dialog");
		edt(() -> {
			for (Component c : AppHarness.components(w)) {
				if (c instanceof JFileChooser) {
					((JFileChooser) c).setSelectedFile(file.toFile());
					((JFileChooser) c).approveSelection();
				}
			}
			return null;
		});
		idle();
	}

	static final String PLAN = "Plan[Alpha(Alpha body)[Alpha-1] Beta]";

	@Test
	@Order(1)
	void mapGivenOnTheCommandLineOpensInAFrame() throws Exception {
		TreeViewFrame f = frameOf(plan);
		assertNotNull(f, "no frame for " + plan + "; dialogs at start: " + AppHarness.startDialogs);
		assertEquals(PLAN, outline(root(f)));
		// A freshly opened map must report no changes.
		assertFalse(edt(f::hasChanges), "a map just opened counts as changed");
	}

	@Test
	@Order(2)
	void parentFolderOfTheMapGoesToTheDesktop() throws Exception {
		select(frameOf(plan));
		// The log size is taken before the click, so only entries added after it are searched for
		// the folder's name.
		long mark = AppHarness.openLogSize();
		click(OpenFolderListener.class);
		AppHarness.waitOpened(mark, dir.getFileName().toString());
	}

	@Test
	@Order(3)
	void saveAsWritesTheMapAndOpenReadsTheSameTree() throws Exception {
		Path copy = dir.resolve("copy.tvm");
		TreeViewFrame f = frameOf(plan);
		select(f);
		click(SaveAction.class); // File▸Save
		choose(copy);
		assertTrue(Files.exists(copy) && Files.size(copy) > 0, "nothing written to " + copy);
		// After Save the same frame holds copy.tvm, so frameOf(plan) no longer finds it.
		assertEquals(f, frameOf(copy), "the frame does not hold the saved file");
		assertFalse(edt(f::hasChanges), "a saved map still counts as changed");
		closeBox(f);
		// Zero frames, because the boot opened plan.tvm alone.
		assertEquals(0, frames().size());

		click(OpenFileDialogAltAction.class); // File▸Open
		choose(copy);
		TreeViewFrame reopened = frameOf(copy);
		assertNotNull(reopened, "copy.tvm did not open");
		// Reading the saved copy back must give the same outline as the original.
		assertEquals(PLAN, outline(root(reopened)));
		closeBox(reopened);
		assertEquals(0, frames().size());
	}

	@Test
	@Order(4)
	void recentFilesReopenAMapAndEraseTheList() throws Exception {
		Path copy = dir.resolve("copy.tvm");
		JMenuItem recent = edt(() -> {
			// The copy.tvm entry exists only because test 3 opened and saved that file.
			for (Component c : app.recentFilesMenu.getMenuComponents()) {
				if (c instanceof FileHistoryMenuItem && Path.of(((FileHistoryMenuItem) c).getFilePath()).equals(copy)) {
					return (JMenuItem) c;
				}
			}
			return null;
		});
		assertNotNull(recent, "copy.tvm is not under File▸Recently opened");
		click(recent);
		TreeViewFrame reopened = frameOf(copy);
		assertNotNull(reopened, "the recent file did not open");
		closeBox(reopened);

		JMenuItem erase = AppHarness.menuItem(com.solnonia.s4s.base.HistoryEraser.class);
		click(erase);
		// The Yes label comes from UIManager, so the button is found by the look and feel's own
		// text in any locale.
		press(waitWindow("ファイルの履歴を消去"), UIManager.getString("OptionPane.yesButtonText"));
		// Returns true as soon as any history item is left in the menu.
		assertFalse(edt(() -> {
			for (Component c : app.recentFilesMenu.getMenuComponents()) {
				if (c instanceof FileHistoryMenuItem) {
					return true;
				}
			}
			return false;
		}), "the history was not erased");
	}

	@Test
	@Order(5)
	void newMapIsAFrameWithAnEmptyRoot() throws Exception {
		int before = frames().size();
		click(NewMapFrameAction.class);
		assertEquals(before + 1, frames().size());
		// The new frame is taken to be the last item in the frame list.
		TreeViewFrame created = frames().get(frames().size() - 1);
		TWMNode root = root(created);
		assertNotNull(root);
		// An outline equal to the bare name means the root has no body and no children.
		assertEquals(root.getName(), outline(root), "the new map is not empty");
	}

	@Test
	@Order(6)
	void closingAChangedMapAsksToSaveCancelKeepsItYesSavesIt() throws Exception {
		// This is the frame test 5 made, still open and last in the list.
		TreeViewFrame created = frames().get(frames().size() - 1);
		select(created);
		// Edit▸Add child, from the Edit menu the selected frame fills.
		click(FileStateJobsTest.editItem("addChildAction"));
		assertEquals(1, ((DataDirNode) root(created)).toChildArray().length, "Add child did not add");

		closeBox(created);
		// Cancel on the save prompt must keep the frame open.
		press(waitWindow("更新を保存しますか"), UIManager.getString("OptionPane.cancelButtonText"));
		assertTrue(frames().contains(created), "Cancel closed the map");
		Path saved = dir.resolve("new.tvm");
		closeBox(created);
		// Yes leads on to the file dialog, and choose() writes new.tvm.
		press(waitWindow("更新を保存しますか"), UIManager.getString("OptionPane.yesButtonText"));
		choose(saved);
		assertFalse(frames().contains(created), "Yes (save) kept the map open");
		assertTrue(Files.exists(saved) && Files.size(saved) > 0, "Yes did not save the map");
	}

	/**
	 * A node copied in one map and pasted into another map in another folder keeps its file
	 * link pointing at the same file (the link is rewritten for the new map's folder).
	 */
	@Test
	@Order(7)
	void nodePastedIntoAMapElsewhereKeepsItsFileLink() throws Exception {
		// The map lives in a sub folder, with notes.txt beside it, so its FileLink "notes.txt" is
		// relative to far/.
		Path far = Files.createDirectories(dir.resolve("far")).resolve("far.tvm");
		Files.writeString(far.resolveSibling("notes.txt"), "n");
		Files.writeString(far, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<twmdoc:Document xmlns:twmdoc=\"http://vendor.example/spec/twmdoc/0.3/\" Version=\"0.3\">\n"
				+ "<Node Type=\"Dir\" Seq=\"1\" Id=\"TId_f000001\"><Name>Far</Name>\n"
				+ " <Node Type=\"Dir\" Seq=\"2\" Id=\"TId_f000002\"><Name>Linked</Name>"
				+ "<Attribute Type=\"System.Link\" Name=\"FileLink\">notes.txt</Attribute>\n </Node>\n"
				+ "</Node>\n</twmdoc:Document>\n", StandardCharsets.UTF_8);
		click(OpenFileDialogAltAction.class);
		choose(far);
		TreeViewFrame from = frameOf(far);
		UiDriver.select("Linked");
		click(FileStateJobsTest.editItem("copyAction"));
		click(OpenFileDialogAltAction.class);
		choose(dir.resolve("copy.tvm"));
		TreeViewFrame to = frameOf(dir.resolve("copy.tvm"));
		// The map opened last becomes the active frame, so the paste goes into copy.tvm.
		assertEquals(to, edt(() -> app.activeFrame));
		UiDriver.select("Plan");
		click(FileStateJobsTest.editItem("pasteAction"));
		TWMNode pasted = UiDriver.node("Linked");
		assertNotNull(pasted, "nothing pasted: " + outline(root(to)));
		// From dir, where copy.tvm lives, the same file is far/notes.txt.
		assertEquals("far/notes.txt", pasted.getAttribute("System.Link", "FileLink"));
		closeBox(to);
		// No discards the paste, so copy.tvm on disk stays as test 3 wrote it.
		press(waitWindow("更新を保存しますか"), UIManager.getString("OptionPane.noButtonText"));
		// The source map was only copied from, so it closes with no prompt.
		closeBox(from);
		assertEquals(0, frames().size());
	}
}
