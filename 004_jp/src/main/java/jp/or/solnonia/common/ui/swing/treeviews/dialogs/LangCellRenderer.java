package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * A single JLabel is reused for every cell, so each call must set the text and both colours again.
 */
final class LangCellRenderer extends JLabel implements ListCellRenderer {
    
    public LangCellRenderer() {
	// Without opacity, the background colour would not be painted.
	setOpaque(true);
    }

    // JLabel を毎回設定し直して返す
    @Override
    public final Component getListCellRendererComponent(
						  JList list,
						  Object value,            // value to display
						  int index,               // cell index
						  boolean isSelected,      // is the cell selected
						  boolean cellHasFocus)    // the list and the cell have the focus
    {
	// Every list element must be a TWMNode; any other value throws ClassCastException.
	TWMNode node = (TWMNode)value;
	this.setText( node.getName());
	this.setBackground(isSelected ? Color.blue : Color.white);
	this.setForeground(isSelected ? Color.white : Color.black);
	return this;
    }
}
