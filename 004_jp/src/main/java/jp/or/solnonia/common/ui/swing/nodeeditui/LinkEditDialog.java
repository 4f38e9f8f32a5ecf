/*
 * Builds the dialog for editing the file or URL link stored on a folder node as the System.Link
 * attributes FileLink and URLLink. A caller sets treeView, calls loadTreeElement to fill the field
 * and radios from a node, then shows the dialog. OK calls saveLink, Remove deletes the attribute,
 * and Cancel only hides the dialog. The package-private fields are shared state that the listener
 * classes read and write through their back reference to this dialog, and the modified flag
 * decides whether saveLink writes anything.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * リンク編集用ダイアログ
 */

public final class LinkEditDialog extends JDialog {

	/**
	 * Localized texts for the whole package, looked up once when the class loads; listeners read
	 * it as LinkEditDialog.messages.
	 */
	static TWMUIMessageShell messages;

    static {
		messages = AppEnvironment.getSettings().getAlphaStore().findShell(
				"/Main/Desktop/MenuBar/Edit/Link/Dialogs/LinkEditDialog"
		);
    }

    JTextField pathField;
    
    JDialog dialog;
    
    /**
     * Link value last read from the node; loadTreeElement turns a missing link into an empty
     * string.
     */
    String linkPath;
    
    /**
     * Set by any change to the path field text; cleared at the end of loadTreeElement.
     */
    private boolean modified;
    
    TWMUIViewTreeElemIntf treeElement;
    
    private Box topBox;
    
    private Box centerBox;
    
    private Box bottomBox;
    
    private JButton removeButton;
    
    TWMTreeViewComponent treeView;

    /**
     * Must be set before the browse button is used or a modified link is saved, since both call
     * into treeView without a null check.
     */
    public final void setTreeView(TWMTreeViewComponent component) {
		this.treeView = component;
	}

	/**
	 * SyncMode.TWO for a file link and SyncMode.ONE for a URL link, set from the radios by
	 * updateFields; while it is still SyncMode.THREE, saveLink and the remove listener change no
	 * attribute.
	 */
	int linkType;
    
    private ButtonGroup linkTypeGroup;
    private JButton chooseButton;
    private JRadioButton urlRadio;
    private JRadioButton fileRadio;
    private JLabel pathLabel;

    private final String title;

    /**
     * ダイアログの生成
     */
    public LinkEditDialog() {
    	
    	super();

	    // Initialize Fields
	    pathField = new JTextField();
	    this.dialog = this;
	    this.linkPath = null;
	    this.modified = false;
	    this.treeElement = null;
	    this.topBox = null;
	    this.centerBox = null;
	    this.bottomBox = null;
	    this.removeButton = null;
	    this.treeView = null;
	    this.linkType = SyncMode.THREE;
	    this.linkTypeGroup = null;
	    this.chooseButton = null;    
	    this.urlRadio = new JRadioButton( 
	    		messages.localize(
	    				"URL",
	    				"LinkType/URL"
	    		)
	    );
	    this.fileRadio = null;
	    this.pathLabel = null;

        title = messages.localize(
        		"リンク情報の編集",
        		"Title"
        );
        
    	// Init listeners
	    pathField.addKeyListener(new PathKeyListener(this));
	    this.addComponentListener(new ShowFocusListener(this));
	    this.addKeyListener(new LinkEditKeyListener(this));	    
        // Compose Dialog
	    this.setTitle(this.title);
		this.setIconImage(AppIconProvider.getAppIcon());
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		this.topBox = Box.createHorizontalBox();
		this.getContentPane().add(this.topBox, BorderLayout.NORTH);
		this.pathLabel = new JLabel("URL");
		this.topBox.add(this.pathLabel);
		pathField.getDocument().addDocumentListener(new PathDocumentListener(this));
		pathField.setColumns(10);
		pathField.setBounds(93, 10, 296, 19);
		this.topBox.add(pathField);
		JButton okButton = new JButton(
				messages.localize(
						"OK",
						"BtnOK"
				)
		);
		okButton.addActionListener(new LinkEditOkListener(this));
		this.centerBox = Box.createHorizontalBox();
		this.getContentPane().add(this.centerBox, BorderLayout.CENTER);
		this.bottomBox = Box.createHorizontalBox();
		this.getContentPane().add(this.bottomBox, BorderLayout.SOUTH);
		Component horizontalGlue = Box.createHorizontalGlue();
		this.bottomBox.add(horizontalGlue);
		this.removeButton = new JButton(
				messages.localize("リンク情報削除", "BtnRemoveLinkInfo")
		);
		removeButton.addActionListener(new LinkEditRemoveListener(this));
		removeButton.setBounds(12, 80, 159, 23);
		this.bottomBox.add(removeButton);
		okButton.setBounds(273, 80, 93, 23);
		this.bottomBox.add(okButton);
		JButton cancelButton = new JButton(
				messages.localize(
						"キャンセル",
						"BtnCancel"
				)
		);
		cancelButton.addActionListener(new LinkEditCancelListener(this));
		bottomBox.add(cancelButton);
		this.chooseButton = new JButton(
				messages.localize("参照", "BtnChoosePath")
		);
		this.chooseButton.addActionListener(new ChoosePathListener(this));
		this.topBox.add(this.chooseButton);
		urlRadio.addChangeListener(new ModelChangeHandler(this));
		JLabel linkTypeLabel = new JLabel(
				messages.localize(
						"リンクの種類",
						"LinkType"
				)
		);
		this.centerBox.add(linkTypeLabel);
		this.centerBox.add(urlRadio);
		this.fileRadio = new JRadioButton( 
				messages.localize(
						"ファイルパス",
						"LinkType/FilePath"
				) 
		);
		// Selecting URL deselects fileRadio in the group, which also fires this listener, so
		// updateFields sees both choices.
		fileRadio.addChangeListener(new FileRadioListener(this));
		centerBox.add(fileRadio);
		this.linkTypeGroup = new ButtonGroup();
		this.linkTypeGroup.add(fileRadio);
		this.linkTypeGroup.add(urlRadio);
		SwingDialogUtil.setScaledSize(this, 510, 160);
		this.validate();
    }
    
