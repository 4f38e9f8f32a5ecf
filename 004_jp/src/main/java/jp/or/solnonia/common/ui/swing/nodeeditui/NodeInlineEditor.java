package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUITextEditIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Text field laid over a node to edit its text in place. Enter, Escape and Tab all end the edit
 * through clearSelection.
 */
public final class NodeInlineEditor extends JTextField implements TWMUITextEditIntf {
    private static final long serialVersionUID = 1089347108729793130L;
    TWMUIViewTreeElemIntf element = null;

    NodeInlineEditor self = this;
    TWMTreeViewComponent treeView = null;

    UndoManager undoManager = new UndoManager();
    private static float baseFontSize = 11.0F;

    private static float scale = 1.0F;

    static {
        // Font size and height are scaled once, at class load. For example, a scale of 1.5 gives a
        // 16.5 pt font and a height of 27 px.
        scale = AppEnvironment.getDpiScale();
        baseFontSize *= scale;
    }

    public final void setTreeView(TWMTreeViewComponent tvc) {
        this.treeView = tvc;
    }

    @Override
    public final void setVisible(boolean paramBoolean) {
        if (this.treeView != null) {
            // Tree animation pauses while the editor is shown and resumes when it is hidden.
            this.treeView.animating = (!paramBoolean);
        }

        if (paramBoolean) {
            this.self.requestFocusInWindow();
        }
        super.setVisible(paramBoolean);
    }

    @Override
    public final void clearSelection() {
        // A hidden editor has nothing to commit, so repeated commits do nothing.
        if (!isVisible()) {
            return;
        }

        Object localObject2 = this;
        if (((NodeInlineEditor) localObject2).element != null) {
            TWMNode localTWMNode = (TWMNode) ((NodeInlineEditor) localObject2).element.getUserObject();
            String str = localTWMNode.getName();
            String localObject1 = getText();

            // The node is written and marked modified only when the text actually changed.
            if (!localObject1.equals(str)) {
                this.treeView.setModified(true);
                localTWMNode.setName(localObject1);
                localTWMNode.markModified();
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
        // Hiding the editor last also resumes tree animation through setVisible.
        setVisible(false);
    }

    /**
     * Focus traversal keys are turned off, so Tab reaches InlineEditKeyListener instead of moving
     * focus.
     */
    public NodeInlineEditor() {
        Document localObject1 = getDocument();
        localObject1.addUndoableEditListener(new UndoEditListener(this));
        addKeyListener(new InlineEditKeyListener(this));

        addMouseListener(new InlineEditMouseListener(this));

        addFocusListener(new InlineEditFocusListener(this));

        Object localObject2 = this;
        ((NodeInlineEditor) localObject2).setFont(((NodeInlineEditor) localObject2).getFont().deriveFont(baseFontSize));

        ((NodeInlineEditor) localObject2)
                .setPreferredSize(new Dimension(321, (int) (18.0F * scale)));

        ((NodeInlineEditor) localObject2).addActionListener(new InlineEditCommitListener((NodeInlineEditor) localObject2));

        ((NodeInlineEditor) localObject2).setFocusTraversalKeysEnabled(false);
    }

    @Override
    public final void setTarget(TWMUIViewTreeElemIntf paramTVNodeIntf) {
        this.element = paramTVNodeIntf;
    }

    @Override
    protected final void paintComponent(Graphics paramGraphics) {
        super.paintComponent(paramGraphics);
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

        // The caret is saved here, because setText below resets it.
        int i = getCaretPosition();

        TWMUIViewTreeElemIntf localTVNodeIntf = this.element;

        Object localObject1 = TreeViewController.boundsOf(localTVNodeIntf);

        int j = ((Rectangle) localObject1).x;
        int k = ((Rectangle) localObject1).y;
        TWMNode localTWMNode = (TWMNode) this.element.getUserObject();
        String str = localTWMNode.getName();

        setText(str);

        Object localObject2 = this.treeView.scrollPane.getViewport();

        Point localPoint = ((JViewport) localObject2).getViewPosition();

        localObject2 = SwingUtilities
                .convertPoint((JViewport) localObject2, new Point(0, 0), getParent());

        // Field position = viewport origin in the parent + node bounds + scroll offset - view
        // position. For example, origin (0,20), node (100,50), offset (10,10) and view (30,0) give
        // (80,80).
        setLocation(((Point) localObject2).x + j + this.treeView.mapController.scrollOffset.x - localPoint.x,
                ((Point) localObject2).y + k + this.treeView.mapController.scrollOffset.y - localPoint.y);

        int m = getText().length();
        // A caret beyond the new text moves to the last character, so caret 8 with length 5 gives
        // 4. Empty text gives -1, which setCaretPosition ignores.
        if (m < i) {
            setCaretPosition(m - 1);
        } else {
            setCaretPosition(i);
        }
    }

    @Override
    public final boolean requestFocusInWindow() {
        return super.requestFocusInWindow();
    }

    @Override
    public final void setCaretPosition(int paramInt) {
        // Negative positions are dropped, because JTextComponent would throw
        // IllegalArgumentException.
        if (paramInt < 0) {
            return;
        }
        super.setCaretPosition(paramInt);
    }

    @Override
    public final void setController(TWMUIViewIntf paramTreeView) {
        TWMTreeViewComponent localTreeViewController = (TWMTreeViewComponent) paramTreeView;
        NodeInlineEditor localObject = this;
        ((NodeInlineEditor) localObject).treeView = localTreeViewController;
    }

    @Override
    public final void setText(String paramString) {
        super.setText(paramString);
        // Clearing the history here means undo can never go back past the text that was loaded.
        this.undoManager.discardAllEdits();
    }
}
