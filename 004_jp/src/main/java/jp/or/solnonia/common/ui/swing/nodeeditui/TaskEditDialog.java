/*
 * Edits the task management data attached to a tree node. The constructor builds a six-row grid of
 * controls and wires this package's listener classes to them. showTaskInfo loads a node's TaskInfo
 * into the controls, and OkListener calls saveTaskInfo to write them back. Checkbox state is
 * carried in the sign of the stored numbers: a negative progress or date means its box was
 * unticked while the value is kept, and a date of 0 means none was set. saveTaskInfo needs the
 * treeElement that showTaskInfo sets, so a node must be shown before OK is pressed.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;
import jp.or.solnonia.common.util.treemodel.TaskInfo;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ダイアログ：ノードに関連付けられたタスク管理情報の編集を行う。<br>
 *
 */
public final class TaskEditDialog extends JDialog {
    /**
     * Localized strings for this dialog. The field is package-private because RemoveListener uses
     * it for its confirmation text.
     */
    TWMUIMessageShell messages;
    private TWMUIMessageShell commonMessages;

    private JTextField personField;
    /**
     * The dialog itself, reachable as owner.dialog so that listeners can hide it, focus it or
     * parent prompts on it.
     */
    JDialog dialog = this;

    private JEditorPane memoEditor;

    /**
     * タスク管理情報
     */
    TaskInfo taskInfo = null;

    /**
     * 「完了」のチェックボックス
     */
    private JCheckBox doneBox = null;

    /**
     * 「保留」のチェックボックス
     */
    private JCheckBox pendingBox = null;
    /**
     * 進捗度（0〜100）
     */
    JSpinner progressSpinner = null;

    /**
     * Backs progressSpinner with whole numbers from 0 to 100 in steps of 1. saveTaskInfo and
     * showTaskInfo read and write the value through this model.
     */
    private SpinnerNumberModel progressModel = null;
    /**
     * 「要注目」 のチェックボックス
     */
    private JCheckBox attentionBox = null;

    /**
     * 変更するごとに true になるフラグ
     */
    boolean modified = false;
    /**
     * 編集ノードへ戻ってデータを書き込むための参照
     */
    TWMUIViewTreeElemIntf treeElement = null;
    /**
     * 進捗度（%）のチェックボックス
     */
    JCheckBox progressCheck = null;
    /**
     * タスク情報削除ボタン
     */
    private JButton removeButton = null;
    /**
     * 「開始」スピン
     */
    JSpinner startDateSpinner;
    /**
     * 「開始」のチェックボックス
     */
    JCheckBox startDateCheck;
    /**
     * 「終了」のチェックボックス
     */
    JCheckBox dueDateCheck;
    /**
     * 「終了」スピン
     */
    JSpinner dueDateSpinner;

    /**
     * The moment the dialog was built. It is the first value of both date spinners until
     * showTaskInfo replaces it.
     */
    private Date createdDate = null;

    /**
     * Midnight of the build day. It is shown in a date spinner whose stored date is 0, and the
     * check listeners set it when a box is ticked for a task without that date.
     */
    Date today = null;
    /**
     * 最後のUndoバックアップをとるためにTreeViewのメソッドを利用
     */
    TWMTreeViewComponent treeView = null;
    /**
     * Optional. While it is null, OK and Remove skip the undo step, and saveTaskInfo does not flag
     * the view as modified.
     */
    public final void setTreeView(TWMTreeViewComponent treeView) {
        this.treeView = treeView;
    }
    private static float scale = 11f;
    static {
        scale = 11f * AppEnvironment.getDpiScale();
    }

