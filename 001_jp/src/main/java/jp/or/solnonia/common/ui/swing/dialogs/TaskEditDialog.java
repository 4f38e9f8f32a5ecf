/*
 * Builds and loads a dialog for editing a map node's task data: done, pending and attention flags,
 * progress percentage, start and due dates, person in charge, and memo. The constructor stacks six
 * rows in a one-column GridBagLayout and wires up the listener classes, which reach back into its
 * package-private fields. Call setTreeView so that OK and Remove can record undo backups, and call
 * setNode to fill the widgets from the node's Reminder. Progress and dates follow a sign
 * convention shared with SaveButtonListener: a negative value, or zero for dates, means the
 * matching checkbox is unchecked.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.search.Reminder;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * タスク情報編集ダイアログ
 */
public final class TaskEditDialog extends JDialog {

	/**
	 * Labels for this dialog; RemoveButtonListener also reads it for the confirmation text.
	 */
	MessageBundle taskBundle = Logger.getInstance().getResourceManager().getBundle(
			"/Main/Desktop/MenuBar/Edit/EditTask/Dialogs/TaskEditDialog");

	/**
	 * Supplies the date and time patterns that are joined into the spinners' editor format.
	 */
	private MessageBundle commonBundle = Logger.getInstance().getResourceManager().getBundle(
			"/Common");
	JTextField personInChargeField;
	/**
	 * Self reference that the listeners use to hide, focus or retitle the dialog.
	 */
	JDialog dialog = this;

	private JEditorPane spareEditor = null;

	JEditorPane memoEditor;
	/**
	 * Task data of the current node, or null when the node has none; the date change listeners
	 * test it, and SaveButtonListener creates it on demand.
	 */
	Reminder taskInfo = null;
	JCheckBox doneBox = null;
	JCheckBox pendingBox = null;
	/**
	 * 進捗スピナー
	 */
	JSpinner progressSpinner = null;
	SpinnerNumberModel progressModel = null;
	JCheckBox attentionBox = null;

	/**
	 * Set by DoneChangeListener; SaveButtonListener copies fields into taskInfo only while it is
	 * true.
	 */
	boolean modified = false;

	GraphNode node = null;
	JCheckBox progressBox = null;

	private JButton removeButton = null;

	JCheckBox startDateBox = null;

	JSpinner dueDateSpinner = null;
	JSpinner startDateSpinner = null;
	JCheckBox dueDateBox = null;

	/**
	 * Construction time, used as the initial value of both date spinners.
	 */
	private Date now = null;
	/**
	 * Today at 00:00 local time; shown when a node has no task data, or when a checkbox is ticked
	 * for a zero date.
	 */
	Date todayMidnight = null;

	/**
	 * May stay null; Save and Remove then skip the undo backup.
	 */
	TreeViewPanel treeView = null;

	public final void setTreeView(TreeViewPanel tvp) {
		this.treeView = tvp;
	}

	private final String title = "タスク管理情報の編集";

	/**
	 * Base font size, scaled once when the class loads; e.g. a font scale of 1.5 turns 11 into
	 * 16.5.
	 */
	private static float fontSize = 11.0F;

	static {
		TaskEditDialog.fontSize *= Logger.getFontScale();
	}

	public TaskEditDialog() {
		// DialogShownListener focuses the dialog whenever it is shown, which lets
		// KeyShortcutListener receive key presses.
		addComponentListener(new DialogShownListener(this));
		addKeyListener(new KeyShortcutListener(this));
		// If the bundle yields the literal texts, this is "yyyy/MM/dd HH:mm"; the same string goes
		// to both focus listeners so they can locate the day digits.
		String dateFormatPattern = this.commonBundle.getText("yyyy/MM/dd",
				"Date")
				+ " "
				+ this.commonBundle.getText("HH:mm", "Time");

		now = new Date();

		// Clears the minutes, seconds and milliseconds and sets the hour to 0, so a construction
		// at 15:42:10.500 gives 00:00:00.000 of the same day.
		Calendar calendar = Calendar.getInstance();
		calendar.clear(Calendar.MILLISECOND);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MINUTE);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		todayMidnight = calendar.getTime();

		setTitle(this.taskBundle.getText(title, "Title"));
		setIconImage(DrawingUtils.getLogoImage());
		GridBagLayout gridBagLayout = new GridBagLayout();
		// One column 500 wide and six zero-weight rows, matching the gridy values 0 to 5 used
		// below; only the memo row's constraint adds vertical weight.
		gridBagLayout.rowHeights = new int[] { 6 };
		gridBagLayout.columnWidths = new int[] { 500 };
		gridBagLayout.columnWeights = new double[] { 0.0D };
		gridBagLayout.rowWeights = new double[] { 0.0D, 0.0D, 0.0D, 0.0D,
				0.0D, 0.0D };

