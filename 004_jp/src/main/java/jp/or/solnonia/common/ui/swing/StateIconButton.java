/*
 * Ties a counter from the base class to a JButton so that each state value shows its own icon and
 * tooltip. Callers first hand in the button and the per-state arrays through the setters. setValue
 * and refresh then look up icons[state] and tooltips[state] through updateForState. Only refresh
 * goes on to call onClick, which subclasses override to act on the new state.
 */
package jp.or.solnonia.common.ui.swing;

import javax.swing.Icon;
import javax.swing.JButton;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.CyclicCounter;

public class StateIconButton extends CyclicCounter
{
	// --------------------------------------------
	// フィールド
	// --------------------------------------------
	private JButton button = null;
	
	private Icon[] icons = null;
	
	private String[] tooltips = null;
	
	// ----------------------------------
	// メソッド
	// ----------------------------------
	public StateIconButton()
	{
	}
	
	public StateIconButton( int count, int start )
	{
		super( count, start );
	}
	
	// テンプレートメソッド
	@Override
	public void refresh()
	{
		// 現在の状態を取得
		int state = this.getValue();
		
		AppEnvironment.logDebug( "State=" + state, 1 );

		updateForState( state );

		// The subclass action runs after the button shows the new state.
		onClick();
	}

	/**
	 * 状態が変わったときの処理（サブクラスで実装）
	 */
	public void onClick()
	{
	}

	/**
	 * 状態を最初の値(0)に戻し、ボタンを更新します。
	 */
	public final void reset()
	{
		// Goes through setValue, so the button shows state 0 but onClick is not called.
		setValue( 0 );
	}
	
	private void updateForState( int state )
	{
		// Does nothing until setButton and setIcons have both been called; a state at or past
		// icons.length leaves the button as it was.
		if ( button == null || icons == null ) return;
		
		// 域外の場合は何もしない
		if ( state >= icons.length ) return;
		
		Icon icon = icons[ state ];
		
		// A null slot keeps the current icon and tooltip. For example, with icons {a, null}, state
		// 1 still shows icon a.
		if ( icon == null ) return;

		// アイコンを設定
		button.setIcon( icon );
		
		// 域外の場合は何もしない
		if ( tooltips == null || state >= tooltips.length ) return;
		
		// 現在のステートに対するツールチップを設定
		String tooltip = tooltips[ state ];

		// A missing or null tooltip keeps the previous tooltip text, even though the icon has
		// already changed.
		if ( tooltip == null ) return;

		button.setToolTipText( tooltip );
	}

	public final void setButton( JButton button )
	{
		this.button = button;
	}
	
	public final void setIcons( Icon[] icons )
	{
		this.icons = icons;
	}
	
	public final void setTooltips( String [] tooltips )
	{
		this.tooltips = tooltips;
	}

	@Override
	public final void setValue( int state )
	{
		super.setValue( state );

		// super.setValue runs for any state, but only states from 0 to getMax() reach
		// updateForState; an out-of-range state leaves the button unchanged.
		if ( state < 0 || state > this.getMax() ) return;

		updateForState( state );
	}
}