    /**
     * Builds every control and registers the listeners but loads no node data; showTaskInfo fills
     * the controls for a node.
     */
    public TaskEditDialog() {
        final float scale = AppEnvironment.getDpiScale();
        final TaskEditDialog self = this;

        // Two message shells: one for this dialog's own texts, and one for shared texts such as
        // the date and time patterns.
        self.messages = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Edit/EditTask/Dialogs/TaskEditDialog");
        self.commonMessages = AppEnvironment.getSettings().getAlphaStore().findShell("/Common");

        addComponentListener(new DialogShownListener(this));
        addKeyListener(new DialogKeyListener(this));

        // For example, the localized patterns yyyy/MM/dd and HH:mm give yyyy/MM/dd HH:mm. Both
        // date editors use this format, and the focus listeners search it for dd.
        String dateFormat = commonMessages.localize("yyyy/MM/dd", "Date") + " " + commonMessages.localize("HH:mm", "Time");
        self.createdDate = new Date();
        // Clearing milliseconds, seconds and minutes and then setting the hour to 0 turns the
        // current time into midnight of the current day in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.clear(Calendar.MILLISECOND);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        self.today = calendar.getTime();

        // ダイアログ構築
        setTitle(messages.localize("タスク管理情報の編集", "Title"));
        setIconImage(AppIconProvider.getAppIcon());
        GridBagLayout gridBagLayout = new GridBagLayout();
        // One column, 500 pixels times the DPI scale wide. Rows 0 to 5 hold, in order, state,
        // person, start date, due date, memo and buttons, as each gridy below sets.
        gridBagLayout.rowHeights = new int[]{6};
        gridBagLayout.columnWidths = new int[]{(int)(500 * scale)};
        gridBagLayout.columnWeights = new double[]{0.0D};
        gridBagLayout.rowWeights = new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D};
        getContentPane().setLayout(gridBagLayout);

        // 進捗
        progressModel = new SpinnerNumberModel(0, 0, 100, 1);

        // 操作ボタン
        Box operationBox = Box.createHorizontalBox();
        GridBagConstraints gbc_operationPanel = new GridBagConstraints();
        gbc_operationPanel.fill = GridBagConstraints.BOTH;
        gbc_operationPanel.gridx = 0;
        gbc_operationPanel.gridy = 5;
        getContentPane().add(operationBox, gbc_operationPanel);

        removeButton = new JButton(messages.localize("タスク情報削除", "BtnRemoveTaskInfo"));
        operationBox.add(removeButton);

        // The glue pushes OK and Cancel to the right end of the row and leaves Remove on the left.
        operationBox.add(Box.createHorizontalGlue());

        JButton okButton = new JButton(messages.localize("OK", "BtnOK"));
        operationBox.add(okButton);

        JButton cancelButton = new JButton(messages.localize("キャンセル", "BtnCancel"));
        operationBox.add(cancelButton);

        // リスナー登録
        cancelButton.addActionListener(new TaskEditCancelListener(this));
        okButton.addActionListener(new OkListener(this));
        removeButton.addActionListener(new RemoveListener(this));

        // 担当者
        /////////////////////////////////
        Box personPanel = Box.createHorizontalBox();
        GridBagConstraints gbc_personPanel = new GridBagConstraints();
        gbc_personPanel.fill = GridBagConstraints.BOTH;
        gbc_personPanel.gridx = 0;
        gbc_personPanel.gridy = 1;
        getContentPane().add(personPanel, gbc_personPanel);

        personPanel.add(new JLabel(messages.localize("担当", "Label/PersonInCharge")));

        personField = new JTextField();
        personPanel.add(personField);
        personField.setColumns(10);

        // メモ
        Box memoPanel = Box.createVerticalBox();
        GridBagConstraints gbc_memoPanel = new GridBagConstraints();
        // Only the memo row has a vertical weight, so it takes any extra height when the dialog is
        // resized.
        gbc_memoPanel.weighty = 0.7D;
        gbc_memoPanel.ipady = 4;
        gbc_memoPanel.fill = GridBagConstraints.BOTH;
        gbc_memoPanel.gridx = 0;
        gbc_memoPanel.gridy = 4;
        getContentPane().add(memoPanel, gbc_memoPanel);

        memoPanel.add(new JLabel(messages.localize("メモ", "Label/Memo")));

        JScrollPane scrollPane = new JScrollPane();
        memoPanel.add(scrollPane);

        memoEditor = new JEditorPane();
        scrollPane.setViewportView(memoEditor);

        // 予定
        ////////////////////////////////////
        Box datePanel = Box.createHorizontalBox();
        GridBagConstraints gbc_datePanel = new GridBagConstraints();
        gbc_datePanel.fill = GridBagConstraints.BOTH;
        gbc_datePanel.gridx = 0;
        gbc_datePanel.gridy = 3;
        getContentPane().add(datePanel, gbc_datePanel);

        // 終了日指定日付時刻フィールド
        dueDateCheck = new JCheckBox(messages.localize("終了", "CheckBox/DueDate"));
        datePanel.add(dueDateCheck);

        SpinnerDateModel dueDateModel = new SpinnerDateModel(createdDate, null, null, Calendar.DAY_OF_MONTH);
        // The date has no lower or upper bound, and Calendar.DAY_OF_MONTH is the field the model
        // steps by default.
        dueDateSpinner = new JSpinner(new SpinnerDateModel(createdDate, null, null, Calendar.DAY_OF_MONTH));
        datePanel.add(dueDateSpinner);

