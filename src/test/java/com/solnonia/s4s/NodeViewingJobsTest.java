package com.solnonia.s4s;

import static com.solnonia.s4s.AppHarness.components;
import static com.solnonia.s4s.AppHarness.edt;
import static com.solnonia.s4s.AppHarness.idle;
import static com.solnonia.s4s.UiDriver.key;
import static com.solnonia.s4s.UiDriver.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.imageio.ImageIO;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ex.swing.uiparts.javafx.TWMJFXHTMLEditorPane;
import javafx.application.Platform;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.nodeeditui.TWMNodeDetailView;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.dialogs.TWMPicturePreviewFrame;

/**
 * Node viewing jobs on a map opened from the command line of S4SApp.main: reference history (H),
 * detail view (D), node information (Alt+D), open link (F11) with picture preview,
 * open the linked file's folder (F12), open the original of a virtual node (F9),
 * detail-or-open (Space), status bar on hover, node context menu.
 */
class NodeViewingJobsTest {
	@TempDir
	static Path dir;
	static S4SApp app;
	static Path notes;
	static Path picture;
	static Path original;

	@BeforeAll
	static void start() throws Exception {
		Path files = Files.createDirectories(dir.resolve("files"));
		notes = Files.writeString(files.resolve("notes.txt"), "notes\n");
		picture = files.resolve("pic.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture.toFile());
		original = dir.resolve("orig.tvm");
		Files.writeString(original, doc("<Node Type=\"Dir\" Seq=\"1\" Id=\"TId_o000001\"><Name>Origin</Name>\n"
				+ " <Node Type=\"Dir\" Seq=\"2\" Id=\"TId_o000002\"><Name>Source</Name><Text></Text>\n </Node>\n</Node>\n"),
				StandardCharsets.UTF_8);
		Path map = dir.resolve("links.tvm");
		Files.writeString(map, doc("<Node Type=\"Dir\" Seq=\"1\" Id=\"TId_l000001\"><Name>Links</Name>\n"
				+ node(2, "Alpha", "&lt;p&gt;Alpha &lt;b&gt;body&lt;/b&gt;&lt;/p&gt;", link("System.Edit", "ContentType", "text/html"))
				+ node(3, "Web", "", link("System.Link", "URLLink", "http://localhost/s4s-n2-page"))
				+ node(4, "Notes", "", link("System.Link", "FileLink", notes.toString()))
				+ node(5, "Picture", "", link("System.Link", "FileLink", picture.toString()))
				+ node(6, "Copy", "", link("System.UI.VirtualNode", "LinkToOrgNode", original + "#TId_o000002"))
				+ "</Node>\n"), StandardCharsets.UTF_8);
		app = UiDriver.startWith(map);
	}

	private static String doc(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<twmdoc:Document xmlns:twmdoc=\"http://vendor.example/spec/twmdoc/0.3/\" Version=\"0.3\">\n"
				+ body + "</twmdoc:Document>\n";
	}

	private static String node(int seq, String name, String text, String attributes) {
		return " <Node Type=\"Dir\" Seq=\"" + seq + "\" Id=\"TId_l00000" + seq + "\"><Name>" + name + "</Name><Text>"
				+ text + "</Text>" + attributes + "\n </Node>\n";
	}

	private static String link(String type, String name, String value) {
		return "<Attribute Type=\"" + type + "\" Name=\"" + name + "\">" + value + "</Attribute>";
	}

	@AfterEach
	void closeWindows() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w != app.mainFrame) {
					w.setVisible(false);
				}
			}
			return null;
		});
		idle();
	}

	/** H lists the nodes visited before in the search dialog. */
	@Test
	void referenceHistoryListsVisitedNodes() throws Exception {
		select("Web");
		select("Alpha");
		key(KeyEvent.VK_H, 0, 'h');
		Window dialog = AppHarness.waitWindow("TextSearchDialog");
		JList<?> list = edt(() -> first(dialog, JList.class));
		List<String> items = edt(() -> {
			List<String> all = new ArrayList<>();
			for (int i = 0; i < list.getModel().getSize(); i++) {
				all.add(((jp.or.solnonia.common.ui.swing.filelist.FileList) list).getItem(i).node.getName());
			}
			return all;
		});
		assertTrue(items.stream().anyMatch(s -> s.contains("Web")), "history lists Web: " + items);
	}

	/** D opens the detail view; its JavaFX page shows the node's HTML body. */
	@Test
	void detailViewShowsHtmlBody() throws Exception {
		select("Alpha");
		key(KeyEvent.VK_D, 0, 'd');
		Window view = AppHarness.waitWindow(w -> w instanceof TWMNodeDetailView, "detail view");
		TWMJFXHTMLEditorPane pane = edt(() -> first(view, TWMJFXHTMLEditorPane.class));
		assertNotNull(pane, "the detail view holds the HTML pane");
		String text = null;
		// the WebView's first page may hold the JavaFX thread for a while under Xvfb: a busy thread is "not yet"
		for (int i = 0; i < 100 && (text == null || !text.contains("Alpha body")); i++) {
			Thread.sleep(100);
			CompletableFuture<String> body = new CompletableFuture<>();
			Platform.runLater(() -> {
				try {
					Object t = pane.getWebEngine() == null || pane.getWebEngine().getDocument() == null ? null
							: pane.getWebEngine().executeScript("document.body ? document.body.textContent : ''");
					body.complete(t == null ? null : t.toString());
				} catch (RuntimeException e) {
					body.complete(String.valueOf(e));
				}
			});
			try {
				text = body.get(10, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				i += 9;
			}
		}
		assertTrue(text != null && text.contains("Alpha body"), "page text: " + text);
	}

	/** The detail view's page loads with the base folder of a map kept in a folder whose name holds a "$". */
	@Test
	void detailPageLoadsForAMapInAFolderWithADollar() throws Exception {
		Path base = Files.createDirectories(dir.resolve("notes$2024"));
		TWMJFXHTMLEditorPane pane = edt(() -> {
			TWMJFXHTMLEditorPane p = new TWMJFXHTMLEditorPane();
			p.init(true);
			return p;
		});
		pane.loadHTML(TWMJFXHTMLEditorPane.getSystemAjaxLibPath() + "/treeviews/htmlview.html", base + "/");
		String loaded = null;
		for (int i = 0; i < 100 && !"SUCCEEDED".equals(loaded); i++) {
			Thread.sleep(100);
			loaded = fx(() -> pane.getWebEngine() == null || pane.getWebEngine().getDocument() == null ? null
					: String.valueOf(pane.getWebEngine().getLoadWorker().getState()));
		}
		assertEquals("SUCCEEDED", loaded, "the page of a map in " + base);
	}

	/** A modification check on the body editor runs its callback once the page's edit state is read. */
	@Test
	void modificationCheckCallsBackWithThePageState() throws Exception {
		TWMJFXHTMLEditorPane pane = edt(() -> {
			TWMJFXHTMLEditorPane p = new TWMJFXHTMLEditorPane();
			p.init(false);
			return p;
		});
		String loaded = null;
		for (int i = 0; i < 100 && !"SUCCEEDED".equals(loaded); i++) {
			Thread.sleep(100);
			loaded = fx(() -> pane.getWebEngine() == null || pane.getWebEngine().getDocument() == null ? null
					: String.valueOf(pane.getWebEngine().getLoadWorker().getState()));
		}
		fx(() -> String.valueOf(pane.getWebEngine().executeScript("setModified(true)")));
		CompletableFuture<Boolean> modified = new CompletableFuture<>();
		pane.requestModificationCheck(() -> modified.complete(pane.isModified()));
		assertTrue(modified.get(10, TimeUnit.SECONDS), "the edited page is reported modified");
	}

	/** Alt+D shows the information dialog of the node under the pointer, with its id. */
	@Test
	void nodeInformationDialog() throws Exception {
		select("Alpha");
		hover("Alpha");
		key(KeyEvent.VK_D, InputEvent.ALT_DOWN_MASK);
		Window dialog = AppHarness.waitWindow("TId_l000002");
		assertTrue(AppHarness.describe(dialog).contains("Alpha"), AppHarness.describe(dialog));
	}

	/** F11 hands a node's URL to the browser (the desktop stand-in). */
	@Test
	void openUrlLink() throws Exception {
		select("Web");
		long mark = AppHarness.openLogSize();
		key(KeyEvent.VK_F11, 0);
		assertEquals("http://localhost/s4s-n2-page", AppHarness.waitOpened(mark, "s4s-n2-page"));
	}

	/**
	 * F11 on an image link; this free edition hands the image to its application (the
	 * preview is licence-gated), and the licensed branch's preview shows the image under its title.
	 */
	@Test
	void openImageLinkAndPreview() throws Exception {
		select("Picture");
		long mark = AppHarness.openLogSize();
		key(KeyEvent.VK_F11, 0);
		assertEquals(picture.toString(), AppHarness.waitOpened(mark, "pic.png"));

		TWMUIViewTreeElemIntf elem = (TWMUIViewTreeElemIntf) UiDriver.node("Picture").getViewElement();
		TWMTreeViewComponent t = UiDriver.tree();
		TWMPicturePreviewFrame preview = edt(() -> {
			TWMPicturePreviewFrame prvw = new TWMPicturePreviewFrame();
			prvw.setLocationRelativeTo(t);
			prvw.setImagePath(picture.toString());
			prvw.setTargetNode(elem);
			prvw.init();
			prvw.setVisible(true);
			return prvw;
		});
		AppHarness.waitWindow(w -> w == preview, "picture preview");
		assertEquals("Picture (pic.png)", edt(preview::getTitle));
		edt(() -> {
			preview.dispose();
			return null;
		});
	}

	/** A picture file no image reader takes still opens its preview, under its title. */
	@Test
	void previewOfUnreadablePicture() throws Exception {
		Path bad = Files.writeString(picture.resolveSibling("bad.png"), "not a picture\n");
		TWMUIViewTreeElemIntf elem = (TWMUIViewTreeElemIntf) UiDriver.node("Picture").getViewElement();
		TWMPicturePreviewFrame preview = edt(() -> {
			TWMPicturePreviewFrame prvw = new TWMPicturePreviewFrame();
			prvw.setImagePath(bad.toString());
			prvw.setTargetNode(elem);
			prvw.init();
			prvw.setVisible(true);
			return prvw;
		});
		assertEquals("Picture (bad.png)", edt(preview::getTitle));
		edt(() -> {
			preview.dispose();
			return null;
		});
	}

	/** F12 hands the linked file's folder to the file manager. */
	@Test
	void openContainingFolder() throws Exception {
		select("Notes");
		long mark = AppHarness.openLogSize();
		key(KeyEvent.VK_F12, 0);
		String line = AppHarness.waitOpened(mark, "files");
		assertEquals(notes.getParent().toFile().getCanonicalFile(), new java.io.File(line.replaceFirst("^file://", "")).getCanonicalFile());
	}

	/** F9 on a virtual node opens its original map at the original node. */
	@Test
	void openOriginalOfVirtualNode() throws Exception {
		hover("Copy");
		select("Copy");
		Object before = edt(() -> app.activeFrame);
		key(KeyEvent.VK_F9, 0);
		assertTrue(UiDriver.waitFor(() -> app.activeFrame != before), "another frame opened");
		String root = edt(() -> app.activeFrame.getTreeView().getCurrentNode().getName());
		assertEquals("Origin", root);
		edt(() -> {
			((javax.swing.JInternalFrame) before).setSelected(true);
			return null;
		});
		assertTrue(UiDriver.waitFor(() -> app.activeFrame == before), "back on the first map");
	}

	/** Space opens the detail view of a node without a link, and the link of a node with one. */
	@Test
	void spaceShowsDetailOrOpensLink() throws Exception {
		select("Alpha");
		key(KeyEvent.VK_SPACE, 0, ' ');
		AppHarness.waitWindow(w -> w instanceof TWMNodeDetailView, "detail view");
		closeWindows();
		select("Notes");
		long mark = AppHarness.openLogSize();
		key(KeyEvent.VK_SPACE, 0, ' ');
		AppHarness.waitOpened(mark, "notes.txt");
	}

	/** Hovering a node shows its title and id in the main window's status bar. */
	@Test
	void statusBarShowsHoveredNode() throws Exception {
		hover("Web");
		String status = edt(() -> components(app.mainFrame.getContentPane()).stream()
				.filter(c -> c.getClass().getSimpleName().equals("StringTextField"))
				.map(c -> ((javax.swing.text.JTextComponent) c).getText()).findFirst().orElse(null));
		assertTrue(status != null && status.contains("[Web]") && status.contains("TId_l000003"), "status: " + status);
	}

	/** A right click on a node shows the node menu with its items. */
	@Test
	void contextMenuOnNode() throws Exception {
		Point p = hover("Alpha");
		TWMTreeViewComponent t = UiDriver.tree();
		SwingUtilities.invokeLater(() -> {
			long now = System.currentTimeMillis();
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				t.dispatchEvent(new MouseEvent(t, id, now, InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true,
						MouseEvent.BUTTON3));
			}
		});
		idle();
		assertTrue(UiDriver.waitFor(() -> t.contextMenu.isShowing()), "node menu shown");
		int items = edt(() -> (int) components(t.contextMenu).stream().filter(c -> c instanceof JMenuItem).count());
		assertTrue(items > 5, "menu items: " + items);
		edt(() -> {
			t.contextMenu.setVisible(false);
			return null;
		});
	}

	/** Moves the pointer over the node's body, as a user does; returns the point in the tree view. */
	private static Point hover(String title) throws Exception {
		TWMUIViewTreeElemIntf e = (TWMUIViewTreeElemIntf) UiDriver.node(title).getViewElement();
		TWMTreeViewComponent t = UiDriver.tree();
		Point p = edt(() -> {
			Rectangle b = e.getBounds();
			Point c = new Point(b.x + b.width / 2, b.y + b.height / 2);
			Point off = t.mapController.scrollOffset;
			return new Point(c.x + off.x, c.y + off.y);
		});
		SwingUtilities.invokeLater(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), 0, p.x, p.y, 0, false)));
		idle();
		return p;
	}

	private static <T> T first(java.awt.Container w, Class<T> type) {
		for (Component c : components(w)) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
		}
		return null;
	}

	/** Runs the call on the JavaFX thread and returns its result (null while that thread is busy). */
	private static String fx(java.util.concurrent.Callable<String> call) throws Exception {
		CompletableFuture<String> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Exception e) {
				result.complete(String.valueOf(e));
			}
		});
		try {
			return result.get(10, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			return null;
		}
	}
}