    /**
     * Writes the field text as FileLink (linkType TWO) or URLLink (ONE) and deletes the other
     * attribute; nothing happens unless modified is set. Example: with the file radio selected and
     * "docs/a.txt" in the field, this gives FileLink=docs/a.txt with URLLink removed.
     */
    final void saveLink() {
		final LinkEditDialog self = this;
		if (self.modified) {
	        // The undo step is recorded before any attribute changes, even when the node turns out
	        // to be a file and nothing else is written.
	        self.treeView.getUndoManager().execute(
	        		"editNode", self.treeElement, 
	        		null, false, "外部リンクの編集", true
	        );
			TWMNode dataNode = (TWMNode) self.treeElement.getUserObject();
			if (dataNode.isFile()) {
				return;
			}
			DataDirNode dataDirNode = (DataDirNode) dataNode;
			if (self.linkType == SyncMode.TWO) {
				dataDirNode.setAttribute(
						"System.Link",
						"FileLink",
						self.pathField.getText()
				); 
				dataDirNode.removeAttribute(
						"System.Link",
						"URLLink"
				);
			} else if (self.linkType == SyncMode.ONE) {
		        dataDirNode.setAttribute(
		        		"System.Link",
		        		"URLLink",
		        		self.pathField.getText());
		        dataDirNode.removeAttribute("System.Link", "FileLink");
			}
			if (self.treeView != null) {
				self.treeView.setModified(true);
			}
		}
	}
    
	/**
	 * A FileLink takes precedence over a URLLink, and a node with neither starts as an empty file
	 * link. The user object must be a DataDirNode, since it is cast without a check.
	 */
	public final void loadTreeElement(final TWMUIViewTreeElemIntf elem) {
		final LinkEditDialog self = this;
		self.treeElement = elem;
		TWMNode dataNode = (TWMNode) self.treeElement.getUserObject();
	    DataDirNode folderNode = (DataDirNode) dataNode;
		self.linkType = SyncMode.TWO;
		self.linkPath = folderNode.getAttribute("System.Link", "FileLink");
		if (self.linkPath == null) {
	        self.linkPath = folderNode.getAttribute("System.Link", "URLLink");
			self.linkType = SyncMode.ONE;
		}	   
		if (self.linkPath==null) {
			self.linkType = SyncMode.TWO;
			self.linkPath = "";
			self.pathField.setText(linkPath);
			self.fileRadio.setSelected(true);
			self.pathLabel.setText(
					messages.localize(
							"ファイルパス",
							"LinkType/FilePath"
					)
			);
			self.chooseButton.setEnabled(true);
		}
		// updateFields is called directly because setSelected fires no change when the radio is
		// already selected.
		if (self.linkType == SyncMode.TWO) {
			self.fileRadio.setSelected(true);
			self.updateFields();
		} else if (self.linkType == SyncMode.ONE) {
			self.urlRadio.setSelected(true);
			self.updateFields();
		}
		self.pathField.setText(self.linkPath);
		self.dialog.setTitle(dataNode.getName() + " : " + self.title);
		// Must come after setText, whose document events set modified; otherwise pressing OK right
		// after opening would always save.
		self.modified = false;
	}

	/**
	 * Returns the FileLink of a folder element, else its URLLink; the result is null for a null
	 * element, a non-directory node or a folder with neither.
	 */
	public final static String getLinkPath(
			final TWMUIViewTreeElemIntf elem) 
	{
    	String path = null;
    	if (elem != null) {
    		TWMNode rNode = (TWMNode) elem.getUserObject();
    		if (rNode.isDirectory()) {
    			DataDirNode folderNode = (DataDirNode) rNode;
				path = folderNode.getAttribute("System.Link", "FileLink");
    			if (path == null) {
    				path = folderNode.getAttribute(
    						"System.Link", "URLLink"
    				);
    			}
    		}
    	}
    	return path;
    }
    
	/**
	 * The browse button is shown only for file paths; with no radio selected nothing changes.
	 */
	final void updateFields() {
    	final LinkEditDialog self = this;
		if (self.fileRadio.isSelected()) {
			self.linkType = SyncMode.TWO;
			self.fileRadio.setToolTipText(
					messages.localize(
						"tvm/s4sマップファイル相対パス、絶対パスのどちらも使用できます。",
						"LinkType/FilePath/TooltipText"
					)
			);
			self.pathLabel.setText(
					messages.localize(
							"ファイルパス",
							"LinkType/FilePath"
					)
			);
			self.chooseButton.setVisible(true);
		}
		else if (self.urlRadio.isSelected()) {
			self.linkType = SyncMode.ONE;
			self.urlRadio.setToolTipText(
					messages.localize(
						"httpなどで始まるURLを入力してください。",
						"LinkType/URL/TooltipText"
					)
			);
			self.pathLabel.setText(
					messages.localize("URL", "LinkType/URL")
			);
			self.chooseButton.setVisible(false);
		}
	}

	/**
	 * modifiedの設定メソッド
	 * <p>
	 * このダイアログのデータ変更フラグを設定します
	 *  
	 * @param flag データ変更フラグ実値
	 */
	public final void setModified(boolean flag) {
		modified = flag;
	}
    
	} // class LinkEditDialog
