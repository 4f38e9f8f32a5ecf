/*
 * Task data attached to a node. A node is a task when its System/NodeExt attribute equals "Task",
 * and the fields mirror attributes in the System.Task group. fromNode reads them once into a new
 * instance, setters change only the in-memory fields, and save writes all of them back to the same
 * node. toDisplayText formats the current values as a multi-line summary with localized labels and
 * dates.
 */
package jp.or.solnonia.common.util.node;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * TaskInfo: タスク情報.
 * .
 */
public final class TaskInfo {
	/**
	 * 完了ステータス.
	 */
	private boolean done = false;

	/**
	 * 進捗状況.
	 */
	private int progressLevel = 0;

	/**
	 * 期限日[MILLI SECONDS].
	 */
	private long dueDate = 0L;

	/**
	 * 開始日[MILLI SECONDS].
	 */
	private long startDate = 0L;


	/**
	 * メモ文字列.
	 */
	private String memo = null;

	private String unusedText = "";

	/**
	 * 担当者.
	 */
	private String personInCharge = "";

	/**
	 * 保留ステータス.
	 */
	private boolean pending = false;

	/**
	 * 要注意フラグ.
	 */
	private boolean reqAttention = false;

	/**
	 * 紐付いているノード.
	 */
	private NodeLinkApi node = null;

	/**
	 * 使用可能であること.
	 */
	private boolean valid = false;



	/**
	 * ノードがタスクかどうかを判定する.
	 *
	 * @param node ノード
	 * @return true:タスク
	 */
	public static boolean isTask(final NodeLinkApi node) {
		if (node == null) {
			return false;
		}

		// Same test that fromNode applies; a missing attribute counts as not a task.
		String value = node.getAttribute(
				"System", "NodeExt");
		if (value == null) {
			return false;
		}

		if (value.equals("Task")) {
			return true;
		}

		return false;
	}

	/**
	 * ノードをタスクとして設定し、タスク情報を作成する.
	 *
	 * @param node ノード
	 * @return タスク情報
	 */
	public static TaskInfo createTask(final NodeLinkApi node) {
		if (node == null) {
			return null;
		}

		//当該ノードにノード属性を書き込む
		node.setAttribute("System", "NodeExt", "Task");

		// The marker is written before fromNode runs, because fromNode accepts only nodes that
		// carry it. Existing System.Task attributes are left untouched and read as they are.
		return fromNode(node);
	}

	/**
	 * ノード属性を使用し、タスク情報をノードから作成する.
	 *
	 * @param node ノード
	 * @return タスク情報、タスクでなければnull
	 */
	public static TaskInfo fromNode(final NodeLinkApi node) {
		if (node == null) {
			return null;
		}

		String value = node.getAttribute("System", "NodeExt");
		if (value == null) {
			return null;
		}
		if (value.equals("Task")) {
			// The constructor is private and is only reached from here, after the marker check.
			return new TaskInfo(node);
		}

		return null;
	}

	/**
	 * コンストラクタ.
	 *
	 * @param targetNode 対象ノード
	 */
	private TaskInfo(final NodeLinkApi targetNode) {
		this.node = targetNode;

		if (this.node != null) {
			if (this.node.getAttribute(
					"System", "NodeExt").equals("Task")) {

				this.valid = true;
			} else {
				this.valid = false;
				return;
			}
		} else {
			this.valid = false;
			return;
		}

		this.done = this.node.getBooleanAttribute(
				"System.Task", "Done");
		this.reqAttention = this.node.getBooleanAttribute(
				"System.Task", "ReqAttention");

		this.progressLevel = this.node.getIntAttribute(
				"System.Task", "ProgressLevel");

		this.personInCharge = this.node.getAttribute(
				"System.Task", "PersonInCharge");

		// Dates are stored as strings and turned into millisecond values by TextUtils.parseEpId;
		// save uses toEpString for the reverse.
		this.startDate = TextUtils.parseEpId(
				this.node.getAttribute("System.Task", "StartDate"));

		this.dueDate = TextUtils.parseEpId(this.node.getAttribute(
				"System.Task", "DueDate"));

		this.memo = this.node.getAttribute(
				"System.Task", "Memo");

		this.pending = this.node.getBooleanAttribute(
				"System.Task", "Pending");

		return;
	}

	/**
	 * ノードの属性に書き戻す.
	 */
	public final void save() {
		if (this.node == null) {
			return;
		}

		// Writes every field, even unchanged ones. The NodeExt marker is not touched, so a saved
		// task stays a task.
		this.node.setBooleanAttribute(
				"System.Task", "Done", this.done);
		this.node.setBooleanAttribute(
				"System.Task", "ReqAttention", this.reqAttention);
		this.node.setIntAttribute(
				"System.Task", "ProgressLevel", this.progressLevel);


		this.node.setAttribute(
				"System.Task", "PersonInCharge", this.personInCharge);
		this.node.setAttribute("System.Task", "StartDate",
				TextUtils.toEpString(this.startDate));

		this.node.setAttribute("System.Task", "DueDate",
				TextUtils.toEpString(this.dueDate));

		this.node.setAttribute("System.Task", "Memo", this.memo);
		this.node.setBooleanAttribute(
				"System.Task", "Pending", this.pending);

		return;
	}

