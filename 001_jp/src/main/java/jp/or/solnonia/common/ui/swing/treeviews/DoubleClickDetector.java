/*
 * Decides whether a click is a double click by remembering the last clicked object and its time.
 * isDoubleClick returns true only when the same object, by equals, is clicked again within the
 * interval. A detected double click clears the remembered object, so the next click starts a new
 * pair. Both methods are synchronized on the instance, and elapsedMillis is called only from
 * inside isDoubleClick.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.util.Date;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.fileopen.timeline.CalendarDate;

/**
 * ダブルクリックか否かを判定するためのユーティリティクラスです。<br>
 * ダブルクリックは、マウスクリック時に引数で渡してください。<br>
 * クリックがあったとき、一定間隔内に同じオブジェクトへの
 * クリックがあった場合のみ、ダブルクリックと判定します。<br>
 */
public final class DoubleClickDetector
{
	private long lastTime = 0;
	private long elapsed = 0;
	private long intervalMillis = 0;
	private Object lastObject = null;

	/**
	 * コンストラクタです。<br>
	 * 既定のインターバル判定時刻400ミリ秒(msec)で初期化されます。<br>
	 */
	public DoubleClickDetector()
	{
		super();
		setIntervalMillis( 400);
	}

	/**
	 * インターバル判定時刻をミリ秒(msec)の長さで指定します。<br>
	 * デフォルトは、400msecです。<br>
	 * @param millisec インターバル時刻設定（ミリ秒）
	 */
	public final void setIntervalMillis( int millisec)
	{
		// 時刻をクリア
		lastTime = 0;
		elapsed = 0;
		// 指定時刻を設定
		intervalMillis = millisec;
	}

	/**
	 * 指定オブジェクトが、ダブルクリックかどうかを判定します。<br>
	 * 前回クリックがあったオブジェクトと equals で等しい場合のみ、
	 * 経過時間を確認します。<br>
	 * @param node 確認するオブジェクト
	 * @return ダブルクリックの場合は true、そうでない場合は、false
	 */
	public final synchronized boolean isDoubleClick( Object node)
	{
		// 抜けるときのために、現在時刻を取得しておく
		long crTime = new Date().getTime();
		String message = ">>clicked.(" + CalendarDate.format( crTime, false) + ")";
		Logger.log( message, 1);
		// 前のオブジェクトがない場合は、最初のクリックとみなす。
		if( lastObject == null)
		{
			lastObject = node;
			lastTime = crTime;
			Logger.log( ">>exit with false.(obj=null)", 1);
			return false;
		}
		// 前回クリックと同じオブジェクトでない場合は、異なるオブジェクトの
		// クリックとみなす。
		if( lastObject.equals( node) == false)
		{
			Logger.log( "clicked different object.", 1);
			lastObject = node;
			lastTime = crTime;
			Logger.log( ">>exit with false.", 1);
			return false;
		}
		// 時間差分を取得
		Logger.log( "clicked same object.", 1);
		// Example with the default 400 msec: a click on A at 1000 and another on A at 1300 give
		// diff 300, so the result is true and A is forgotten. A third click on A at 1350 is then
		// treated as a first click and returns false.
		int diff = elapsedMillis();
		// A gap equal to the interval is not a double click, and with an interval of 0 no click
		// ever is.
		if( intervalMillis <= diff)
		{
			message = "no double clicked.(diff=" + diff
						+ " msec) > " + intervalMillis + " msec.";
			Logger.log( message, 1);
			lastObject = node;
			lastTime = crTime;
			Logger.log( ">>exit with false.", 1);
			return false;
		}
		// クリックのあったオブジェクトをクリアする。
		lastObject = null;
		// ダブルクリックの判定
		message = "*double clicked.(diff=" + diff
					+ " msec) < " + intervalMillis + " msec.";
		Logger.log( message, 1);
		lastTime = crTime;
		return true;
	}

	/**
	 * 前回のクリック時刻からの経過ミリ秒を返し、基準時刻を現在時刻に更新します。<br>
	 * @return クリック時刻間の経過ミリ秒の数
	 */
	private synchronized int elapsedMillis( )
	{
		// 現在の時刻を得る。
		Date date = new Date();
		long newTime = date.getTime();
		// もし、まだ前の時刻をセットしていない場合
		if( lastTime == 0)
		{
			// ここで計測を開始する。
			lastTime = newTime;
			// 経過時刻は、今となる。
			return 0;
		}
		// 時刻の差分を計算する。
		elapsed = (newTime - lastTime);
		lastTime = newTime;
		// The long difference is narrowed to int before it is returned.
		return (int)elapsed;
	}
}
