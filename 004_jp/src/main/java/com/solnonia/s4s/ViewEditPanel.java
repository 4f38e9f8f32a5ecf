/*
 * Shows the view/edit tab with one checkbox for math formula support in the node detail view. When
 * shown, it loads the checkbox state from the main store. It saves through MathExtensionPrefs when
 * hidden, or when saveSettings is called, as PreferencesOkListener does. The mathExpChanged flag
 * is set by MathExpCheckListener on any checkbox change, and saving happens only once that flag is
 * set.
 */
package com.solnonia.s4s;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.config.PreferenceTree;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.MathExtensionPrefs;

public final class ViewEditPanel extends JPanel {
	/**
	 * Static and shared by all instances; it supplies the HTML section labels.
	 */
	private static TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Tools/Options/Dialogs/PreferencesDialog/ViewAndEditConfiguration");
	private JCheckBox mathCheckBox = null;
	/**
	 * Set to true by MathExpCheckListener on every checkbox state change; saveSettings writes only
	 * when it is set.
	 */
	public boolean mathExpChanged = false;

	public ViewEditPanel() {
		TWMUIMessageShell baseMessages = AppEnvironment.getSettings().getAlphaStore().findShell("Main/Desktop/MenuBar/Tools/Options");
		
		BoxLayout baseLayout = new BoxLayout(this, BoxLayout.X_AXIS);
		this.setLayout(baseLayout);
		
		Box box = Box.createVerticalBox();
		this.add(box);
		JPanel htmlSettingsPanel = new JPanel();
		FlowLayout htmlLayout = (FlowLayout)htmlSettingsPanel.getLayout();
		htmlLayout.setAlignment(FlowLayout.LEADING);
		box.add(htmlSettingsPanel);
		
		Box htmlBox = Box.createVerticalBox();
		htmlSettingsPanel.add(htmlBox);
		JLabel lblHtmlSettings = new JLabel(messages.localize("HTML View/Edit Related Settings", "HTML/Title"));
		lblHtmlSettings.setAlignmentX(Component.RIGHT_ALIGNMENT);
		lblHtmlSettings.setAlignmentY(Component.TOP_ALIGNMENT);
		
		htmlBox.add(lblHtmlSettings);
		Box mathCheckRow = Box.createHorizontalBox();
		htmlBox.add(mathCheckRow);
		// Indents the checkbox 20 pixels under the section label.
		Component lfe = Box.createHorizontalStrut(20);
		mathCheckRow.add(lfe);
		mathCheckBox = new JCheckBox(messages.localize("Supports math fomulas in the node detail view (by MathJax, online required)",
				"HTML/ckbSupportMathExp"));
		
		mathCheckBox.addChangeListener(new MathExpCheckListener(this));
		mathCheckRow.add(mathCheckBox);
	}
	
	@Override
	public final void setVisible(boolean x) {
		if (x) {
			// 読み込み
			MathExtensionPrefs mathPrefs = new MathExtensionPrefs();
			
			PreferenceTree userChoice = AppEnvironment.getTreeModel().getMainStore().findShell("/");
			
			MathExtensionPrefs loadedPrefs = null;
			
			// Option/ViewAndEdit Node Prefs
			if (userChoice.exists("./Options/ViewAndEdit/") ) {
				mathPrefs.mathEnabled = userChoice.getBoolean("./Options/ViewAndEdit/HTML/MathExtension", null, "Enable"); 
				loadedPrefs = mathPrefs;
			}

			if (loadedPrefs != null) {
				// If the loaded value differs from the current box state, this fires the change
				// listener and sets mathExpChanged, so the next save writes the value back; for
				// example, stored true with the box unticked leads to a save.
				this.mathCheckBox.setSelected(loadedPrefs.mathEnabled);
			} else {
				this.mathCheckBox.setSelected(false);
			}
		} else {
			saveSettings();
		}
		super.setVisible(x);
	}
	
	/**
	 * Writes only the checkbox state; nothing is stored until the box has changed at least once.
	 */
	public final void saveSettings() {
		if (mathExpChanged) {
			//保存
			MathExtensionPrefs mathPrefs = new MathExtensionPrefs();
			mathPrefs.mathEnabled = this.mathCheckBox.isSelected();
			MathExtensionPrefs.save(mathPrefs);
		}
	}

}
