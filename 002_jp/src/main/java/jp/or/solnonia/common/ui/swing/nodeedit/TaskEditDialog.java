/*
 * Dialog for editing the task record stored on a tree node: status flags, progress, person in
 * charge, start and due dates, and a memo. loadNode copies a node's TaskInfo into the widgets, and
 * the package's button listeners read the package-visible fields back. OkActionListener writes
 * them out only when modified is true, RemoveActionListener deletes the record, and
 * CancelActionListener just hides. Unchecked progress and dates are stored as negated numbers, so
 * loadNode and OkActionListener must keep the same encoding.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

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

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;
import jp.or.solnonia.common.ui.swing.treeviews.TreeView;
import jp.or.solnonia.common.util.node.TaskInfo;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public final class TaskEditDialog extends JDialog {
	/**
	 * localize is given the Japanese default text and a key under this entry. The field is
	 * package-visible because RemoveActionListener uses it for its confirmation message.
	 */
	LangEntry labels = AppEnvironment.getUiSettings().getLangRoot().getEntry("/Main/Desktop/MenuBar/Edit/EditTask/Dialogs/TaskEditDialog");
	private LangEntry commonLabels = AppEnvironment.getUiSettings().getLangRoot().getEntry( "/Common");
	
	JTextField personField;
	/**
	 * Always this instance. The listeners call through it, so hiding it hides this window.
	 */
	JDialog dialog = this;
	private JEditorPane spareEditorPane = null;
	JEditorPane memo;
	/**
	 * Task record of the loaded node, or null when the node has none. OkActionListener creates one
	 * when saving if it is still null.
	 */
	TaskInfo taskInfo = null;
	JCheckBox doneBox = null;
	JCheckBox pendingBox = null;
	JSpinner progressSpinner = null;
	SpinnerNumberModel progressModel = null;
	JCheckBox attentionBox = null;
	/**
	 * Set by DoneChangeListener and checked by OkActionListener. Nothing in this class clears it,
	 * so once set it stays true.
	 */
	boolean modified = false;
	/**
	 * Node from the last loadNode call. Its user object is cast to NodeLinkApi.
	 */
	TreeNode node = null;
	JCheckBox progressBox = null;
	private JButton removeButton = null;
	JCheckBox startDateBox = null;
	JSpinner dueDateSpinner = null;
	JSpinner startDateSpinner = null;
	JCheckBox dueDateBox = null;
	private Date today = null;
	/**
	 * Today's date at 00:00 local time, taken when the dialog is built. It is the default date
	 * when a node has no task record.
	 */
	Date midnight = null;
	TreeView treeView = null;
	/**
	 * Optional. When set, OK and Remove record the node in its edit log and OK marks the view
	 * modified; when left null, those steps are skipped.
	 */
	public final void setTreeView(TreeView t) {
		this.treeView = t;
	}
	
	/**
	 * Default title text passed to localize. loadNode puts the node title in front of it.
	 */
	private final String title = "タスク管理情報の編集";	

	
	/**
	 * Lays out six rows in one GridBag column (0 status, 1 person, 2 start date, 3 due date, 4
	 * memo, 5 buttons) and wires each control to its listener. Widget values stay at their
	 * defaults until loadNode runs.
	 */
	public TaskEditDialog() {
		addComponentListener(new TaskEditShownAdapter(this));
		addKeyListener(new TaskEditKeyAdapter(this));
		final String dateFmt = this.commonLabels.localize("yyyy/MM/dd", "Date");
		final String timeFmt = this.commonLabels.localize("HH:mm", "Time");
		// Localized date and time patterns joined by a space, "yyyy/MM/dd HH:mm" by default. The
		// focus adapters get the same pattern so they can find the day field.
		String fmt = dateFmt + " " + timeFmt;
		today = new Date();
		Calendar cal;
		// Truncates the current time to the start of the day: built at 14:35, midnight becomes
		// 00:00 of the same day.
		cal = Calendar.getInstance();
		cal.clear(Calendar.MILLISECOND);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MINUTE);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		midnight = cal.getTime();
		
		setTitle(this.labels.localize(title, "Title"));
		setIconImage(IconRegistry.getIcon());
		GridBagLayout gridBagLayout = new GridBagLayout();
			gridBagLayout.rowHeights = new int[] {6};
			gridBagLayout.columnWidths = new int[] {500};
			gridBagLayout.columnWeights = new double[] {0.0d};
			gridBagLayout.rowWeights = new double[] {0.0d,0.0d,0.0d,0.0d,0.0d,0.0d};
			
		getContentPane().setLayout(gridBagLayout);
		// Progress runs from 0 to 100 in steps of 1. loadNode shows stored values outside that
		// range as 0.
		progressModel = new SpinnerNumberModel(0, 0, 100, 1);
		Box bottomPanel = Box.createHorizontalBox();
			GridBagConstraints gbc_bottomPanel = new GridBagConstraints();
			gbc_bottomPanel.fill = GridBagConstraints.BOTH;
			gbc_bottomPanel.gridx = 0;
			gbc_bottomPanel.gridy = 5;
		getContentPane().add(bottomPanel, gbc_bottomPanel);
		removeButton = new JButton(this.labels.localize("タスク情報削除", "BtnRemoveTaskInfo"));
		bottomPanel.add(removeButton);
		bottomPanel.add(Box.createHorizontalGlue());
		JButton okButton = new JButton(this.labels.localize("OK", "BtnOK"));
		bottomPanel.add(okButton);
		JButton cancelButton = new JButton(this.labels.localize("キャンセル", "BtnCancel"));
		bottomPanel.add(cancelButton);

		cancelButton.addActionListener(new CancelActionListener(this));

		okButton.addActionListener(new OkActionListener(this));

		removeButton.addActionListener(new RemoveActionListener(this));

		// Row 1 holds the person-in-charge label and text field.
		Box finishDatePanel = Box.createHorizontalBox();
			GridBagConstraints gbc_finishDatePanel = new GridBagConstraints();
			gbc_finishDatePanel.fill = GridBagConstraints.BOTH;
			gbc_finishDatePanel.gridx = 0;
			gbc_finishDatePanel.gridy = 1;
		getContentPane().add(finishDatePanel, gbc_finishDatePanel);
		
		JLabel lblPersonInCharge = new JLabel(this.labels.localize("担当", "Label/PersonInCharge"));
		finishDatePanel.add(lblPersonInCharge);
	
		personField = new JTextField();
		finishDatePanel.add(personField);
		personField.setColumns(10);	
		
		Box memoPanel = Box.createVerticalBox();
			GridBagConstraints gbc_memoPanel = new GridBagConstraints();
			// Only the memo row's constraints set weighty, so this row takes the spare height.
			gbc_memoPanel.weighty = 0.7;
			gbc_memoPanel.ipady = 4;
			gbc_memoPanel.fill = GridBagConstraints.BOTH;
			gbc_memoPanel.gridx = 0;
			gbc_memoPanel.gridy = 4;
		getContentPane().add(memoPanel, gbc_memoPanel);
		JLabel memoLabel = new JLabel(this.labels.localize("メモ", "Label/Memo"));
		memoPanel.add(memoLabel);	
		JScrollPane scrollPane = new JScrollPane();
		memoPanel.add(scrollPane);

		memo = new JEditorPane();
		scrollPane.setViewportView(memo);

		Box finishPanel = Box.createHorizontalBox();
			GridBagConstraints gbc_finishPanel = new GridBagConstraints();
			gbc_finishPanel.fill = GridBagConstraints.BOTH;
			gbc_finishPanel.gridx = 0;
			gbc_finishPanel.gridy = 3;
		getContentPane().add(finishPanel, gbc_finishPanel);
		
	dueDateBox = new JCheckBox(this.labels.localize("終了", "CheckBox/DueDate"));  
		finishPanel.add(dueDateBox);
		
		// No minimum or maximum; the arrows step one day at a time. The value starts at the build
		// instant until loadNode sets it.
		dueDateSpinner = new JSpinner(
			new SpinnerDateModel(today, 
			null, null, 
			Calendar.DAY_OF_MONTH)
	    );
		finishPanel.add(dueDateSpinner);
		
		// The editor shows fmt, and its text field gets a focus adapter that selects the day
		// digits.
		JSpinner.DateEditor ead = new JSpinner.DateEditor(dueDateSpinner, fmt);
			ead.getTextField().addFocusListener(
				new DateEditorFocusAdapter(this, fmt, ead)
			);
		dueDateSpinner.setEditor(ead);		
		dueDateBox.addChangeListener(new DueDateChangeListener(this));
		
		Box startDatePanel = Box.createHorizontalBox();
		GridBagConstraints gbc_startDatePanel = new GridBagConstraints();
		gbc_startDatePanel.fill = GridBagConstraints.BOTH;
		gbc_startDatePanel.gridx = 0;
		gbc_startDatePanel.gridy = 2;
		getContentPane().add(startDatePanel, gbc_startDatePanel);
		
	startDateBox = new JCheckBox(this.labels.localize("開始", "CheckBox/StartDate"));  
		startDatePanel.add(startDateBox);
		
		startDateSpinner = new JSpinner(
			new SpinnerDateModel(today, 
			null, null, 
			Calendar.DAY_OF_MONTH)
	    );
		startDatePanel.add(startDateSpinner);
		
		JSpinner.DateEditor sead = new JSpinner.DateEditor(startDateSpinner, fmt);
		startDateSpinner.setEditor(sead);
		sead.getTextField().addFocusListener(
			new StartDateEditorFocusAdapter(this, fmt, sead)
		);
		startDateBox.addChangeListener(new StartDateChangeListener(this));

		Box statusPanel = Box.createHorizontalBox();
		GridBagConstraints gbc_statusPanel = new GridBagConstraints();
			gbc_statusPanel.fill = GridBagConstraints.BOTH;
			gbc_statusPanel.gridx = 0;
			gbc_statusPanel.gridy = 0;
		getContentPane().add(statusPanel, gbc_statusPanel);
	
		JLabel lblNewLabel = new JLabel(this.labels.localize("状態", "Label/Status"));
		statusPanel.add(lblNewLabel);
		
		doneBox = new JCheckBox(this.labels.localize("済", "CheckBox/Done"));
		statusPanel.add(doneBox);
		
		progressSpinner = new JSpinner(progressModel);
		progressBox = new JCheckBox(this.labels.localize("進捗率", "CheckBox/ProgressLv"));
		statusPanel.add(progressBox);
		progressBox.addChangeListener(new ProgressChangeListener(this));
		// The listener is added before setSelected(true), so the change fires and enables
		// progressSpinner to match the checked box.
		progressBox.setSelected(true);
		statusPanel.add(progressSpinner);
		new JSpinner.NumberEditor(progressSpinner, "0%");
		
		pendingBox = new JCheckBox(this.labels.localize("保留", "CheckBox/Pending"));
		statusPanel.add(pendingBox);
		
		attentionBox = new JCheckBox(this.labels.localize("注目!", "CheckBox/Attention"));
		statusPanel.add(attentionBox);

		// Any property change reported by doneBox sets modified.
		doneBox.addPropertyChangeListener(new DoneChangeListener(this) );
		setSize(563, 358);
		validate();
	}
	
	/**
	 * Copies the node's task record into the widgets, or clears them when TaskInfo.fromNode
	 * returns null. node must not be null and must hold a NodeLinkApi, because both are used
	 * before any check. Call it before showing the dialog so that node and taskInfo match the
	 * widgets.
	 */
	public final void loadNode(TreeNode node) {
		this.node = node;
		NodeLinkApi n = (NodeLinkApi)node.getUserObject();
		this.taskInfo = TaskInfo.fromNode(n);
		if (taskInfo != null) {
			doneBox.setSelected(taskInfo.isDone());
			pendingBox.setSelected(taskInfo.isPending());
			int progress = taskInfo.getProgressLevel();
			// Negative progress means the progress option was saved unchecked.
			if (progress < 0) {
				progressBox.setSelected(false);
				progressSpinner.setEnabled(false);
			} else {
				progressBox.setSelected(true);
				progressSpinner.setEnabled(true);
			}
			// Magnitudes above 100, such as the -1000 saved for an unchecked 0, load as 0. So
			// -1000 loads unchecked at 0, and -40 loads unchecked at 40.
			if (Math.abs(taskInfo.getProgressLevel()) > 100) {
				progressModel.setValue(Integer.valueOf(0));
			} else {
				progressModel.setValue(Integer.valueOf(Math.abs(taskInfo.getProgressLevel())));
			}
			memo.setText(taskInfo.getMemo());
			personField.setText(taskInfo.getPersonInCharge());
			attentionBox.setSelected(taskInfo.isReqAttention());
			removeButton.setEnabled(true);
			long due = taskInfo.getDueDate();
			long start = taskInfo.getStartDate();
			long now = midnight.getTime();
			long absDue   = Math.abs(due);
			long absStart = Math.abs(start);
			// Zero or less means unchecked, but the spinner still shows the magnitude, so -T
			// reloads as an unchecked T. Exactly 0 loads unchecked at the epoch.
			if (start <= 0L) {
				startDateBox.setSelected(false);
				startDateSpinner.setEnabled(false);
				startDateSpinner.setValue(new Date(absStart));
			} else {
				startDateBox.setSelected(true);
				startDateSpinner.setEnabled(true);
				startDateSpinner.setValue(new Date(start));
			}
			// Same encoding for the due date: negative or zero is unchecked, and the spinner shows
			// the absolute date.
			if (due <= 0L) {
				dueDateBox.setSelected(false);
				dueDateSpinner.setEnabled(false);
				dueDateSpinner.setValue(new Date(absDue));
			} else {
				dueDateBox.setSelected(true);
				dueDateSpinner.setEnabled(true);
				dueDateSpinner.setValue(new Date(due));
			}
		} else {
			// With no record, everything is blank or unchecked, Remove is disabled since there is
			// nothing to delete, and both dates show today's midnight.
			doneBox.setSelected(false);
			pendingBox.setSelected(false);
			progressModel.setValue(Integer.valueOf(0));
			progressBox.setSelected(false);
			progressSpinner.setEnabled(false);
			memo.setText("");
			personField.setText("");
			attentionBox.setSelected(false);
			removeButton.setEnabled(false);
			startDateSpinner.setValue(midnight);
			dueDateSpinner.setValue(midnight);
		}
		// Example: node title "Plan" gives "Plan : " followed by the localized dialog title.
		dialog.setTitle(n.getTitle() + " : " + this.labels.localize(title, "Title"));
	}
}
