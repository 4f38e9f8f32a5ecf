/*
 * Keeps the main user preference store in ui/preferences/main.tvm under the system config home.
 * initStore calls the base initStore, creates the directory and a file with an empty
 * UserPreferences root when they are missing, then loads the file. Lookups return PreferenceNode
 * entries.
 */
package jp.or.solnonia.common.ui.preferences;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.shell.AbstractShell;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.errors.StateException;
import jp.or.solnonia.common.util.freemind.LayoutState;
import jp.or.solnonia.common.util.node.DataDirNode;

public final class UserPreferenceConfig extends AbstractShell {

	@Override
	public final Shell createNode() {
		return new PreferenceNode();
	}

	public final PreferenceNode loadNode(String targetName) {
		final PreferenceNode node = (PreferenceNode) super.findNode(targetName);
		return node;
	}

	@Override
	public final synchronized void initStore()
			throws IOException, XMLStreamException, StateException {
		super.initStore();

		final String filepath = AppEnvironment.getSystemConfigHome();
		final String filename = filepath + "ui/preferences/main.tvm";
		{
			final int errLevel = 1;
			String errmsg = "";
			errmsg += "UserPreferences: ";
			errmsg += filename;
			AppEnvironment.logDebugAt(errmsg, errLevel);
		}

		if (FileUtils.exists2(filename)) {
		}
		else {
			// The parent directory is created, with its parents, only when it does not exist yet.
			String dirpath = FileUtils.getParentPath(filename);
			if (FileUtils.exists2(dirpath)) {
			}
			else {
				final int errLevel = 1;
				String errmsg = "";
				errmsg += "UserPreferences: ";
				errmsg += "Create directory for initialize. : ";
				errmsg += dirpath;
				AppEnvironment.logDebugAt(errmsg, errLevel);

				FileUtils.makeDirs(dirpath);
			}

			// A new file holds only an empty root named UserPreferences, which the load below then
			// reads.
			LayoutState.save(filename, new DataDirNode("UserPreferences"));
		}

		// Unlike the user-choice store, a StateException from parsing propagates to the caller,
		// such as PreferenceManager.load.
		super.loadXmlFile(filename);
	}

	@Override
	public final Shell findNode(String targetName) {
		return loadNode(targetName);
	}
}
