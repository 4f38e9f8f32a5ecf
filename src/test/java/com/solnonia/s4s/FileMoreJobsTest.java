/*
 * Tests one session that UiDriver.startWithMap opens in a temporary folder, plus a second map
 * written into other/. The tests run in @Order and build on each other. The folder map of test 4
 * adds Plan's children, which test 7 rescans, and Gamma gathers the links dropped in test 5. Drops
 * skip real drag-and-drop: the component's DropTarget.drop is called on the event thread with a
 * hand-made event and Transferable. Helpers that close a map then reselect plan.tvm's frame, so
 * later menu actions act on it.
 */
package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.app;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.idle;
import static com.solnonia.s4s.AppHarness.press;
import static com.solnonia.s4s.AppHarness.waitWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFileChooser;

import com.sun.net.httpserver.HttpServer;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.PrintPreviewDialog;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * One session started with plan.tvm on the command line: a second map
 * dropped on the desktop and typed into the location bar, a dated backup, a folder map, files and a
 * URL dropped on a node, and File▸Print.
 */
@TestMethodOrder(OrderAnnotation.class)
class FileMoreJobsTest {
	static Path dir;
	static Path other;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("f2-maps");
		// The second map goes in its own sub folder, so its path differs from plan.tvm's; test 2
		// reaches Alpha-2 in it through the id TId_p000004.
		UiDriver.startWithMap(dir);
		other = UiDriver.writeMap(Files.createDirectories(dir.resolve("other")));
	}

	@AfterEach
	void noDialogLeftOpen() throws Exception {
		assertEquals(List.of(), AppHarness.closeLeftDialogs());
	}

	static TreeViewFrame frameOf(Path file) throws Exception {
		// Runs openFrame on the event thread; openFrame itself is for predicates that must not
		// wait on edt().
		return edt(() -> openFrame(file));
	}

	/** On the event thread: the open frame of the file, or null. */
	@SuppressWarnings("unchecked")
	static TreeViewFrame openFrame(Path file) {
		// Copies the frame list before the loop, so a frame opening or closing meanwhile does not
		// disturb it.
		for (Object f : new ArrayList<Object>(app.getItems())) {
			TreeViewFrame t = (TreeViewFrame) f;
			if (t.filePath != null && Path.of(t.filePath).equals(file)) {
				return t;
			}
		}
		return null;
	}

	static void close(Path file) throws Exception {
		TreeViewFrame f = frameOf(file);
		SwingUtilities.invokeLater(f::doDefaultCloseAction);
		// The map is unchanged, so closing brings no prompt and the frame must simply go.
		// Selecting plan.tvm afterwards puts the later menu actions back on it.
		assertTrue(UiDriver.waitFor(() -> openFrame(file) == null), "the frame did not close");
		TreeViewFrame plan = frameOf(dir.resolve("plan.tvm"));
		edt(() -> {
			plan.setSelected(true);
			return null;
		});
		idle();
	}

	/** A drop as the system hands it to the component's drop target (the program's listener). */
	static void drop(Component target, Point at, Transferable data) throws Exception {
		edt(() -> {
			DropTarget dt = target.getDropTarget();
			// Hands the event straight to the target's listeners, as AWT does at the end of a real
			// drag.
			dt.drop(dropEvent(dt, at, data));
			return null;
		});
		idle();
	}

	/** The drop event AWT hands a drop target for data dropped at the point. */
	static DropTargetDropEvent dropEvent(DropTarget dt, Point at, Transferable data) {
		// The drop action is copy out of copy-or-move. The overrides return the test's data, and
		// the accept, reject and complete calls do nothing, so the listener's calls need no live
		// drag session behind the context.
		return new DropTargetDropEvent(dt.getDropTargetContext(), at, DnDConstants.ACTION_COPY,
				DnDConstants.ACTION_COPY_OR_MOVE) {
			private static final long serialVersionUID = 1L;

			@Override
			public Transferable getTransferable() {
				return data;
			}

			@Override
			public DataFlavor[] getCurrentDataFlavors() {
				return data.getTransferDataFlavors();
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return data.isDataFlavorSupported(flavor);
			}

			@Override
			public void acceptDrop(int action) {
			}

			@Override
			public void rejectDrop() {
			}

			@Override
			public void dropComplete(boolean success) {
			}
		};
	}

	static Transferable files(File... files) {
		// Offers only the file-list flavour and returns the given files as an immutable list,
		// whatever flavour is asked for.
		return new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor f) {
				return DataFlavor.javaFileListFlavor.equals(f);
			}

			@Override
			public Object getTransferData(DataFlavor f) {
				return List.of(files);
			}
		};
	}

	/** The on-screen centre of the node in the active map. */
	static Point centreOf(String title) throws Exception {
		// Selecting the node first makes it the selected element. Its bounds, in map coordinates,
		// are turned into a point through mapController.toScreenPoint.
		UiDriver.select(title);
		return UiDriver.onTree(t -> {
			TWMUIViewTreeElemIntf e = t.getSelectedElement();
			Rectangle r = e.getBounds();
			return t.mapController.toScreenPoint(new Point((int) r.getCenterX(), (int) r.getCenterY()));
		});
	}

	static void typeLocation(String text) throws Exception {
		// posted, not waited for: a location may open a dialog
		SwingUtilities.invokeLater(() -> {
			app.locationField.setText(text);
			// Fires the field's action listeners as the Enter key would.
			app.locationField.postActionEvent();
		});
		idle();
	}

	static List<String> children(String title) throws Exception {
		TWMNode n = UiDriver.node(title);
		// Each child becomes "name=link": the file link when there is one, else the URL link. A
		// child with neither reads "name=null" through string concatenation, as in "Alpha=null".
		return edt(() -> Stream.of(((DataDirNode) n).toChildArray())
				.map(c -> c.getName() + "=" + (DataDirNode.getFileLink(c) != null ? DataDirNode.getFileLink(c)
						: DataDirNode.getUrlLink(c)))
				.collect(Collectors.toList()));
	}

	@Test
	@Order(1)
	void mapFileDroppedOnTheWindowOpens() throws Exception {
		// The map file is dropped on an empty spot of the desktop pane, not on a node.
		drop(app.desktopPane, new Point(50, 50), files(other.toFile()));
		assertTrue(UiDriver.waitFor(() -> openFrame(other) != null), "the dropped map did not open");
		close(other);
	}

	@Test
	@Order(2)
	void locationBarOpensMapFocusesNodeAndSelectsId() throws Exception {
		// "file#id" opens the map and selects the node with that id; in the written map
		// TId_p000004 is Alpha-2.
		typeLocation(other + "#TId_p000004");
		assertTrue(UiDriver.waitFor(() -> openFrame(other) != null), "the typed map did not open");
		assertEquals("Alpha-2", UiDriver.selectedTitle());
		// A bare id selects within the map that is already active.
		typeLocation("TId_p000005");
		assertEquals("Beta", UiDriver.selectedTitle());
		// a word that is no id is searched for; a URL goes to the browser (the desktop stand-in)
		typeLocation("Gamma");
		Window search = waitWindow("ノードの検索");
		assertTrue(AppHarness.describe(search).contains("該当: 1件"), AppHarness.describe(search));
		press(search, "閉じる");
		long mark = AppHarness.openLogSize();
		// Only the hand-off to the desktop is checked, so nothing has to answer on this loopback
		// port.
		typeLocation("http://127.0.0.1:9/typed");
		AppHarness.waitOpened(mark, "127.0.0.1:9/typed");
		close(other);
	}

	@Test
	@Order(3)
	void datedBackupIsWrittenBesideTheMap() throws Exception {
		// File▸Backup is left out for an unlicensed user: what its enabled item runs
		SwingUtilities.invokeLater(() -> new BackupListener(app).actionPerformed(null));
		press(waitWindow("バックアップ完了"), null);
		List<Path> backups;
		try (Stream<Path> s = Files.list(dir)) {
			// Backups are named plan__ followed by anything and then .tvm, and exactly one is
			// expected in the map's folder.
			backups = s.filter(p -> p.getFileName().toString().matches("plan__.+\\.tvm")).collect(Collectors.toList());
		}
		assertEquals(1, backups.size(), "backups: " + backups);
		// The backup holds the map's nodes, so Alpha-2 must appear in it.
		assertTrue(Files.readString(backups.get(0), StandardCharsets.UTF_8).contains("Alpha-2"));
	}

	@Test
	@Order(4)
	void folderMapLinksFilesAndFoldersRelatively() throws Exception {
		// Layout: docs/a.png, docs/sub/b.txt and docs/sub/c.png. ImageIO writes a real 4×4 PNG, so
		// both images are valid.
		Path docs = Files.createDirectories(dir.resolve("docs/sub"));
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"png", dir.resolve("docs/a.png").toFile());
		Files.writeString(docs.resolve("b.txt"), "b");
		Files.copy(dir.resolve("docs/a.png"), docs.resolve("c.png"));
		makeFolderMapOfDocs();
		// folders become nodes; of the files, images are linked (the scan takes no other files)
		List<String> top = new ArrayList<>(children("Plan"));
		top.sort(null);
		assertEquals(List.of("Alpha=null", "Beta=null", "Gamma=null", "a.png=docs/a.png", "sub=docs/sub"), top);
		assertEquals(List.of("c.png=docs/sub/c.png"), children("sub"));
	}

	/** Tools▸folder map of the folder docs, chosen in the folder dialog. */
	static void makeFolderMapOfDocs() throws Exception {
		// Opened through its menu item; the folder dialog is answered like the file dialog in
		// FileJobsTest.choose.
		AppHarness.click(CreateFolderMapListener.class);
		Window w = waitWindow(x -> AppHarness.components(x).stream().anyMatch(JFileChooser.class::isInstance),
				"a folder dialog");
		edt(() -> {
			for (Component c : AppHarness.components(w)) {
				if (c instanceof JFileChooser) {
					((JFileChooser) c).setSelectedFile(dir.resolve("docs").toFile());
					((JFileChooser) c).approveSelection();
				}
			}
			return null;
		});
		idle();
	}

	@Test
	@Order(5)
	void filesAndUrlDroppedOnANodeBecomeLinks() throws Exception {
		Files.writeString(dir.resolve("notes.txt"), "n");
		// A file dropped on Gamma becomes a child linked by a path relative to the map's folder,
		// here "notes.txt".
		drop(UiDriver.tree(), centreOf("Gamma"), files(dir.resolve("notes.txt").toFile()));
		HttpServer web = AppHarness.titledPage("Loopback page");
		try {
			String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/page";
			drop(UiDriver.tree(), centreOf("Gamma"), new StringSelection(url));
			// the node is named by the page's title, fetched in the background
			for (int i = 0; i < 100 && UiDriver.node("Loopback page") == null; i++) {
				Thread.sleep(100);
			}
			// An internet-shortcut file, with CRLF line ends, whose URL line points at the
			// loopback page.
			Files.writeString(dir.resolve("site.url"), "[InternetShortcut]\r\nURL=" + url + "\r\n");
			drop(UiDriver.tree(), centreOf("Gamma"), files(dir.resolve("site.url").toFile()));
			List<String> links = children("Gamma");
			// The first two children follow the drop order. The third, from the .url file, has its
			// link checked but not its name.
			assertEquals(List.of("notes.txt=notes.txt", "Loopback page=" + url), links.subList(0, 2));
			assertEquals(3, links.size(), "the .url shortcut: " + links);
			assertTrue(links.get(2).endsWith("=" + url), "the .url shortcut: " + links);
		} finally {
			// Stops the server with no delay, even when an assertion failed.
			web.stop(0);
		}
	}

	@Test
	@Order(6)
	void printShowsThePreviewAndPrintsToThePdfPrinter() throws Exception {
		// the CUPS PDF printer writes each job into ~/PDF of the user running cupsd (root)
		Path pdfs = Path.of("/root/PDF");
		// The count before printing; the later wait looks for it to grow.
		long before = pdfCount(pdfs);
		AppHarness.click(PrintListener.class);
		Window preview = waitWindow(PrintPreviewDialog.class::isInstance, "print preview");
		assertTrue(AppHarness.describe(preview).contains("[印刷]"), AppHarness.describe(preview));
		press(preview, null);
		// The print dialog is matched by its class's simple name, ServiceDialog.
		press(waitWindow(x -> x.getClass().getSimpleName().equals("ServiceDialog"), "the print dialog"), "Print");
		// When the output folder cannot be read, only the preview and the print dialog are
		// checked.
		if (Files.isReadable(pdfs)) {
			// Waits at most 300 × 100 ms, about 30 s, for the new PDF.
			for (int i = 0; i < 300 && pdfCount(pdfs) <= before; i++) {
				Thread.sleep(100);
			}
			assertTrue(pdfCount(pdfs) > before, "no PDF printed into " + pdfs);
		}
	}

	static long pdfCount(Path pdfs) throws Exception {
		// An unreadable or missing folder counts as zero PDFs.
		if (!Files.isReadable(pdfs)) {
			return 0;
		}
		try (Stream<Path> s = Files.list(pdfs)) {
			return s.filter(p -> p.toString().endsWith(".pdf")).count();
		}
	}

	@Test
	@Order(7)
	void folderMapMadeAgainFindsItsLinkedNodes() throws Exception {
		// docs/sub already exists from test 4; createDirectories leaves it as it is.
		Files.createDirectories(dir.resolve("docs/sub"));
		List<List<String>> after = new ArrayList<>();
		// Scans the same folder twice and keeps Plan's sorted children after each scan.
		for (int i = 0; i < 2; i++) {
			makeFolderMapOfDocs();
			List<String> top = new ArrayList<>(children("Plan"));
			top.sort(null);
			after.add(top);
		}
		// the second scan of the same folder finds the nodes it linked before instead of adding them again
		assertEquals(after.get(0), after.get(1));
		// Exactly one "sub=" child after the second scan, so the folder node was not added twice.
		assertEquals(1, after.get(1).stream().filter(c -> c.startsWith("sub=")).count(), "top: " + after.get(1));
	}
}
