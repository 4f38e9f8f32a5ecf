/*
 * Loads the UI text tree for one language from the system config home and serves its nodes as
 * LangEntry objects. load calls the base initStore, then picks ui/i18n/<lang>.tvm, falls back to
 * the en file, and throws IoFailureException when neither file exists. findNode is routed through
 * loadNode, so lookups come back typed as LangEntry.
 */
package jp.or.solnonia.common.ui.preferences;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.shell.AbstractShell;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.errors.IoFailureException;
import jp.or.solnonia.common.errors.StateException;
import jp.or.solnonia.common.ui.i18n.LangEntry;

public final class I18nConfig extends AbstractShell {

	@Override
	public final Shell createNode() {
		return new LangEntry();
	}

	public final LangEntry loadNode(String targetName) {
		LangEntry node = (LangEntry) super.findNode(targetName);
		return node;
	}

	public final void load(String lang)
			throws IOException, XMLStreamException, StateException, IoFailureException {
		if (lang == null) {
			// A null language behaves as "en", so if no "en" file exists the load fails.
			lang = "en";
		}

		super.initStore();

		final String defaultFilename = "ui/i18n/en.tvm";
		String filename = "ui/i18n/" + lang + ".tvm";
		String synthPath = AppEnvironment.getSystemConfigHome() + filename;
		String defaultPath = AppEnvironment.getSystemConfigHome() + defaultFilename;

		if (FileUtils.exists2(synthPath)) {
			// from filename's file
		}
		else if (FileUtils.exists2(defaultPath)) {
			// For example, lang "fr" with no fr.tvm present loads en.tvm instead of failing.
			synthPath = defaultPath;
		}
		else {
			String errmsg = "Fatal Error:";
			errmsg += " ";
			errmsg += "Cannot load I18N Config!";
			throw new IoFailureException(errmsg);
		}

		super.loadXmlFile(synthPath);
	}

	@Override
	public final Shell findNode(String targetName) {
		return loadNode(targetName);
	}
}
