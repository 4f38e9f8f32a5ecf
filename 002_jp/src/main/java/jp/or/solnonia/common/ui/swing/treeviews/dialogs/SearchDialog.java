/*
 * Modeless search-and-replace dialog over the nodes of a NodeTreeView. The constructor lays out a
 * mode row, a keyword row with filter checkboxes, an initially hidden replacement row, a scrolling
 * result list and a status line. It hands each control's events to small listener classes that
 * receive this dialog and use its package-visible fields. search() copies the controls into one
 * reused NodeSearch, chooses the target (the Main view's root, the selected node, or a saved node
 * array), runs it directly or through the tree view's command handler, then fills the list and
 * status. setTreeView must come before search(), and setVisible consumes the one-shot pending text
 * and saved nodes.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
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
import javax.swing.border.EmptyBorder;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.ui.i18n.LangEntry;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;
import jp.or.solnonia.common.ui.swing.results.SearchResultItem;
import jp.or.solnonia.common.ui.swing.results.SearchResultList;
import jp.or.solnonia.common.ui.swing.treeviews.NodeTreeView;
import jp.or.solnonia.common.ui.tree.NodeStateListener;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.node.NodeSearch;
import jp.or.solnonia.common.util.node.SearchTarget;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

public class SearchDialog extends JDialog {
	/**
	 * Translated words for this dialog.
	 */
	static LangEntry searchResources = AppEnvironment.getInstance().getResources().getEntry("/Main/Desktop/MenuBar/Edit/Search/Dialogs/SearchDialog");
	
	private final JPanel mainPanel = new JPanel();

	/**
	 * Search Result Area
	 */
	SearchResultList resultList = new SearchResultList();
	private JScrollPane resultScrollPane;

	/**
	 * Search query.
	 */
	private NodeSearch query =  null;

	/**
	 * Root node should be used for the search operation.
	 */
	private TreeNode searchRoot = null;

	/**
	 * List of the nodes should be used for search operation in place of the tree view.
	 */
	private NodeLinkApi[] savedNodes = null;

	/**
	 * The tree view the search operates on.
	 */
	NodeTreeView treeView = null;

	/**
	 * Scope name handed to the result list.
	 */
	private String searchScope = null;

	/**
	 * Checkbox for searching all nodes in the target tree view.
	 */
	private JCheckBox searchAllCheck;

	/**
	 * Checkbox for including body text nodes into the target of search operation.
	 */
	private JCheckBox includeBodyCheck;

	/**
	 * Field shows the search result on this dialog.
	 */
	private JTextField statusField;
	/**
	 * Package-visible because the focus listeners send focus back here when the dialog gains focus
	 * or the result list is empty.
	 */
	JTextField searchField;
	/**
	 * The literal label is replaced by the translated text in the constructor.
	 */
	JButton searchButton = new JButton("検索");
	private JPanel criteriaPanel;
	private JLabel searchKeyLabel;

	private Box checkBoxColumn;

	/**
	 * Swing component for the region to exist default buttons and message on the bottom of the dialog.
	 */
	private JPanel buttonPanel;

	/**
	 * Close this dialog on clicking the button.
	 */
	private JButton closeButton;

	/**
	 * Checkbox for narrowing the search target down to task nodes only.
	 */
	JCheckBox taskNodeOnlyCheck;

	/**
	 * Indicates whether the search query is case-sensitive or not. 
	 */
	JCheckBox caseSensitiveCheck;

	private Box taskFilterBox;

	/**
	 * Checkbox for narrowing the search target down to undone task nodes only.
	 */
	JCheckBox undoneTaskCheck;
	private Box optionsBox;
	private JPanel optionsPanel;
	private JRadioButton searchRadio;
	/**
	 * Package-visible; its selected state decides replace mode in search(), and the button group
	 * keeps it exclusive with searchRadio.
	 */
	JRadioButton replaceRadio;
	private ButtonGroup modeGroup = new ButtonGroup();
	private Box radioBox;
	private Box searchRow;
	Box replaceRow;
	private Box rowsBox;
	private Component leftGlue;
	private Component rightGlue;
	private Box searchKeyBox;
	private Box replaceKeyBox;
	private JLabel replaceKeyLabel;
	private JTextField replaceField;
	private Component radioSpacer;
	private Component replaceSpacer;
	private Component searchSpacer;
	private JCheckBox oneByOneCheck;
	private Component keySpacer;
	private Component replaceKeySpacer;
	/**
	 * The key listeners pass this to UiUtils.handleEscape, and the result list listener hides it
	 * on Tab; they reach it through the dialog.
	 */
	Component self = this;
	/**
	 * IME composition state saved by SearchResultFocusListener when the result list gains focus on
	 * Windows, and restored when it loses focus.
	 */
	boolean compositionEnabled = false;
	/**
	 * One-shot text copied into the search field on the next show, then cleared.
	 */
	private String pendingText = null;
	/**
	 * Starts with the history icon; setVisible(true) swaps in binoculars for a tree search, or
	 * history when saved nodes are set.
	 */
	private JLabel iconLabel = new JLabel("");
	private Component iconSpacer;
	
	//------------------------------------------------------------------------------
	// ==== Getter and Setters section START
	//------------------------------------------------------------------------------
	public final void setPendingText(String text) {
		// A null value leaves the field's current text as it is when the dialog is next shown.
		pendingText = text;
	}
	
	public final void setScope(String scope) {
		// Copied into resultList.scope after each search that reaches the result step.
		searchScope = scope;
	}

	//------------------------------------------------------------------------------
	// ==== Initialization section START
	//------------------------------------------------------------------------------
	public SearchDialog() {
		// Dialog-level listeners: focus is forwarded to the search field, and key presses go to
		// SearchDialogKeyListener.
		addFocusListener(new SearchFieldFocusListener(this));
		addKeyListener(new SearchDialogKeyListener(this));
		
		setIconImage(IconRegistry.getAppIcon());

		// Positioning and size
		setBounds(100, 100, 774, 370);
		getContentPane().setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		criteriaPanel = new JPanel();
		mainPanel.add(criteriaPanel);
		criteriaPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		rowsBox = Box.createVerticalBox();
		criteriaPanel.add(rowsBox);
		radioBox = Box.createHorizontalBox();
		radioBox.setAlignmentY(Component.CENTER_ALIGNMENT);
		radioBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
		rowsBox.add(radioBox);
		
		iconLabel.setIcon(new ImageIcon(SearchDialog.class.getResource("/jp/or/solnonia/common/resources/icons/history32.png")));
		radioBox.add(iconLabel);
		
		iconSpacer = Box.createHorizontalStrut(20);
		radioBox.add(iconSpacer);
		
		searchRadio = new JRadioButton(searchResources.getText("検索", "RadioBtn/Search"));
		// Search mode is the default, so replaceRadio.isSelected() stays false until the user
		// switches.
		searchRadio.setSelected(true);
		radioBox.add(searchRadio);
		modeGroup.add(searchRadio);
		radioSpacer = Box.createHorizontalStrut(20);
		radioBox.add(radioSpacer);
		replaceRadio = new JRadioButton(searchResources.getText("置換", "RadioBtn/Replace"));
		replaceRadio.addChangeListener(new ReplaceToggleListener(this));
		radioBox.add(replaceRadio);
		modeGroup.add(replaceRadio);
		leftGlue = Box.createHorizontalGlue();
		radioBox.add(leftGlue);
		rightGlue = Box.createHorizontalGlue();
		radioBox.add(rightGlue);

		searchRow = Box.createHorizontalBox();
		rowsBox.add(searchRow);
		searchKeyBox = Box.createHorizontalBox();
		searchRow.add(searchKeyBox);
		searchKeyBox.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		searchKeyBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		searchKeyLabel = new JLabel(searchResources.getText("検索キーワード", "InputTextArea/SearchKey"));
		searchKeyBox.add(searchKeyLabel);
		keySpacer = Box.createHorizontalStrut(20);
		searchKeyBox.add(keySpacer);
		searchField = new JTextField();
		searchField.addKeyListener(new SearchEnterKeyAdapter(this));
		searchKeyBox.add(searchField);
		searchField.setBounds(0, 0, 200, 16);
		searchField.setAlignmentX(Component.LEFT_ALIGNMENT);
		searchField.setToolTipText(searchResources.getText("半角スペース区切りでAND条件検索ができます", "InputTextArea/SearchKey/ToolTipText/Search"));
		searchField.addActionListener(new FocusNextActionListener(this));
		searchField.setColumns(15);
		searchButton.setText(searchResources.getText("検索", "RadioBtn/Search"));
		
		searchButton.addKeyListener(new LanguageKeyAdapter(this));
		searchKeyBox.add(searchButton);
		searchButton.addActionListener(new OkActionListener(this));
		setFocusTraversalPolicy(new ButtonFocusTraversalPolicy(this));
		
		optionsPanel = new JPanel();
		searchRow.add(optionsPanel);
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));

		checkBoxColumn = Box.createVerticalBox();
		optionsPanel.add(checkBoxColumn);
		
		optionsBox = Box.createHorizontalBox();
		optionsBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
		checkBoxColumn.add(optionsBox);
		searchAllCheck = new JCheckBox(searchResources.getText("全体を検索", "CheckBox/SearchAll"));
		optionsBox.add(searchAllCheck);
		searchAllCheck.setAlignmentX(Component.CENTER_ALIGNMENT);
		// Checked by default, so search() starts from the Main view's root; setRoot(null)
		// re-checks it.
		searchAllCheck.setSelected(true);
		includeBodyCheck = new JCheckBox(searchResources.getText("テキスト本文も検索に含む", "CheckBox/IncludeBodyText"));
		optionsBox.add(includeBodyCheck);
		caseSensitiveCheck = new JCheckBox(searchResources.getText("大小文字を区別する", "CheckBox/CaseSensitive"));
		optionsBox.add(caseSensitiveCheck);
		
		taskFilterBox = Box.createHorizontalBox();
		taskFilterBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
		checkBoxColumn.add(taskFilterBox);
		taskNodeOnlyCheck = new JCheckBox(searchResources.getText("タスクノードのみ対象にする", "CheckBox/TaskNodeOnly"));
		taskNodeOnlyCheck.addChangeListener(new EnableToggleListener(this));
		taskFilterBox.add(taskNodeOnlyCheck);
		undoneTaskCheck = new JCheckBox(searchResources.getText("未完了タスクに絞る", "CheckBox/NarrowDownToUndoneTask"));
		// Starts disabled, but its checked state is still passed to query.setUndoneOnly on every
		// search.
		undoneTaskCheck.setEnabled(false);
		taskFilterBox.add(undoneTaskCheck);

		searchSpacer = Box.createHorizontalStrut(400);
		searchRow.add(searchSpacer);
		
		replaceRow = Box.createHorizontalBox();
		rowsBox.add(replaceRow);
		
		// Hidden at start while search mode is selected; the replacement field and checkbox inside
		// it still feed every query.
		replaceRow.setVisible(false);

		replaceKeyBox = Box.createHorizontalBox();
		replaceRow.add(replaceKeyBox);
		replaceKeyBox.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		replaceKeyBox.add(replaceKeyLabel = new JLabel(searchResources.getText("置換キーワード", "InputTextArea/ReplaceKey")));
		replaceKeySpacer = Box.createHorizontalStrut(20);
		replaceKeyBox.add(replaceKeySpacer);
		replaceField = new JTextField();
		replaceField.setAlignmentX(0.0f);
		replaceField.setColumns(15);
		replaceField.addKeyListener(new ReplaceKeyListener(this));
		replaceKeyBox.add(replaceField);
		oneByOneCheck = new JCheckBox(searchResources.getText("逐次確認", "CheckBox/ReplaceOneByOne"));
		// Checked by default, so query.setConfirmEach receives true unless the user unchecks it.
		oneByOneCheck.setSelected(true);
		replaceKeyBox.add(oneByOneCheck);
		replaceSpacer = Box.createHorizontalStrut(700);
		replaceKeyBox.add(replaceSpacer);
		
		// Search result area
		resultList.addKeyListener(new SearchResultKeyListener(this));
		resultList.addFocusListener(new SearchResultFocusListener(this));
		ResultMouseListener mouseListener;
		resultList.addMouseListener(mouseListener = new ResultMouseListener(this));
		
		// The vertical scroll bar is always shown and the horizontal one never, so the list
		// scrolls only up and down.
		resultScrollPane = new JScrollPane(resultList,
                  ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		resultScrollPane.setPreferredSize(new Dimension(600, 600));
		mainPanel.add(resultScrollPane);

		// Default Buttons and the message
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		closeButton = new JButton(searchResources.getText("閉じる", "BtnClose"));
		closeButton.addActionListener(new CloseButtonListener(this));
		statusField = new JTextField();
		// Read-only, borderless and painted in the panel's background, so the status reads like a
		// label.
		statusField.setEditable(false);
		statusField.setBorder(null);
		statusField.setBackground(buttonPanel.getBackground());
		buttonPanel.add(statusField);
		statusField.setColumns(30);
		closeButton.setActionCommand("Cancel");
		buttonPanel.add(closeButton);
	}
	
	//------------------------------------------------------------------------------
	// ==== Setter and Getters section START
	//------------------------------------------------------------------------------
	public final void setTreeView(NodeTreeView treeView) {
		// Stored even when null; only a non-null view updates the result list's layout container.
		this.treeView = treeView;
		
		LayoutContainer container;
		if (treeView == null) {
			return;
		}
		
		container = treeView.layoutContainer;
		// The setter is static, so the container applies to SearchResultList as a class rather
		// than to this dialog's list alone.
		SearchResultList.setLayoutContainer(container);
	}

	/**
	 * @param root the searchRoot to set
	 */
	public final void setRoot(TreeNode root) {
		// A root kept here survives search() only while saved nodes are set, because otherwise
		// search() recomputes searchRoot from the checkbox.
		if (root == null) {
			// If root is null, make sure the search target is all.
			searchAllCheck.setSelected(true);
		}
		this.searchRoot = root;
	}

	//------------------------------------------------------------------------------
	// ==== Other operations section START
	//------------------------------------------------------------------------------
	@Override
	public void setVisible(boolean b) {
		if(b) {
			// Each show puts focus in the search field and consumes the pending text before the
			// window appears.
			searchField.requestFocusInWindow();
			
			if (b && pendingText != null) {
				searchField.setText(pendingText);
				
				// Make sure the text is consumed(used once, then released).
				pendingText = null;
			}
		
			// The icon reflects the state at show time: binoculars for a tree search, history when
			// a saved node array will be searched.
			if (savedNodes == null) {
				iconLabel.setIcon(IconRegistry.getIcon("/jp/or/solnonia/common/resources/icons/binoculars32_n.png"));
			} else {
				iconLabel.setIcon(IconRegistry.getIcon("/jp/or/solnonia/common/resources/icons/history32.png"));								
			}
		}

		super.setVisible(b);
		
		// Hiding clears the saved nodes after super.setVisible, so the next show searches the tree
		// again, and it returns focus to the tree view if one is set.
		if (!b) {
			// The saved nodes are consumed just once.
			savedNodes = null;

			if (treeView != null) {
				treeView.requestFocusInWindow();
			}
		}
	}
	
	/**
	 * Execute search on the criteria in UI.
	 */
	public final void search() {
		// One NodeSearch is created lazily and reused; reset() below clears the previous run
		// before the new parameters are set.
		if (query == null) {
			query = new NodeSearch();
		}

		// Without saved nodes, the target is recomputed on every search from the tree view, which
		// must already be set: the Main view's root when search-all is checked, otherwise the
		// selected node.
		if (savedNodes == null) {
			// Choose the search target from tree view or all nodes
			searchRoot = searchAllCheck.isSelected() ? 
				treeView.layoutContainer.getView("Main").getRootNode() : treeView.getSelectedTreeNode();
		}

		// With neither a root nor saved nodes, the method returns before touching the query, the
		// list or the status field.
		if (searchRoot == null) {
			if (savedNodes == null) {
				return;				
			}
		}
		
		query.reset();
		
		// Prepare parameters for Search And Substitution
		query.setReplaceMode(replaceRadio.isSelected());
		query.setConfirmEach(oneByOneCheck.isSelected());
		query.setReplacement(replaceField.getText());
		
		// A root wins over saved nodes: if setRoot gave a node and saved nodes are also set, only
		// the root's user object is passed and the saved array is ignored.
		if (searchRoot != null) {
			// The tree node's user object is cast to NodeLinkApi, so nodes in this tree must carry
			// one.
			query.setRootNode((NodeLinkApi)searchRoot.getUserObject());
		} else {
			if (savedNodes != null) {
				query.setNodes(savedNodes);				
			} else {
				return;
			}
		}

		query.setTaskNodeOnly(taskNodeOnlyCheck.isSelected());
		query.setUndoneOnly(undoneTaskCheck.isSelected());
		
		// treeView is dereferenced here on every path, including searches over saved nodes.
		query.setSearchContext(treeView.getSearchContext());

		// No state listener
		query.setListener((NodeStateListener)null);
		
		// The search scope 
		SearchTarget searchLevel = includeBodyCheck.isSelected() ?
			SearchTarget.TitleAndBody : SearchTarget.TitleOnly;
		
		query.setCaseSensitive(caseSensitiveCheck.isSelected());
		
		// Replace mode runs through the tree view's command handler with the query as the last
		// argument, and is skipped when no tree view is set; search mode calls execute() directly.
		// Both paths then read the results from the same query.
		if (query.isReplaceMode()) {
			query.setKeyword(searchField.getText(), searchLevel);
			if (treeView != null) {
				treeView.getCommandHandler().execute("searchAndSubstituteNodeText", null, null, false, null, false, query);
			}
		} else {
			query.setKeyword(searchField.getText(), searchLevel);
			// Search operation
			query.execute();
		}
		
		if (resultList != null) {
			resultList.scope = searchScope;
			
			// Assumes the list's model is a DefaultListModel; clearing it first drops the previous
			// run's rows before setResults.
			DefaultListModel model = (DefaultListModel)resultList.getModel();
			model.clear();
			Set results = query.getResults();
			
			resultList.setResults(results);
			resultList.validate();
			resultList.setVisible(true);
			// Null results show the no-hit message and send focus back to the search field.
			if (results == null) {				
				statusField.setText(searchResources.getText("該当なし", "Result/NoHit"));
				searchField.requestFocusInWindow();
			} else {
				// An empty set also returns focus to the field, but the status still shows the
				// count, e.g. %s filled with 0; three results give the same message with 3.
				if (results.size() <= 0) {
					searchField.requestFocusInWindow();
				}
				statusField.setText(String.format(searchResources.getText("該当: %s件", "Result/Hit"), results.size()));
			}
		}
	}
	
	/**
	 * ジャンプ操作を実行する。
	 */
	public final void jumpToSelected() {
		if (resultList == null) {
			return;			
		}
		
		int resultIndex;
		// getSelectedIndex returns -1 when nothing is selected, so nothing happens until a row is
		// chosen.
		if ((resultIndex = resultList.getSelectedIndex()) >= 0) {
			SearchResultItem elem = resultList.getItem(resultIndex);
			
			// Get search result following to selected index
			NodeLinkApi node = elem.node;
			// The jump goes through the node's Id, so treeView must be set before it.
			treeView.selectNodeById(node.getId(), true);
		}
	}

	/**
	 * @param nodes the nodes to set
	 */
	public final void setSavedNodes(NodeLinkApi[] nodes) {
		// The array replaces the tree-derived target in the next search() and is cleared when the
		// dialog is hidden.
		this.savedNodes = nodes;
	}

}
