/*
 * A Swing panel for choosing whether to use a proxy and for editing its host and port. Showing it
 * copies the stored ProxyConfig into the controls, and hiding it writes the controls back through
 * saveSettings, but only once modified has been set. That flag is shared: ProxyToggleListener sets
 * it on any ChangeEvent of the use-proxy button, and a document listener sets it on every edit of
 * either text field.
 */
package jp.or.solnonia.common.system.net.prefs.proxy;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.proxy.ProxyConfig;

public final class ProxySettingsPanel extends JPanel {

	private JTextField hostField = null;
	private JTextField portField = null;
	private JRadioButton useProxyButton =null;
	/**
	 * Public so that ProxyToggleListener can set it; this class itself only ever sets it to true.
	 */
	public   boolean modified = false;

	private final TWMUIMessageShell messages = AppEnvironment.getSettings().getAlphaStore()
			  .findShell("/Main/Desktop/MenuBar/Tools/Options/Dialogs/PreferencesDialog/Network");
	public ProxySettingsPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Row 0 holds the title and rows 1 and 2 hold the two radio buttons in column 1. Row 3
		// holds the host label, host box, port label and port field. The trailing column and row
		// with weight Double.MIN_VALUE take the spare space, so the grid stays at the top left.
		gridBagLayout.columnWidths = new int[] {108, 255, 0, 54, 0};
		gridBagLayout.rowHeights = new int[] {19, 29, 29, 25, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		JLabel lblProxySettings = new JLabel(messages.localize("Proxy Settings", "Title"));
		GridBagConstraints gbc_lblProxySettings = new GridBagConstraints();
		gbc_lblProxySettings.insets = new Insets(0, 0, 5, 5);
		gbc_lblProxySettings.gridx = 0;
		gbc_lblProxySettings.gridy = 0;
		add(lblProxySettings, gbc_lblProxySettings);

		 JRadioButton rbDontUseProxy = new JRadioButton(messages.localize("Don't Use Proxy", "ProxySettingsPane/rbDontUseProxy"));
		 // This button starts selected, and the ButtonGroup built at the end makes the two buttons
		 // exclusive.
		 rbDontUseProxy.setSelected(true);
		 GridBagConstraints gbc_rbDontUseProxy = new GridBagConstraints();
		 gbc_rbDontUseProxy.anchor = GridBagConstraints.WEST;
		 gbc_rbDontUseProxy.insets = new Insets(0, 0, 5, 5);
		 gbc_rbDontUseProxy.gridx = 1;
		 gbc_rbDontUseProxy.gridy = 1;
		 add(rbDontUseProxy, gbc_rbDontUseProxy);

		 useProxyButton = new JRadioButton(messages.localize("Use Proxy", "ProxySettingsPane/rbUseProxy"));
		 // AbstractButton also fires ChangeEvents for rollover, arm and press, so more than a
		 // selection change can set modified. Edits to the host and port fields are tracked by a
		 // document listener.
		 useProxyButton.addChangeListener(new ProxyToggleListener(this));
		 GridBagConstraints gbc_rbUseProxy = new GridBagConstraints();
		 gbc_rbUseProxy.anchor = GridBagConstraints.WEST;
		 gbc_rbUseProxy.insets = new Insets(0, 0, 5, 5);
		 gbc_rbUseProxy.gridx = 1;
		 gbc_rbUseProxy.gridy = 2;
		 add(useProxyButton, gbc_rbUseProxy);

		 JLabel lblHttpProxyHost = new JLabel(messages.localize("HTTP Proxy", "ProxySettingsPane/lbProxyHost"));
		 GridBagConstraints gbc_lblHttpProxyHost = new GridBagConstraints();
		 gbc_lblHttpProxyHost.insets = new Insets(0, 0, 0, 5);
		 gbc_lblHttpProxyHost.gridx = 0;
		 gbc_lblHttpProxyHost.gridy = 3;
		 add(lblHttpProxyHost, gbc_lblHttpProxyHost);

		 Box horizontalBox = Box.createHorizontalBox();
		 GridBagConstraints gbc_horizontalBox = new GridBagConstraints();
		 gbc_horizontalBox.fill = GridBagConstraints.HORIZONTAL;
		 gbc_horizontalBox.insets = new Insets(0, 0, 0, 5);
		 gbc_horizontalBox.gridx = 1;
		 gbc_horizontalBox.gridy = 3;
		 add(horizontalBox, gbc_horizontalBox);

		 hostField = new JTextField();
		 hostField.setHorizontalAlignment(SwingConstants.LEFT);
		 hostField.setToolTipText(messages.localize("ex. \"proxy.foo.bar.com\"", "ProxySettingsPane/lbProxyHost/ToolTipText"));
		 horizontalBox.add(hostField);
		 hostField.setColumns(30);
		 // The preferred size fixes the field's height at 16 pixels inside the horizontal box.
		 hostField.setPreferredSize(new Dimension(300, 16));


		JLabel lblPort = new JLabel(messages.localize("Port", "ProxySettingsPane/lbProxyPort"));
		GridBagConstraints gbc_lblPort = new GridBagConstraints();
		gbc_lblPort.insets = new Insets(0, 0, 0, 5);
		gbc_lblPort.gridx = 2;
		gbc_lblPort.gridy = 3;
		add(lblPort, gbc_lblPort);

		portField = new JTextField();
		GridBagConstraints gbc_portField = new GridBagConstraints();
		gbc_portField.fill = GridBagConstraints.HORIZONTAL;
		gbc_portField.gridx = 3;
		gbc_portField.gridy = 3;
		add(portField, gbc_portField);
		portField.setColumns(3);

		// One listener serves both fields. Inserts, removals and attribute changes all count as
		// modifications, including text set by code.
		DocumentListener fieldListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { modified = true; }
			public void removeUpdate(DocumentEvent e) { modified = true; }
			public void changedUpdate(DocumentEvent e) { modified = true; }
		};
		hostField.getDocument().addDocumentListener(fieldListener);
		portField.getDocument().addDocumentListener(fieldListener);

		 ButtonGroup rbg = new ButtonGroup();
		 rbg.add(rbDontUseProxy);
		 rbg.add(useProxyButton);
	}

	/**
	 * Loading the stored values fires the change and document listeners, so modified can be true
	 * before the user edits anything, and the next hide then saves. With no stored settings the
	 * controls keep what they held. Settings are saved before the panel actually hides.
	 */
	@Override
	public final void setVisible(boolean b) {
		if(b) {
		 ProxyConfig cfg   = ProxyConfig.loadProxySettings();
		 if(cfg != null) {
			 useProxyButton.setSelected(cfg.proxyEnabled);
			 hostField.setText(cfg.httpProxyHost);
			 portField.setText(cfg.httpProxyPort);
		 }
		} else {
		  saveSettings();
		}
		super.setVisible(b);
	}


	public  final void saveSettings() {
		// Nothing is written unless the toggle or a field edit has set modified.
		if(!modified)
			return;
		 // A fresh ProxyConfig is built from the three controls alone instead of updating the one
		 // loaded in setVisible.
		 ProxyConfig cfg    = new ProxyConfig();
		 cfg.proxyEnabled   = useProxyButton.isSelected();
		 cfg.httpProxyHost  = hostField.getText();
		 cfg.httpProxyPort  = portField.getText();
		 ProxyConfig.saveProxySettings(cfg);
	}

}
