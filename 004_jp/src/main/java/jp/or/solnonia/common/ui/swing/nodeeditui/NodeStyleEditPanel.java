/*
 * Edits three colours of a tree node, for its text, line and fill, kept in the System.UI.Node
 * attribute group. setTreeView supplies the base theme, and loadNode fills the previews and fields
 * from a node. The picker, reset and sync listeners in this package then change fields and
 * previews directly, and saveStyle writes the fields back. A null field means "no colour set" and
 * shows a theme default in its preview. With syncing on, syncLineAndFillColors keeps the line
 * colour equal to the fill preview's colour.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleLevel;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class NodeStyleEditPanel extends JPanel {

	private static final long serialVersionUID = -2833959758244414185L;
	/**
	 * Each colour field is null when the node has no explicit colour; the matching preview then
	 * shows the theme colour instead.
	 */
	Color lineColor = null;
	Color fillColor = null;
	Color titleColor =null;
	JPanel linePreview = null;
	JPanel fillPreview = null;
	JPanel charPreview = null;
	StyleSet colorTheme = null;
	
	private TWMNode node = null;
	/**
	 * Lets the picker listeners pass this panel as the dialog parent.
	 */
	NodeStyleEditPanel self = this;
	
	private TWMTreeViewComponent treeView = null;
	/**
	 * Mirrors syncColorCheckBox; only SyncColorToggleListener updates it.
	 */
	boolean syncColors = false;

	JCheckBox syncColorCheckBox = null;
	private JButton fillResetButton = null;
	JButton lineResetButton = null;
	
	/**
	 * Also takes the layout's base-level style as the theme, which loadNode and the reset
	 * listeners need in order to show defaults. Call this before loadNode: without a theme, a
	 * missing colour leaves the preview as it was.
	 */
	public final void setTreeView(TWMTreeViewComponent treeView){
		this.treeView = treeView;
		this.colorTheme = treeView.mapController.getLayout().getStyle(StyleLevel.Base);
	}
	
	/**
	 * Each of the three attributes follows the same steps. A stored colour becomes both the field
	 * and the preview background. A missing one clears the field and shows a theme default: the
	 * label foreground for line, the selection colour for fill and the panel background for text.
	 */
	public final void loadNode(TWMUIViewTreeElemIntf lnode){
		TWMNode node = (TWMNode) lnode.getUserObject();
		
		/*lineColor*/
		Color clr = CharTypes.toColor(node.getAttribute("System.UI.Node", "LineColor"));
		if(clr == null){
			if(this.colorTheme != null){
				this.linePreview.setBackground(this.colorTheme.labelStyle.foregroundColor);
			}
			this.lineColor = null;
		}else{
			this.lineColor = clr;
			AppEnvironment.logDebug("set color=" + CharTypes.toColorString(clr), 1);
			this.linePreview.setBackground(clr);
		}
		
		/*fillColor*/
		clr = CharTypes.toColor(node.getAttribute("System.UI.Node", "FillColor"));
		if(clr == null){
			if(this.colorTheme != null){
				this.fillPreview.setBackground(this.colorTheme.labelStyle.selectionColor);
			}
			this.fillColor = null;
		}else{
			this.fillColor = clr;
			AppEnvironment.logDebug("set color=" + CharTypes.toColorString(clr), 1);
			this.fillPreview.setBackground(clr);
		}
		
		/*Title Color*/
		clr = CharTypes.toColor(node.getAttribute("System.UI.Node", "TitleColor"));
		if(clr == null){
			if(this.colorTheme != null){
				this.charPreview.setBackground(this.colorTheme.labelStyle.panelBackground);
			}
			this.titleColor = null;
		}else{
			this.titleColor = clr;
			AppEnvironment.logDebug("set color=" + CharTypes.toColorString(clr), 1);
			this.charPreview.setBackground(clr);
		}
		
		// Kept for saveStyle, which writes only while this is non-null.
		this.node = node;
		
	}
	
	/**
	 * The caller registers the undo entry before this writes any attribute. Sync runs first so the
	 * saved line colour matches the fill. Clearing node makes a repeated call write nothing.
	 */
	public final void saveStyle(){
		if(this.node != null){
			this.syncLineAndFillColors();
			this.node.setAttribute("System.UI.Node", "LineColor", CharTypes.toColorString(this.lineColor));
			this.node.setAttribute("System.UI.Node", "FillColor", CharTypes.toColorString(this.fillColor));
			this.node.setAttribute("System.UI.Node", "TitleColor", CharTypes.toColorString(this.titleColor));
			
			this.node = null;
		}
		
		if(this.treeView != null){
			this.treeView.repaint();
		}
	}
	
	
	/**
	 * Builds one column of four rows: text, line and fill rows of label, preview and reset button,
	 * then the sync check box. pickerTitle is a separate shell handed to the picker listeners,
	 * which localize their dialog title from it.
	 */
	public NodeStyleEditPanel() {
		
		TWMUIMessageShell messageShell = AppEnvironment.getSettings().getAlphaStore().findShell(
				"/Main/Desktop/MenuBar/Edit/NodeStyle/Dialogs/NodeStyleEditDialog");
		TWMUIMessageShell pickerTitle = AppEnvironment.getSettings().getAlphaStore().findShell(
				"/Main/ContextMenu/OverArrowLink/EditArrowLink/Dialogs/ArrowLinkEditDialog/ColorChooserDialog/Title");
		
		this.setBounds(100, 100, 347, 139);
		// Zero rows and one column make the grid grow by one equal-height row per added component.
		this.setLayout(new GridLayout(0, 1, 0, 0));
		
		{
			Box charColorBox = Box.createHorizontalBox();
			this.add(charColorBox);
			
			JLabel charColorLabel = new JLabel(
					messageShell.localize("文字色", "Labels/CharColor"));
			charColorBox.add(charColorLabel);
			
			Component horizontalGlue = Box.createHorizontalGlue();
			charColorBox.add(horizontalGlue);
			
			charPreview = new JPanel();
			charPreview.setBorder(new LineBorder(Color.LIGHT_GRAY, 5));
			charPreview.setAlignmentX(0.0f);
			charColorBox.add(charPreview);
			charPreview.setLayout(new GridLayout(1, 0, 0, 0));
			
			Component buttonGlue = Box.createHorizontalGlue();
			charColorBox.add(buttonGlue);
			
			JButton charResetButton = new JButton(
					messageShell.localize("リセット", "BtnReset"));
			/*reset char color*/charColorBox.add(charResetButton);
			charResetButton.addActionListener(new ResetCharColorListener(this));
			
			/*Color Picker*/charPreview.addMouseListener(new CharColorPickListener(this, pickerTitle));
		}
		{
			Box lineColorBox = Box.createHorizontalBox();
			this.add(lineColorBox);
			
			JLabel lineColorLabel = new JLabel(
					messageShell.localize("線の色", "Labels/LineColor"));
			lineColorBox.add(lineColorLabel);
			
			Component horizontalGlue = Box.createHorizontalGlue();
			lineColorBox.add(horizontalGlue);
			
			linePreview = new JPanel();
			linePreview.setBorder(new LineBorder(Color.LIGHT_GRAY, 5));
			lineColorBox.add(linePreview);
			linePreview.setLayout(new GridLayout(1, 0, 0, 0));
			
			Component buttonGlue = Box.createHorizontalGlue();
			lineColorBox.add(buttonGlue);
			
			this.lineResetButton = new JButton(
					messageShell.localize("リセット", "BtnReset"));
			/*reset line color*/lineColorBox.add(this.lineResetButton);
			this.lineResetButton.addActionListener(new ResetLinePreviewListener(this));
			/*Color Picker*/linePreview.addMouseListener(new LinePreviewPickListener(this, pickerTitle));
		}
		{
			Box fillColorBox = Box.createHorizontalBox();
			this.add(fillColorBox);
			
			JLabel fillColorLabel = new JLabel(
					messageShell.localize("塗りつぶしの色", "Labels/FillColor"));
			fillColorBox.add(fillColorLabel);
			
			Component horizontalGlue = Box.createHorizontalGlue();
			fillColorBox.add(horizontalGlue);
			
			fillPreview = new JPanel();
			fillPreview.setBorder(new LineBorder(Color.LIGHT_GRAY, 5));
			fillColorBox.add(fillPreview);
			fillPreview.setLayout(new GridLayout(1, 0, 0, 0));
			
			Component buttonGlue = Box.createHorizontalGlue();
			fillColorBox.add(buttonGlue);
			
			this.fillResetButton = new JButton(messageShell.localize("リセット","BtnReset"));
			/*reset Fill*/fillColorBox.add(this.fillResetButton);
			
			// The check box is added to the panel itself rather than to fillColorBox, so it forms
			// the fourth row.
			syncColorCheckBox = new JCheckBox(
					messageShell.localize("線と塗りつぶしの色を揃える", "CkbSyncColorFillAndLine"));
			syncColorCheckBox.addActionListener(new SyncColorToggleListener(this));
			this.add(syncColorCheckBox);
			
			/*Event listener for Reset Button*/this.fillResetButton.addActionListener(new ResetFillPreviewListener(this));
			/*Color Picker*/fillPreview.addMouseListener(new FillPreviewPickListener(this, pickerTitle));
		}
		
		
	}
	
	/**
	 * Reads the fill preview's background rather than fillColor, so a default being shown becomes
	 * explicit. For example, after a fill reset fillColor is null and the preview shows
	 * selectionColor; syncing then sets both fillColor and lineColor to that selectionColor, and
	 * saveStyle stores it. Does nothing while syncing is off.
	 */
	final void syncLineAndFillColors(){
		if(this.syncColors){
			this.fillColor = this.fillPreview.getBackground();
			this.lineColor = this.fillColor;
			this.linePreview.setBackground(this.lineColor);
			this.linePreview.setForeground(this.lineColor);
		}
	}
}
