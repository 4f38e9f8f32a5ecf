package com.solnonia.s4s;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FlagDecoder;
import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIWindowIntf;
import jp.or.solnonia.common.ui.interfaces.ViewModeControl;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.ui.swing.util.MenuRegistry;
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
	/** Windows that were open before this map, left alone by close(). */
	private final java.util.Set<Window> before = new java.util.HashSet<>();
	/** The main window's Edit menu, filled as MainWindowController.bindEditMenu fills it. */
	final JMenu editMenu = new JMenu("Edit");

	/** Start-up steps of S4SApp.main that a map frame needs (no socket, splash or dialogs). */
	static synchronized void startEnvironment() throws Exception {
		// Another test class may have started the program already (its settings and home stay).
		if (started || (AppEnvironment.getAppVersion() != null
				&& AppEnvironment.getSettings().getAlphaStore() != null)) {
			started = true;
			return;
		}
		AppEnvironment.setLicenseType(FlagDecoder.getProtocolVersion());
		com.solnonia.s4s.desktop.MapFiles.useScratchHome(Files.createTempDirectory("s4s-test-home"));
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
		before.addAll(java.util.Arrays.asList(Window.getWindows()));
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
		frame.setMaximizable(true);
		frame.setIconifiable(true);
		frame.setLocked(false);
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setCallback(new MainWindowStandIn());
		desktop.add(frame);
		mainWindow.setVisible(true);
		frame.setVisible(true);
		// MainWindowController.setNodeValue
		tree = frame.getTreeView();
		tree.setBindNodeState(root, true);
		((MapDocument) frame.getDocuments().get(0)).setMapRoot(root);
		// MainWindowController.bindEditMenu
		MenuRegistry menus = tree.getMenuManager();
		menus.getMenu("History").rebuildMenu(editMenu, null);
		menus.getMenu("MapEdit").buildMenu(editMenu);
		menus.getMenu("NodeEdit").buildMenu(editMenu);
		JMenuBar bar = new JMenuBar();
		bar.add(editMenu);
		mainWindow.setJMenuBar(bar);
		mainWindow.validate();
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
	/** Edit▸InnerLink: Start on the first node, End on the second, as the user makes an arrow link. */
	void arrowLink(TWMNode from, TWMNode to) throws Exception {
		select(from);
		fire("startInnerLinkAction");
		select(to);
		fire("endInnerLinkAction");
	}

	void fire(String actionName) throws Exception {
		fire(actionName, "");
	}

	void fire(String actionName, String command) throws Exception {
		fireAnswering(actionName, command, JOptionPane.YES_OPTION);
	}

	/** As fire, answering each option pane the action shows with answer. */
	void fireAnswering(String actionName, String command, int answer) throws Exception {
		runAnswering(() -> {
			JMenuItem item = findItem(editMenu, actionName);
			if (item != null) {
				item.doClick(0);
				return;
			}
			Action a = tree.getMenuManager().findAction(actionName);
			if (a == null) {
				throw new AssertionError("no action named " + actionName);
			}
			a.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, command));
		}, answer);
	}

	/** The Edit menu's item (or a submenu's) whose action has the given action name. */
	private static JMenuItem findItem(JMenu menu, String actionName) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu) {
				JMenuItem found = findItem((JMenu) c, actionName);
				if (found != null) {
					return found;
				}
			} else if (c instanceof JMenuItem) {
				Action a = ((JMenuItem) c).getAction();
				if (a != null && actionName.equals(a.getValue("actionName"))) {
					return (JMenuItem) c;
				}
			}
		}
		return null;
	}

	/** Messages of the option panes the last runs showed (each answered), oldest first. */
	final List<String> asked = new ArrayList<>();

	/**
	 * Runs block on the event thread as a user's gesture would; each option pane it shows (a
	 * confirmation, a warning) is answered with answer, as the user clicking that button.
	 */
	void runAnswering(EdtBlock block, int answer) throws Exception {
		AtomicReference<Throwable> failure = new AtomicReference<>();
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				block.run();
			} catch (Throwable t) {
				failure.set(t);
			} finally {
				done.countDown();
			}
		});
		long end = System.currentTimeMillis() + 20000;
		// a pane still showing at the next look (its answer not yet handled) is asked once
		java.util.Set<JOptionPane> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
		while (!done.await(50, java.util.concurrent.TimeUnit.MILLISECONDS)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the action did not finish; open windows: " + shownWindows());
			}
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = findOptionPane(((JDialog) w).getContentPane());
					if (pane != null && answered.add(pane)) {
						asked.add(String.valueOf(pane.getMessage()));
						SwingUtilities.invokeLater(() -> pane.setValue(Integer.valueOf(answer)));
					}
				}
			}
		}
		if (failure.get() instanceof Exception) {
			throw (Exception) failure.get();
		}
		if (failure.get() instanceof Error) {
			throw (Error) failure.get();
		}
		settle();
	}

	private static JOptionPane findOptionPane(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JOptionPane) {
				return (JOptionPane) k;
			}
			if (k instanceof Container) {
				JOptionPane p = findOptionPane((Container) k);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	/** A key pressed while the map has the focus (delivered to the tree's key bindings). */
	void key(int keyCode, int modifiers) throws Exception {
		runAnswering(() -> {
			KeyEvent press = new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers,
					keyCode, KeyEvent.CHAR_UNDEFINED);
			tree.dispatchEvent(press);
		}, JOptionPane.YES_OPTION);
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
		onEdt(() -> arrowPopupAction(actionClass).actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "")));
		settle();
	}

	/** The action of the arrow-link popup menu's item whose action is of the named class. */
	Action arrowPopupAction(String actionClass) {
		for (Component c : tree.getArrowPopupMenu().getComponents()) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getAction() != null
					&& ((JMenuItem) c).getAction().getClass().getSimpleName().equals(actionClass)) {
				return ((JMenuItem) c).getAction();
			}
		}
		throw new AssertionError("no arrow popup item for " + actionClass);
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

	/** Leaves an open inline edit without typing (the view's closeEditField(false), as undo does). */
	void closeInlineEditor() throws Exception {
		onEdt(() -> tree.closeEditField(false));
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

	/** The showing window of the given type that this map's actions opened. */
	<T extends Window> T opened(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing() && !before.contains(w)) {
				return type.cast(w);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown; showing: " + shownWindows());
	}

	/** Every window showing now. */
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
				if (!before.contains(w)) {
					w.dispose();
				}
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
