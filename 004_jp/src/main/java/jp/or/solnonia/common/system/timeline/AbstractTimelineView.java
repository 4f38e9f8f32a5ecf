/*
 * Draws a timeline's date grid and its task bars. It takes every date, the pixel scale and the
 * task geometry from a TimelineModel, and leaves the actual drawing of text, lines and fonts to a
 * subclass. drawTimeline steps from the first tick after the model's start date up to its end
 * date, drawing one vertical line and one label per year, month or week. drawTasks asks the model
 * to lay out each task, then writes its label and a bar one row below the previous drawn task.
 * Every coordinate is offset by the shared origin point, and a view built with no model draws no
 * grid.
 */
package jp.or.solnonia.common.system.timeline;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.license.LicenseInfo;
import jp.or.solnonia.common.ui.config.NaviItemPresenter;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public abstract class AbstractTimelineView  implements TimelineView {

	/**
	 * Looked up once during class initialization, so the application settings must be loaded
	 * before this class is first used; it supplies the localized date patterns for every label.
	 */
	private static TWMUIMessageShell messages
	= AppEnvironment.getSettings().getAlphaStore().findShell( "/Main/Desktop/MenuBar/Window/SchedulesView" );

	/**
	 * タイムライン情報モデル(TimelineModel)のインスタンスです。
	 *
	 * このタイムラインビューは表示のコントロールを行います。
	 * タイムラインの時間・タスク情報はタイムライン情報モデルから取得されます。
	 *
	 */
	private TimelineModel model = null;


	// 描画原点(0,0からの差分)
	private Point origin = new Point( 0, 0 );
	// 描画用タスクの１タスクごとの間隔(pixel)
	private int  taskHeight = 40;


	/**
	 * Pattern for the task period shown by taskLabel; "M/d" is the fallback when the message store
	 * has no entry for the key.
	 */
	private SimpleDateFormat dayFormat
	= new SimpleDateFormat( messages.localize( "M/d","TaskLabels/PeriodDateFormat"),
			                           new Locale(AppEnvironment.getLanguage() ) );

	/**
	 * コンストラクタ
	 */
	public AbstractTimelineView(){

	}

	/**
	 * コンストラクタ
	 *
	 * @param model タイムラインモデル
	 */
	public AbstractTimelineView(TimelineModel model){
		this.model = model;
	}

	@Override
	public final void setOrigin( int x, int y ){
		// The point is changed in place rather than replaced, so a caller still holding the result
		// of getOrigin sees the new offset.
		origin.x = x;
		origin.y = y;
	}
	@Override
	public final Point getOrigin(){
		// Returns the live point, not a copy, so changing it moves everything drawn afterwards.
		return origin;
	}

	@Override
	public final void resetTaskHeight( int taskHeight ){
		// タスク行間は40ピクセルに限定する
		this.taskHeight = 40;
	}
	@Override
	public final int getTaskHeight(){
		return taskHeight;
	}

	/**
	 * タイムラインの時間軸の描画を行う
	 *
	 * @param unit
	 */
	@Override
	public final void drawTimeline( int unit, Color color ){

		// モデルがnullの時はreturnする
		if( model == null ){
			return;
		}

        // Check time period
		LicenseInfo modelDateRange = model.getDateRange();
		CalendarDate startDate = modelDateRange.getNotBefore();
		CalendarDate endDate = modelDateRange.getNotAfter();

		// Every tick position is measured from this instant, so x = 0 corresponds to the model's
		// start date.
		long startMsec = startDate.getEpochMillis();

		// 現在日時のデフォルト値
		CalendarDate currentDate = null;

		Rectangle rect = model.getViewRect();

		ScaleType scaleType = model.getScaleType();
		// タイムライン単位にあわせて、次回日時と目盛を宣言
		switch (unit ) {
			// 年
		case TickUnit.YEAR:
			// Each unit starts at the first boundary after the start date: midnight of the next
			// January 1, the next 1st of a month, or the next Monday (a full week ahead when the
			// start itself is a Monday).
			currentDate = startDate.firstDayOfNextYear();
			break;
			// month
		case TickUnit.MONTH:
			currentDate = startDate.firstDayOfNextMonth();
			break;
			// week
		case TickUnit.WEEK:
			// Week ticks are drawn only for HalfYear and shorter scales.
			if( scaleType == ScaleType.Year ||
			    scaleType == ScaleType.ThreeYears ||
			    scaleType == ScaleType.TwoYears ){
				// 一年以上の表示では週目盛を書かない
				return;
			}
			currentDate = startDate.nextMonday();
			break;
		// unit must be one of the three TickUnit values, because the loop below uses currentDate.
		default:
			break;
		}

		// 現在日時とグリット線
		AppEnvironment.logDebug( "currentDate=" + currentDate.formatDateTime(), 1 );

		// 表示用日付文字書式
		SimpleDateFormat dayFmt = new SimpleDateFormat( messages.localize( "d日","TimeLineLabels/Day"), new Locale(AppEnvironment.getLanguage() ));
		SimpleDateFormat monthFmt = new SimpleDateFormat( messages.localize( "M月","TimeLineLabels/Month"), new Locale(AppEnvironment.getLanguage() ));
		SimpleDateFormat yearFmt = new SimpleDateFormat( messages.localize( "YY年","TimeLineLabels/Year"), new Locale(AppEnvironment.getLanguage() ));

		// isAfter and isBefore are strict and return false for an unset date, so only ticks
		// strictly inside the range are drawn, and nothing is drawn when either bound is unset;
		// finishDrawing runs once per tick, after that tick's line and label.
		while(    currentDate.isAfter(startDate)
			   && currentDate.isBefore(endDate) ){

			long currentMsec = currentDate.getEpochMillis();

			long diffMsec = currentMsec - startMsec;

			// セットした時間からピクセル値を計算する
			// calculate Pixel value from setup date
			int newX = model.millisToPixels( diffMsec );

			int year = currentDate.getYear();
			int month = currentDate.getMonth();
			int day = currentDate.getDay();


			// 縦の線
			drawLine( origin.x+newX, origin.y - 20, origin.x+newX, origin.y + rect.height, 1, color );
			AppEnvironment.logDebug( "Y/M/D=(" + year + "/" + month + "/" + day + "), x=" + newX, 1 );

			// 日時表示を行い、次の印に進む。
			int ty = origin.y-10;
			// Labels start 10 pixels left of their line. Year labels sit 100 pixels, month labels
			// 80 and week labels 40 pixels above the origin, so the three rows stay apart when all
			// units are drawn.
			int tx = origin.x-10;
			switch (unit ) {
				// 年
			case TickUnit.YEAR:
				// 日付表示
				{
					String disp = yearFmt.format( currentDate.getDate() );
					// The enlarged size applies only to this label; restoring the saved size keeps
					// later text, task labels included, at the subclass's normal size.
					float fontSave = getFontSize();
					setFontSize( fontSave*1.2f );
					drawText( tx+newX, ty-90, disp, Color.BLACK );
					// 表示値を元に戻す
					setFontSize( fontSave );
				}
				// Advancing inside the switch is what ends the loop, since each step moves
				// strictly forward past the previous tick.
				currentDate = currentDate.firstDayOfNextYear();
				break;
			case TickUnit.MONTH:
				// 日付表示
				{
					String disp = monthFmt.format( currentDate.getDate() );
					float fontSave = getFontSize();
					setFontSize( fontSave * 1.1f );
					drawText( tx+newX, ty-70, disp, Color.BLACK );
					// 表示値を元に戻す
					setFontSize( fontSave );
				}
				currentDate = currentDate.firstDayOfNextMonth();
				break;
			case TickUnit.WEEK:
				// 日付表示
				drawText( tx+newX, ty-30, dayFmt.format( currentDate.getDate() ), Color.BLACK );
				currentDate = currentDate.nextMonday();
				break;
			default:
				break;
			}

			// レンダリング後処理
			finishDrawing();
		}
	}

	@Override
	public final void drawTasks(){

		List  tasks     = model.getTasks();
		Rectangle rect  = model.getViewRect();

		// An empty task list stops here before any layout work is done.
		int nTasks = tasks.size();

		if( nTasks <= 0 ){
			// タスクがないので全描画処理を終了する
			return;
		}

		// タスクごとのY方向ピクセルオフセット
		int yOffset = 0;
		// モデル(タイムライン)のviewoffset
		int sy = model.getOrigin().y;
		int sx = model.getOrigin().x;

		AppEnvironment.logDebug( "sx,sy="+sx+","+sy+"  ox,oy="+origin.x+","+origin.y, 1 );

		// タスクリストを取得して１つずつ描画する
		Iterator it = tasks.iterator();
		while( it.hasNext() ){
			NaviItemPresenter task = (NaviItemPresenter)it.next();

			// タスクの描画領域を取得する
			model.layoutTask( task );

			// タスク描画領域からこのview上に線を貼る
			TWMNode taskNode  = task.getNode();
			// These bounds were just rewritten by layoutTask, which runs again for every task on
			// every draw, so they always follow the model's current range and scale.
			Rectangle taskRect = task.getBounds();

			// layoutTask marks tasks with no visible part by x = -1. Skipping them before yOffset
			// advances means hidden tasks leave no empty row.
			if( taskRect.x == -1 ){
				continue;
			}

			// 文字を書く場所はタスクの開始時間の位置にあわせて＋行の高さにする
			String text = taskLabel(task);
			// The label and its bar share the same y and start at the task's start x. layoutTask
			// sets dirty when a task spans the whole view or starts inside it and runs past its
			// end; those tasks get a solid bar and all others a dotted one.
			drawText( origin.x + taskRect.x, origin.y + yOffset, text.toString(), Color.BLACK );

			// タスクの表示色を描画線に適用する
			if( task.getDirty() == true ){
				// dirtyフラグが立っているタスクは実線にする
				drawLine( origin.x + taskRect.x, origin.y + yOffset,
						  origin.x + taskRect.x + taskRect.width, origin.y + yOffset, 2, new Color( 64, 64, 255 ) );
			}else{
				// それ以外のタスクは点線にする
				drawDottedLine( origin.x + taskRect.x, origin.y + yOffset,
						  origin.x + taskRect.x + taskRect.width, origin.y + yOffset, 2, new Color( 64, 64, 255 ) );
			}

			// タスクの１行分だけ高さを進める
			yOffset += taskHeight;
		}
	}

	/**
	 * タスクの表示ラベル(期間・名前・担当・進捗)を作成する
	 *
	 * @param task
	 * @return ラベル文字列
	 */
	public final String taskLabel( NaviItemPresenter task){

		LicenseInfo taskRange = task.getSpan();
		TWMNode taskNode = task.getNode();


		String startStr = "";
		String endStr   = "";

		CalendarDate dateStart = taskRange.getNotBefore();
		// An unset start or end yields an empty string, so a task with neither date set compares
		// equal below and shows only a space and its name.
		if( dateStart.isSet() ){
			startStr = dayFormat.format( dateStart.getDate() );
		}

		CalendarDate dateEnd = taskRange.getNotAfter();
		if( dateEnd.isSet() ){
			endStr = dayFormat.format( dateEnd.getDate() );
		}

		StringBuilder buf = new StringBuilder();
		// The dates are compared as formatted text, so a start and end that print the same are
		// shown once. With differing start S and end E, name N, person P and progress 40, the
		// result is "S - E  N (P) , 40%".
		if( startStr.equals( endStr ) ){
			// 開始時間と終了時間がおなじ場合
			// M/d 名前
			buf.append(startStr + " " + taskNode.getName() );
		}else{
			// 開始時間と終了時間が違う場合
			// M/d-M/d 名前
			buf.append(startStr + " - " + endStr +"  "+ taskNode.getName() );
		}
		String person = task.getModel().getPersonInCharge();
		// matches must cover the whole string, so only a name made up entirely of whitespace is
		// left out.
		if( person != null && ! person.equals( "" ) && ! person.matches( "\\s+" )){
			buf.append(" (" + person + ")" );
		}
		int progressLevel = task.getModel().getProgressLevel();
		// Zero or negative progress adds no percentage.
		if( progressLevel > 0 ){
			buf.append(" , " + CharTypes.intToString(progressLevel) + "%" );
		}

		return buf.toString();
	}

	/**
	 * レンダリング後処理
	 *
	 */
	public abstract void finishDrawing();

	/**
	 * 描画色を設定し、指定した文字列を描画位置に描画する
	 *
	 * @param x
	 * @param y
	 * @param str
	 * @param color
	 */
	public abstract void drawText( int x, int y, String str, Color color );

	/**
	 * 描画色と線幅を設定し、実線を描画する
	 *
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param width
	 * @param color
	 */
	public abstract void drawLine( int x1, int y1, int x2, int y2, int width, Color color );

	/**
	 * 描画色と線幅を設定し、点線を描画する
	 *
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param width
	 * @param color
	 */
	public abstract void drawDottedLine( int x1, int y1, int x2, int y2, int width, Color color );

	/**
	 * フォントサイズを設定する
	 *
	 */
	@Override
	public abstract void setFontSize( float size );

	/**
	 * フォントサイズを取得する
	 *
	 */
	public abstract float getFontSize();
}