        // 終了日日付時刻表示
        JSpinner.DateEditor dueDateEditor = new JSpinner.DateEditor(dueDateSpinner, dateFormat);
        // Focus on the text field triggers the deferred selection of the day digits.
        dueDateEditor.getTextField().addFocusListener(new DueDateFocusListener(dateFormat, dueDateEditor));
        dueDateSpinner.setEditor(dueDateEditor);

        // 終了日チェックボックスリスナー
        dueDateCheck.addChangeListener(new DueDateCheckListener(this));

        // 開始指定
        ////////////////////////////////////
        Box startDatePanel = Box.createHorizontalBox();
        GridBagConstraints gbc_startDatePanel = new GridBagConstraints();
        gbc_startDatePanel.fill = GridBagConstraints.BOTH;
        gbc_startDatePanel.gridx = 0;
        gbc_startDatePanel.gridy = 2;
        getContentPane().add(startDatePanel, gbc_startDatePanel);

        startDateCheck = new JCheckBox(messages.localize("開始", "CheckBox/StartDate"));
        startDatePanel.add(startDateCheck);

        // 開始日時フィールド
        startDateSpinner = new JSpinner(new SpinnerDateModel(createdDate, null, null, Calendar.DAY_OF_MONTH));
        startDatePanel.add(startDateSpinner);

        JSpinner.DateEditor startDateEditor = new JSpinner.DateEditor(startDateSpinner, dateFormat);
        startDateSpinner.setEditor(startDateEditor);
        startDateEditor.getTextField().addFocusListener(new StartDateFocusListener(dateFormat, startDateEditor));

        // 開始日チェックボックスリスナー
        startDateCheck.addChangeListener(new StartDateCheckListener(this));

        // 状態
        ///////////////////////////////////////
        Box statePanel = Box.createHorizontalBox();
        GridBagConstraints gbc_statePanel = new GridBagConstraints();
        gbc_statePanel.fill = GridBagConstraints.BOTH;
        gbc_statePanel.gridx = 0;
        gbc_statePanel.gridy = 0;
        getContentPane().add(statePanel, gbc_statePanel);

        statePanel.add(new JLabel(messages.localize("状態", "Label/Status")));

        doneBox = new JCheckBox(messages.localize("済", "CheckBox/Done"));
        statePanel.add(doneBox);

        progressSpinner = new JSpinner(progressModel);

        progressCheck = new JCheckBox(messages.localize("進捗率", "CheckBox/ProgressLv"));
        statePanel.add(progressCheck);
        // The listener is added before setSelected(true), so this first tick already enables the
        // spinner through ProgressCheckListener.
        progressCheck.addChangeListener(new ProgressCheckListener(this));
        progressCheck.setSelected(true);

        statePanel.add(progressSpinner);
        new JSpinner.NumberEditor(progressSpinner, "0%");

        pendingBox = new JCheckBox(messages.localize("保留", "CheckBox/Pending"));
        statePanel.add(pendingBox);

        attentionBox = new JCheckBox(messages.localize("注目!", "CheckBox/Attention"));
        statePanel.add(pendingBox);
        statePanel.add(attentionBox);

