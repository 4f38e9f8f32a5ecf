/*
 * Language picker that lists the language nodes of an attached LangManager. attach stores the
 * manager, and each onLangChanged call refills the single-selection list, drawn by
 * LanguageCellRenderer, and then shows the dialog modally. OK is the root pane's default button
 * and is wired to LangSelectListener; Cancel is wired to LangCancelListener but hidden.
 * getSelectedLang returns the package-visible selectedLanguage field.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.ui.i18n.LangListener;
import jp.or.solnonia.common.ui.i18n.LangManager;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public class TWMLangSelectorDialog extends JDialog implements LangListener {
	private final JPanel contentPanel = new JPanel();
	String selectedLanguage = null;
	LangManager languageSource = null;
	TWMLangSelectorDialog self = this;
	JList languageList = null;
	DefaultListModel languageModel = new DefaultListModel();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Standalone launch: no manager is attached and onLangChanged is not called, so the list
		// stays empty.
		try {
			TWMLangSelectorDialog languageSelector = new TWMLangSelectorDialog();
			languageSelector.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			languageSelector.setVisible(true);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public TWMLangSelectorDialog() {
		setTitle("Choose your preferred language");
		
		setIconImage(Toolkit.getDefaultToolkit().getImage(TWMLangSelectorDialog.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png")));
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Zero rows with one column lets the grid take any number of rows, so the list fills the
		// center area.
		contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
		
		languageList = new JList(languageModel);
		languageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		languageList.setCellRenderer(new LanguageCellRenderer());
		contentPanel.add(languageList);
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new LangSelectListener(this));
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new LangCancelListener(this));
				cancelButton.setActionCommand("Cancel");
				// Added but hidden, so OK is the only button shown.
				cancelButton.setVisible(false);
				buttonPane.add(cancelButton);
			}
		}
	}

	@Override
	public final void attach(LangManager lang) {
		// Must run before onLangChanged, which reads the language array from this manager.
		this.languageSource = lang;
	}

	@Override
	public final void onLangChanged() {
		// The model is cleared first, so each call shows the current list of languages once.
		NodeLinkApi[] languageNodes = languageSource.getLangs();
		languageModel.clear();
		for (NodeLinkApi languageNode: languageNodes) {
			languageModel.addElement(languageNode);
		}
		
		// setModal must come before setVisible; a modal dialog's setVisible(true) blocks the
		// caller until the dialog is hidden.
		setModal(true);
		setVisible(true);
	}

	@Override
	public final String getSelectedLang() {
		return selectedLanguage;
	}
}
