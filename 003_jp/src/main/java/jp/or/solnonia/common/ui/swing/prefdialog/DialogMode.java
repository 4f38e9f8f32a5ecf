/*
 * Selects which dialog buttons show and which choice the listeners store.
 */
package jp.or.solnonia.common.ui.swing.prefdialog;

public enum DialogMode {
    /** Yes,No,Cancelボタンを表示する */
    YesNoCancelMode,
    /** Ok,Cancelボタンを表示する */
    OkCancelMode,
    /** Closeボタンのみを表示する */
    CloseOnlyMode,
}
