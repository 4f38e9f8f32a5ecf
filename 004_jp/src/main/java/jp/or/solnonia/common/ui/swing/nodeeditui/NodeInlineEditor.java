/*
 * Text field laid over a tree node to rename it in place. setTarget and setTreeView or
 * setController attach it, updateLocation loads the node name and places the field over the node,
 * and clearSelection writes the text back and hides it. The helper listeners share its package
 * fields: key presses drive undo, redo and the detailed editor, document edits feed the undo
 * manager, and focus and visibility toggle the tree view's interaction and animation flags.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUITextEditIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class NodeInlineEditor extends JTextField implements TWMUITextEditIntf {
    private static final long serialVersionUID = 1089347108729793130L;
    TWMUIViewTreeElemIntf element = null;

    NodeInlineEditor self = this;
    TWMTreeViewComponent treeView = null;

    /**
     * Filled by UndoEditListener from the field's document and cleared by setText, so undo reaches
     * back only to the last loaded node name.
     */
    UndoManager undoManager = new UndoManager();
    private static float baseFontSize = 11.0F;

    private static float scale = 1.0F;

    static {
        // Scales the base font once per class load; at a scale of 1.5, the font becomes 16.5
        // points and the constructor's field height 27 pixels.
        scale = AppEnvironment.getDpiScale();
        baseFontSize *= scale;
    }

    public final void setTreeView(TWMTreeViewComponent tvc) {
        this.treeView = tvc;
    }

    @Override
    public final void setVisible(boolean visible) {
        // Animation runs only while the editor is hidden, so showing the field pauses the tree
        // view's animation and hiding it resumes it.
        if (this.treeView != null) {
            this.treeView.animating = (!visible);
        }

        super.setVisible(visible);
        // Focus is asked for once the field is shown; a hidden field cannot take it.
        if (visible) {
            this.self.requestFocusInWindow();
        }
    }

    @Override
    public final void clearSelection() {
        // A hidden editor has nothing to commit, so any call after the field has been hidden
        // returns at once.
        if (!isVisible()) {
            return;
        }

        if (this.element != null) {
            TWMNode node = (TWMNode) this.element.getUserObject();
            String oldName = node.getName();
            String newName = getText();

            // The node is renamed and marked modified only when the text differs; an unchanged
            // name leaves the tree's modified state alone.
            if (!newName.equals(oldName)) {
                this.treeView.setModified(true);
                node.setName(newName);
                node.markModified();
            }

            if (this.treeView != null) {
                this.treeView.requestFocus();
                this.treeView.setInteractive(true);
                this.treeView.animating = true;
                AppEnvironment.logDebug("Enabled cursors and task anims.", 1);
                this.treeView.paintMap(null);
                this.treeView.repaint();
                this.treeView.paintMap(null);
                this.treeView.repaint();
                this.treeView.requestFocusInWindow();
            }
        }
        AppEnvironment.logDebug("detected finish of input.", 1);
        setVisible(false);
    }

    public NodeInlineEditor() {
        getDocument().addUndoableEditListener(new UndoEditListener(this));
        addKeyListener(new InlineEditKeyListener(this));

        addMouseListener(new InlineEditMouseListener(this));

        addFocusListener(new InlineEditFocusListener(this));

        setFont(getFont().deriveFont(baseFontSize));

        setPreferredSize(new Dimension(321, (int) (18.0F * scale)));

        addActionListener(new InlineEditCommitListener(this));

        // Disabling focus traversal keys lets Tab reach the key listener, which uses it to open
        // the detailed editor, instead of moving focus.
        setFocusTraversalKeysEnabled(false);
    }

    @Override
    public final void setTarget(TWMUIViewTreeElemIntf element) {
        this.element = element;
    }

    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    @Override
    public final void repaint() {
        super.repaint();
    }

    // Reloads the node text and moves the field over the node's on-screen position.
    @Override
    public final void updateLocation() {
        getParent().getParent().validate();

        if ((this.element == null) || (this.treeView == null)) {
            return;
        }

        int caret = getCaretPosition();

        Rectangle bounds = TreeViewController.boundsOf(this.element);

        int nodeX = bounds.x;
        int nodeY = bounds.y;
        TWMNode node = (TWMNode) this.element.getUserObject();
        String name = node.getName();

        setText(name);

        JViewport viewport = this.treeView.scrollPane.getViewport();

        Point viewPosition = viewport.getViewPosition();

        Point origin = SwingUtilities
                .convertPoint(viewport, new Point(0, 0), getParent());

        // Position is the viewport origin in the parent's coordinates plus the node bounds and map
        // scroll offset, minus the view position; origin (0,20), node (100,50), offset (10,10) and
        // view (30,0) give (80,80).
        setLocation(origin.x + nodeX + this.treeView.mapController.scrollOffset.x - viewPosition.x,
                origin.y + nodeY + this.treeView.mapController.scrollOffset.y - viewPosition.y);

        // The caret saved before setText is kept when it still fits; shorter text puts it at
        // length minus one, so caret 5 on a three-letter name lands at 2, and an empty name gives
        // -1, which setCaretPosition ignores.
        int length = getText().length();
        if (length < caret) {
            setCaretPosition(length - 1);
        } else {
            setCaretPosition(caret);
        }
    }

    @Override
    public final boolean requestFocusInWindow() {
        return super.requestFocusInWindow();
    }

    @Override
    public final void setCaretPosition(int position) {
        if (position < 0) {
            return;
        }
        super.setCaretPosition(position);
    }

    @Override
    public final void setController(TWMUIViewIntf controller) {
        this.treeView = (TWMTreeViewComponent) controller;
    }

    @Override
    public final void setText(String text) {
        super.setText(text);
        // Discarding edits after replacing the text stops undo from reverting to the previous
        // node's name.
        this.undoManager.discardAllEdits();
    }
}
