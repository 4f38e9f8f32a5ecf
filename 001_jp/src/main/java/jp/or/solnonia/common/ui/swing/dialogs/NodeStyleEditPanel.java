/*
 * Edits three style colors of a map node, the title, line and fill colors, kept as System.UI.Node
 * attributes. loadNode reads each attribute into a field and its swatch, and saveNode writes all
 * three fields back and then forgets the node. Defaults for missing colors come from the base view
 * settings that setTreeView takes from the tree view. The swatch click listeners created in the
 * constructor set a field and its swatch and then call applySyncedColors, which makes the line
 * color follow the fill swatch when syncColors is true; saveNode calls it once more before
 * writing.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.ui.zoom.ViewType;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.node.MapNode;

public final class NodeStyleEditPanel
extends JPanel
{
  private static final long serialVersionUID = -2833959758244414185L;
  /**
   * A null field means no explicit color, and the swatch then shows the context default.
   */
  Color lineColor = null;
  Color fillColor = null;
  Color titleColor = null;
  JPanel lineColorPanel = null;
  JPanel fillColorPanel = null;
  JPanel titleColorPanel = null;
  /**
   * Base view settings whose nodeColors supply the defaults.
   */
  HistoryBuffer context = null;
  /**
   * saveNode writes only while this is non-null and clears it afterwards.
   */
  private MapNode currentNode = null;
  NodeStyleEditPanel self = this;
  private TreeViewPanel treeView = null;
  boolean syncColors = false;
  JCheckBox syncCheck = null;
  private JButton resetFillButton = null;
  JButton resetLineButton = null;

  /**
   * tv must be non-null, since its base view settings are read at once. Calling this before
   * loadNode gives missing colors a default to show.
   */
  public final void setTreeView(TreeViewPanel tv)
  {
    this.treeView = tv;
    this.context = this.treeView.mapModel.getViewSettings().get(ViewType.Base);
  }

  /**
   * Each attribute is handled the same way. When hexToColor gives a color, it is stored and shown;
   * otherwise the field becomes null and the swatch shows the context default, or keeps its
   * previous background when context is null.
   */
  public final void loadNode(GraphNode node)
  {
    MapNode mapNode = (MapNode)node.getData();
    Color c = TextUtils.hexToColor(mapNode.getAttribute("System.UI.Node", "LineColor"));
    if (c == null) {
      if (this.context != null)
        this.lineColorPanel.setBackground(this.context.nodeColors.line);
      this.lineColor = null;
    } else {
      this.lineColor = c;
      Logger.log("set color=" + TextUtils.colorToHex(c), 1);
      this.lineColorPanel.setBackground(c);
    }
    c = TextUtils.hexToColor(mapNode.getAttribute("System.UI.Node", "FillColor"));
    if (c == null) {
      if (this.context != null)
        this.fillColorPanel.setBackground(this.context.nodeColors.fill);
      this.fillColor = null;
    } else {
      this.fillColor = c;
      Logger.log("set color=" + TextUtils.colorToHex(c), 1);
      this.fillColorPanel.setBackground(c);
    }
    c = TextUtils.hexToColor(mapNode.getAttribute("System.UI.Node", "TitleColor"));
    if (c == null) {
      if (this.context != null)
        this.titleColorPanel.setBackground(this.context.nodeColors.title);
      this.titleColor = null;
    } else {
      this.titleColor = c;
      Logger.log("set color=" + TextUtils.colorToHex(c), 1);
      this.titleColorPanel.setBackground(c);
    }
    this.currentNode = mapNode;
  }

  /**
   * Each attribute is written from its field, so a null field is passed through colorToHex as
   * null. The repaint happens even when no node was loaded.
   */
  public final void saveNode()
  {
    if (this.currentNode != null) {
      // The caller has recorded the edit already, so it sees the node's previous colors.
      // Must run before the writes below so the synced line and fill values are the ones stored.
      applySyncedColors();

      this.currentNode.setAttribute("System.UI.Node", "LineColor", 
        TextUtils.colorToHex(this.lineColor));
      this.currentNode.setAttribute("System.UI.Node", "FillColor", 
        TextUtils.colorToHex(this.fillColor));
      this.currentNode.setAttribute("System.UI.Node", "TitleColor", 
        TextUtils.colorToHex(this.titleColor));
      this.currentNode = null;
    }
    if (this.treeView != null) this.treeView.repaint();
  }

  /**
   * Builds four rows in a one-column grid: the title, line and fill rows, each with a label, a
   * swatch and a reset button, then the sync checkbox. The color choosers take their text from the
   * second bundle.
   */
  public NodeStyleEditPanel()
  {
    MessageBundle resources = Logger.getInstance().getResourceManager().getBundle("/Main/Desktop/MenuBar/Edit/NodeStyle/Dialogs/NodeStyleEditDialog");
    MessageBundle resources2 = Logger.getInstance().getResourceManager().getBundle("/Main/ContextMenu/OverArrowLink/EditArrowLink/Dialogs/ArrowLinkEditDialog/ColorChooserDialog/Title");
    setBounds(100, 100, 347, 139);
    setLayout(new GridLayout(0, 1, 0, 0));

    Box horizontalBox = Box.createHorizontalBox();
    add(horizontalBox);

    JLabel label = new JLabel(resources.getText("文字色", "Labels/CharColor"));
    horizontalBox.add(label);

    horizontalBox.add(Box.createHorizontalGlue());

    this.titleColorPanel = new JPanel();
    this.titleColorPanel.setBorder(new LineBorder(Color.LIGHT_GRAY, 5));
    this.titleColorPanel.setAlignmentX(0.0F);
    horizontalBox.add(this.titleColorPanel);
    this.titleColorPanel.setLayout(new GridLayout(1, 0, 0, 0));

    horizontalBox.add(Box.createHorizontalGlue());

    JButton btnReset = new JButton(resources.getText("リセット", "BtnReset"));
    horizontalBox.add(btnReset);
    btnReset.addActionListener(new TitleColorResetListener(this));
    this.titleColorPanel.addMouseListener(new CharColorListener(this, resources2));

    Box horizontalBox_1 = Box.createHorizontalBox();
    add(horizontalBox_1);

    JLabel lblNewLabel = new JLabel(resources.getText("線の色", "Labels/LineColor"));
    horizontalBox_1.add(lblNewLabel);

    horizontalBox_1.add(Box.createHorizontalGlue());

    this.lineColorPanel = new JPanel();
    this.lineColorPanel.setBorder(new LineBorder(Color.LIGHT_GRAY, 5));
    horizontalBox_1.add(this.lineColorPanel);
    this.lineColorPanel.setLayout(new GridLayout(1, 0, 0, 0));

    horizontalBox_1.add(Box.createHorizontalGlue());

    this.resetLineButton = new JButton(resources.getText("リセット", "BtnReset"));
    horizontalBox_1.add(this.resetLineButton);
    this.resetLineButton.addActionListener(new LineColorResetListener(this));
    this.lineColorPanel.addMouseListener(new LineColorListener(this, resources2));

    Box horizontalBox_2 = Box.createHorizontalBox();
    add(horizontalBox_2);

    JLabel lblNewLabel_1 = new JLabel(resources.getText("塗りつぶしの色", "Labels/FillColor"));
    horizontalBox_2.add(lblNewLabel_1);

    horizontalBox_2.add(Box.createHorizontalGlue());

    this.fillColorPanel = new JPanel();
    this.fillColorPanel.setBorder(new LineBorder(Color.LIGHT_GRAY, 5));
    horizontalBox_2.add(this.fillColorPanel);
    this.fillColorPanel.setLayout(new GridLayout(1, 0, 0, 0));

    horizontalBox_2.add(Box.createHorizontalGlue());

    this.resetFillButton = new JButton(resources.getText("リセット", "BtnReset"));
    horizontalBox_2.add(this.resetFillButton);

    this.syncCheck = new JCheckBox(resources.getText("線と塗りつぶしの色を揃える", "CkbSyncColorFillAndLine"));
    this.syncCheck.addActionListener(new SyncColorsCheckListener(this));
    add(this.syncCheck);
    this.resetFillButton.addActionListener(new FillColorResetListener(this));
    this.fillColorPanel.addMouseListener(new FillColorListener(this, resources2));
  }

  /**
   * Reads the fill swatch's background rather than fillColor, so a default shown there becomes an
   * explicit color. Example: with fillColor null and the swatch showing the context fill default,
   * both fields end up holding that default color.
   */
  final void applySyncedColors()
  {
    if (this.syncColors) {
      this.fillColor = this.fillColorPanel.getBackground();
      this.lineColor = this.fillColor;
      this.lineColorPanel.setBackground(this.lineColor);
      this.lineColorPanel.setForeground(this.lineColor);
    }
  }
}
