/*
 * Base for format-specific export panes: it owns the ExportFormat that the shared options panel
 * reads and writes, and it delegates save, commit and revert to that format. Each of these calls
 * does nothing while no format is set. The constructor calls the abstract initControls, so
 * subclasses create or reset their format there.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.io.FileNotFoundException;

import javax.swing.JPanel;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIShellListenerIntf;
import jp.or.solnonia.common.util.format.api.ExportFormat;

/**
 * 出力形式ごとの設定ペインの基底クラス
 *
 */
public abstract class ExportPaneBase extends JPanel implements TWMUIShellListenerIntf {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 8254339167592289194L;
	private ExportFormat settings = null;
	protected boolean modified = false;
	/**
	 * Self reference that lets listeners holding a subclass reach the base-class methods, for
	 * example pane.pane.setModified.
	 */
	protected ExportPaneBase pane = this;

	public ExportPaneBase() {
		super();
		// Runs before any subclass field initializer, so initControls may use only base-class
		// state; settings is still null at this point.
		this.initControls();
	}

	public abstract void initControls();
	/**
	 * @return the settings
	 */
	public final ExportFormat getSettings() {
		return this.settings;
	}
	/**
	 * @param settings the settings to set
	 */
	public final void setSettings(final ExportFormat settings) {
		this.settings = settings;
	}
	/**
	 * Subclasses may override; this default skips saving when no format is set.
	 */
	public void save() throws FileNotFoundException {
		if (this.settings != null) {
			AppEnvironment.logDebug("...", 1);
			this.settings.save();
		}
	}
	/**
	 * @param modified the modified to set
	 */
	public final void setModified(final boolean modified) {
		this.modified = modified;
		AppEnvironment.logDebug("** Modified=" + modified, 1);
	}

	public final void commit() {
		if (this.settings != null) {
			this.settings.saveTemplate();
		}
	}

	public final void revert() {
		if (this.settings != null) {
			this.settings.loadTemplate();
		}
	}
}
