/*
 * Treats a Labeled node as a task when its System/NodeExt property is "Task", and reads the task
 * fields from the node's System.Task properties into a TaskNode. Setters change only this
 * in-memory copy, and nothing reaches the node until saveToNode writes all fields back. createTask
 * first marks the node as a task and then loads it, while loadTask returns null for unmarked
 * nodes. toDisplayString renders the fields as a localized multi-line summary, and its date
 * pattern comes from the UI resources.
 */
package jp.or.solnonia.common.util.node;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.resource.MessageBundle;
import jp.or.solnonia.common.util.StringUtil;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * <p>ノードをタスクとして扱うためのクラスです。</p>
 * <p>通常のノードに設定されたプロパティから、タスクとしての情報を抽出します。</p>
 *
 *
 */
public final class TaskNode {

	private boolean done = false;
	private int progressLevel = 0;
	/**
	 * Dates are held as long timestamps, and toDisplayString shows a date only when its value is
	 * above zero.
	 */
	private long dueDate = 0;
	private long startDate = 0;
	private String memo = null;
	private String label = "";
	private String personInCharge = "";
	private boolean pending = false;
	private boolean attention = false;

	private Labeled node = null;
	/**
	 * Set to true only when the constructor found the Task marker on the node.
	 */
	private boolean valid = false;

	/**
	 * 指定したノードがタスクかどうかを判定します。
	 *
	 * @param labeled ノード
	 * @return 判定結果
	 */
	public static boolean isTaskNode(final Labeled labeled){

		if (labeled==null){

			return false;
		}

		final String nodeExt;

		// A node without the NodeExt property is not a task.
		if ((nodeExt=labeled.getTextProperty("System", "NodeExt"))==null){

	        return false;
		}

		if (nodeExt.equals("Task")){

	        return true;
		}else{

	        return false;
		}
	}

	/**
	 * 指定したノードからタスク情報を作成します。
	 *
	 * @param labeled ノード
	 * @return タスク
	 */
	public static TaskNode createTask(final Labeled labeled){

		if (labeled==null){

			return null;
		}

		// Overwrites any existing NodeExt value, so the node becomes a task even if it was marked
		// as something else.
		labeled.setTextProperty("System", "NodeExt", "Task");

		return TaskNode.loadTask(labeled);
	}

