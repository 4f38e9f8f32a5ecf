/*
 * A text field that acts as a Reporter: each reported string replaces the field's whole text
 * through setText.
 */
package jp.or.solnonia.common.ui.swing;

import javax.swing.JTextField;

import jp.or.solnonia.common.listener.Reporter;

/**
 * <p>取得したパスが写し込まれるテキストフィールド。
 * Reporterインターフェースを介して通知された文字列で
 * 自分自身のテキストを差し替えることが出来る。</p>
 *
 */
public final class SettableTextField extends JTextField implements Reporter {

    /** シリアライズキー。 */
    private static final long serialVersionUID = -4345897393925470208L;

    @Override
    public final void report(final String reportString) {
        this.setText(reportString);
    }

}
