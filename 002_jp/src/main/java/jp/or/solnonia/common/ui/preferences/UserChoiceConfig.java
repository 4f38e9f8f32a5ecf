/*
 * Keeps the store of user choices, such as dialog suppression, in ui/preferences/userchoices.tvm
 * under the system config home. initStore calls the base initStore, creates the parent directory
 * and an empty holder file when they are missing, then loads the file. Lookups return
 * PreferenceNode entries.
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

public final class UserChoiceConfig extends AbstractShell {

	@Override
	public final Shell createNode() {
		PreferenceNode node = new PreferenceNode();
		return node;
	}

	public final PreferenceNode loadNode(String targetName) {
		PreferenceNode node = (PreferenceNode) super.findNode(targetName);
		return node;
	}

	@Override
	public final synchronized void initStore()
			throws IOException, XMLStreamException, StateException {
		super.initStore();

		final String userChoiceFilepath = AppEnvironment
				.getSystemConfigHome();
		final String userChoiceFilename = userChoiceFilepath + "ui/preferences/userchoices.tvm";
		{
			int errLevel = 1;
			String errmsg = "UserChoice: ";
			errmsg += userChoiceFilename;
			AppEnvironment.logDebugAt(errmsg, errLevel);
		}

		if (FileUtils.exists2(userChoiceFilename)) {
		}
		else {
			// The parent directory is created, with its parents, only when it does not exist yet.
			String dirpath = FileUtils.getParentPath(userChoiceFilename);
			if (FileUtils.exists2(dirpath)) {
			}
			else {
				int errLevel = 1;
				String errmsg = "UserChoice: ";
				errmsg += "Create directory for initialize. : ";
				errmsg += dirpath;
				AppEnvironment.logDebugAt(errmsg, errLevel);

				FileUtils.makeDirs(dirpath);
			}

			// A new file holds only a root named UserChoiceHolder, so the first run loads an empty
			// holder.
			LayoutState.save(userChoiceFilename, new DataDirNode("UserChoiceHolder"));
		}

		// Only a StateException is absorbed here, so an unparsable file resets user choices
		// instead of failing; I/O and XML stream errors still propagate.
		try {
			super.loadXmlFile(userChoiceFilename);
		}
		catch (StateException e) {
			// unreadable file: start with an empty holder
			super.setRootNode(new DataDirNode("UserChoiceHolder"));
			return;
		}
	}

	@Override
	public final Shell findNode(String targetName) {
		return loadNode(targetName);
	}
}
