/*
 * Marks the pane modified when the width checkbox changes state. It reaches setModified through
 * the owner's self field, not through the owner directly.
 */
package jp.or.solnonia.common.ui.swing.export;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 「幅」チェックボックスの変更時に呼び出されるリスナです。
 * 
 */
final class WidthParentStateListener implements ChangeListener {

    /** 親インスタンス */
    private ExcelExportPane owner;

    /**
     * リスナーを生成します。
     * @param owner 親インスタンス
     */
    WidthParentStateListener(ExcelExportPane owner) {
        this.owner = owner;
    }
    @Override
    public final void stateChanged(ChangeEvent e) {
        this.owner.self.setModified(true);
    }
}
