/*
 * Swing panel for editing the proxy on/off choice, host and port. Showing it loads the stored
 * settings into the controls; hiding it calls save, which writes them back only if the public
 * modified flag is set. That flag is raised by a ProxyChangeListener on the use-proxy button and
 * by a document listener on both text fields.
 */
package jp.or.solnonia.common.proxy.settings;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.util.html.HtmlFileProcessor;

public final class ProxySettingsPanel	extends JPanel {

	/**
	 * Host and port are held as plain text end to end, from the stored settings through save.
	 */
	private JTextField	hostField = null;
	private JTextField	portField = null;
	/**
	 * The only button with a listener; its selected state is what save stores as proxyEnabled.
	 */
	private	JRadioButton useProxyButton = null;
	//- --------------------------------------------------------------------------------
	private final LangEntry	resources =  AppEnvironment.getUiSettings().getLanguageResources().getEntry("/Main/Desktop/MenuBar/Tools/Options/Dialogs/PreferencesDialog/Network");
	//-------------------------------------------------------------------------------------------------------

	public	boolean modified = false;

	/**
	 * Builds the layout once; values are loaded later by setVisible(true).
	 */
	public ProxySettingsPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Four real columns and rows plus a trailing zero-size track whose Double.MIN_VALUE weight
		// takes any extra space, keeping the controls packed top-left.
		gridBagLayout.columnWidths = new int[]{108, 255, 0, 54, 0};
		gridBagLayout.rowHeights = new int[]{19, 29, 29, 25, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		final JLabel lblHeader = new JLabel( resources.getText("Proxy Settings", "Title") );
		final GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
		gbc_lblNewLabel_1.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel_1.gridx = 0;
		gbc_lblNewLabel_1.gridy = 0;
		add(lblHeader, gbc_lblNewLabel_1);

		// This button carries the rbDontUseProxy label and starts selected; it has no listener,
		// but selecting it deselects useProxyButton through the group, which fires that button's
		// listener.
		final JRadioButton  rdbtnUseProxy = new JRadioButton( resources.getText("Don't Use Proxy", "ProxySettingsPane/rbDontUseProxy")  );
		rdbtnUseProxy.setSelected(true);

		final GridBagConstraints gbc_rdbtnUseProxy = new GridBagConstraints();
		gbc_rdbtnUseProxy.anchor = GridBagConstraints.WEST;
		gbc_rdbtnUseProxy.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnUseProxy.gridx = 1;
		gbc_rdbtnUseProxy.gridy = 1;
		add(rdbtnUseProxy, gbc_rdbtnUseProxy);

		useProxyButton = new JRadioButton( resources.getText("Use Proxy", "ProxySettingsPane/rbUseProxy") );
		// A ChangeListener fires on every button model change, including rollover, press and the
		// setSelected call in setVisible, so any of these sets modified. Edits to the host and
		// port fields are tracked by a document listener.
		useProxyButton.addChangeListener( new ProxyChangeListener(this) );

		final GridBagConstraints gbc_useProxyButton = new GridBagConstraints();
		gbc_useProxyButton.anchor = GridBagConstraints.WEST;
		gbc_useProxyButton.insets = new Insets(0, 0, 5, 5);
		gbc_useProxyButton.gridx = 1;
		gbc_useProxyButton.gridy = 2;
		add(useProxyButton, gbc_useProxyButton);


		final JLabel lblHttpProxy = new JLabel( resources.getText("HTTP Proxy", "ProxySettingsPane/lbProxyHost") );
		final GridBagConstraints gbc_lblHttpProxy = new GridBagConstraints();
		gbc_lblHttpProxy.insets = new Insets(0, 0, 0, 5);
		gbc_lblHttpProxy.gridx = 0;
		gbc_lblHttpProxy.gridy = 3;
		add(lblHttpProxy, gbc_lblHttpProxy);

		final Box horizontalBox = Box.createHorizontalBox();
		final GridBagConstraints gbc_horizontalBox = new GridBagConstraints();
		gbc_horizontalBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_horizontalBox.insets = new Insets(0, 0, 0, 5);
		gbc_horizontalBox.gridx = 1;
		gbc_horizontalBox.gridy = 3;
		add(horizontalBox, gbc_horizontalBox);

		hostField = new JTextField();
		hostField.setHorizontalAlignment(JTextField.LEFT);
	    hostField.setToolTipText( resources.getText("ex. \"proxy.foo.bar.com\"", "ProxySettingsPane/lbProxyHost/ToolTipText")  );
		horizontalBox.add(hostField);
		hostField.setColumns(30);
		// An explicit preferred size overrides the 30-column width.
		hostField.setPreferredSize(new Dimension(300, 16) );

		final JLabel lblPort = new JLabel( resources.getText("Port", "ProxySettingsPane/lbProxyPort") );
		final GridBagConstraints gbc_lblPort = new GridBagConstraints();
		gbc_lblPort.insets = new Insets(0, 0, 0, 5);
		gbc_lblPort.gridx = 2;
		gbc_lblPort.gridy = 3;
		add(lblPort, gbc_lblPort);

		portField = new JTextField();
		final GridBagConstraints gbc_portField = new GridBagConstraints();
		gbc_portField.fill = GridBagConstraints.HORIZONTAL;
		gbc_portField.gridx = 3;
		gbc_portField.gridy = 3;
		add(portField, gbc_portField);
		portField.setColumns(3);

		// Any insert, removal or attribute change in either field, including setText calls, sets
		// modified.
		final DocumentListener fieldListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { modified = true; }
			public void removeUpdate(DocumentEvent e) { modified = true; }
			public void changedUpdate(DocumentEvent e) { modified = true; }
		};
		hostField.getDocument().addDocumentListener(fieldListener);
		portField.getDocument().addDocumentListener(fieldListener);


		// Grouping makes the two buttons mutually exclusive.
		final ButtonGroup bg = new ButtonGroup();
		bg.add( rdbtnUseProxy  );
		bg.add( useProxyButton );

	}




	@Override
	public final void setVisible(boolean b) {
		if ( b == true) {

			// setSelected and setText fire the listeners, so loading stored settings here also
			// sets modified and the next hide saves them. With no stored settings the controls
			// keep their previous contents.
			HtmlFileProcessor prxyParam = HtmlFileProcessor.loadProxySettings();
			 // http proxy setting
			if ( prxyParam != null) {

				useProxyButton.setSelected(  prxyParam.proxyEnabled );
			    hostField.setText( prxyParam.proxyHost );
			    portField.setText( prxyParam.proxyPort );
			}


		}
		else {

			// Hiding is the save point; it runs before the superclass hides the panel.
			save();
		}
		super.setVisible(b);
	}


	/**
	 * Saves the proxy settings if they were modified.
	 */
	public final void save() {
		// modified stays set after saving, so every later hide saves again. Only the enabled flag,
		// host and port are copied into a fresh settings object, the texts as typed.
		if ( modified == true) {
			// http proxy setting
			HtmlFileProcessor prxyParam = new HtmlFileProcessor();
			prxyParam.proxyEnabled = useProxyButton.isSelected();
			prxyParam.proxyHost = hostField.getText();
			prxyParam.proxyPort = portField.getText();
			HtmlFileProcessor.saveProxySettings(prxyParam);
		}
	}
}
