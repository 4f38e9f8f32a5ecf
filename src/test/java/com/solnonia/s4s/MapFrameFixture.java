package com.solnonia.s4s;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FlagDecoder;
import jp.or.solnonia.common.system.file.ResourceExtractor;
import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.interfaces.ViewModeControl;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * One open map as the program holds it: the environment S4SApp.main sets up (app name and version,
 * config folders under a scratch user home, extracted resources, catalogs, stores), a main window with
 * a desktop pane, and a TreeViewFrame made and bound the way MainWindowController.newMapFrame and
 * setNodeValue make one. Edits go through the frame's own menu registry (the Edit menu's actions).
 */
final class MapFrameFixture {

	interface EdtBlock {
		void run() throws Exception;
	}

	private static boolean started = false;

	final JFrame mainWindow;
	final TreeViewFrame frame;
	final TWMTreeViewComponent tree;
	final DataDirNode root;

	/** Start-up steps of S4SApp.main that a map frame needs (no socket, splash or dialogs). */
	static synchronized void startEnvironment() throws Exception {
		if (started) {
			return;
		}
		File home = Files.createTempDirectory("s4s-test-home").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		AppEnvironment.setLicenseType(FlagDecoder.getProtocolVersion());
		AppEnvironment.setAppName("Strategy 4 Survival TreeViews");
		AppEnvironment.setAppVersion("1.50 b3 ");
		AppEnvironment.setAppDirName(".s4s");
		AppEnvironment.setConfigDirName("conf");
		AppEnvironment.setSystemDirSuffix("system");
		AppEnvironment.setUserDirName("user");
		new ResourceExtractor().extract("com.solnonia.s4s.resources", AppEnvironment.getSystemHome());
		AppEnvironment.getSettings().initialize(AppEnvironment.getLanguage());
		AppEnvironment.getTreeModel().loadStores();
		started = true;
	}

	/** Root "Root" with children A, B, C; A has children A1, A2. */
	static DataDirNode sampleTree() {
		DataDirNode root = new DataDirNode("Root");
		DataDirNode a = new DataDirNode("A");
		a.addChild(new DataDirNode("A1"));
		a.addChild(new DataDirNode("A2"));
		root.addChild(a);
		root.addChild(new DataDirNode("B"));
		root.addChild(new DataDirNode("C"));
		return root;
	}