	/**
	 * ノードからタスク情報を取得します。
	 * @param labeled ノード
	 * @return タスク
	 */
	public static TaskNode loadTask(final Labeled labeled){

		if (labeled==null){

			return null;
		}

		final String nodeExt;

		if ((nodeExt=labeled.getTextProperty("System", "NodeExt"))==null){

	        return null;
		}

		if (nodeExt.equals("Task")){

			final TaskNode task;

			return (task=new TaskNode(labeled));
		}else{

	        return null;
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param labeled ノード
	 */
	private TaskNode(final Labeled labeled){

		this.node = labeled;

		// The marker is checked again here, and an unmarked node leaves every field at its
		// default.
		if (this.node==null || this.node.getTextProperty("System", "NodeExt").equals("Task")==false){

			this.valid = false;
			return;
		}

		this.valid = true;

	    this.done = this.node.getBooleanProperty("System.Task", "Done");
	    this.attention = this.node.getBooleanProperty("System.Task", "ReqAttention");
	    this.progressLevel = this.node.getIntProperty("System.Task", "ProgressLevel");
	    this.personInCharge = this.node.getTextProperty("System.Task", "PersonInCharge");

	    // Date text is parsed with StringUtil.parseDate, and saveToNode writes it back with
	    // StringUtil.formatDate.
	    startDate = StringUtil.parseDate(this.node.getTextProperty("System.Task", "StartDate"));

	    this.dueDate = StringUtil.parseDate(this.node.getTextProperty("System.Task", "DueDate"));

	    this.memo = this.node.getTextProperty("System.Task", "Memo");
	    this.pending = this.node.getBooleanProperty("System.Task", "Pending");
	}

	/**
	 * タスクの各情報をプロパティとして保存する
	 */
	public final void saveToNode() {

		if (this.node==null){

			return;
		}

		// All eight task properties are written every time, replacing whatever the node held.
		this.node.setBooleanProperty("System.Task", "Done", this.done);
		this.node.setBooleanProperty("System.Task", "ReqAttention", this.attention);
		this.node.setIntProperty("System.Task", "ProgressLevel", this.progressLevel);
		this.node.setTextProperty("System.Task", "PersonInCharge", this.personInCharge);
		this.node.setTextProperty("System.Task", "StartDate", StringUtil.formatDate(this.startDate));
		this.node.setTextProperty("System.Task", "DueDate", StringUtil.formatDate(this.dueDate));
		this.node.setTextProperty("System.Task", "Memo", this.memo);
		this.node.setBooleanProperty("System.Task", "Pending", this.pending);
	}

	/**
	 * タスクが実行済みであるかを有無を返却します。
	 *
	 * @return ture/実行済み、false/未実行
	 */
	public final boolean isDone() {

		return this.done;
	}

	/**
	 * タスクが実行済みであるかを有無を設定します。
	 *
	 * @param doneNew
	 */
	public final void setDone(final boolean doneNew) {

		this.done = doneNew;
	}

	/**
	 * タスクの進捗度（progress level）を取得します。
	 *
	 * @return 進捗度
	 */
	public final int getProgressLevel() {

		return this.progressLevel;
	}

	/**
	 * タスクの進捗度（progress level）を設定します。
	 * @param progressLevelNew 進捗度
	 */
	public final void setProgressLevel(final int progressLevelNew) {

		this.progressLevel = progressLevelNew;
	}

	/**
	 * 期限（due date）を取得します。
	 *
	 * @return 期限
	 */
	public final long getDueDate() {

		return this.dueDate;
	}

	/**
	 * 期限（due date）を設定します。
	 *
	 * @param dueDateNew 期限
	 */
	public final void setDueDate(final long dueDateNew) {

		this.dueDate = dueDateNew;
	}

	/**
	 * 開始予定日（start date）を取得します。
	 *
	 * @return 開始予定日
	 */
	public final long getStartDate() {

		return this.startDate;
	}

	/**
	 * 開始予定日（start date）を設定します。
	 *
	 * @param startDateNew 開始予定日
	 */
	public final void setStartDate(final long startDateNew) {

		this.startDate = startDateNew;
	}

	/**
	 * タスク内容（memo）を取得します。
	 *
	 * @return タスク内容
	 */
	public final String getMemo() {

		return this.memo;
	}

	/**
	 * タスク内容（memo）を設定します。
	 *
	 * @param memoNew タスク内容
	 */
	public final void setMemo(final String memoNew) {

		this.memo = memoNew;
	}

	/**
	 * 保留状態かどうかを判定します。
	 *
	 * @return ture/保留中、false:-
	 */
	public final boolean isPending() {

		return this.pending;
	}

	/**
	 * 保留状態かどうかを設定します。
	 *
	 * @param pendingNew 保留状態のあり/なし
	 */
	public final void setPending(final boolean pendingNew) {

		this.pending = pendingNew;
	}

	/**
	 * 担当者を取得します。
	 *
	 * @return 担当者
	 */
	public final String getPersonInCharge() {

		return this.personInCharge;
	}

	/**
	 * 担当者を設定します。
	 *
	 * @param personInChargeNew 担当者
	 */
	public final void setPersonInCharge(final String personInChargeNew) {

		this.personInCharge = personInChargeNew;
	}

	/**
	 * 注意喚起するかどうかを設定します。
	 * @param flag 注意喚起アリ/ナシ
	 */
	public final void setAttention(final boolean flag){

		this.attention = flag;
	}

	/**
	 * 注意喚起するかどうかを判定します。
	 *
	 * @return 注意喚起アリ / ナシ
	 */
	public final boolean isAttention() {

		return this.attention;
	}

	/**
	 * 現在のタスク情報を文字列表現に変換します。
	 *
	 * @return 文字列表現
	 */
	public final String toDisplayString() {

		final MessageBundle taskBundle = AppEnv.getUiResources().getRoot().find("/Main/Desktop/MenuBar/Edit/EditTask/Dialogs/TaskEditDialog");
		final MessageBundle commonBundle = AppEnv.getUiResources().getRoot().find("/Common");
		final StringBuilder sb = new StringBuilder();
		// The date pattern comes from the Common bundle's Date entry, and the locale comes from
		// the application language.
		final SimpleDateFormat sdf = new SimpleDateFormat(commonBundle.getString("yyyy年M月d日", "Date"), new Locale(AppEnv.getLanguage()));
		String dueDateText;
		boolean condFlag = false;

		// Status markers for attention, done and pending are joined on one line with no
		// separators, and that line ends with a newline only if at least one marker was added.
		if (this.attention == true){

			sb.append(new StringBuilder().append("[").append(taskBundle.getString("Attention!","CheckBox/Attention")).append("]").toString());
			condFlag = true;
        }

		if (this.done == true){

			sb.append(new StringBuilder().append("[").append(taskBundle.getString("Done","CheckBox/Done")).append("]").toString());
			condFlag = true;
        }

		if (this.pending == true){

			sb.append(new StringBuilder().append("[").append(taskBundle.getString("Pending","CheckBox/Pending")).append("]").toString());
			condFlag = true;
        }

		if (condFlag == true){

			sb.append("\n");
			condFlag = false;
        }

		if (this.personInCharge!=null && this.personInCharge.equals("")==false){

			sb.append(new StringBuilder().append("[").append(taskBundle.getString("Person In Charge","Label/PersonInCharge")).append("]").append(" ").append(this.personInCharge).append("\n").toString());
        }

		// Start and due dates share one line, joined by " , " only when both are present, so with
		// only a due date the line starts directly with its label.
		if (startDate > 0) {

			final String startDateText;

			startDateText = sdf.format(new Date(startDate));

			sb.append(new StringBuilder().append("[").append(taskBundle.getString("Start Date","CheckBox/StartDate")).append("]").append(" ").append(startDateText).toString());
			condFlag = true;
        }

		if (dueDate > 0) {

			if (condFlag == true){

				sb.append(" ").append(",").append(" ");
			}

			dueDateText = sdf.format(new Date(dueDate));

			sb.append(new StringBuilder().append("[").append(taskBundle.getString("Due Date","CheckBox/DueDate")).append("]").append(" ").append(dueDateText).toString());
			condFlag = true;
        }

		// Ends the date line, and resets the flag so the memo section decides the final blank line
		// on its own.
		if (condFlag == true){

			sb.append("\n");
			condFlag = false;
        }

		// The memo goes under its own label line and is followed by a newline plus one more,
		// leaving a blank line at the end; with no memo the text ends after the last section.
		if (this.memo!=null && this.memo.equals("")==false){

			sb.append(new StringBuilder().append("[").append(taskBundle.getString("Memo","Label/Memo")).append("]").append("\n").toString());
			sb.append(this.memo);
			sb.append("\n");
			condFlag = true;
        }

		if (condFlag == true){

			sb.append("\n");
        }

		return sb.toString();
	}

	/**
	 * Returns the node this task reads from and saves to.
	 */
	public final Labeled getNode() {

		return this.node;
	}
}
