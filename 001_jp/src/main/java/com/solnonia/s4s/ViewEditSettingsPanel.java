/*
 * Provides the view/edit options page, which currently holds one checkbox for math formula support
 * in HTML views. Showing the panel loads the stored value into the checkbox. Hiding it, or calling
 * saveSettings, writes the value back through HtmlViewSettings, but only once MathExpCheckListener
 * has flagged a change.
 */
package com.solnonia.s4s;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.prefs.Preference;
import jp.or.solnonia.common.ui.swing.HtmlViewSettings;

/**
 * ビュー・編集設定パネル
 *
 */
public final class ViewEditSettingsPanel extends JPanel{
	private MessageBundle resources;
	private static MessageBundle viewEditResources = Logger.getResourceManager().getMessages().getBundle("/Main/Desktop/MenuBar/Tools/Options/Dialogs/PreferencesDialog/ViewAndEditConfiguration");
	private JCheckBox mathExpCheckBox = null;
	/**
	 * MathExpCheckListener sets this flag, and saveSettings checks it before writing.
	 */
	public boolean mathExpEnabled = false; // 設定値を保存する必要があったかどうかのフラグ
	
	public ViewEditSettingsPanel() {
		resources = Logger.getResourceManager().getMessages().getBundle("Main/Desktop/MenuBar/Tools/Options");
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		Box bxNetworkProxy = Box.createVerticalBox();
		add(bxNetworkProxy);
		
		// HTML系UIの設定		
		JPanel httpPanel = new JPanel();
		// The cast holds because a new JPanel uses FlowLayout by default; leading alignment keeps
		// the content at the start edge.
		FlowLayout fl_httpPanel = (FlowLayout) httpPanel.getLayout();
		fl_httpPanel.setAlignment(FlowLayout.LEADING);
		bxNetworkProxy.add(httpPanel);
		
		Box bxHTTP = Box.createVerticalBox();
		httpPanel.add(bxHTTP);
		
		JLabel lbHTML = new JLabel(viewEditResources.getText("HTML View/Edit Related Settings", "HTML/Title"));
		lbHTML.setAlignmentX(Component.RIGHT_ALIGNMENT);
		lbHTML.setAlignmentY(Component.TOP_ALIGNMENT);
		bxHTTP.add(lbHTML);
		
		Box bxHTTPConfiguration = Box.createHorizontalBox();
		bxHTTP.add(bxHTTPConfiguration);
		// The 20-pixel strut indents the checkbox under its heading label.
		bxHTTPConfiguration.add(Box.createHorizontalStrut(20));
		// ____________________________________________________________________
		this.mathExpCheckBox = new JCheckBox(viewEditResources.getText("Supports math fomulas in the node detail view (by MathJax, online required)", "HTML/ckbSupportMathExp"));
		mathExpCheckBox.addChangeListener(new MathExpCheckListener(this));
		bxHTTPConfiguration.add(mathExpCheckBox);
		
	}
	public final void setVisible(boolean tf) {
		if (tf) {
			// パネルの表示を開始するときは設定値を読み込む
			HtmlViewSettings sp = null;
			sp = new HtmlViewSettings();
			Preference pref = Logger.getPreferenceManager().getOptionPreferences().getNode("/");
			// When the ViewAndEdit node is missing, sp becomes null and the box is shown unticked.
			if(pref.exists("./Options/ViewAndEdit/")) {
				sp.mathExtension = pref.getBoolean("./Options/ViewAndEdit/HTML/MathExtension", null, "Enable");
			} else { sp = null; }
			if(sp != null) {
				// setSelected fires the change listener whenever it changes the box, which sets
				// mathExpEnabled. Loading a stored true value therefore marks the setting for
				// saving.
				mathExpCheckBox.setSelected(sp.mathExtension);
			} else {
				mathExpCheckBox.setSelected(false);
			}
		} else {
			// パネルの表示を終了するときは保存する
			saveSettings();
		}
		// The stored value is loaded before the panel becomes visible, so it never shows a stale
		// state.
		super.setVisible(tf);
	}
	/**
	 * 設定値を保存させる
	 */
	public final void saveSettings() {
		// Without any change event since construction, nothing is written.
		if(mathExpEnabled) {
			HtmlViewSettings sp = null;
			sp = new HtmlViewSettings();
			sp.mathExtension = mathExpCheckBox.isSelected();
			HtmlViewSettings.save(sp);
		}
	}
}
