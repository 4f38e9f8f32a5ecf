/*
 * Edits how one link is drawn: its line color, label text, a NOT relation flag and, for reference
 * links only, the arrow direction. A caller loads either a reference link with loadLinkInfo or a
 * main link with loadMainLink, and each fills the widgets from that link's attributes. A later
 * saveChanges writes the widget values back to the loaded link and then forgets it; if both kinds
 * are loaded, the main link is written. Defaults for a missing color come from the HistoryBuffer
 * in context, which setContext sets or loadLinkInfo takes from the link's layout.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.AttributeMap;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.node.MapNode;

public final class ArrowLinkEditPanel
extends JPanel
{
  final MessageBundle resources = Logger.getInstance().getResourceManager().getBundle("/Main/ContextMenu/OverArrowLink/EditArrowLink/Dialogs/ArrowLinkEditDialog");
  /**
   * Swatch for the effective line color: the stored color or, when none is stored, a default from
   * context.
   */
  JPanel lineColorPanel = null;
  private JTextField labelField = null;
  HistoryBuffer context = null;
  ArrowLinkEditPanel self = this;
  /**
   * Reference link waiting for saveChanges; it is cleared once written.
   */
  private NodeLink linkInfo = null;
  /**
   * Main link waiting for saveChanges. While it is non-null it is written instead of linkInfo, and
   * applyLineColor picks the main-link default.
   */
  MapNode currentMainLink = null;
  /**
   * Null when no explicit color is stored or chosen; the swatch then shows a default instead.
   */
  Color lineColor = null;
  private JCheckBox negateCheck = null;
  private TreeViewPanel treeView = null;
  private JComboBox arrowDirCombo = null;
  private JLabel arrowDirLabel = null;

  public final void setTreeView(TreeViewPanel tv)
  {
    this.treeView = tv;
  }

  public final TreeViewPanel getTreeView()
  {
    return this.treeView;
  }

  /**
   * context is replaced by the link's layout before applyLineColor runs, so a missing LineColor
   * falls back to that layout's colors. The arrow controls are shown because only reference links
   * store a direction.
   */
  public final void loadLinkInfo(NodeLink link)
  {
    AttributeMap attrs = link.getContext();
    this.context = link.getLayout();
    applyLineColor(TextUtils.hexToColor(attrs.get("LineColor")));
    setLabelText(attrs.get("Label"));
    applyRelation(attrs.get("Relation"));

    String arrowDir = attrs.get("ArrowDir");
    this.arrowDirCombo.setVisible(true);
    this.arrowDirLabel.setVisible(true);
    // Index 0 is the default for a missing or unrecognised value; for example "None" gives 3. The
    // indexes follow the entry order of the combo model built in the constructor.
    int comboIndex = 0;	//TowardEnd
    if (arrowDir != null) {
      switch (arrowDir) {
      case "Source":		//TowardStart
        comboIndex = 1;
        break;
      case "Both":
        comboIndex = 2;
        break;
      case "None":
        comboIndex = 3;
        break;
      }
    }
    this.arrowDirCombo.setSelectedIndex(comboIndex);

    this.linkInfo = link;
  }

  /**
   * currentMainLink is set before applyLineColor so that a missing color falls back to the
   * main-link default. The arrow controls are hidden because saveChanges stores no direction for a
   * main link.
   */
  public final void loadMainLink(GraphNode link)
  {
    MapNode mainLink = (MapNode)link.getData();
    this.currentMainLink = mainLink;

    applyLineColor(TextUtils.hexToColor(mainLink.getAttribute("System.UI.Mainlink", "LineColor")));
    setLabelText(mainLink.getAttribute("System.UI.Mainlink", "Label"));
    applyRelation(mainLink.getAttribute("System.UI.Mainlink", "Relation"));

    mainLink.getAttribute("System.UI.Mainlink", "ArrowDir");
    this.arrowDirCombo.setVisible(false);
    this.arrowDirLabel.setVisible(false);
  }

  /**
   * With a null color and a context, the swatch shows the main-link default while a main link is
   * loaded and the reference-link default otherwise. Without a context it keeps its old
   * background. Either way lineColor becomes null.
   */
  private void applyLineColor(Color color)
  {
    if (color == null) {
      if (this.context != null) {
        if (this.currentMainLink != null) {
          this.lineColorPanel.setBackground(this.context.linkColors.mainLink);
          Logger.log("set default main-link color.", 1);
        } else {
          this.lineColorPanel.setBackground(this.context.linkColors.refLink);
          Logger.log("set default ref-link color.", 1);
        }
      }
      this.lineColor = null;
    } else {
      this.lineColor = color;
      Logger.log("set color=" + TextUtils.colorToHex(color), 1);
      this.lineColorPanel.setBackground(color);
    }
  }

  /**
   * A null label shows as an empty field; saveChanges turns an empty field back into null.
   */
  private void setLabelText(String label)
  {
    if (label == null) label = "";
    this.labelField.setText(label);
  }

  /**
   * Only the exact value "NOT" ticks the box; null or any other value clears it.
   */
  private void applyRelation(String relation)
  {
    if ((relation != null) && (relation.equals("NOT"))) {
      this.negateCheck.setSelected(true);
    } else {
      this.negateCheck.setSelected(false);
    }
  }

  /**
   * Writes to the loaded link and then forgets it, so a second call without a new load changes no
   * link but still repaints. An empty label and an unticked box are both stored as null.
   */
  public final void saveChanges()
  {
    String relation = null;
    if (this.self.negateCheck.isSelected()) {
      relation = "NOT";
    }
    if (this.currentMainLink != null) {
      String label = this.labelField.getText();
      if ((label != null) && (label.equals("")))
        label = null;
      this.currentMainLink.setAttribute("System.UI.Mainlink", "Label", 
        label);
      this.currentMainLink.setAttribute("System.UI.Mainlink", "LineColor", 
        TextUtils.colorToHex(this.lineColor));
      this.currentMainLink.setAttribute("System.UI.Mainlink", "Relation", 
        relation);
      this.currentMainLink = null;
    } else if (this.linkInfo != null) {
      String label = this.labelField.getText();
      if ((label != null) && (label.equals("")))
        label = null;
      AttributeMap attrs = this.linkInfo.getContext();
      attrs.put("Label", label);
      attrs
        .put("LineColor", TextUtils
        .colorToHex(this.lineColor));
      attrs.put("Relation", relation);

      String arrowDir = null;
      int dirIndex = this.arrowDirCombo.getSelectedIndex();
      // Inverse of the switch in loadLinkInfo. Index 0, and -1 when nothing is selected, store
      // null, so the default direction is the absence of the attribute.
      switch (dirIndex) {
      case 1:
        arrowDir = "Source";
        break;
      case 2:
        arrowDir = "Both";
        break;
      case 3:
        arrowDir = "None";
        break;
      case 0:
      default:
        arrowDir = null;
      }
      attrs.put("ArrowDir", arrowDir);

      Logger.log("lineColor=" + TextUtils.colorToHex(this.lineColor), 1);
      this.linkInfo = null;
    }
    if (this.treeView != null) this.treeView.repaint();
  }

  /**
   * Places every widget by fixed pixel bounds, as the null layout requires. The listeners on the
   * swatch, the reset button and the checkbox each receive this panel.
   */
  public ArrowLinkEditPanel()
  {
    setLayout(null);

    Box horizontalBox = Box.createHorizontalBox();
    horizontalBox.setBounds(11, 55, 232, 27);
    horizontalBox.setBorder(new EtchedBorder(EtchedBorder.RAISED, null, null));
    add(horizontalBox);

    Label label = new Label(this.resources.getText("表示ラベル", "lbLabelString"));
    horizontalBox.add(label);

    this.labelField = new JTextField();
    this.labelField.setFont(UIManager.getFont("TextField.font"));
    this.labelField.setColumns(16);
    horizontalBox.add(this.labelField);

    this.lineColorPanel = new JPanel();
    this.lineColorPanel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
    this.lineColorPanel.addMouseListener(new ArrowColorPanelListener(this));
    this.lineColorPanel.setBounds(12, 28, 93, 23);
    add(this.lineColorPanel);
    this.lineColorPanel.setLayout(new BorderLayout(0, 0));

    JLabel lbLineColor = new JLabel(this.resources.getText("線の色", "lbLineColor"));
    lbLineColor.setHorizontalAlignment(0);
    this.lineColorPanel.add(lbLineColor);

    JButton btnResetColor = new JButton(this.resources.getText("色のリセット", "btnResetColor"));
    btnResetColor.addActionListener(new ArrowColorResetListener(this));
    btnResetColor.setBounds(129, 28, 110, 23);
    add(btnResetColor);
    setSize(258, 112);

    this.negateCheck = new JCheckBox(this.resources.getText("否定関係", "ckbRelNOT"));
    this.negateCheck.addVetoableChangeListener(new RelationCheckListener(this));
    this.negateCheck.setBounds(12, 6, 214, 21);
    add(this.negateCheck);

    this.arrowDirLabel = new JLabel(this.resources.getText("矢印の向き", "lbArrowDir"));
    this.arrowDirLabel.setBounds(12, 89, 84, 13);
    add(this.arrowDirLabel);

    this.arrowDirCombo = new JComboBox();
    // Entry order fixes the index values used in loadLinkInfo and saveChanges, so reordering the
    // entries means changing both switches.
    this.arrowDirCombo.setModel(
            new DefaultComboBoxModel(
              new String[] {
                this.resources.getText("終点", "lbArrowDir/TowardEnd"), 
                this.resources.getText("始点", "lbArrowDir/TowardStart"), 
                this.resources.getText("両方", "lbArrowDir/Both"), 
                this.resources.getText("なし", "lbArrowDir/None") }));
    this.arrowDirCombo.setBounds(146, 85, 93, 21);
    add(this.arrowDirCombo);
  }

  /**
   * loadLinkInfo replaces this with the link's own layout.
   */
  public final void setContext(HistoryBuffer context) {
    this.context = context;
  }
}
