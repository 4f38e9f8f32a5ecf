/*
 * Dialog that searches node text in a tree view, with a replace mode that runs through the tree's
 * undo manager. The constructor builds a mode row, a keyword row, two option rows, a hidden
 * replace row, a result list and a status line, and wires helper listeners that are each given
 * this dialog. Callers supply the tree view, selected element, optional target nodes, pending text
 * and root path. search() then configures a TWMDataNodeFinder from the controls and refills
 * resultList with its hits, and choosing a result focuses and centers that node in the tree.
 * Hiding the dialog clears targetNodes, so a restriction applies to one showing only.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.filelist.FileList;
import jp.or.solnonia.common.ui.swing.filelist.NodeItem;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.util.treemodel.TWMDataNodeFinder;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public class TextSearchDialog extends JDialog {

	/**
	 * Kept until the next setVisible(true), which copies it into the search field once and then
	 * clears it.
	 */
	public final void setPendingText(String text) { pendingText = text; }

	/**
	 * Assigned to resultList.basePath on each search.
	 */
	public final void setRootPath(String rootPath) { this.rootPath = rootPath; }

	/**
	 * The top panel stacks the mode row, the keyword row, the option rows and the hidden replace
	 * row vertically. The result list fills the center, and the status text and close button sit
	 * at the bottom.
	 */
	public TextSearchDialog() {
		addFocusListener(new SearchFieldFocusHandler(this));
		addKeyListener(new SearchKeyHandler(this));
		setIconImage(AppIconProvider.getAppIcon());
		getContentPane().setLayout(new BorderLayout(0, 0));
		{
			topPanel = new JPanel();
			getContentPane().add(topPanel, BorderLayout.NORTH);
			topPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
			{
				mainBox = Box.createVerticalBox();
				topPanel.add(mainBox);
				{
					radioBox = Box.createHorizontalBox();
					mainBox.add(radioBox);
					radioBox.setAlignmentY(0.5F);
					radioBox.setAlignmentX(1.0F);
					{
						// The history icon is only the starting image; every setVisible(true)
						// chooses between the binoculars and history icons.
						iconLabel.setIcon(new ImageIcon(TextSearchDialog.class.getResource("/jp/or/solnonia/common/resources/icons/history32.png")));
						radioBox.add(iconLabel);
					}
					{
						statusStrut = Box.createHorizontalStrut(20);
						radioBox.add(statusStrut);
					}
					{
						searchRadio = new JRadioButton(messageShell.localize("検索", "RadioBtn/Search"));
						// Search mode starts selected; the two radios share modeGroup, so only one
						// can be selected at a time.
						searchRadio.setSelected(true);
						searchRadio.setFont(searchRadio.getFont().deriveFont(fontSize));
						radioBox.add(searchRadio);
						modeGroup.add(searchRadio);
					}
					{
						replaceStrut = Box.createHorizontalStrut(20);
						radioBox.add(replaceStrut);
					}
					{
						replaceRadio = new JRadioButton(messageShell.localize("置換", "RadioBtn/Replace"));
						replaceRadio.setFont(replaceRadio.getFont().deriveFont(fontSize));
						replaceRadio.addChangeListener(new SearchModeChangeListener(this));
						radioBox.add(replaceRadio);
						modeGroup.add(replaceRadio);
					}
					{
						radioFiller = Box.createHorizontalGlue();
						radioBox.add(radioFiller);
					}
					{
						radioGlue = Box.createHorizontalGlue();
						radioBox.add(radioGlue);
					}
					{
						// searchButton is created with a fixed label at field initialization; here
						// its font is set, and its text is replaced with the localized label
						// further down.
						searchButton.setFont(searchButton.getFont().deriveFont(fontSize));
						{
							searchRowBox = Box.createHorizontalBox();
							mainBox.add(searchRowBox);
							searchRowBox.setAlignmentX(1.0F);
							searchRowBox.setAlignmentY(1.0F);
							{
								searchKeyLabel = new JLabel(messageShell.localize("検索キーワード", "InputTextArea/SearchKey"));
								searchKeyLabel.setFont(searchKeyLabel.getFont().deriveFont(fontSize));
								searchRowBox.add(searchKeyLabel);
							}
							{
								searchStrut = Box.createHorizontalStrut(20);
								searchRowBox.add(searchStrut);
							}
							{
								searchField = new JTextField();
								searchField.setFont(searchField.getFont().deriveFont(fontSize));
								searchField.addKeyListener(new SearchKeyAdapter(this));
								searchRowBox.add(searchField);
								// The box's layout manager decides the final bounds; the preferred
								// width comes from setColumns(15).
								searchField.setBounds(0, 0, 200, 16);
								searchField.setAlignmentX(0.0F);
								searchField.setToolTipText(messageShell.localize("半角スペース区切りでAND条件検索ができます", "InputTextArea/SearchKey/ToolTipText/Search"));
								searchField.addActionListener(new TransferFocusActionListener(this));
								searchField.setColumns(15);
							}
							{
								searchButton.setText(messageShell.localize("検索", "RadioBtn/Search"));
								searchButton.addKeyListener(new EscapeKeyAdapter(this));
								searchRowBox.add(searchButton);
								searchButton.addActionListener(new SearchActionListener(this));
							}
						}
					}
					{
						optionsBox = Box.createVerticalBox();
						mainBox.add(optionsBox);
						{
							checkBoxRow = Box.createHorizontalBox();
							checkBoxRow.setAlignmentX(1.0F);
							optionsBox.add(checkBoxRow);
						}
						{
							searchAllCheck = new JCheckBox(messageShell.localize("全体を検索", "CheckBox/SearchAll"));
							searchAllCheck.setFont(searchAllCheck.getFont().deriveFont(fontSize));
							checkBoxRow.add(searchAllCheck);
							searchAllCheck.setAlignmentX(0.5F);
							// Search-all starts ticked, and setSelectedElement(null) ticks it
							// again.
							searchAllCheck.setSelected(true);
						}
						{
							includeBodyCheck = new JCheckBox(messageShell.localize("テキスト本文も検索に含む", "CheckBox/IncludeBodyText"));
							includeBodyCheck.setFont(includeBodyCheck.getFont().deriveFont(fontSize));
							checkBoxRow.add(includeBodyCheck);
						}
							caseSensitiveCheck = new JCheckBox(messageShell.localize("大小文字を区別する", "CheckBox/CaseSensitive"));
							caseSensitiveCheck.setFont(caseSensitiveCheck.getFont().deriveFont(fontSize));
							checkBoxRow.add(caseSensitiveCheck);
						{
							taskOptionsBox = Box.createHorizontalBox();
							taskOptionsBox.setAlignmentX(1.0F);
							optionsBox.add(taskOptionsBox);
						}
						{
							taskNodeOnlyCheck = new JCheckBox(messageShell.localize("タスクノードのみ対象にする", "CheckBox/TaskNodeOnly"));
							taskNodeOnlyCheck.setFont(taskNodeOnlyCheck.getFont().deriveFont(fontSize));
							taskNodeOnlyCheck.addChangeListener(new TaskNodeOnlyChangeListener(this));
							taskOptionsBox.add(taskNodeOnlyCheck);
						}
						{
							undoneOnlyCheck = new JCheckBox(messageShell.localize("未完了タスクに絞る", "CheckBox/NarrowDownToUndoneTask"));
							undoneOnlyCheck.setFont(undoneOnlyCheck.getFont().deriveFont(fontSize));
							// Starts disabled; no code in this class enables it.
							undoneOnlyCheck.setEnabled(false);
							taskOptionsBox.add(undoneOnlyCheck);
						}
					}
					{
						replaceBox = Box.createHorizontalBox();
						replaceBox.setAlignmentX(1.0F);
						mainBox.add(replaceBox);
						// The replace row starts hidden. replaceBox and replaceRadio are
						// package-visible, so other classes in this package can reach them.
						replaceBox.setVisible(false);
						{
							replaceRowBox = Box.createHorizontalBox();
							replaceBox.add(replaceRowBox);
							replaceRowBox.setAlignmentY(1.0F);
							{
								replaceKeyLabel = new JLabel(messageShell.localize("置換キーワード", "InputTextArea/ReplaceKey"));
								replaceKeyLabel.setFont(replaceKeyLabel.getFont().deriveFont(fontSize));
								replaceRowBox.add(replaceKeyLabel);
							}
							{
								replaceStrutFiller = Box.createHorizontalStrut(20);
								replaceRowBox.add(replaceStrutFiller);
							}
							{
								replaceField = new JTextField();
								replaceField.setFont(replaceField.getFont().deriveFont(fontSize));
								replaceField.setAlignmentX(0.0F);
								replaceField.setColumns(15);
								replaceField.addKeyListener(new ReplaceFieldEscapeKeyAdapter(this));
								replaceRowBox.add(replaceField);
							}
							{
								oneByOneCheck = new JCheckBox(messageShell.localize("逐次確認", "CheckBox/ReplaceOneByOne"));
								oneByOneCheck.setFont(oneByOneCheck.getFont().deriveFont(fontSize));
								// Starts ticked; search passes it to finder.setReplaceMode
								// whichever radio is selected.
								oneByOneCheck.setSelected(true);
								replaceRowBox.add(oneByOneCheck);
							}
						}
					}
				}
			}
		}
		setFocusTraversalPolicy(new SearchFocusTraversalPolicy(this));
		{
			{
				resultList.addKeyListener(new ResultListKeyHandler(this));
				resultList.addFocusListener(new ResultListFocusHandler(this));
				ResultListMouseHandler resultListMouseHandler = new ResultListMouseHandler(this);
				resultList.addMouseListener(resultListMouseHandler);
				{
					// With the horizontal scrollbar disabled, entries wider than the list are
					// clipped rather than scrolled.
					resultScroll = new JScrollPane(resultList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
					getContentPane().add(resultScroll, BorderLayout.CENTER);
				}
			}
		}
		{
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			{
				closeButton = new JButton(messageShell.localize("閉じる", "BtnClose"));
				closeButton.addActionListener(new HideDialogListener(this));
			}
			{
				statusField = new JTextField();
				statusField.setEditable(false);
				statusField.setBorder(null);
				// No border and the panel's background make the read-only field look like plain
				// status text.
				statusField.setBackground(buttonPanel.getBackground());
				buttonPanel.add(statusField);
				statusField.setColumns(30);
			}
			{
				closeButton.setActionCommand("Cancel");
				buttonPanel.add(closeButton);
			}
		}

		float scale = AppEnvironment.getDpiScale();
		// The DPI-scaled size (600×450 at scale 1.5) is replaced by pack() on the next line, so
		// only the (100, 100) location remains from setBounds.
		setBounds(100, 100, (int)(400.0F * scale),(int)(300.0F * scale));
		pack();
	}

	/**
	 * A non-null tree also hands its mapController to FileList as the image cache; null clears
	 * only the field and leaves the cache as it was.
	 */
	public final void setTreeView(TWMTreeViewComponent tree) {
		treeView = tree;
		if(treeView != null) {
			FileList.setImageCache(treeView.mapController);
		}
	}


	/**
	 * With no element given, search-all is switched on. The stored element is used by search only
	 * while targetNodes is set.
	 */
	public final void setSelectedElement(TWMUIViewTreeElemIntf element) {
		if(element == null) {
			searchAllCheck.setSelected(true);
		}
		selectedElement = element;
	}

	@Override
	public void setVisible(boolean newVisible) {
		// Opening requests focus for the keyword field, applies any pending text once, and picks
		// the icon: binoculars without target nodes, history with them.
		if(newVisible) {
			searchField.requestFocusInWindow();
			if(newVisible && pendingText != null) {
				searchField.setText(pendingText);
				pendingText = null;
			}
			if(targetNodes == null) {
				iconLabel.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/binoculars32_n.png"));
			} else {
				iconLabel.setIcon(AppIconProvider.loadIcon("/jp/or/solnonia/common/resources/icons/history32.png"));
			}
		}
		super.setVisible(newVisible);
		// targetNodes is cleared after hiding, so a restricted search must be set up again with
		// setTargetNodes before the next showing; focus goes back to the tree view.
		if(! newVisible) {
			targetNodes = null;
			if(treeView != null) treeView.requestFocusInWindow();
		}
	}

	/**
	 * Maps the click point to a list index and focuses and centers that node's id in the tree.
	 */
	private void onResultClicked(MouseEvent e) {
		int n = resultList.locationToIndex(e.getPoint());
		NodeItem item = resultList.getItem(n);
		TWMNode node = item.node;
		treeView.focusIdAndCenter(node.getId(), true);
	}

	/**
	 * The order of steps matters. The start is picked, then the finder is reset and filled from
	 * the controls. Then either the undo manager runs the substitution or finder.search() runs,
	 * and the hits replace the list contents. It returns early, leaving the list untouched, when
	 * there is neither a start element nor target nodes.
	 */
	public final void search() {
		// Created on first use and kept; reset() is called on it at the start of each run.
		if(finder == null) {
			finder = new TWMDataNodeFinder();
		}
		// Without target nodes, the selected element is always replaced: by the element bound to
		// "Main" when search-all is ticked, otherwise by the tree's focused element.
		TWMUIViewTreeElemIntf startElement = selectedElement;
		if(targetNodes == null) {
			if(searchAllCheck.isSelected()) {
				startElement = treeView.mapController.getBinding("Main").getElem();
			} else {
				startElement = treeView.getFocusedElement();
			}
		}

		if(startElement == null && targetNodes == null)
			return;

		finder.reset();
		// The replace radio turns on regex mode, and regex mode later decides between the
		// undo-managed substitution and a plain search.
		finder.setRegexMode(replaceRadio.isSelected());
		// Replace mode follows the one-by-one checkbox, not the radio.
		finder.setReplaceMode(oneByOneCheck.isSelected());
		finder.setReplacement(replaceField.getText());

		// A non-null start element takes precedence over targetNodes.
		if(startElement != null) {
			// The element's user object must be a TWMNode, or this cast fails.
			TWMNode rootNode = (TWMNode)startElement.getUserObject();
			finder.setStartNode(rootNode);
		} else if (targetNodes != null) {
			finder.setRootNodes(targetNodes);
		} else {
			return;
		}

		finder.setFilterEnabled(taskNodeOnlyCheck.isSelected());
		finder.setSkipDone(undoneOnlyCheck.isSelected());
		// The tree's detail view is used as the substitutor, so search needs treeView to be set.
		finder.setSubstitutor(treeView.getDetailView());
		finder.setEditCallBack(null);

		TWMDataNodeFinder.FindType searchType;
		if(includeBodyCheck.isSelected()) {
			searchType = TWMDataNodeFinder.FindType.TitleAndBody;
		} else {
			searchType = TWMDataNodeFinder.FindType.TitleOnly;
		}
		finder.setCaseSensitive(caseSensitiveCheck.isSelected());

		if(finder.isRegexMode()) {
			finder.setSearchCriteria(searchField.getText(), searchType);
			// In replace mode the finder runs as the "searchAndSubstituteNodeText" command through
			// the tree's undo manager instead of calling search() directly.
			if(treeView != null) treeView.getUndoManager().execute("searchAndSubstituteNodeText", null, null, false, null, false, finder);
		} else {
			finder.setSearchCriteria(searchField.getText(), searchType);
			finder.search();
		}
		if(resultList != null) {
			resultList.basePath = rootPath;
			// The model must be a DefaultListModel. Clearing it before adding the hits keeps
			// results from piling up across searches.
			DefaultListModel model = (DefaultListModel)resultList.getModel();
			model.clear();
			Set<TWMNode> result = finder.getHits();
			resultList.addNodes(result);
			resultList.validate();
			resultList.setVisible(true);
			// A null hit set shows the no-hit text. Otherwise the localized pattern's %s receives
			// the count, so an empty set shows 0. Both cases send focus back to the keyword field,
			// while any hit leaves focus where it was.
			if(result == null) {
				statusField.setText(messageShell.localize("該当なし", "Result/NoHit"));
				searchField.requestFocusInWindow();
			} else {
				if(result.size() <= 0)
					searchField.requestFocusInWindow();
				statusField.setText(String.format(messageShell.localize("該当: %s件", "Result/Hit"), new Object[]{result.size()}));
			}
		}
	}

	/**
	 * Jumps to the selected result just as a click does; with no selection the index is -1 and
	 * nothing happens.
	 */
	public final void openSelectedNode() {
		if(resultList == null) return;

		int n = resultList.getSelectedIndex();

		if(n >= 0) {
			NodeItem item = resultList.getItem(n);
			TWMNode node = item.node;
			treeView.focusIdAndCenter(node.getId(), true);
		}
	}

	/**
	 * Limits the next search to these nodes. They are used only while selectedElement is null, and
	 * are cleared when the dialog hides.
	 */
	public final void setTargetNodes(TWMNode[] target) {
		targetNodes = target;
	}

	private TWMDataNodeFinder finder = null;
	private TWMUIViewTreeElemIntf selectedElement = null;
	private TWMNode[] targetNodes = null;
	/**
	 * Package-visible; search and both result jumps dereference it, so it must be set before they
	 * run.
	 */
	TWMTreeViewComponent treeView = null;
	private String rootPath = null;
	private JCheckBox searchAllCheck;
	private JCheckBox includeBodyCheck;
	private JTextField statusField;
	private JPanel topPanel;
	private JLabel searchKeyLabel;
	private Box optionsBox;
	private JPanel buttonPanel;
	private JButton closeButton;
	JCheckBox taskNodeOnlyCheck;
	JCheckBox caseSensitiveCheck;
	private Box taskOptionsBox;
	JCheckBox undoneOnlyCheck;
	private Box checkBoxRow;
	private JRadioButton searchRadio;
	JRadioButton replaceRadio;
	private ButtonGroup modeGroup = new ButtonGroup();
	private Box radioBox;
	Box replaceBox;
	private Component radioGlue;
	private Component radioFiller;
	private Box searchRowBox;
	private Box replaceRowBox;
	private JLabel replaceKeyLabel;
	private JTextField replaceField;
	private Component replaceStrut;
	private JCheckBox oneByOneCheck;
	private Component searchStrut;
	private Component replaceStrutFiller;
	Component selfRef = this;
	boolean compositionEnabled = false;
	private String pendingText = null;
	private JLabel iconLabel = new JLabel("");
	private Component statusStrut;
	static {
		fontSize = 11F * AppEnvironment.getDpiScale();
	}
	private static float fontSize;
	private Box mainBox;
	/**
	 * One shell is looked up once for the class; each localize call gives the Japanese fallback
	 * text first and then the key.
	 */
	static TWMUIMessageShell messageShell = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Edit/Search/Dialogs/SearchDialog");
	/**
	 * Created with the dialog. search casts its model to DefaultListModel and sets basePath on it
	 * before filling it.
	 */
	FileList resultList = new FileList();
	private JScrollPane resultScroll;
	JTextField searchField;
	/**
	 * The fixed initial label is replaced in the constructor by the localized "RadioBtn/Search"
	 * text.
	 */
	JButton searchButton = new JButton("検索");
}
