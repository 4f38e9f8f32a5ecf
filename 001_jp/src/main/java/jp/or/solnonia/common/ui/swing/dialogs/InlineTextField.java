/*
 * A single-line text field that edits a graph node's text in place, drawn over a tree view. The
 * constructor wires undo, key, mouse, focus and Enter listeners. setNode and bindView or
 * setTreeView supply the node and the view. relocate copies the node's text into the field and
 * moves the field onto the node's on-screen position. finishInput writes changed text back to the
 * node, returns focus to the view and hides the field. Showing the field pauses the view's
 * animation and hiding it resumes it, through the shared animating flag.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.ClipRegion;
import jp.or.solnonia.common.ui.model.EditFieldHost;
import jp.or.solnonia.common.ui.model.EditHandle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.util.search.tree.MapNode;

/**
 * Nodeの名前を編集するためのJTextField
 */
public final class InlineTextField extends JTextField implements EditFieldHost {
    private static final long serialVersionUID = 1089347108729793130L;

    /**
     * Node being edited; relocate and finishInput cast its data to MapNode.
     */
    GraphNode node = null;

    /**
     * MouseHandler reaches the field through this reference.
     */
    InlineTextField self = this;

    private boolean enabled = true;

    public final void setTreeView(final TreeViewPanel _tree) {
        treeView = _tree;
    }

    /**
     * FocusHandler and KeyHandler use this directly, so it must be set before the field can gain
     * focus or receive Tab.
     */
    TreeViewPanel treeView = null;

    /**
     * original text before start editing.
     */
    private String text = null;

    @Override
    public final void setVisible(final boolean _b) {
        // 表示中はツリービューのアニメーションを止める。
        if (treeView != null) {
            // Showing the field (true) stops the view's animation; hiding it (false) restarts it.
            treeView.animating = !_b;
        }

        super.setVisible(_b);
        // Focus is asked for once the field is shown; a hidden field cannot take it.
        if (_b) {
            self.requestFocusInWindow();
        }
    }

    private EditHandle handle = null;

    /**
     * Records whether the last finishInput changed the node's text; only finishInput writes it.
     */
    private boolean modified = false;

    @Override
    public final void finishInput() {
        // finishInput ends by hiding the field, so a repeated call returns here and does nothing.
        if (!isVisible()) {
            return;
        }

        final InlineTextField captured = this;
        GraphNode this_ = captured.node;
        if (this_ != null) {
            MapNode _n = (MapNode) this_.getData();
            String original = _n.getText();
            String text = captured.getText();

            // 変更がないときはノードを更新しない。
            if (original.equals(text)) {
                modified = false;
            } else {
                // The view is marked modified and the node's listeners are notified after its text
                // is stored.
                modified = true;
                treeView.setModified(true);
                _n.setText(text);
                _n.notifyChanged();
            }

            // Gives focus back to the view, reactivates it and resumes animation, then repaints.
            if (treeView != null) {
                treeView.requestFocus();
                treeView.setActive(true);
                treeView.animating = true;// 再開する。
                Logger.log("Enabled cursors and task anims.", 1);
                {
                    treeView.paintMap(null);
                }
                treeView.repaint();

                treeView.paintMap(null);
                treeView.repaint();
                treeView.requestFocusInWindow();
            }
        }

        Logger.log("detected finish of input.", 1);
        // Hiding goes through the overridden setVisible, which also updates the view's animating
        // flag.
        captured.setVisible(false);
    }

    /**
     * 入力のundo/redo用
     */
    UndoManager undoManager = new UndoManager();

    public InlineTextField() {
        Document doc = getDocument();
        // Document edits are collected in undoManager through UndoListener; setText clears that
        // history.
        doc.addUndoableEditListener(new UndoListener(this));

        addKeyListener(new KeyHandler(this));
        addMouseListener(new MouseHandler(this));
        addFocusListener(new FocusHandler(this));
        {
            final InlineTextField obj = this;
            Font f = obj.getFont();
            // baseFontSize has already been multiplied by the scale in the static initializer.
            Font deriveFont = f.deriveFont(InlineTextField.baseFontSize);
            obj.setFont(deriveFont);
            // Width is fixed at 321, and the height is 18 scaled; for example, a scale of 1.5
            // gives (int) 27.
            obj.setPreferredSize(new Dimension(321, (int) (18 * InlineTextField.scale)));
            // Enter in a JTextField fires an action event, and EnterKeyListener receives it.
            obj.addActionListener(new EnterKeyListener(obj));
            // Tabキーをフォーカス移動ではなくKeyListenerで受け取る。
            obj.setFocusTraversalKeysEnabled(false);
        }
    }

    @Override
    public final void setNode(final GraphNode _n) {
        node = _n;
    }

    private static float baseFontSize = 11f * 1;
    private static float scale = 1f;
    static {
        // Both values are fixed once, when the class loads; with a scale of 2, baseFontSize
        // becomes 22.
        scale = Logger.getScale();
        baseFontSize = baseFontSize *scale;
    }
    @Override
    protected final void paintComponent(final Graphics _g) {
        super.paintComponent(_g);
    }

    @Override
    public final void repaint() {
        super.repaint();
    }

    /**
     * ノードのテキストと表示位置に合わせる。
     */
    @Override
    public final void relocate() {
        // Validates the grandparent container so that layout is current before any coordinates are
        // read; the field needs both a parent and a grandparent.
        getParent().getParent().validate();

        if (node != null && treeView != null) {
            // The caret is saved first because setText below resets it.
            final int origPos = this.getCaretPosition();
            // Gives the node's bounds in map coordinates.
            Rectangle map = DiagramView.ensureVisible(this.node);
            int nodeX = map.x;
            int nodeY = map.y;

            final String text = ((MapNode) this.node.getData()).getText();
            this.setText(text);

            JViewport vp = treeView.scrollPane.getViewport();
            Point vpPos = vp.getViewPosition();
            Point zeroPoint = new Point(0, 0);
            // viewportの原点を親コンポーネントの座標系に変換する。
            zeroPoint = SwingUtilities.convertPoint(vp, zeroPoint, this.getParent());
            // Position is the viewport origin in the parent, plus the node position, plus the map
            // offset, minus the scroll position. For example, origin (0,20), node (100,50), offset
            // (10,10) and scroll (30,0) give (80,80).
            this.setLocation(zeroPoint.x + nodeX + treeView.mapModel.offset.x - vpPos.x, zeroPoint.y + nodeY
                    + treeView.mapModel.offset.y - vpPos.y);// if scrolled

            int textLength = this.getText().length();
            // When the new text is shorter than the saved caret, the caret goes to length - 1. For
            // example, length 3 with caret 5 gives 2, and empty text gives -1, which
            // setCaretPosition ignores.
            if (textLength < origPos) {
                this.setCaretPosition(textLength - 1);
            } else {
                this.setCaretPosition(origPos);
            }
        }
        
    }

    @Override
    public final boolean requestFocusInWindow() {
        return super.requestFocusInWindow();
    }

    @Override
    public final void setCaretPosition(final int _len) {
        // JTextField rejects positions outside the document, so negative values are dropped here.
        if (_len < 0) {
            return;// 設定しないってことで。
        }
        super.setCaretPosition(_len);
    }

    @Override
    public final void bindView(final ClipRegion _vw) {
        // The region must be a TreeViewPanel; any other ClipRegion fails this cast.
        treeView = (TreeViewPanel) _vw;
    }

    /**
     * テキストを設定し、undo履歴を破棄する。
     *
     * @param text
     */
    @Override
    public final void setText(final String text) {
        super.setText(text);
        undoManager.discardAllEdits();
    }
}