		getContentPane().setLayout(gridBagLayout);

		// 進捗スピナー
		this.progressModel = new SpinnerNumberModel(0, 0, 100, 1);

		// Bottom row: Remove on the left, with glue pushing OK and Cancel to the right.
		Box verticalBox = Box.createHorizontalBox();
		GridBagConstraints horizontalBoxConstraints = new GridBagConstraints();
		horizontalBoxConstraints.fill = GridBagConstraints.BOTH;
		horizontalBoxConstraints.gridx = 0;
		horizontalBoxConstraints.gridy = 5;
		getContentPane().add(verticalBox, horizontalBoxConstraints);

		// Enabled by setNode only when the node already has task data.
		removeButton = new JButton(this.taskBundle.getText("タスク情報削除",
				"BtnRemoveTaskInfo"));
		verticalBox.add(removeButton);

		verticalBox.add(Box.createHorizontalGlue());

		JButton okButton = new JButton(this.taskBundle.getText("OK", "BtnOK"));
		verticalBox.add(okButton);

		JButton cancelButton = new JButton(this.taskBundle.getText("キャンセル",
				"BtnCancel"));
		verticalBox.add(cancelButton);
		cancelButton.addActionListener(new CancelButtonListener(this));

		okButton.addActionListener(new SaveButtonListener(this));

		removeButton.addActionListener(new RemoveButtonListener(this));

		// Row 1: person-in-charge label and field.
		Box horizontalBox_1 = Box.createHorizontalBox();
		GridBagConstraints horizontalBox_1GridBagConstraints = new GridBagConstraints();
		horizontalBox_1GridBagConstraints.fill = GridBagConstraints.BOTH;
		horizontalBox_1GridBagConstraints.gridx = 0;
		horizontalBox_1GridBagConstraints.gridy = 1;
		getContentPane().add(horizontalBox_1, horizontalBox_1GridBagConstraints);

		JLabel lblNewLabel_2 = new JLabel(this.taskBundle.getText("担当",
				"Label/PersonInCharge"));
		lblNewLabel_2.setFont(lblNewLabel_2.getFont().deriveFont(
				TaskEditDialog.fontSize));
		horizontalBox_1.add(lblNewLabel_2);

		this.personInChargeField = new JTextField();
		this.personInChargeField.setFont(this.personInChargeField.getFont()
				.deriveFont(fontSize));
		horizontalBox_1.add(this.personInChargeField);
		this.personInChargeField.setColumns(10);

		// Row 4: memo label above a scrolling editor. Its weighty of 0.7 is the only vertical
		// weight, so this row absorbs any extra height when the dialog is resized.
		Box verticalBox_2 = Box.createVerticalBox();
		GridBagConstraints verticalBox_2GridBagConstraints = new GridBagConstraints();
		verticalBox_2GridBagConstraints.weighty = 0.7;
		verticalBox_2GridBagConstraints.ipady = 4;
		verticalBox_2GridBagConstraints.fill = GridBagConstraints.BOTH;
		verticalBox_2GridBagConstraints.gridx = 0;
		verticalBox_2GridBagConstraints.gridy = 4;
		getContentPane().add(verticalBox_2, verticalBox_2GridBagConstraints);

		JLabel lblNewLabel_1 = new JLabel(this.taskBundle
				.getText("メモ", "Label/Memo"));
		lblNewLabel_1.setFont(lblNewLabel_1.getFont().deriveFont(
				TaskEditDialog.fontSize));
		verticalBox_2.add(lblNewLabel_1);

		JScrollPane scrollPane = new JScrollPane();
		verticalBox_2.add(scrollPane);

		this.memoEditor = new JEditorPane();
		memoEditor.setFont(memoEditor.getFont().deriveFont(
				TaskEditDialog.fontSize));
		scrollPane.setViewportView(this.memoEditor);

		// Row 3: due-date checkbox and spinner.
		Box verticalBox_1 = Box.createHorizontalBox();
		GridBagConstraints verticalBox_1GridBagConstraints = new GridBagConstraints();
		verticalBox_1GridBagConstraints.fill = GridBagConstraints.BOTH;
		verticalBox_1GridBagConstraints.gridx = 0;
		verticalBox_1GridBagConstraints.gridy = 3;
		getContentPane().add(verticalBox_1, verticalBox_1GridBagConstraints);

