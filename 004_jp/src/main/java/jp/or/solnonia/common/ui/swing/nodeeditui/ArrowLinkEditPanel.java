/*
 * Edits the look of one link in a tree view: its line colour, its text label, a NOT-relation flag
 * and, for links loaded by loadLink, the arrow direction. A caller loads either a NodeLink through
 * loadLink or a node's main link through loadNode, lets the user change the controls, then calls
 * applyChanges. applyChanges writes the values back as attributes and repaints the tree view.
 * Whether mainLinkNode is set decides both where applyChanges writes and which theme colour stands
 * for "no colour set". The colour pick and reset listeners in this package read and write
 * lineColor and linePreview directly.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class ArrowLinkEditPanel extends JPanel {
	
	/**
	 * Localized texts for this panel's controls; LineColorPickListener also uses it for the colour
	 * dialog title.
	 */
	final TWMUIMessageShell messageShell = AppEnvironment.getSettings().getAlphaStore().findShell(
		"/Main/ContextMenu/OverArrowLink/EditArrowLink/Dialogs/ArrowLinkEditDialog");

	JPanel linePreview = null;
	private JTextField labelField = null;
	
	StyleSet colorTheme = null;
	
	/**
	 * Lets the package's listeners pass this panel as the parent of the dialogs they open.
	 */
	ArrowLinkEditPanel self =  this;
	private NodeLink link = null;

	/**
	 * Set only by loadNode; while it is non-null, applyChanges writes to this node instead of
	 * link, and a missing colour falls back to the theme's border colour.
	 */
	TWMNode mainLinkNode = null;
	/**
	 * null means no explicit colour; the preview then shows a theme default, and applyChanges
	 * passes null to CharTypes.toColorString.
	 */
	Color lineColor = null;
	
	private JCheckBox relationNotBox = null;
	
	private TWMTreeViewComponent treeView = null;
	public final void setTreeView(TWMTreeViewComponent instance){
		this.treeView = instance;
	}
	public final TWMTreeViewComponent getTreeView(){ return this.treeView; }
	
	/**
	 * Reads the link's attributes into the controls and shows the arrow-direction row, which
	 * loadNode hides. The theme is taken from the link before setLineColor runs, so a missing
	 * colour can fall back to it.
	 */
	public final void loadLink(NodeLink link){
		AttributeMap attr = link.getAttributes();
		this.colorTheme = link.getView();
		setLineColor(CharTypes.toColor(attr.getValue("LineColor")));
		setLabel(attr.getValue("Label"));
		setRelation(attr.getValue("Relation"));
		
		String arrowDir = attr.getValue("ArrowDir");
		this.arrowDirBox.setVisible(true);
		this.arrowDirLabel.setVisible(true);
		{
			// Maps the stored direction to a combo index in the item order built by the
			// constructor. A null or unknown value selects index 0, so "Dest", a missing attribute
			// and a bad value all show the first item.
			int selIndex = 0;
			if(arrowDir != null){
				switch(arrowDir){
				case "Dest": 	selIndex = 0; break;
				case "Source":	selIndex = 1; break;
				case "Both": 	selIndex = 2; break;
				case "None": 	selIndex = 3; break;
				
				default:		selIndex = 0;
				}
			}
			this.arrowDirBox.setSelectedIndex(selIndex);
		}
		
		// Stored last; applyChanges uses it only while mainLinkNode is null.
		this.link = link;
		
	}
	/**
	 * Loads the colour, label and relation of the node's main link from the System.UI.Mainlink
	 * group. The arrow-direction row is hidden, and applyChanges writes no ArrowDir for a main
	 * link.
	 */
	public final void loadNode(TWMUIViewTreeElemIntf lnode){
		TWMNode node = (TWMNode) lnode.getUserObject();
		this.mainLinkNode = node;
		
		setLineColor(CharTypes.toColor(node.getAttribute("System.UI.Mainlink", "LineColor")));
		setLabel(node.getAttribute("System.UI.Mainlink", "Label"));
		setRelation(node.getAttribute("System.UI.Mainlink", "Relation"));
		
		node.getAttribute("System.UI.Mainlink", "ArrowDir");
		this.arrowDirBox.setVisible(false);
		this.arrowDirLabel.setVisible(false);
		
	}
	
	/**
	 * A null colour clears lineColor and shows the theme default: the border colour for a main
	 * link, the highlight colour for a link. Without a theme the preview keeps its previous
	 * background.
	 */
	private void setLineColor(Color color){
		
		if(color == null){
			if(this.colorTheme != null){
			    
			    if(this.mainLinkNode != null){
			        this.linePreview.setBackground(this.colorTheme.lineStyle.borderColor);
			        AppEnvironment.logDebug("set default main-link color.", 1);
			    }else{
			        this.linePreview.setBackground(this.colorTheme.lineStyle.highlightColor);
			        AppEnvironment.logDebug("set default ref-link color.", 1);
			    }
			}
			
			this.lineColor = null;
			return;
		}
		
		this.lineColor = color;
		AppEnvironment.logDebug("set color=" + CharTypes.toColorString(color), 1);
		this.linePreview.setBackground(color);
	}
	/**
	 * A missing label shows as an empty field; applyChanges turns an empty field back into null,
	 * so the round trip keeps the attribute absent.
	 */
	private void setLabel(String label){
		if(label == null){ label = ""; }
		this.labelField.setText(label);
	}
	/**
	 * Only the exact string "NOT" ticks the box; null or any other value clears it.
	 */
	private void setRelation(String relation){
		if(relation != null &&
				relation.equals("NOT")){
			this.relationNotBox.setSelected(true);
		}else{
			this.relationNotBox.setSelected(false);
		}
	}

	/**
	 * Writes the controls back to whichever target was loaded, then forgets that target so a
	 * second call writes nothing. An unticked box stores null for Relation, and an empty label
	 * stores null for Label.
	 */
	public final void applyChanges(){
		
		String relation = null;
		if(self.relationNotBox.isSelected()){
			relation = "NOT";
		}
		
		if(this.mainLinkNode != null){
			String label = this.labelField.getText();
			if(label != null && label.equals("")){ label = null; }
			mainLinkNode.setAttribute("System.UI.Mainlink", "Label", label);
			mainLinkNode.setAttribute("System.UI.Mainlink", "LineColor", CharTypes.toColorString(this.lineColor));
			mainLinkNode.setAttribute("System.UI.Mainlink", "Relation", relation);

			mainLinkNode = null;
		}else if(this.link != null){
			String label = this.labelField.getText();
			if(label != null && label.equals("")){ label = null; }
			
			AttributeMap attr = link.getAttributes();
			attr.putValue("Label", label);
			attr.putValue("LineColor", CharTypes.toColorString(this.lineColor));
			attr.putValue("Relation", relation);
		
			{
				// The inverse of the mapping in loadLink, except that index 0 writes null instead
				// of "Dest". A link loaded with "Dest" is therefore saved with no ArrowDir value,
				// while "Both" loads as 2 and saves as "Both".
				String arrowDir = null;
				switch(this.arrowDirBox.getSelectedIndex()){
				case 1: arrowDir = "Source"; break; 	// 向き方 1: 始点
				case 2: arrowDir = "Both";   break;	// 向き方 2: 両方
				case 3: arrowDir = "None";   break;
				case 0:	
				default:
					arrowDir = null;
				}
				attr.putValue("ArrowDir", arrowDir);
			}
			
			AppEnvironment.logDebug("lineColor=" + CharTypes.toColorString(this.lineColor), 1);
			
			this.link = null;
		}
		
		// The repaint happens even when no target was loaded.
		if(this.treeView != null){
			this.treeView.repaint();
		}
	}
	
	private JLabel arrowDirLabel = null;
	private JComboBox arrowDirBox = null;
	
	/**
	 * Places every control at a fixed position on a null layout, so each child needs setBounds and
	 * the panel size is fixed at 258 by 112.
	 */
	public ArrowLinkEditPanel() {
		this.setLayout(null);
		
		{
			Box labelBox = Box.createHorizontalBox();
			labelBox.setBounds(11, 55, 232, 27);
			labelBox.setBorder(new EtchedBorder(EtchedBorder.RAISED, null, null));
			add(labelBox);
			
			Label label = new Label(messageShell.localize("表示ラベル", "lbLabelString"));
			labelBox.add(label);
						
			labelField = new JTextField();
			labelField.setFont(UIManager.getFont("TextField.font"));
			labelField.setColumns(16);
			labelBox.add(labelField);
		}
		
		linePreview = new JPanel();
		linePreview.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		// Clicking the preview opens the colour chooser; the preview's background is both the
		// shown colour and the chooser's starting colour.
		linePreview.addMouseListener(new LineColorPickListener(this));
		linePreview.setBounds(12, 28, 93, 23);
		add(linePreview);
		linePreview.setLayout(new BorderLayout(0, 0));
		{
			JLabel lineColorLabel = new JLabel(messageShell.localize("線の色", "lbLineColor"));
			lineColorLabel.setHorizontalAlignment(SwingConstants.CENTER);
			linePreview.add(lineColorLabel);
		}
		{
			JButton resetColorButton = new JButton(messageShell.localize("色のリセット", "btnResetColor"));
			resetColorButton.addActionListener(new ResetLineColorListener(this));
			resetColorButton.setBounds(129, 28, 110, 23);
			add(resetColorButton);
		}
		
		this.setSize(258, 112);
		
		relationNotBox = new JCheckBox(messageShell.localize("否定関係", "ckbRelNOT"));
		// The listener accepts every vetoable change.
		relationNotBox.addVetoableChangeListener(new NoOpVetoListener());
		relationNotBox.setBounds(12, 6, 214, 21);
		add(relationNotBox);
		{
			arrowDirLabel = new JLabel(messageShell.localize("矢印の向き", "lbArrowDir"));
			arrowDirLabel.setBounds(12, 89, 84, 13);
			add(arrowDirLabel);
		}
		{
			arrowDirBox = new JComboBox<String>();
			// This item order fixes the indexes used in loadLink and applyChanges; reordering the
			// items means changing both switches together.
			arrowDirBox.setModel(new DefaultComboBoxModel<String>(new String[] { 
					messageShell.localize("終点", "lbArrowDir/TowardEnd"), 
					messageShell.localize("始点", "lbArrowDir/TowardStart"), 
					messageShell.localize("両方", "lbArrowDir/Both"), 
					messageShell.localize("なし", "lbArrowDir/None"), 
					}));
			arrowDirBox.setBounds(146, 85, 93, 21);
			add(arrowDirBox);
		}
		
		
	}
	
	public final void setColorTheme(StyleSet style){
		this.colorTheme = style;
	}
}
