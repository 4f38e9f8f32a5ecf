/*
 * Groups the UI text config and the navigation config for one language. load creates each config
 * once, then reloads both for the given language, the i18n one first. The getters return null
 * until load has run.
 */
package jp.or.solnonia.common.ui.preferences;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.errors.IoFailureException;
import jp.or.solnonia.common.errors.StateException;

public final class PreferenceSet {

	private I18nConfig i18nConfig;
	private NaviConfig naviConfig;

	private boolean loaded;

	public PreferenceSet() {
		i18nConfig = null;
		naviConfig = null;
		loaded = false;
	}

	public final void load(String lang)
			throws IOException, XMLStreamException, StateException, IoFailureException {
		if (i18nConfig == null) {
			i18nConfig = new I18nConfig();
		}
		if (naviConfig == null) {
			naviConfig = new NaviConfig();
		}

		i18nConfig.load(lang);
		naviConfig.load(lang);
		loaded = true;
	}

	public final I18nConfig getI18nConfig() {
		return i18nConfig;
	}

	public final NaviConfig getNaviConfig() {
		return naviConfig;
	}
}
