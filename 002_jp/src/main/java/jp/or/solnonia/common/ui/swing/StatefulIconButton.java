/*
 * Ties a CyclicCounter to a JButton: when the value is applied or set, the icon and tooltip at
 * that index of the supplied arrays are put on the button. The button and the arrays must be given
 * through the setters first; until then, or when an index has no icon, updates do nothing.
 * setValue checks the value against 0 and getMax() before updating, while apply() passes
 * getValue() straight on.
 */
package jp.or.solnonia.common.ui.swing;

import javax.swing.Icon;
import javax.swing.JButton;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.util.CyclicCounter;

/**
 * カウンタの状態に応じてボタンのアイコンとツールチップを切り替えるカウンタ。
 * 
 */
public class StatefulIconButton extends CyclicCounter  {

    /** 対象ボタン */
    private JButton button;
    /** ボタンに設定するアイコンの配列。 */
    private Icon [] icons;
    /** ボタンに設定するツールチップテキストの配列。 */
    private String [] tooltips;

    /**
     * コンストラクタ。
     */
    public StatefulIconButton() {
    }

    /**
     * コンストラクタ。カウンタの初期値と、カウンタの最大値を与えます。
     * @param initCount カウンタ初期値
     * @param maxCount カウンタ最大値
     */
    public StatefulIconButton(final int initCount, final int maxCount) {
        super(initCount, maxCount);
    }

    /**
     * カウンタの値に応じて、アイコンを変更する。
     */
    @Override
    public void apply() {
        int stt = getValue();
        AppEnvironment.logDebugAt("State=" + stt, 1);
        this.updateButton(stt);
    }

    /**
     * ボタンの表示を現在の状態と同期させる。
     * @param state カウンタの値
     */
    private void updateButton(final int state) {

        if (this.button == null
            || this.icons == null) {
            return;
        }

        // Only the upper bound is checked here: with three icons, a state of 3 leaves the button
        // unchanged.
        if (state >= this.icons.length) {
            return;
        }
        Icon icon = this.icons[state];
        // A missing icon also stops the tooltip update, so the tooltip changes only together with
        // the icon; a shorter tooltip array leaves the old tooltip in place for the later states.
        if (icon == null) {
            return;
        }
        this.button.setIcon(icon);
        if (this.tooltips == null || state >= this.tooltips.length) {
            return;
        }
        String tip = this.tooltips[state];
        if (tip == null) {
            return;
        }
        this.button.setToolTipText(tip);
    }
    /**
     * 状態反映対象ボタンを設定する。
     * @param button 対象ボタン
     */
    public final void setButton(final JButton button) {
        this.button = button;
    }

    /**
     * ボタンに設定するアイコンの配列を与える。
     * @param icons アイコン
     */
    public final void setIcons(final Icon [] icons) {
        this.icons = icons;
    }

    /**
     * ボタンに設定するツールチップテキストの配列を与える。
     * @param tips テキスト
     */
    public final void setTooltips(final String [] tips) {
        this.tooltips = tips;
    }
    /**
     * 基底クラスのメソッドをオーバーライド。現在のプロパティ値で操作対象のボタンを更新する。
     * @param val as is
     */
    @Override
    public final void setValue(final int val) {
        super.setValue(val);
        if (val < 0 || val > this.getMax()) {
            return;
        }
        this.updateButton(val);
    }
}
