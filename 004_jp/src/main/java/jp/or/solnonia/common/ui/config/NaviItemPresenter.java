/*
 * Shows an information dialog for a navigation item and wraps a task node together with its
 * TaskInfo model. showItemDialog reads the item from NaviConfig and resolves its preferences path.
 * It then moves the UserChoiceConfig tree into that directory and stops if the stored
 * dontShowAgain flag is set. Otherwise it builds an InfoDialog from the item's Title, Body and
 * optional DialogSize. Instances keep a node, its model, a bounds rectangle and a dirty flag, and
 * setNode rejects nodes that are not tasks.
 */
package jp.or.solnonia.common.ui.config;

import java.awt.Rectangle;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.license.LicenseInfo;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.dialog.DialogMode;
import jp.or.solnonia.common.ui.swing.dialog.InfoDialog;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.TaskInfo;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * NaviConfig で指定された Item と共に開きたい UserChoiceConfig のダイアログを構成するクラス。
 *
 */
public class NaviItemPresenter {
	private TWMNode node = null;
	private TaskInfo model = null;
	private Rectangle bounds = null;
	private boolean dirty = false;

	/**
	 * This is synchronized on the class, so concurrent calls build dialogs one at a time. The
	 * first getValue argument is a default, so an item without PreferencePathForPersistence yields
	 * "none" and returns early.
	 */
	public static synchronized void showItemDialog(NaviConfig naviConf, String itemToShow
				, UserChoiceConfig prefConf, boolean isTraceMode) {
		TWMUIMessageShell item = naviConf.findShell(itemToShow);
		String preferencesPath = item.getValue("none", "./PreferencePathForPersistence");

		// 副次的な設定情報を保存する場所の指定がない場合、特にダイアログなど開く必要がない
		if (preferencesPath.equals("none")) {
			return;
		}

		if (isTraceMode) {
			// トレースモードではパスにアプリのバージョンを付加する
			preferencesPath = FileHelper.normalizePath(preferencesPath);
			// The version is appended with no separator; for example, the normalized path /tips
			// with version 2.0 becomes /tips2.0.
			preferencesPath += AppEnvironment.getAppVersion();
		}
		// This makes the path absolute within the tree; for example, tips becomes /tips.
		if (!preferencesPath.startsWith("/")) {
			preferencesPath = "/" + preferencesPath;
		}

		AppEnvironment.logDebug("Navi: Item=[" + itemToShow + "], UserChoiceHolderPath: " + preferencesPath, 1);

		PreferenceTree pref = prefConf.findShell("/");
		pref.findDirectory(preferencesPath);

		try {
			AppEnvironment.logDebug("preferencesPath: " + preferencesPath, 1);
			pref.changeDirectory(preferencesPath);
			AppEnvironment.logDebug("success to cd to preferencesPath: " + preferencesPath, 1);
		} catch (ConfigException e) {
			e.printStackTrace();
			return;
		}

		String key = "dontShowAgain";
		String gp = "./";
		// The flag is read relative to the directory entered above, so each item's path keeps its
		// own dontShowAgain value.
		boolean dontShowAgain = pref.getBoolean(gp, null, key);

		// [Usecase]ダイアログ表示チェックしないにチェックした場合は次回から起動しない
		if (dontShowAgain) {
			return;
		}

		InfoDialog idialog = new InfoDialog();
		idialog.setTitle(item.getValue("", "./Title"));
		idialog.setHtml(item.getValue("", "./Body"));
		// DialogSize is read as "width,height"; for example, "400,300" gives a 400x300 rectangle
		// at 0,0. A value with no comma is ignored, and non-numeric parts become 0.
		String size = item.getValue(null, "./DialogSize");

		// [Usecase]ダイアログのサイズ指定がある場合は、その値を使って表示する
		if (size != null) {
			int[] bounds = new int[] { 0, 0 };
			String[] dfsize = new String[] { "0", "0" };
			String[] sizePropList = size.split(",");

			if (sizePropList.length > 1) {
				try {
					bounds[0] = CharTypes.parseIntOrZero(sizePropList[0]);
					bounds[1] = CharTypes.parseIntOrZero(sizePropList[1]);
					Rectangle bonds = new Rectangle(bounds[0], bounds[1]);
					idialog.setBounds(bonds);
				} catch (Exception ignore) {
					;
				}
			}
		}

		idialog.setMode(DialogMode.CloseOnlyMode);
		// The dialog receives the same tree and directory that the dontShowAgain flag was read
		// from.
		idialog.initPreferences(pref, preferencesPath);
		idialog.setVisible(true);
	}

	/**
	 * コンストラクタ
	 */
	public NaviItemPresenter() throws NodeException {
		// Without a node, initialize builds a fresh task on an empty-named DataDirNode.
		initialize(null);
	}

	/**
	 * コンストラクタ
	 */
	public NaviItemPresenter(TWMNode node) throws NodeException {
		initialize(node);
	}

	/**
	 * 初期化ロジック
	 */
	public void initialize(TWMNode node) throws NodeException {
		// A null node is replaced by the node of a newly created task, and that node then goes
		// through setNode's task check like any other.
		if (node == null) {
			model = TaskInfo.createTask(new DataDirNode(""));
			node = model.getNode();
		}
		this.setNode(node);

		// bounds is created only once, so a later initialize call keeps the existing rectangle.
		if (bounds == null) {
			bounds = new Rectangle(0, 0, 0, 0);
		}
	}

	/**
	 * ノードへのアクセサ
	 */
	public void setNode(TWMNode node) throws NodeException {
		// The check runs before any field changes, so a rejected node leaves node and model as
		// they were.
		if (!TaskInfo.isTask(node)) {
			throw new NodeException("specified node is not a task node (doesn't have the attributes)");
		}

		this.node = node;
		// model is rebuilt from the node on every set, which keeps it matching node.
		model = TaskInfo.createTask(node);
	}

	public Rectangle getBounds() {
		return this.bounds;
	}

	public LicenseInfo getSpan() {
		// The span is a LicenseInfo built from the model's start date and due date.
		long start = model.getStartDate();
		long end = model.getDueDate();

		return new LicenseInfo(start, end);
	}

	public TWMNode getNode() {
		return node;
	}

	public TaskInfo getModel() {
		return model;
	}

	/**
	 * @return dirty
	 */
	public boolean getDirty() {
		return dirty;
	}

	/**
	 * @param dirty セットする dirty
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
