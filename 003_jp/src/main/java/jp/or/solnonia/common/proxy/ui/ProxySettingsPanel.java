/*
 * Swing panel for editing the proxy settings: two grouped radio buttons choose between no proxy
 * and a proxy, and text fields take the host and port. Showing the panel fills the controls from
 * ProxySettings.load. Hiding it calls save, which writes the controls back through
 * ProxySettings.save only while the modified flag is true. Host and port are stored as typed, with
 * no checking here.
 */
package jp.or.solnonia.common.proxy.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.proxy.ProxySettings;
import jp.or.solnonia.common.ui.resource.MessageBundle;

/**
 * Proxy Settings Tools, UI for Proxy Settings Panel. 
 */
public final class ProxySettingsPanel extends JPanel {

	private JTextField hostField;
	private JTextField portField;
	private JRadioButton rdbtnProxyYes;
	/**
	 * Starts false and nothing in this class sets it, so hiding the panel writes nothing until
	 * code outside this class sets it to true; it is not reset after a save.
	 */
	public boolean modified = false;
	private final MessageBundle resources = AppEnv.getUiResources().getMessages()
			.getBundle("/Main/Desktop/MenuBar/Tools/Options/Dialogs/PreferencesDialog/Network");

	/**
	 * Create the panel.
	 */
	public ProxySettingsPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		// The layout uses four columns (labels, host box, Port label, port field) and four rows
		// (title, no-proxy button, proxy button, host and port line); the fifth entry in each
		// array lies beyond the cells used below.
		gridBagLayout.columnWidths = new int[] { 108, 255, 0, 54, 0 };
		gridBagLayout.rowHeights = new int[] { 19, 29, 29, 25, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		setLayout(gridBagLayout);

		JLabel lbProxySettings = new JLabel(resources.translate("Proxy Settings",
				"Title"));
		GridBagConstraints gbc_lbProxySettings = new GridBagConstraints();
		gbc_lbProxySettings.insets = new Insets(0, 0, 5, 5);
		gbc_lbProxySettings.gridx = 0;
		gbc_lbProxySettings.gridy = 0;
		add(lbProxySettings, gbc_lbProxySettings);

		JRadioButton rdbtnProxyNo = new JRadioButton(resources.translate(
				"Don't Use Proxy",
				"ProxySettingsPane/rbDontUseProxy"));
		// No proxy is the starting selection, so a panel with no stored settings shows the proxy
		// as off.
		rdbtnProxyNo.setSelected(true);
		GridBagConstraints gbc_rdbtnProxyNo = new GridBagConstraints();
		gbc_rdbtnProxyNo.anchor = GridBagConstraints.WEST;
		gbc_rdbtnProxyNo.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnProxyNo.gridx = 1;
		gbc_rdbtnProxyNo.gridy = 1;
		add(rdbtnProxyNo, gbc_rdbtnProxyNo);

		rdbtnProxyYes = new JRadioButton(resources.translate("Use Proxy",
				"ProxySettingsPane/rbUseProxy"));
		rdbtnProxyYes.addChangeListener(new UseProxyListener(this));
		GridBagConstraints gbc_rdbtnProxyYes = new GridBagConstraints();
		gbc_rdbtnProxyYes.anchor = GridBagConstraints.WEST;
		gbc_rdbtnProxyYes.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnProxyYes.gridx = 1;
		gbc_rdbtnProxyYes.gridy = 2;
		add(rdbtnProxyYes, gbc_rdbtnProxyYes);

		JLabel lbHTTPProxy = new JLabel(resources.translate("HTTP Proxy",
				"ProxySettingsPane/lbProxyHost"));
		GridBagConstraints gbc_lbHTTPProxy = new GridBagConstraints();
		gbc_lbHTTPProxy.insets = new Insets(0, 0, 0, 5);
		gbc_lbHTTPProxy.gridx = 0;
		gbc_lbHTTPProxy.gridy = 3;
		add(lbHTTPProxy, gbc_lbHTTPProxy);

		Box horizontalBox = Box.createHorizontalBox();
		GridBagConstraints gbc_horizontalBox = new GridBagConstraints();
		gbc_horizontalBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_horizontalBox.insets = new Insets(0, 0, 0, 5);
		gbc_horizontalBox.gridx = 1;
		gbc_horizontalBox.gridy = 3;
		add(horizontalBox, gbc_horizontalBox);

		hostField = new JTextField();
		hostField.setHorizontalAlignment(SwingConstants.LEFT);
		hostField.setToolTipText(resources.translate("ex. \"proxy.foo.bar.com\"",
				"ProxySettingsPane/lbProxyHost/ToolTipText"));
		horizontalBox.add(hostField);
		hostField.setColumns(30);
		hostField.setPreferredSize(new Dimension(300, 16));

		JLabel lbPort = new JLabel(resources.translate("Port",
				"ProxySettingsPane/lbProxyPort"));
		GridBagConstraints gbc_lbPort = new GridBagConstraints();
		gbc_lbPort.insets = new Insets(0, 0, 0, 5);
		gbc_lbPort.gridx = 2;
		gbc_lbPort.gridy = 3;
		add(lbPort, gbc_lbPort);

		portField = new JTextField();
		GridBagConstraints gbc_portField = new GridBagConstraints();
		gbc_portField.fill = GridBagConstraints.HORIZONTAL;
		gbc_portField.gridx = 3;
		gbc_portField.gridy = 3;
		add(portField, gbc_portField);
		portField.setColumns(3);

		// The group makes selecting one button deselect the other, so the two choices are
		// exclusive.
		ButtonGroup bgp = new ButtonGroup();
		bgp.add(rdbtnProxyNo);
		bgp.add(rdbtnProxyYes);

	}

	@Override
	public final void setVisible(boolean aFlag) {
		if (aFlag == true) {
			// Loading runs before super.setVisible so the controls already hold stored values when
			// the panel appears; with no stored settings they keep what they held before.
			ProxySettings ppxset = ProxySettings.load();
			if (ppxset != null) {
				rdbtnProxyYes.setSelected(ppxset.enabled);
				hostField.setText(ppxset.host);
				portField.setText(ppxset.port);
			}
		}else{
			// Every hide goes through save, so edits are written only if modified has been set.
			save();
		}
		super.setVisible(aFlag);
	}
	
	/**
	 * プロキシ設定をユーザ設定へセーブするメソッド
	 */
	public final void save() {
		if (modified) {
			ProxySettings ppxset = new ProxySettings();
			// Only the proxy button is read, so choosing the no-proxy button stores enabled as
			// false.
			ppxset.enabled = rdbtnProxyYes.isSelected();
			ppxset.host = hostField.getText();
			ppxset.port = portField.getText();
			ProxySettings.save(ppxset);
		}
	}
}
