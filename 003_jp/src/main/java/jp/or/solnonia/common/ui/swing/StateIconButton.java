package jp.or.solnonia.common.ui.swing;

import javax.swing.Icon;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.util.CyclicCounter;

/**
 * カウンタ状態とアイコンを保持します。
 * アイコンとオブジェクトの状態（インデックス）をセットにし、当該ボタンのアイコンと
 * ツールチップをインデックスの状態によって切り替えます。<br/><br/>
 * ボタンインスタンスと、アイコンの配列、ツールチップは加算された状態順に格納
 * されているものとします。
 */
public class StateIconButton extends CyclicCounter {

	/**
	 * インデックス状態に伴うアイコンを表示するボタン
	 */
	private javax.swing.JButton button;

	/**
	 * インデックス状態とアイコンのセット
	 */
	private Icon[] icons;

	/**
	 * インデックス状態とツールチップのセット
	 */
	private String[] tooltips;

	/**
	 * 初期化します。
	 */
	public StateIconButton() {
		super();
	}

	/**
	 * 初期化します。
	 *
	 * @param start_index カウンタ（カーソル）のインデックス開始位置
	 * @param end_index   カウンタ（カーソル）のインデックス終了位置
	 */
	public StateIconButton(
			final int start_index,
			final int end_index) {
		super(start_index, end_index);
	}

	/* (非 Javadoc)
	 * @see jp.or.solnonia.common.util.CyclicCounter#tick()
	 */
	@Override
	public void tick() {
		// Refreshes the button for the current index only, and super.tick() is not called here.
		final int index = getIndex();
		AppEnv.logAtLevel("State=" + index,
				1);
		updateState(index);
	}


	/**
	 * インデックス状態に伴うアイコンを表示するボタンをセットします。
	 *
	 * @param pf_button ボタン
	 */
	public final void setButton(javax.swing.JButton pf_button) {
		this.button = pf_button;
	}

	/**
	 * インデックス状態とアイコンのセットをセットします。
	 *
	 * @param pf_icons アイコン配列
	 */
	public final void setIcons(Icon[] pf_icons) {
		this.icons = pf_icons;
	}

	/**
	 * インデックス状態とツールチップのセットをセットします。
	 *
	 * @param pf_tooltips ツールチップ配列
	 */
	public final void setTooltips(String[] pf_tooltips) {
		this.tooltips = pf_tooltips;
	}

	/**
	 * インデックス状態を変化させ、当該状態におけるアイコンに切り替えます。
	 * アイコンは、このオブジェクトにインデックス状態と対応付けられたアイコンを提供
	 * し、インデックス状態が変化すると、即座にアイコン切り替えが行われます。
	 * このメソッドを呼び出すことにより、インデックスに対するアイコン変更動作を行う
	 * ことができます。また、要素を超えるアイコン処理が行われた場合は、エラーを無視
	 * します。
	 *
	 * @param new_index アイコンに切り替える対象のインデックス
	 */
	@Override
	public final void setIndex(int new_index) {
		super.setIndex(new_index);
		// The base index is always set, but the icon changes only for indexes from 0 to
		// getMaxIndex().
		if (new_index >= 0 && new_index <= getMaxIndex()) {
			updateState(new_index);
		}
	}


	/**
	 * 引数によるインデックスの状態に伴い、アイコンを切り替えます。
	 * アイコンを提供できない場合は、処理を行いません。
	 *
	 * @param new_index アイコンに切り替える対象のインデックス
	 */
	private void updateState(int new_index) {
		// A missing button or icon array, an index past the array, or a null entry leaves the
		// button unchanged rather than throwing.
		if (button == null || icons == null) {
			return;
		} else if (new_index >= icons.length) {
			return;
		}

		final Icon st_icon = icons[new_index];
		if (st_icon == null) {
			return;
		}

		button.setIcon(st_icon);

		/*
		 * ツールチップが提供されていない場合は、アイコン変更のみとする
		 */
		if (tooltips == null || new_index >= tooltips.length) {
			return;
		}

		final String st_tip = tooltips[new_index];
		if (st_tip == null) {
			return;
		}

		button.setToolTipText(st_tip);
	}

   // end.
}