        // In this constructor, doneBox is the one component given a ModifiedListener. Any property
        // change it reports sets modified, which saveTaskInfo requires before it writes.
        doneBox.addPropertyChangeListener(new ModifiedListener(this));
        SwingDialogUtil.setScaledSize(this, 563, 358);
    }
    /**
     * モデルからタスク情報を再生成して編集ノードに書き込む
     */
    final void saveTaskInfo() {
        if (modified){
            TWMNode viewNode = (TWMNode)treeElement.getUserObject();
            if (taskInfo == null) {
                taskInfo = TaskInfo.createTask(viewNode);
            }
            taskInfo.setDone(doneBox.isSelected());
            taskInfo.setPending(pendingBox.isSelected());
            // The model was built from int values, so its value is an Integer.
            int pro = (Integer) progressModel.getValue();
            // Unticked progress is stored negated: 40 becomes -40. A value of 0 becomes -1000, so
            // an unticked zero stays negative and differs from a ticked 0.
            if (!progressCheck.isSelected()){
                if (pro == 0) {
                    pro = 1000;
                }
                pro = - pro;
            }
            taskInfo.setProgressLevel(pro);
            taskInfo.setPersonInCharge(personField.getText());
            taskInfo.setMemo(memoEditor.getText());
            taskInfo.setReqAttention(attentionBox.isSelected());
            // Dates are stored as epoch milliseconds and negated when their box is unticked, so
            // the chosen date is kept while marked inactive.
            long start = ((Date)startDateSpinner.getValue()).getTime();
            if (!startDateCheck.isSelected())
                start = -start;
            taskInfo.setStartDate(start);
            long due = ((Date)dueDateSpinner.getValue()).getTime();
            if (!dueDateCheck.isSelected())
                due = -due;
            taskInfo.setDueDate(due);

            // saveToNode writes the updated values onto the node. Afterwards the view, if one is
            // attached, is flagged as modified.
            taskInfo.saveToNode();

            if (treeView != null) {
                treeView.setModified(modified);
            }
        }
    }
    /**
     * 指定されたノードに関連付けられたタスク情報を表示
     */
    public final void showTaskInfo(TWMUIViewTreeElemIntf treeElement) {
        this.treeElement = treeElement;
        TaskEditDialog self = this;
        TWMNode viewNode = (TWMNode) self.treeElement.getUserObject();
        self.taskInfo = TaskInfo.fromNode(viewNode);
        if (self.taskInfo != null) {
            self.doneBox.setSelected(taskInfo.isDone());
            self.pendingBox.setSelected(taskInfo.isPending());
            int pro = taskInfo.getProgressLevel();
            // A negative level means the box was unticked. The spinner's enabled state is set here
            // directly, next to the checkbox.
            if (pro < 0)  {
                self.progressCheck.setSelected(false);
                self.progressSpinner.setEnabled(false);
            } else {
                self.progressCheck.setSelected(true);
                self.progressSpinner.setEnabled(true);
            }
            pro = Math.abs(taskInfo.getProgressLevel());
            // Magnitudes above 100 show as 0. The -1000 written for an unticked zero gives 1000,
            // which falls back to 0.
            if (pro > 100) {
                self.progressModel.setValue(0);
            } else {
                self.progressModel.setValue(Math.abs(taskInfo.getProgressLevel()));
            }
            self.memoEditor.setText(taskInfo.getMemo());
            self.personField.setText(taskInfo.getPersonInCharge());
            self.attentionBox.setSelected(taskInfo.isReqAttention());
            self.removeButton.setEnabled(true);
            long start = taskInfo.getStartDate();
            long due = taskInfo.getDueDate();
            long days = today.getTime();
            days = Math.abs(due);
            days = Math.abs(start);
            // Zero means no date was stored, so today is shown. A negative value is an unticked
            // date, shown by its absolute value, so -D restores D with the box cleared.
            if (start <= 0) {
                self.startDateCheck.setSelected(false);
                self.startDateSpinner.setEnabled(false);
                self.startDateSpinner.setValue(start == 0 ? today : new Date(Math.abs(start)));
            } else {
                self.startDateCheck.setSelected(true);
                self.startDateSpinner.setEnabled(true);
                self.startDateSpinner.setValue(new Date(start));
            }
            // The due date follows the same rules as the start date.
            if (due <= 0) {
                self.dueDateCheck.setSelected(false);
                self.dueDateSpinner.setEnabled(false);
                self.dueDateSpinner.setValue(due == 0 ? today : new Date(Math.abs(due)));
            } else {
                self.dueDateCheck.setSelected(true);
                self.dueDateSpinner.setEnabled(true);
                self.dueDateSpinner.setValue(new Date(due));
            }
        } else {
            self.doneBox.setSelected(false);
            self.pendingBox.setSelected(false);
            self.progressModel.setValue(0);
            self.progressCheck.setSelected(false);
            self.progressSpinner.setEnabled(false);
            self.memoEditor.setText("");
            self.personField.setText("");
            self.attentionBox.setSelected(false);
            self.removeButton.setEnabled(false);
            self.startDateCheck.setSelected(false);
            self.startDateSpinner.setEnabled(false);
            self.startDateSpinner.setValue(today);
            self.dueDateCheck.setSelected(false);
            self.dueDateSpinner.setEnabled(false);
            self.dueDateSpinner.setValue(today);
        }
        // The title gains the node's name and replaces the plain title set in the constructor.
        dialog.setTitle(viewNode.getName() + " : " + messages.localize("タスク管理情報の編集", "Title"));;
    }
}
