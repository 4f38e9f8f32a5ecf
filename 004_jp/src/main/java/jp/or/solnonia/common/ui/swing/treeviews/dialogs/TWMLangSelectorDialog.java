/*
 * Dialog that lists language nodes and lets the user pick one. As a LangEnvironment, it stores a
 * LangManager in attach. applyLang then copies that manager's language nodes into the list model
 * and shows the dialog modally, and getLang returns langCode. attach must be called before
 * applyLang, because applyLang reads nodeSource without a null check. OK and Cancel are handled by
 * separate listener classes that receive this dialog.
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
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.ui.i18n.LangEnvironment;
import jp.or.solnonia.common.ui.i18n.LangManager;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public class TWMLangSelectorDialog extends JDialog implements LangEnvironment {
    // Dialog General UI Members
    private final JPanel listPanel = new JPanel();

    // Data members
    String langCode    = null; 
    /**
     * Set by attach and null until then.
     */
    LangManager nodeSource = null;

    TWMLangSelectorDialog self = this;

    @SuppressWarnings("rawtypes")
    JList langList = null;
    @SuppressWarnings("unchecked")
	DefaultListModel<TWMNode> listModel = new DefaultListModel<TWMNode>();

    /**
     * Standalone entry point that shows the dialog with no LangManager attached, so the list stays
     * empty.
     */
    public static void main(String[] args) {
        try {
            TWMLangSelectorDialog dialog = new TWMLangSelectorDialog();
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.setVisible(true);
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
        listPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(listPanel, BorderLayout.CENTER);
        listPanel.setLayout(new GridLayout(0, 1, 0, 0));

        // Languages JScrollList
        @SuppressWarnings("rawtypes")
        ListCellRenderer disp = new LangCellRenderer();
        // The list is backed by listModel, so nodes added later in applyLang appear without the
        // model being replaced; LangCellRenderer draws each entry.
        langList = new JList(this.listModel);
        langList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        langList.setCellRenderer(disp);
        listPanel.add(langList);

        // Buttons Panel
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new OkActionListener(this));
        buttonPane.add(okButton);
        getRootPane().setDefaultButton(okButton);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new LangCancelListener(this));
        cancelButton.setActionCommand("Cancel");
        // Cancel is wired to a listener but hidden, so OK, which is also the Enter default button,
        // is the only visible button.
        cancelButton.setVisible(false);
        buttonPane.add(cancelButton);
    }

    /* (非 Javadoc)
     * @see jp.or.solnonia.common.ui.i18n.LangEnvironment#attach(jp.or.solnonia.common.ui.i18n.LangManager)
     */
    @Override
    public final void attach(LangManager src) {
        this.nodeSource = src;
    }

    /* (非 Javadoc)
     * @see jp.or.solnonia.common.ui.i18n.LangEnvironment#applyLang()
     */
    @Override
    public final void applyLang() {
        // Nodes are appended to whatever the model already holds, so calling applyLang twice lists
        // each language twice.
        TWMNode[] nodes = this.nodeSource.getLangNodes();

        for(TWMNode lang:nodes) {
            this.listModel.addElement(lang);
        }

        // setModal must precede setVisible; a modal setVisible(true) blocks until the dialog is
        // hidden, so applyLang returns only after the user closes it.
        this.setModal(true);
        this.setVisible(true);
    }

    /* (非 Javadoc)
     * @see jp.or.solnonia.common.ui.i18n.LangEnvironment#getLang()
     */
    @Override
    public final String getLang() {
        // Stays null unless code outside this class assigns the package-private field.
        return this.langCode;
    }
}