	static MapFrameFixture open(DataDirNode root) throws Exception {
		startEnvironment();
		AtomicReference<MapFrameFixture> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> ref.set(new MapFrameFixture(root)));
		ref.get().settle();
		return ref.get();
	}

	private MapFrameFixture(DataDirNode root) {
		this.root = root;
		mainWindow = new JFrame("test");
		JDesktopPane desktop = new JDesktopPane();
		mainWindow.setContentPane(desktop);
		mainWindow.setSize(1000, 800);
		// MainWindowController.newMapFrame
		frame = new TreeViewFrame();
		frame.initialize();
		frame.setLocation(0, 0);
		frame.setSize(900, 700);
		frame.setResizable(true);
		frame.setClosable(true);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setCallback(new MainWindowStandIn());
		desktop.add(frame);
		mainWindow.setVisible(true);
		frame.setVisible(true);
		// MainWindowController.setNodeValue
		tree = frame.getTreeView();
		tree.setBindNodeState(root, true);
		((MapDocument) frame.getDocuments().get(0)).setMapRoot(root);
	}

	/** Lets the frame's queued start-up tasks (arrange, editor set-up, refresh) run. */
	void settle() throws Exception {
		for (int i = 0; i < 5; i++) {
			SwingUtilities.invokeAndWait(() -> { });
			Thread.sleep(50);
		}
	}

	void onEdt(EdtBlock block) throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				block.run();
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		if (failure.get() instanceof Exception) {
			throw (Exception) failure.get();
		}
		if (failure.get() instanceof Error) {
			throw (Error) failure.get();
		}
	}

	/** The selection a click or arrow key makes. */
	void select(TWMNode node) throws Exception {
		onEdt(() -> tree.focusNodeId(node.getId(), false, false));
	}

	/** The mouse over a node (the element the mouse listener hands to the view). */
	void hover(TWMNode node) throws Exception {
		onEdt(() -> tree.setSelectedElement((TWMUIViewTreeElemIntf) node.getViewElement()));
	}

	/** Runs the action a menu item or its key runs, found by its action name in the frame's menus. */
	void fire(String actionName) throws Exception {
		fire(actionName, "");
	}

	void fire(String actionName, String command) throws Exception {
		onEdt(() -> {
			Action a = tree.getMenuManager().findAction(actionName);
			if (a == null) {
				throw new AssertionError("no action named " + actionName);
			}
			a.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, command));
		});
		settle();
	}

	/** A key pressed while the map has the focus (delivered to the tree's key bindings). */
	void key(int keyCode, int modifiers) throws Exception {
		onEdt(() -> {
			KeyEvent press = new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers,
					keyCode, KeyEvent.CHAR_UNDEFINED);
			tree.dispatchEvent(press);
		});
		settle();
	}

	/**
	 * The mouse over an arrow link that starts at node: what ElementHitTester hands on, the start
	 * node's element under the mouse with the hit link stored on it.
	 */
	void pointAtArrowLink(TWMNode start, NodeLink link) throws Exception {
		onEdt(() -> {
			TWMUIViewTreeElemIntf elem = (TWMUIViewTreeElemIntf) start.getViewElement();
			elem.setNodeData(link);
			elem.setPartType(TWMUIPartType.RefLink);
			tree.setSelectedElement(elem);
		});
	}

	/** Clicks the item of the arrow-link popup menu whose action is of the named class. */
	void clickArrowPopupItem(String actionClass) throws Exception {
		onEdt(() -> {
			for (Component c : tree.getArrowPopupMenu().getComponents()) {
				if (c instanceof JMenuItem && ((JMenuItem) c).getAction() != null
						&& ((JMenuItem) c).getAction().getClass().getSimpleName().equals(actionClass)) {
					((JMenuItem) c).getAction().actionPerformed(
							new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ""));
					return;
				}
			}
			throw new AssertionError("no arrow popup item for " + actionClass);
		});
		settle();
	}

	/** Types a title in the open inline editor and presses Enter. */
	void typeTitle(String title) throws Exception {
		onEdt(() -> {
			tree.editField.setText(title);
			tree.editField.postActionEvent();
		});
		settle();
	}

	boolean inlineEditorOpen() throws Exception {
		AtomicReference<Boolean> open = new AtomicReference<>();
		onEdt(() -> open.set(tree.editField != null && tree.editField.isVisible()));
		return open.get();
	}

	/** Presses Escape/Enter equivalent: ends an open inline edit without typing. */
	void closeInlineEditor() throws Exception {
		onEdt(() -> tree.setEditing(false));
	}

	TWMNode selectedNode() throws Exception {
		AtomicReference<TWMNode> n = new AtomicReference<>();
		onEdt(() -> {
			TWMUIViewTreeElemIntf e = tree.getSelectedElement();
			n.set(e == null ? null : (TWMNode) e.getUserObject());
		});
		return n.get();
	}

	static DataDirNode child(TWMNode parent, String name) {
		for (Object o : ((DataDirNode) parent).getChildren()) {
			if (name.equals(((TWMNode) o).getName())) {
				return (DataDirNode) o;
			}
		}
		throw new AssertionError("no child " + name + " under " + parent.getName());
	}

	static List<String> titles(TWMNode parent) {
		List<String> names = new ArrayList<>();
		for (Object o : ((DataDirNode) parent).getChildren()) {
			names.add(((TWMNode) o).getName());
		}
		return names;
	}

	/** Every dialog the action opened, newest last. */
	static List<Window> shownWindows() {
		List<Window> shown = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				shown.add(w);
			}
		}
		return shown;
	}

	void close() throws Exception {
		onEdt(() -> {
			frame.dispose();
			mainWindow.dispose();
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/** The main window's callback as S4SApp gives it: active unless its location field has focus. */
	private static final class MainWindowStandIn implements TWMUIWindowIntf {
		public void setWindowTitle(String value) { }
		public void putEntry(String key, String value) { }
		public void close() { }
		public void removeItem(String value) { }
		public ViewModeControl getModel() { return null; }
		public boolean isActive() { return true; }
	}
}