		this.dueDateBox = new JCheckBox(this.taskBundle
				.getText("終了", "CheckBox/DueDate"));
		this.dueDateBox.setFont(this.dueDateBox.getFont().deriveFont(
				TaskEditDialog.fontSize));
		verticalBox_1.add(this.dueDateBox);

		// No lower or upper bound; the initial step field is the day of the month.
		this.dueDateSpinner = new JSpinner(new SpinnerDateModel(now, null, null,
				Calendar.DAY_OF_MONTH));
		this.dueDateSpinner.setFont(this.dueDateSpinner.getFont().deriveFont(
				TaskEditDialog.fontSize));

		verticalBox_1.add(this.dueDateSpinner);

		// Custom editor using the combined pattern; its text field gets the focus listener that
		// selects the day digits.
		JSpinner.DateEditor editor = new JSpinner.DateEditor(this.dueDateSpinner,
				dateFormatPattern);

		editor.getTextField()
				.addFocusListener(
						new DueDateFocusListener(this, dateFormatPattern,
								editor));

		this.dueDateSpinner.setEditor(editor);

		// Fires on each selection change, enabling or disabling the spinner to match.
		this.dueDateBox.addChangeListener(new DueDateChangeListener(this));

		// Row 2: start-date checkbox and spinner.
		Box verticalBox_3 = Box.createHorizontalBox();
		GridBagConstraints verticalBox_3GridBagConstraints = new GridBagConstraints();
		verticalBox_3GridBagConstraints.fill = GridBagConstraints.BOTH;
		verticalBox_3GridBagConstraints.gridx = 0;
		verticalBox_3GridBagConstraints.gridy = 2;
		getContentPane().add(verticalBox_3, verticalBox_3GridBagConstraints);

		this.startDateBox = new JCheckBox(this.taskBundle.getText("開始",
				"CheckBox/StartDate"));
		this.startDateBox.setFont(this.startDateBox.getFont().deriveFont(
				TaskEditDialog.fontSize));
		verticalBox_3.add(this.startDateBox);

		this.startDateSpinner = new JSpinner(new SpinnerDateModel(now, null,
				null, Calendar.DAY_OF_MONTH));
		this.startDateSpinner.setFont(startDateSpinner.getFont().deriveFont(
				TaskEditDialog.fontSize));

		verticalBox_3.add(startDateSpinner);

		// The local variable is reused here; the due-date focus listener keeps its own reference
		// to the first editor, so reassigning it does not affect that listener.
		editor = new JSpinner.DateEditor(startDateSpinner, dateFormatPattern);
		startDateSpinner.setEditor(editor);

		editor.getTextField().addFocusListener(
				new StartDateFocusListener(this, dateFormatPattern, editor));

		this.startDateBox
				.addChangeListener(new StartDateChangeListener(this));

		// Row 0: status label, done, progress checkbox and spinner, pending, and attention.
		Box verticalBox_4 = Box.createHorizontalBox();
		GridBagConstraints verticalBox_4GridBagConstraints = new GridBagConstraints();
		verticalBox_4GridBagConstraints.fill = GridBagConstraints.BOTH;
		verticalBox_4GridBagConstraints.gridx = 0;
		verticalBox_4GridBagConstraints.gridy = 0;
		getContentPane().add(verticalBox_4, verticalBox_4GridBagConstraints);

		JLabel lblNewLabel = new JLabel(this.taskBundle
				.getText("状態", "Label/Status"));
		lblNewLabel.setFont(lblNewLabel.getFont().deriveFont(
				TaskEditDialog.fontSize));
		verticalBox_4.add(lblNewLabel);

		this.doneBox = new JCheckBox(this.taskBundle
				.getText("済", "CheckBox/Done"));
		this.doneBox.setFont(doneBox.getFont().deriveFont(
				TaskEditDialog.fontSize));
		verticalBox_4.add(doneBox);

		progressSpinner = new JSpinner(progressModel);
		progressSpinner.setFont(progressSpinner.getFont().deriveFont(
				TaskEditDialog.fontSize));

		this.progressBox = new JCheckBox(this.taskBundle
				.getText("進捗率", "CheckBox/ProgressLv"));
		this.progressBox.setFont(progressBox.getFont().deriveFont(
				TaskEditDialog.fontSize));
		verticalBox_4.add(progressBox);
		// Registered before setSelected(true), so the initial selection already runs the listener.
		this.progressBox.addChangeListener(new ProgressChangeListener(this));
		this.progressBox.setSelected(true);

