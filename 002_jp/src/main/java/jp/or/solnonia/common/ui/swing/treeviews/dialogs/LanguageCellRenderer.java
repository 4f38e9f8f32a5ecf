/*
 * Renders each language list entry, which must be a NodeLinkApi, as an opaque label showing that
 * entry's label text.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

final class LanguageCellRenderer extends JLabel implements ListCellRenderer {
    public LanguageCellRenderer() {
        // Opacity is required for the per-cell background colours to be painted.
        setOpaque(true);
    }

    public final Component getListCellRendererComponent(JList jlist, Object obj, int i,
        boolean flag, boolean flag1) {
        // Any other type in the list model causes a ClassCastException here.
        NodeLinkApi nodelinkapi = (NodeLinkApi)obj;
        boolean flag2 = flag;
        NodeLinkApi nodelinkapi2 = nodelinkapi;
        LanguageCellRenderer languagecellrenderer = this;
        languagecellrenderer.setText(nodelinkapi2.getLabel());
        // flag is the isSelected argument, so selected rows are white on blue and other rows black
        // on white; the index and focus arguments are not used.
        languagecellrenderer.setBackground(flag2 ? Color.blue : Color.white);
        languagecellrenderer.setForeground(flag2 ? Color.white : Color.black);
        return languagecellrenderer;
    }
}
