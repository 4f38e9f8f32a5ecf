/*
 * Keeps the user's UI choices as PreferenceTree shells loaded from ui/preferences/userchoices.tvm
 * under the system config home. When the file is absent, initialize creates the directory and a
 * file holding only a UserChoiceHolder root, then loads it. Each created shell is bound to this
 * store so its save method can write the file back. NaviItemPresenter reads dontShowAgain flags
 * from this tree.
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
 * ユーザが UI に関して保持する選択情報等が階層化されたtvmファイルが保持（キャッシュ）されます。
 * 初期化時に該当するユーザの選択情報がなかった場合、tvm ファイルは初期化されます。
 */
public final class UserChoiceConfig extends ShellStore {
	@Override
	public final Shell createShell() {
		PreferenceTree tree = new PreferenceTree();
		// Binding the shell to this store lets PreferenceTree.save write the file; a shell without
		// a store returns false.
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

		String filePath = AppEnvironment.getSystemConfigHome() + "ui/preferences/userchoices.tvm";
		AppEnvironment.logDebug("UserChoice: " + filePath, 1);

		// The file is created only when it is missing, so existing choices are not overwritten by
		// this step.
		if (!FileHelper.fileExists(filePath)) {
			final String baseDir = FileHelper.getParentPath(filePath);
			if (!FileHelper.fileExists(baseDir)) {
				AppEnvironment.logDebug("UserChoice: Create directory for initialize. : " + baseDir, 1);
				FileHelper.createDirectories(baseDir);
			}
			DataDirNode root = new DataDirNode("UserChoiceHolder");
			TreeXmlFile.writeFile(filePath, root);
		}
		try {
			// Only NodeException falls back here; IOException and XMLStreamException from loading
			// still reach the caller.
			loadFile(filePath);
		} catch (NodeException e) {
			// 読み込めない場合は空のツリーを使用する
			this.setRoot(new DataDirNode("UserChoiceHolder"));
		}
	}

}
