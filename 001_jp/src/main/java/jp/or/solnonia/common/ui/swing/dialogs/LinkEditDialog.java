/*
 * Edits the external link of one map node, which is kept in the System.Link group as either
 * FileLink or URLLink. loadLink reads those attributes, selects the matching radio button, fills
 * the path field and clears the modified flag; any later edit of the field sets the flag again
 * through LinkTextListener. updateLinkType keeps linkType, the path label, a tooltip and the
 * browse button in step with the selected radio button. applyChanges records the edit through the
 * tree view's edit controller and, when the node is writable, stores the path under the chosen key
 * and removes the other. getLinkPath reads the same keys without a dialog.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

public final class LinkEditDialog
  extends JDialog
{
  /**
   * One bundle shared by all dialogs of this class; the title and radio texts come from it during
   * field initialization.
   */
  static MessageBundle resources = Logger.getInstance().getResourceManager().getBundle("/Main/Desktop/MenuBar/Edit/Link/Dialogs/LinkEditDialog");
  JTextField pathField = new JTextField();
  JDialog dialog = this;
  String path = null;
  /**
   * applyChanges writes only while this is true.
   */
  boolean modified = false;
  GraphNode linkNode = null;
  private JButton removeButton;
  TreeViewPanel treeView = null;
  /**
   * After loadLink this is LinkType.FILE_PATH or LinkType.URL. Minus one, it indexes
   * LinkTypeSwitchMap.INDEX.
   */
  int linkType = LinkType.NONE;
  private ButtonGroup linkTypeGroup = null;
  private JButton browseButton = null;
  private JRadioButton urlRadio = 
    new JRadioButton(resources.getText("URL", "LinkType/URL"));
  private JRadioButton filePathRadio = null;
  private JLabel pathLabel = null;
  private final String title = 
    resources.getText("リンク情報の編集", "Title");

  public final void setTreeView(TreeViewPanel owner)
  {
    this.treeView = owner;
  }

  /**
   * Lays out the widgets by fixed bounds on a null layout. Neither radio button starts selected;
   * loadLink selects one.
   */
  public LinkEditDialog()
  {
    this.pathField.addKeyListener(new PathFieldKeyListener(this));
    addComponentListener(new LinkDialogComponentListener(this));
    addKeyListener(new LinkDialogKeyListener(this));
    setTitle(this.title);
    setIconImage(DrawingUtils.getLogoImage());
    getContentPane().setLayout(null);

    this.pathLabel = new JLabel("URL");
    this.pathLabel.setBounds(12, 10, 77, 19);
    getContentPane().add(this.pathLabel);

    LinkTextListener listener = new LinkTextListener(this);
    this.pathField.getDocument().addDocumentListener(listener);
    this.pathField.setColumns(10);
    this.pathField.setBounds(93, 10, 296, 19);
    getContentPane().add(this.pathField);

    JButton okButton = new JButton(resources.getText("OK", "BtnOK"));
    okButton.addActionListener(new LinkOkListener(this));
    okButton.setBounds(273, 80, 93, 23);
    getContentPane().add(okButton);

    JButton cancelButton = new JButton(resources.getText("キャンセル", "BtnCancel"));
    cancelButton.addActionListener(new LinkCancelListener(this));
    cancelButton.setBounds(391, 80, 103, 23);
    getContentPane().add(cancelButton);

    this.removeButton = new JButton(resources.getText("リンク情報削除", "BtnRemoveLinkInfo"));
    this.removeButton.addActionListener(new LinkRemoveListener(this));
    this.removeButton.setBounds(12, 80, 159, 23);
    getContentPane().add(this.removeButton);

    this.browseButton = new JButton(resources.getText("参照", "BtnChoosePath"));
    this.browseButton.addActionListener(new LinkBrowseListener(this));
    this.browseButton.setBounds(401, 8, 93, 23);
    getContentPane().add(this.browseButton);

    ChangeListener cl = new UrlRadioListener(this);
    this.urlRadio.addChangeListener(cl);
    this.urlRadio.setBounds(257, 47, 132, 21);
    getContentPane().add(this.urlRadio);

    this.filePathRadio = 
      new JRadioButton(resources.getText("ファイルパス", "LinkType/FilePath"));
    this.filePathRadio.addChangeListener(new FilePathRadioListener(this));
    this.filePathRadio.setBounds(134, 47, 121, 21);
    getContentPane().add(this.filePathRadio);

    // The group makes the two radio buttons exclusive, so updateLinkType sees at most one of them
    // selected.
    this.linkTypeGroup = new ButtonGroup();
    this.linkTypeGroup.add(this.filePathRadio);
    this.linkTypeGroup.add(this.urlRadio);

    JLabel label_1 = 
      new JLabel(resources.getText("リンクの種類", "LinkType"));
    label_1.setBounds(51, 47, 77, 19);
    getContentPane().add(label_1);

    setSize(510, 160);
    validate();
  }

  /**
   * FileLink is read first and URLLink only when FileLink is absent. Example: a node with only
   * URLLink yields linkType URL, and a node with neither falls back to FILE_PATH with an empty
   * path.
   */
  public final void loadLink(GraphNode node)
  {
    this.linkNode = node;
    MapNode mapNode = (MapNode)this.linkNode.getData();
    DataModelTree tree = (DataModelTree)mapNode;

    this.linkType = LinkType.FILE_PATH;
    this.path = tree.getAttribute("System.Link", "FileLink");
    if (this.path == null) {
      this.path = tree.getAttribute("System.Link", "URLLink");
      this.linkType = LinkType.URL;
    }
    if (this.path == null) {
      this.linkType = LinkType.FILE_PATH;
      this.path = "";
      this.pathField.setText(this.path);
      this.filePathRadio.setSelected(true);
      this.pathLabel.setText(resources
        .getText("ファイルパス", "LinkType/FilePath"));
      this.browseButton.setEnabled(true);
    }

    // Running updateLinkType again after selecting the button brings the label, tooltip and browse
    // button in line with linkType.
    switch (LinkTypeSwitchMap.INDEX[(this.linkType - 1)]) {
    case 1:
      this.filePathRadio.setSelected(true);
      updateLinkType();
      break;
    case 2:
      this.urlRadio.setSelected(true);
      updateLinkType();
    }

    this.pathField.setText(this.path);
    this.dialog.setTitle(mapNode.getName() + " : " + 
      this.title);
    // Cleared last because the setText above fires the document listener, which marks the dialog
    // modified.
    this.modified = false;
  }

  /**
   * Returns null for a null node or for one whose hasLinkInfo is false. Otherwise it returns
   * FileLink, falling back to URLLink, which may also be null.
   */
  public static String getLinkPath(GraphNode node)
  {
    String path = null;
    if (node != null) {
      MapNode mapNode = (MapNode)node.getData();
      if (!mapNode.hasLinkInfo()) return null;
      DataModelTree tree = (DataModelTree)mapNode;
      path = tree.getAttribute("System.Link", "FileLink");
      if (path == null) {
        path = tree.getAttribute("System.Link", "URLLink");
      }
    }
    return path;
  }

  /**
   * Only file paths show the browse button. With neither button selected, nothing changes.
   */
  final void updateLinkType()
  {
    if (this.filePathRadio.isSelected()) {
      this.linkType = LinkType.FILE_PATH;
      this.filePathRadio.setToolTipText(resources.getText("tvm/s4sマップファイル相対パス、絶対パスのどちらも使用できます。", "LinkType/FilePath/TooltipText"));

      this.pathLabel.setText(resources
        .getText("ファイルパス", "LinkType/FilePath"));
      this.browseButton.setVisible(true);
    } else if (this.urlRadio.isSelected()) {
      this.linkType = LinkType.URL;
      this.urlRadio.setToolTipText(resources.getText("httpなどで始まるURLを入力してください。", "LinkType/URL/TooltipText"));

      this.pathLabel.setText(resources.getText("URL", "LinkType/URL"));
      this.browseButton.setVisible(false);
    }
  }

  public final void setModified(boolean modified)
  {
    this.modified = modified;
  }

  // Writes the edited path back to the node when it was modified.
  static void applyChanges(LinkEditDialog dialog)
  {
    if (dialog.modified) {
      // The edit is recorded before the read-only check and before any attribute is written.
      dialog.treeView.getEditController()
        .recordEdit("editNode", dialog.linkNode, null, false, "外部リンクの編集", true);
      MapNode mapNode = (MapNode)dialog.linkNode.getData();
      if (!mapNode.isReadOnly()) {
        DataModelTree tree = (DataModelTree)mapNode;
        // Each case writes one key and removes the other, leaving only the chosen key so that
        // later reads are not masked by FileLink's precedence.
        switch (LinkTypeSwitchMap.INDEX[(dialog.linkType - 1)]) {
        case 1:
          tree.setAttribute("System.Link", "FileLink", dialog.pathField.getText());
          tree.removeAttribute("System.Link", "URLLink");
          break;
        case 2:
          tree.setAttribute("System.Link", "URLLink", dialog.pathField.getText());
          tree.removeAttribute("System.Link", "FileLink");
          break;
        }
        if (dialog.treeView != null) {
          // The map is flagged changed only when the attributes were written.
          dialog.treeView.setChanged(true);
        }
      }
    }
  }
}