	//---------------------//
	// Getters/Setters
	//---------------------//
	public final boolean isDone() {
		return done;
	}

	public final void setDone(final boolean done) {
		this.done = done;
	}

	public final int getProgressLevel() {
		return progressLevel;
	}

	public final void setProgressLevel(final int progressLevel) {
		// There is no range check: any int is stored and later written back by save.
		this.progressLevel = progressLevel;
	}

	public final long getDueDate() {
		return dueDate;
	}

	public final void setDueDate(final long dueDate) {
		this.dueDate = dueDate;
	}

	public final long getStartDate() {
		return startDate;
	}

	public final void setStartDate(final long startedDate) {
		this.startDate = startedDate;
	}

	public final String getMemo() {
		return memo;
	}

	public final void setMemo(final String memo) {
		this.memo = memo;
	}

	public final boolean isPending() {
		return pending;
	}

	public final void setPending(final boolean mark) {
		this.pending = mark;
	}

	public final String getPersonInCharge() {
		return personInCharge;
	}

	public final void setPersonInCharge(final String inCharge) {
		this.personInCharge = inCharge;
	}

	public final void setReqAttention(final boolean reqAttention) {
		this.reqAttention = reqAttention;
	}

	public final boolean isReqAttention() {
		return reqAttention;
	}

	/**
	 * タスクステータスの文字列化.
	 *
	 * @return タスクを表す文字列
	 */
	public final String toDisplayText() {
		LangEntry tasks = AppEnvironment.getUiSettings()
				.getResources().getEntry("/Main/Desktop/MenuBar/Edit/EditTask/Dialogs/TaskEditDialog");
		LangEntry common = AppEnvironment.getUiSettings()
				.getResources().getEntry("/Common");

		// With done=true, an empty person in charge, no dates and memo "x", the result is
		// "[Done]\n[Memo]\nx\n\n", with the labels localized.
		StringBuilder b = new StringBuilder();

		// The date pattern comes from the /Common resources under the key Date, with the given
		// pattern passed as the default text. The locale comes from the application language.
		SimpleDateFormat sdf = new SimpleDateFormat(
				common.localize("yyyy年M月d日", "Date"),
				new Locale(AppEnvironment.getLang()));


		boolean appended = false;

		// Status flags go on the first line in the order attention, done, pending. A newline ends
		// that line only if at least one flag was printed.
		if (reqAttention) {
			b.append("[" + tasks.localize("Attention!", "CheckBox/Attention") + "]");
			appended = true;
		}

		if (done) {
			b.append("[" + tasks.localize("Done", "CheckBox/Done") + "]");
			appended = true;
		}

		if (pending) {
			b.append("[" + tasks.localize("Pending", "CheckBox/Pending") + "]");
			appended = true;
		}

		if (appended) {
			b.append("\n");
			appended = false;
		}

		// A null or empty person in charge is left out.
		if ((personInCharge != null) && (personInCharge.equals("") == false)) {
			String person = tasks.localize("Person In Charge", "Label/PersonInCharge");
			b.append("[" + person + "] " + personInCharge + "\n");
		}

		// A date of 0 or less counts as unset and is skipped. When both dates are set they share
		// one line, split by " , ", which then ends with a newline.
		if (startDate > 0) {
			String start = sdf.format(new Date(startDate));
			b.append("[" + tasks.localize("Start Date", "CheckBox/StartDate") + "] " + start);
			appended = true;
		}

		if (dueDate > 0) {
			if (appended) {
				b.append(" , ");
			}
			String due = sdf.format(new Date(dueDate));
			b.append("[" + tasks.localize("Due Date", "CheckBox/DueDate") + "] " + due);
			appended = true;
		}

		if (appended) {
			b.append("\n");
			appended = false;
		}

		// A non-empty memo gets a label line, then the text and a newline, then one more blank
		// line.
		if (memo != null) {
			if (memo.equals("") == false) {
				b.append("[" + tasks.localize("Memo", "Label/Memo") + "]\n");
				b.append(memo);
				b.append("\n");
				appended = true;
			}
		}

		if (appended) {
			b.append("\n");
		}

		return b.toString();
	}

	/**
	 * 紐付いているノードを取得.
	 *
	 * @return 紐付いているノード
	 */
	public final NodeLinkApi getNode() {
		return this.node;
	}

}
