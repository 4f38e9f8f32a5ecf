package jp.or.solnonia.common.ui.tree;

import jp.or.solnonia.common.shell.Shell;

/**
 * 選択時に呼び出されるインタフェース.
 */
public interface NodeListener {
    /**
     * 選択時に呼び出される.
     * 
     * @param sh 選択するShell
     */
    void onSelected( Shell sh );
    
    /**
     * 選択解除時に呼び出される.
     * 
     * @param sh 選択解除するShell
     */
    void onDeselected( Shell sh );
}
