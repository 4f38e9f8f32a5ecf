/*
 * Loads general user settings from ui/preferences/main.tvm under the system config home into
 * PreferenceTree shells. Each shell is bound to this store so save can write the file back. A
 * missing file, and its directory if needed, are created first with an empty UserPreferences root.
 */
package jp.or.solnonia.common.ui.config;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.exception.NodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.system.shell.basic.ShellStore;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

/**
 * ユーザ設定を保持する tvm ファイルを読み込みます。
 * 初期化時にファイルがなかった場合、tvm ファイルは初期化されます。
 */
public final class UserPreferencesConfig extends ShellStore {
	@Override
	public final Shell createShell() {
		PreferenceTree tree = new PreferenceTree();
		// Without this binding, PreferenceTree.save would have no store and would return false.
		tree.setStore(this);
		return tree;
	}

	@Override
	public final PreferenceTree findShell(final String sectionName) {
		return (PreferenceTree) super.findShell(sectionName);
	}

	@Override
	public final synchronized void initialize() throws IOException, XMLStreamException, NodeException {
		super.initialize();

		String filePath = AppEnvironment.getSystemConfigHome() + "ui/preferences/main.tvm";
		AppEnvironment.logDebug("UserPreferences: " + filePath, 1);

		// On a fresh config home, ui/preferences is created and main.tvm is written with a lone
		// UserPreferences root before it is read.
		if (!FileHelper.fileExists(filePath)) {
			final String baseDir = FileHelper.getParentPath(filePath);
			if (!FileHelper.fileExists(baseDir)) {
				AppEnvironment.logDebug("UserPreferences: Create directory for initialize. : " + baseDir, 1);
				FileHelper.createDirectories(baseDir);
			}
			DataDirNode root = new DataDirNode("UserPreferences");
			TreeXmlFile.writeFile(filePath, root);
		}
		// Any load failure, including NodeException, goes to the caller, with no empty-tree
		// fallback.
		loadFile(filePath);
	}
}
