package com.solnonia.s4s.desktop;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.jsoup.Jsoup;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.ResourceExtractor;
import jp.or.solnonia.common.ui.swing.export.ExportDialog;
import jp.or.solnonia.common.ui.swing.export.ExportOptionsPane;
import jp.or.solnonia.common.ui.swing.export.ExportPaneBase;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;
import jp.or.solnonia.common.util.map.MapDocument;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.content.ContentType;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/** Shared set-up for the file, import and export job tests: a scratch home and a small map. */
public final class MapFiles {
	private static String savedHome;

	private MapFiles() {
	}

	/**
	 * Sets up the environment as S4SApp's start does (names, folders, resources, catalogs, stores),
	 * with the home pointed at a scratch folder so ~/.s4s is not touched.
	 */
	public static void useScratchHome(Path dir) throws Exception {
		if (savedHome == null) {
			savedHome = System.getProperty("user.home");
		}
		System.setProperty("user.home", dir.toString());
		AppEnvironment.setDebugLevel(0);
		AppEnvironment.setAppName("Strategy 4 Survival TreeViews");
		AppEnvironment.setAppVersion("1.50 b3 ");
		AppEnvironment.setAppDirName(".s4s");
		AppEnvironment.setConfigDirName("conf");
		AppEnvironment.setSystemDirSuffix("system");
		AppEnvironment.setUserDirName("user");
		new ResourceExtractor().extract("com.solnonia.s4s.resources", AppEnvironment.getSystemHome());
		AppEnvironment.getSettings().initialize(AppEnvironment.getLanguage());
		AppEnvironment.getTreeModel().loadStores();
	}

	public static void restoreHome() {
		if (savedHome != null) {
			System.setProperty("user.home", savedHome);
		}
	}

	/**
	 * Root "Plan" with children "Alpha" (HTML body and an attribute, child "Alpha-1") and "Beta".
	 */
	public static DataDirNode sampleTree() throws Exception {
		DataDirNode root = new DataDirNode("Plan");
		DataDirNode alpha = new DataDirNode("Alpha");
		alpha.setText("<p>Alpha <b>body</b></p>");
		alpha.setContentType(ContentType.HTML);
		alpha.setAttribute("User", "Owner", "Hanako");
		alpha.addChild(new DataDirNode("Alpha-1"));
		root.addChild(alpha);
		root.addChild(new DataDirNode("Beta"));
		return root;
	}

	/** Runs the call on the event thread, as the program's menus do, and waits for it. */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** A frame holding the sample tree, made the way MainWindowController.setNodeValue makes one. */
	public static TreeViewFrame frameWithSampleTree() throws Exception {
		return onEdt(() -> {
			TreeViewFrame frame = new TreeViewFrame();
			frame.initialize();
			TWMNode root = sampleTree();
			frame.getTreeView().setBindNodeState(root, true);
			document(frame).setMapRoot(root);
			return frame;
		});
	}

	/** Opens a file in a new frame as MainWindowController.test does; null when loadFile refuses it. */
	public static TreeViewFrame open(Path file) throws Exception {
		return onEdt(() -> {
			TreeViewFrame frame = new TreeViewFrame();
			frame.initialize();
			return frame.loadFile(file.toString()) ? frame : null;
		});
	}

	public static MapDocument document(TreeViewFrame frame) {
		return (MapDocument) frame.getDocuments().get(0);
	}

	public static TWMNode root(TreeViewFrame frame) throws Exception {
		return onEdt(() -> frame.getTreeView().getCurrentNode());
	}

	/** The text a reader sees in an HTML (or plain) body; null when the node has no body. */
	public static String bodyText(TWMNode node) {
		return node.getText() == null ? null : Jsoup.parse(node.getText()).text();
	}

	/**
	 * Builds the export dialog as MainWindowController.exportFile does for the frame, lets the
	 * dialog's queued loading run, applies what the user sets in the pane, then does what the
	 * dialog's export button (ExportButtonListener) does once the path is accepted.
	 */
	public static Path exportThroughDialog(TreeViewFrame frame, ExportPaneBase formatPane, Path target,
			Consumer<ExportOptionsPane> userChoices) throws Exception {
		ExportOptionsPane options = openExportDialog(frame, formatPane, target);
		onEdt(() -> {
			userChoices.accept(options);
			options.save();
			options.startExport();
			return null;
		});
		return target;
	}

	/** The export dialog as MainWindowController.exportFile builds it, once its queued loading has run. */
	public static ExportOptionsPane openExportDialog(TreeViewFrame frame, ExportPaneBase formatPane, Path target) throws Exception {
		ExportOptionsPane options = onEdt(() -> {
			ExportOptionsPane pane = new ExportOptionsPane(formatPane);
			ExportDialog dialog = new ExportDialog(pane);
			dialog.setTreeView(frame.getTreeView());
			dialog.setExportPath(target.toString());
			return pane;
		});
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(() -> { });
		}
		return options;
	}

	public static String read(Path file) throws IOException {
		return Files.readString(file);
	}

	public static TWMNode child(TWMNode node, int i) {
		return children(node)[i];
	}

	public static TWMNode[] children(TWMNode node) {
		return ((DataDirNode) node).toChildArray();
	}
}
