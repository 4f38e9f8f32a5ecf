/*
 * Key handler for the result list. Every pressed key first goes to SwingDialogUtil.handleEscape
 * with the dialog's selfRef; then Space or Enter opens the selected node and Tab hides the dialog.
 * Typed keys are only logged.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class ResultListKeyHandler extends KeyAdapter  {
	private TextSearchDialog dialog;
	
	ResultListKeyHandler(TextSearchDialog dialog) { this.dialog = dialog; }

    /* (非 Javadoc)
     * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
     */
    public final void keyPressed(KeyEvent ke) {
        // Runs for every key code, before the switch below acts on Space, Enter or Tab.
        SwingDialogUtil.handleEscape(this.dialog.selfRef, ke);
        AppEnvironment.logDebug("Key pressed over result list. KeyCode="+ke.getKeyCode(), 1);
        switch (ke.getKeyCode()) {
        case KeyEvent.VK_SPACE:
        case KeyEvent.VK_ENTER:
            this.dialog.openSelectedNode();
            break;
        // Tab hides the whole dialog instead of moving focus within it.
        case KeyEvent.VK_TAB:
            this.dialog.selfRef.setVisible(false);
            break;
        }
        super.keyPressed(ke);
    }
    
    /* (非 Javadoc)
     * @see java.awt.event.KeyAdapter#keyTyped(java.awt.event.KeyEvent)
     */
    public final void keyTyped(KeyEvent ke) {
        AppEnvironment.logDebug("Key typed over result list. Key=["+ke.getKeyChar()+"] KeyCode="+ke.getKeyCode(), 1);
        super.keyTyped(ke);
    }
}
