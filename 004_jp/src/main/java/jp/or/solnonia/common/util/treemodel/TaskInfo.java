/*
 * Provides an editable view of a node's task data, stored as attributes in the System.Task group;
 * a node counts as a task when its System NodeExt attribute equals Task. fromNode, or createTask
 * which first sets that marker, reads the attributes into fields. The setters change only those
 * fields until saveToNode writes all of them back to the node. buildSummary renders the fields as
 * localized multi-line text.
 */
package jp.or.solnonia.common.util.treemodel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * 
 * タスクの定義情報クラス
 * 
 * 
 */
public final class TaskInfo {
    
    /**
     * 完了状態
     */
    private boolean done = false;
    
    /**
     * 完了度
     */
    private int progressLevel = 0;
    
    /**
     * 期日
     */
    private long dueDate = 0L;
    
    /**
     * 開始日
     */
    private long startDate = 0L;
    
    /**
     * メモ
     */
    private String memo = null;

    /**
     * 担当者
     */
    private String personInCharge = "";

    /**
     * 保留
     */
    private boolean pending = false;
    
    /**
     * The "Attention" options
     */
    private boolean reqAttention = false;
    
    /**
     * 連携ノード
     */
    private TWMNode node = null;
    
    /**
     * コンストラクタ
     * 
     * @param node     タスクノード
     */
    private TaskInfo(TWMNode node) {
        // The node is stored before any check, so getNode returns it even when the task fields
        // keep their defaults.
        this.node = node;
        
        if (this.node == null) {
            return;
        }
        // The constructor is private and is reached only through fromNode, which has already
        // confirmed that the marker equals Task.
        if (!this.node.getAttribute("System", "NodeExt").equals("Task")) {
            return;
        }
        
        this.done = this.node.getBoolAttribute("System.Task", "Done");
        this.reqAttention = this.node.getBoolAttribute("System.Task", "ReqAttention");
        progressLevel = this.node.getIntAttribute("System.Task", "ProgressLevel");
        personInCharge = this.node.getAttribute("System.Task", "PersonInCharge");
        // Both dates are stored as text and parsed into longs. buildSummary treats them as epoch
        // milliseconds and treats values of 0 or less as unset.
        startDate = CharTypes.parseLong(this.node.getAttribute("System.Task", "StartDate"));
        dueDate = CharTypes.parseLong(this.node.getAttribute("System.Task", "DueDate"));
        memo = this.node.getAttribute("System.Task", "Memo");
        pending = this.node.getBoolAttribute("System.Task", "Pending");
    }
    
    /**
     * 指定のTWMNodeがタスクか否かを判断する。
     * 
     * @param node    ノード。
     * @return   指定のTWMNodeがタスクか否か。
     */
    public static boolean isTask(TWMNode node) {
        // A null node, or a node without the NodeExt attribute, is not a task.
        if (node == null) {
            return false;
        }
        String nodeExt = node.getAttribute("System", "NodeExt");
        if (nodeExt == null) {
            return false;
        }
        if (nodeExt.equals("Task")) {
            return true;
        }
        return false;
    }
    
    /**
     * ノードからタスクを生成する。
     * 
     * @param nd    ノード。
     * @return      タスクの定義情報。
     */
    public static TaskInfo createTask(TWMNode nd) {
        if (nd == null) {
            return null;
        }
        // Any existing NodeExt value is overwritten. System.Task attributes already on the node
        // are then read into the new object.
        nd.setAttribute("System", "NodeExt", "Task");
        return fromNode(nd);
    }
    
    /**
     * ノードからタスクオブジェクトを生成する。
     * 
     * @param nd    ノード。
     * @return      生成されたオブジェクト、Taskノードでない場合はnull。
     */
    public static TaskInfo fromNode(TWMNode nd) {
        if (nd == null) {
            return null;
        }
        // Returns null for a null node, a missing marker or any marker other than Task.
        String nodeExt = nd.getAttribute("System", "NodeExt");
        if (nodeExt == null) {
            return null;
        }
        if (nodeExt.equals("Task")) {
            return new TaskInfo(nd);
        }
        return null;
    }
    
    /**
     * 変更データをタスクノードに保存する。
     */
    public final void saveToNode() {
        // Nothing is written when the object has no node.
        if (this.node == null) {
            return;
        }
        // All eight fields are written on every save, including those that were not changed.
        this.node.setBoolAttribute("System.Task", "Done", this.done);
        this.node.setBoolAttribute("System.Task", "ReqAttention", this.reqAttention);
        this.node.setIntAttribute("System.Task", "ProgressLevel", this.progressLevel);
        this.node.setAttribute("System.Task", "PersonInCharge", this.personInCharge);
        this.node.setAttribute("System.Task", "StartDate", CharTypes.longToString(this.startDate));
        this.node.setAttribute("System.Task", "DueDate", CharTypes.longToString(this.dueDate));
        this.node.setAttribute("System.Task", "Memo", this.memo);
        this.node.setBoolAttribute("System.Task", "Pending", this.pending);
    }
    
    /**
     * 完了の成否を取得する。
     * 
     * @return  true：完了、 false：未完了。
     */
    public final boolean isDone() {
        return done;
    }
    
    /**
     * 完了の成否をセットする。
     * 
     * @param done  true：完了、 false：未完了。
     */
    public final void setDone(boolean done) {
        this.done = done;
    }