		verticalBox_4.add(progressSpinner);
		new JSpinner.NumberEditor(progressSpinner, "0%");

		this.pendingBox = new JCheckBox(this.taskBundle
				.getText("保留", "CheckBox/Pending"));
		this.pendingBox.setFont(this.pendingBox.getFont().deriveFont(
				TaskEditDialog.fontSize));
		verticalBox_4.add(pendingBox);

		this.attentionBox = new JCheckBox(this.taskBundle
				.getText("注目!", "CheckBox/Attention"));
		this.attentionBox.setFont(this.attentionBox.getFont().deriveFont(
				TaskEditDialog.fontSize));
		verticalBox_4.add(pendingBox);
		verticalBox_4.add(attentionBox);

		// This listener is what sets the modified flag that gates SaveButtonListener.
		this.doneBox.addPropertyChangeListener(new DoneChangeListener(this));

		setSize(563, 358);
		validate();
	}

	/**
	 * Fills the widgets from gn's task data and retitles the dialog; both gn and its map node are
	 * dereferenced, so neither may be null.
	 */
	public final void setNode(GraphNode gn) {
		this.node = gn;
		MapNode vnode = (MapNode) this.node.getMapNode();

		// Assigned before any checkbox is changed below, so the change listeners fired by
		// setSelected already see this node's data.
		this.taskInfo = Reminder.getTaskInfo(vnode);

		if (this.taskInfo != null) {
			this.doneBox.setSelected(this.taskInfo.isDone());
			this.pendingBox.setSelected(this.taskInfo.isPending());
			if (this.taskInfo.getProgressLevel() < 0) {
				this.progressBox.setSelected(false);
				this.progressSpinner.setEnabled(false);
			} else {
				this.progressBox.setSelected(true);
				this.progressSpinner.setEnabled(true);
			}
			// A level outside 0 to 100 in magnitude falls back to 0. For example, the -1000 saved
			// for unchecked zero progress shows 0 with the box unchecked, while -40 shows 40.
			if (Math.abs(this.taskInfo.getProgressLevel()) > 100) {
				this.progressModel.setValue(0);
			} else {
				this.progressModel.setValue(Math.abs(this.taskInfo.getProgressLevel()));
			}

			this.memoEditor.setText(this.taskInfo.getMemo());
			this.personInChargeField.setText(this.taskInfo.getPersonInCharge());
			this.attentionBox.setSelected(this.taskInfo.isAttention());
			removeButton.setEnabled(true);

			// Stored times use the same sign convention: zero or negative means the checkbox was
			// unchecked, and Math.abs recovers the instant.
			long startDate = this.taskInfo.getStartDate();
			long endDate = this.taskInfo.getDueDate();

			long todayMidnightMillis = this.todayMidnight.getTime();

			boolean startDateIsOver = (Math.abs(endDate) < todayMidnightMillis);
			boolean endDateIsOver = (Math.abs(startDate) > todayMidnightMillis);
			// A zero start date shows the epoch here; ticking the box later makes
			// StartDateChangeListener replace it with todayMidnight.
			if (startDate <= 0) {
				this.startDateBox.setSelected(false);
				this.startDateSpinner.setEnabled(false);
				startDateSpinner.setValue(new Date(Math.abs(startDate)));
			} else {
				this.startDateBox.setSelected(true);
				this.startDateSpinner.setEnabled(true);
				startDateSpinner.setValue(new Date(startDate));
			}
			if (endDate <= 0) {
				this.dueDateBox.setSelected(false);
				this.dueDateSpinner.setEnabled(false);
				this.dueDateSpinner.setValue(new Date(Math.abs(endDate)));
			} else {
				this.dueDateBox.setSelected(true);
				this.dueDateSpinner.setEnabled(true);
				this.dueDateSpinner.setValue(new Date(endDate));
			}
		} else {
			this.doneBox.setSelected(false);
			this.pendingBox.setSelected(false);
			this.progressModel.setValue(0);
			this.progressBox.setSelected(false);
			this.progressSpinner.setEnabled(false);
			this.memoEditor.setText("");
			this.personInChargeField.setText("");
			this.attentionBox.setSelected(false);
			removeButton.setEnabled(false);

			startDateSpinner.setValue(todayMidnight);
			dueDateSpinner.setValue(todayMidnight);
		}

		// For a node titled "Plan", this reads "Plan : " followed by the localized edit title.
		dialog.setTitle(vnode.getTitle()
				+ " : "
				+ this.taskBundle
						.getText("タスク管理情報の編集", "Title"));
	}

}
