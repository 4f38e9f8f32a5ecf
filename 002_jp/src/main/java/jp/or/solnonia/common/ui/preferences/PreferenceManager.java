/*
 * Holds the main preference store and the user-choice store, creating each one on first load. load
 * initialises both stores again on every call, and save writes each store only if it was modified.
 * save and the getters need load to have run first, or the fields are still null.
 */
package jp.or.solnonia.common.ui.preferences;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

import jp.or.solnonia.common.errors.StateException;

public final class PreferenceManager {

	private UserPreferenceConfig mainPrefs;
	private UserChoiceConfig userChoices;
	private boolean loaded;

	public PreferenceManager() {
		mainPrefs = null;
		userChoices = null;
		loaded = false;
	}

	public final void load() throws IOException, XMLStreamException, StateException {
		if (mainPrefs == null) {
			mainPrefs = new UserPreferenceConfig();
		}
		if (userChoices == null) {
			userChoices = new UserChoiceConfig();
		}

		mainPrefs.initStore();
		userChoices.initStore();
		loaded = true;
	}

	public final UserPreferenceConfig getMainPrefs() {
		return mainPrefs;
	}

	public final UserChoiceConfig getUserChoices() {
		return userChoices;
	}

	public final void save() throws IOException, XMLStreamException {
		mainPrefs.saveIfModified();
		userChoices.saveIfModified();
	}
}