    /**
     * 完了度を取得する。
     * 
     * @return progressLevel   ... 完了度。
     */
    public final int getProgressLevel() {
        return progressLevel;
    }

    /**
     * 完了度をセットする。
     * 
     * @param progressLevel  完了度。
     */
    public final void setProgressLevel(int progressLevel) {
        // No range check is made, so any int is stored and saved.
        this.progressLevel = progressLevel;
    }

    /**
     * 期日をgetする。
     * 
     * @return dueDate ... 期日。
     */
    public final long getDueDate() {
        return dueDate;
    }

    /**
     * 期日をsetする。
     * 
     * @param  dueDate ... 期日。
     */
    public final void setDueDate(long dueDate) {
        // A value of 0 or less is omitted from buildSummary.
        this.dueDate = dueDate;
    }

    /**
     * 開始日をgetする。
     * 
     * @return startDate ... 開始日。
     */
    public final long getStartDate() {
        return startDate;
    }

    /**
     * 開始日をsetする。
     * 
     * @param  startDate ... 開始日。
     */
    public final void setStartDate(long startDate) {
        this.startDate = startDate;
    }
    
    /**
     * タスクのメモを取得する。
     * 
     * @return メモ。
     */
    public final String getMemo() {
        return this.memo;
    }

    /**
     * タスクのメモをセットする。
     * 
     * @param memo メモ。
     */
    public final void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * 保留状態を取得する。
     * 
     * @return    保留状態。
     */
    public final boolean isPending() {
        return pending;
    }

    /**
     * 保留状態をセットする。
     * 
     * @param pending 保留状態。
     */
    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * タスクの担当者を取得する。
     * 
     * @return    担当者。
     */
    public final String getPersonInCharge() {
        return personInCharge;
    }
    
    /**
     * タスクの担当者をセットする。
     * 
     * @param personInCharge 担当者。
     */
    public final void setPersonInCharge(String personInCharge) {
        this.personInCharge = personInCharge;
    }

    
    /**
     * タスクの注意状態をセットする。
     *
     * @param stt       true: Attention!
     */
    public final void setReqAttention(boolean stt) {
        this.reqAttention = stt;
    }
    
    /**
     * タスクの注意状態を取得する。
     *
     * @return          true: Attention!
     */
    public final boolean isReqAttention() {
        return this.reqAttention;
    }
    
    /**
     * タスクのサマリ文字列の構築。
     * 
     * @return サマリ文字列。
     */
    public final String buildSummary() {
        
        
        // ダイアログ用
        TWMUIMessageShell shell = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Edit/EditTask/Dialogs/TaskEditDialog");
        // Labels come from the task edit dialog shell and the date pattern from the common shell,
        // with the first argument of localize serving as the fallback text. Both shells must be
        // found.
        TWMUIMessageShell commonShell = AppEnvironment.getSettings().getAlphaStore().findShell("/Common");
        boolean lineHasContent;
        StringBuilder summary = new StringBuilder();
        String str = null;
        // The date pattern is localized through the common shell key Date, and the locale comes
        // from the application language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(commonShell.localize("yyyy年M月d日", "Date"), new Locale(AppEnvironment.getLanguage()));
        
        // 1行目：状態認識
        lineHasContent = false;
        // lineHasContent is set once the current summary line has content, so exactly one newline
        // ends it. It is reset after each line.
        if (this.reqAttention) {
            // Example: with reqAttention and done true and pending false, the first line is
            // "[Attention!][Done]" with the default texts, followed by a newline.
            summary.append("[" + shell.localize("Attention!", "CheckBox/Attention") + "]");
            lineHasContent = true;
        }
        if (this.done) {
            summary.append("[" + shell.localize("Done", "CheckBox/Done") + "]");
            lineHasContent = true;
        }
        if (this.pending) {
            summary.append("[" + shell.localize("Pending", "CheckBox/Pending") + "]");
            lineHasContent = true;
        }
        if (lineHasContent) {
            summary.append("\n");
            lineHasContent = false;
        }
        
        str = this.personInCharge;
        
        // 担当者。
        if (str != null && !str.equals("")) {
            String label = shell.localize("Person In Charge", "Label/PersonInCharge");
            summary.append("[" + label + "] " + this.personInCharge + "\n");
        }
        
        // 開始日。
        if (this.startDate > 0) {
            str = dateFormat.format(new Date(this.startDate));
            summary.append("[" + shell.localize("Start Date", "CheckBox/StartDate") + "] " + str);
            lineHasContent = true;
        }

        // 期日。
        if (this.dueDate > 0) {
            if (lineHasContent) {
                summary.append(" , ");
            }
            summary.append("[" + shell.localize("Due Date", "CheckBox/DueDate") + "] " + dateFormat.format(new Date(this.dueDate)));
            lineHasContent = true;
        }
        
        if (lineHasContent) {
            summary.append("\n");
            lineHasContent = false;
        }
        
        // The memo block is a label line followed by the memo text. The flag then adds one blank
        // line after it.
        if (this.memo != null && !this.memo.equals("")) {
            summary.append("[" + shell.localize("Memo", "Label/Memo") + "]\n");
            summary.append(memo);
            summary.append("\n");
            lineHasContent = true;
        }
        
        if (lineHasContent) {
            summary.append("\n");
        }
        
        // Returns an empty string when no field produces output.
        return summary.toString();
    }
    
    /**
     * ノードをgetする。
     * 
     * @return ノード。
     */
    public final TWMNode getNode() {
        return this.node;
    }
    
}
