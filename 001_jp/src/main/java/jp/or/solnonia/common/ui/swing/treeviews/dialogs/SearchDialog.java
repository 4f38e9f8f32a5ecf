/*
 * Builds and drives the node search-and-replace dialog for a tree view: a header with an icon and
 * a search/replace radio pair, a keyword line with its button, option check boxes, a replace row
 * shown only in replace mode, a scrolled result list, and a status line with Close. execute copies
 * every option into a reused Searcher and searches from the Main page root, the tree's selected
 * node, or an explicit node set. It then fills the result list and writes the hit count. The
 * package-visible fields are shared with the separate listener classes, which toggle controls and
 * call execute, while showSelectedResult and showResultAt select a result's node in the tree view.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.EditHandle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.swing.search.SearchResultEntry;
import jp.or.solnonia.common.ui.swing.search.SearchResultList;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.search.SearchMode;
import jp.or.solnonia.common.util.search.Searcher;
import jp.or.solnonia.common.util.search.node.MapNode;

public class SearchDialog extends JDialog {
	/**
	 * Static and package-visible because ReplaceModeListener reads its labels and tooltips from
	 * this same bundle.
	 */
	static MessageBundle messages = Logger.getContext().getResources().getBundle("/Main/Desktop/MenuBar/Edit/Search/Dialogs/SearchDialog");
	private static float fontSize = 11.0f;
	
	// 検索処理
	private Searcher searcher = null;

	/**
	 * Created with the instance, before the constructor body runs, so the focus policy and the
	 * listeners can capture it during construction.
	 */
	SearchResultList resultList = new SearchResultList();

	private JScrollPane resultScroll;

	JTextField searchKeyField;

	private GraphNode node = null;	// 検索の親となるGraphNode
	/**
	 * When non-null, the icon switches to history and execute searches exactly these nodes instead
	 * of walking from a root; setVisible(false) clears it, so it lasts for one showing.
	 */
	private MapNode[] nodes = null; // 明示的に指定された検索対象ノード群（履歴モード）
	TreeViewPanel treeView = null;
	// 検索対象フラグ
	private JCheckBox searchAllBox;
	private JCheckBox includeBodyBox;
	/**
	 * Copied into resultList.title at the start of each execute's output step.
	 */
	private String title = null;	// 検索出力のヘッダ項目

	/**
	 * Its placeholder text is replaced from the bundle in the constructor, and again by
	 * ReplaceModeListener on every mode change.
	 */
	JButton searchButton = new JButton("検索");
	
	private JTextField statusField;

	static {
		// Static initializers run in textual order, so this overwrites the 11.0f set above before
		// any font is derived; e.g. a scale of 1.5 gives 16.5 points.
		fontSize = 11.0f * Logger.getScale();
	}

	private JPanel topPanel = null;
	private JLabel keyLabel;
	private Box optionsBox;
	private JPanel bottomPanel;
	private JButton closeButton;
	JCheckBox taskNodeOnlyBox;
	/**
	 * ReplaceModeListener forces this on and disables it in replace mode.
	 */
	JCheckBox caseSensitiveBox;
	private Box taskOptionsBox;
	JCheckBox undoneTaskBox;
	/**
	 * The dialog as a Component, for listeners that pass it to GuiUtils.handleEscape or hide it.
	 */
	Component self = this;
	private Box searchOptionsBox;
	private JRadioButton searchRadio;
	JRadioButton replaceRadio;
	// 検索/置換モードラジオボタンのグループ
	private ButtonGroup modeGroup = new ButtonGroup();
	private Box headerBox;
	/**
	 * Package-visible so ReplaceModeListener can show it only while replace is selected.
	 */
	Box replaceBox;
	private Component leftGlue;
	private Component rightGlue;
	private Box keyBox;
	private Box replaceKeyBox;
	private JLabel replaceKeyLabel;
	private JTextField replaceKeyField;
	private Component radioStrut;
	private JCheckBox oneByOneBox;
	private Component keyStrut;
	private Component replaceKeyStrut;
	/**
	 * Input method composition state saved by ResultListFocusListener on focus gain and restored
	 * on focus loss.
	 */
	boolean compositionEnabled = false;
	/**
	 * Text to load into the keyword field the next time the dialog is shown; it is used once, then
	 * cleared.
	 */
	private String pendingText = null;
	/**
	 * setVisible swaps this between the normal and history images.
	 */
	private JLabel iconLabel = new JLabel("");
	private Component iconStrut;

	/**
	 * コンストラクタ
	 */
	public SearchDialog() {
		// SearchDialogを構築
		addFocusListener(new SearchDialogFocusListener(this));
		// Window-level listeners: focus gained by the dialog is forwarded to the keyword field,
		// and key presses are logged and sent to the escape handler.
		addKeyListener(new SearchDialogKeyListener(this));
		// 共通アイコン設定
		setIconImage(DrawingUtils.getLogoImage());
		
		float scale = Logger.getScale();
		// Initial size scales with Logger.getScale; e.g. at 2.0 the window is 800 by 600.
		setBounds(100, 100, (int) (400 * scale), (int) (300 * scale));
		getContentPane().setLayout(new BorderLayout(0, 0));
		this.topPanel = new JPanel();
		getContentPane().add(this.topPanel, BorderLayout.NORTH);
		this.topPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
		{
			// 操作パネル構築
			Box mainBox = Box.createVerticalBox();
			topPanel.add(mainBox);
			{
				// ヘッダ構築（アイコン、検索/置換モード）
				headerBox = Box.createHorizontalBox();
				mainBox.add(headerBox);
				headerBox.setAlignmentY(Component.CENTER_ALIGNMENT);
				headerBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
				// This is only a starting icon; setVisible picks the actual one each time the
				// dialog opens.
				iconLabel.setIcon(new ImageIcon(SearchDialog.class.getResource("/jp/or/solnonia/common/resources/icons/history32.png")));
				headerBox.add(iconLabel);
				iconStrut = Box.createHorizontalStrut(20);
				headerBox.add(iconStrut);
				{
					searchRadio = new JRadioButton(messages.getText("検索", "RadioBtn/Search"));
					// Search mode is the default, which is why the replace row starts hidden.
					searchRadio.setSelected(true);
					searchRadio.setFont(searchRadio.getFont().deriveFont(fontSize));
					headerBox.add(searchRadio);
					modeGroup.add(searchRadio);
				}
				radioStrut = Box.createHorizontalStrut(20);
				headerBox.add(radioStrut);
				{
					replaceRadio = new JRadioButton(messages.getText("置換", "RadioBtn/Replace"));
					replaceRadio.setFont(replaceRadio.getFont().deriveFont(fontSize));
					replaceRadio.addChangeListener(new ReplaceModeListener(this));
					headerBox.add(replaceRadio);
					modeGroup.add(replaceRadio);
				}
				rightGlue = Box.createHorizontalGlue();
				headerBox.add(rightGlue);
				leftGlue = Box.createHorizontalGlue();
				headerBox.add(leftGlue);
				// 検索ボタン
				searchButton.setFont(searchButton.getFont().deriveFont(fontSize));
			}
			// 検索文字列ライン
			keyBox = Box.createHorizontalBox();
			mainBox.add(keyBox);
			keyBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
			keyBox.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			keyLabel = new JLabel(messages.getText("検索キーワード", "InputTextArea/SearchKey"));
			keyLabel.setFont(keyLabel.getFont().deriveFont(fontSize));
			keyBox.add(keyLabel);
			keyStrut = Box.createHorizontalStrut(20);
			keyBox.add(keyStrut);
			// 検索キーワード入力フィールド
			searchKeyField = new JTextField();
			searchKeyField.setFont(searchKeyField.getFont().deriveFont(fontSize));
			searchKeyField.addKeyListener(new SearchKeyFieldKeyListener(this));
			keyBox.add(searchKeyField);
			searchKeyField.setBounds(0, 0, 200, 16);
			searchKeyField.setAlignmentX(Component.LEFT_ALIGNMENT);
			searchKeyField.setToolTipText(messages.getText("半角スペース区切りでAND条件検索ができます", "InputTextArea/SearchKey/ToolTipText/Search"));
			// Runs on Enter after the key listener above has called execute, and moves focus to
			// the result list.
			searchKeyField.addActionListener(new SearchKeyActionListener(this));
			searchKeyField.setColumns(15);
			// Replaces the placeholder label the button was created with.
			searchButton.setText(messages.getText("検索", "RadioBtn/Search"));
			searchButton.addKeyListener(new SearchButtonKeyListener(this));
			keyBox.add(searchButton);
			searchButton.addActionListener(new SearchButtonListener(this));
			// 検索オプション
			optionsBox = Box.createVerticalBox();
			mainBox.add(optionsBox);
			{
				// 検索オプション
				{
					searchOptionsBox = Box.createHorizontalBox();
					searchOptionsBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
					optionsBox.add(searchOptionsBox); // 検索オプション
					{
						searchAllBox = new JCheckBox(messages.getText("全体を検索", "CheckBox/SearchAll")); // 全体を検索
						searchAllBox.setFont(searchAllBox.getFont().deriveFont(fontSize));
						searchOptionsBox.add(searchAllBox);
						searchAllBox.setAlignmentX(Component.CENTER_ALIGNMENT);
						// Whole-tree search is the default, so execute starts from the Main page
						// root rather than the selected node.
						searchAllBox.setSelected(true);
					}
					{
						includeBodyBox = new JCheckBox(messages.getText("テキスト本文も検索に含む", "CheckBox/IncludeBodyText")); // テキスト本文も検索に含む
						includeBodyBox.setFont(includeBodyBox.getFont().deriveFont(fontSize));
						searchOptionsBox.add(includeBodyBox);
					}
					{
						caseSensitiveBox = new JCheckBox(messages.getText("大小文字を区別する", "CheckBox/CaseSensitive")); // 大小文字を区別する
						caseSensitiveBox.setFont(caseSensitiveBox.getFont().deriveFont(fontSize));
						searchOptionsBox.add(caseSensitiveBox);
					}
				}
				{
					// タスクオプション
					{
						this.taskOptionsBox = Box.createHorizontalBox();
						this.taskOptionsBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
						optionsBox.add(this.taskOptionsBox); // タスクオプション
					}
					{
						taskNodeOnlyBox = new JCheckBox(messages.getText("タスクノードのみ対象にする", "CheckBox/TaskNodeOnly"));
						taskNodeOnlyBox.setFont(taskNodeOnlyBox.getFont().deriveFont(fontSize));
						taskNodeOnlyBox.addChangeListener(new TaskNodeOnlyListener(this));
						this.taskOptionsBox.add(taskNodeOnlyBox);
					}
					{
						undoneTaskBox = new JCheckBox(messages.getText("未完了タスクに絞る", "CheckBox/NarrowDownToUndoneTask"));
						undoneTaskBox.setFont(undoneTaskBox.getFont().deriveFont(fontSize));
						// Starts disabled; TaskNodeOnlyListener enables it while task-nodes-only
						// is checked.
						undoneTaskBox.setEnabled(false);
						this.taskOptionsBox.add(undoneTaskBox);
					}
				}
			}
			// 置換オプション
			{
				replaceBox = Box.createHorizontalBox();
				replaceBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
				mainBox.add(replaceBox);
				// Hidden until replace mode is chosen; ReplaceModeListener shows it.
				replaceBox.setVisible(false);
				{
					replaceKeyBox = Box.createHorizontalBox();
					replaceBox.add(replaceKeyBox);
					replaceKeyBox.setAlignmentY(Component.BOTTOM_ALIGNMENT);
					replaceKeyLabel = new JLabel(messages.getText("置換キーワード", "InputTextArea/ReplaceKey"));
					replaceKeyLabel.setFont(replaceKeyLabel.getFont().deriveFont(fontSize));
					replaceKeyBox.add(replaceKeyLabel);
					replaceKeyStrut = Box.createHorizontalStrut(20);
					replaceKeyBox.add(replaceKeyStrut);
					replaceKeyField = new JTextField();
					replaceKeyField.setFont(replaceKeyField.getFont().deriveFont(fontSize));
					replaceKeyField.setAlignmentX(Component.LEFT_ALIGNMENT);
					replaceKeyField.setColumns(15);
					replaceKeyField.addKeyListener(new KeyForwarder(this));
					replaceKeyBox.add(replaceKeyField);
				}
				{
					oneByOneBox = new JCheckBox(messages.getText("逐次確認", "CheckBox/ReplaceOneByOne")); // 逐次確認
					oneByOneBox.setFont(oneByOneBox.getFont().deriveFont(fontSize));
					// Confirm-each starts on and is passed to Searcher.setConfirmEach on every
					// run.
					oneByOneBox.setSelected(true);
					replaceKeyBox.add(oneByOneBox);
				}
			}
		}

		// Must come after searchKeyField is created, because the policy captures the field and the
		// result list when it is built; an earlier call would capture a null field.
		setFocusTraversalPolicy(new SearchDialogFocusPolicy(this));
		
		resultList.addKeyListener(new ResultListKeyListener(this));

		resultList.addFocusListener(new ResultListFocusListener(this));

		ResultListMouseListener mouseListener = new ResultListMouseListener(this);
		resultList.addMouseListener(mouseListener);
		
		{
			// The vertical bar is always shown and the horizontal one never, so long entries are
			// cut off rather than scrolled.
			resultScroll = new JScrollPane(resultList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			// Unscaled preferred size, unlike the scaled window bounds.
			resultScroll.setPreferredSize(new Dimension(600, 600));
			getContentPane().add(resultScroll, BorderLayout.CENTER);
			{
				bottomPanel = new JPanel();
				bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
				getContentPane().add(bottomPanel, BorderLayout.SOUTH);
				{
					closeButton = new JButton(messages.getText("閉じる", "BtnClose"));
					closeButton.addActionListener(new CloseButtonListener(this));
					{
						statusField = new JTextField();
						// A read-only line drawn in the panel's colour; execute writes the hit
						// count or the no-hit message here.
						statusField.setEditable(false);
						statusField.setBorder(null);
						statusField.setBackground(bottomPanel.getBackground());
						bottomPanel.add(statusField);
						statusField.setColumns(30);
					}
					{
						closeButton.setActionCommand("Cancel");
						bottomPanel.add(closeButton);
					}
					
				}
			}
		}
	}

	/**
	 * 検索ツリービューを設定する。
	 * @param treeView
	 */
	public final void setTreeView(TreeViewPanel treeView) {
		this.treeView = treeView;
		if (treeView != null) {
			// The call is static on SearchResultList, so the view applies to every result list,
			// not just this dialog's. A null view leaves whatever was set before.
			SearchResultList.setDiagramView(treeView.diagramView);
		}
	}

	/**
	 * 検索の親ノードを指定
	 * @param node
	 */
	public final void setNode(GraphNode node) {
		if (node == null) {
			// With no parent node, the dialog falls back to whole-tree search.
			this.searchAllBox.setSelected(true);
		}
		this.node = node;
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// 検索キーワードボックスにフォーカスを合わせる。
			searchKeyField.requestFocusInWindow();
			if (   b
					&& (pendingText != null)) {
				// 渡されたテキストを検索窓に表示する。
				searchKeyField.setText(pendingText);
				// Because it is consumed once, reopening the dialog later keeps whatever the user
				// last typed.
				pendingText = null;
			}
			// Loupeアイコン設定
			if (this.nodes == null) {
				// 通常検索モード
				iconLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/binoculars32_n.png"));
			} else {
				// 履歴モード
				iconLabel.setIcon(DrawingUtils.loadIcon("/jp/or/solnonia/common/resources/icons/history32.png"));
			}
		}
		// The icon and pending text are set before showing, so the first paint already has them.
		super.setVisible(b);
		if (!b) {
			// 明示的なクライアントノード集合は検索終了とともに解除する。
			this.nodes = null;
			if (this.treeView != null) {
				// Keyboard focus goes back to the tree view, if one is set.
				this.treeView.requestFocusInWindow();
			}
		}
	}

	public final void execute() {
		// Created lazily, then reused across runs and cleared at the start of each run.
		if (this.searcher == null) {
			this.searcher = new Searcher();
		}
		// In this branch treeView is dereferenced without a check, so it must be set first. If
		// partial search finds no selected node, node stays null and the block below is skipped,
		// leaving the old results and status in place.
		if (  this.nodes == null) {
			// 逐次取得の集合が指定されなかったら、普通に検索。
			if (this.searchAllBox.isSelected()) {
				// 全体検索
				this.node = this.treeView.diagramView.getPage("Main").getRootNode();
			} else {
				// 部分検索
				this.node = this.treeView.getSelectedNode();
			}
		}
		// When both node and nodes are set, the explicit node set takes precedence.
		if (this.node != null || this.nodes != null) {
			// 検索条件のクリア
			this.searcher.clear();
			// 置換モードを設定
			this.searcher.setReplaceMode(this.replaceRadio.isSelected());
			// 逐次確認モードを設定
			this.searcher.setConfirmEach(this.oneByOneBox.isSelected());
			// 置換キーワードを設定
			this.searcher.setReplaceText(this.replaceKeyField.getText());
			if (this.nodes == null) {
				// The tree node's user object is cast to MapNode, which becomes the root the
				// searcher walks from.
				MapNode mn = (MapNode) this.node.getUserObject();
				this.searcher.setRootNode(mn);
			} else {
				if (this.nodes == null) {
					return;
				}
				this.searcher.setNodes(this.nodes);
			}
			this.searcher.setTaskNodeOnly(this.taskNodeOnlyBox.isSelected());
			this.searcher.setUndoneTaskOnly(this.undoneTaskBox.isSelected());

			// treeView is also required here in history mode.
			this.searcher.setMiniMenu(this.treeView.getMiniMenu());
			this.searcher.setEditHandle((EditHandle) null);
			// 検索テキストのオプション設定
			SearchMode mode = (this.includeBodyBox.isSelected()) ? SearchMode.TitleAndBody : SearchMode.TitleOnly;
			// In replace mode this is always true, because ReplaceModeListener locks the box on.
			this.searcher.setCaseSensitive(this.caseSensitiveBox.isSelected());

			if (this.searcher.isReplaceMode()) {
				// 置換モードで実行
				this.searcher.setKeyword(searchKeyField.getText(), mode);
				if (this.treeView != null) {
					// The substitution is requested from the tree view's edit controller by
					// command name, with the configured searcher as an argument; search mode
					// instead calls searcher.search() directly.
					this.treeView.getEditController().invoke("searchAndSubstituteNodeText", null, null, false, null, false, this.searcher);
				}
			} else {
				// 検索モードで実行
				this.searcher.setKeyword(searchKeyField.getText(), mode);
				this.searcher.search();
			}

			if (this.resultList != null) {
				// タイトルを設定
				this.resultList.title = title;
				// リストモデルをクリア
				DefaultListModel mdl = (DefaultListModel) this.resultList.getModel();
				// The old entries are cleared before setResults; the cast requires the list to use
				// a DefaultListModel.
				mdl.clear();
				// Searcher から 検索結果を受け取ってパネルに出力
				Set resultNodes = searcher.getResults();

				this.resultList.setResults(resultNodes);

				this.resultList.validate();
				this.resultList.setVisible(true);
				// A null set means no hit: the status says so, and focus returns to the keyword
				// field for another try.
				if (resultNodes == null) {
					statusField.setText(messages.getText("該当なし", "Result/NoHit"));
					searchKeyField.requestFocusInWindow();
					return;
				}
				// An empty set also returns focus to the field, but the status then shows the hit
				// message with a count of 0.
				if (resultNodes.size() <= 0) {
					searchKeyField.requestFocusInWindow();
				}
				// Example: four result nodes give the hit message formatted with 4.
				statusField.setText(String.format(messages.getText("該当: %s件", "Result/Hit"), resultNodes.size()));
			}
		}
	}

	public final void showSelectedResult() {
		// 出力結果から表示対象を取得し、フォーカスする
		if (this.resultList == null) {
			return;
		}
		int sel = this.resultList.getSelectedIndex();
		// An index of -1 means nothing is selected, and nothing happens; otherwise the entry's
		// node Id is selected in the tree view.
		if (sel >= 0) {
			SearchResultEntry rde = this.resultList.getEntry(sel);
			
			MapNode mn = rde.node;
			String nodeId = mn.getId();
			treeView.selectNodeById(nodeId, true);
		}
	}

	public final void setNodes(MapNode[] nodes) {
		// Puts the next execute and the next showing into history mode; it is cleared when the
		// dialog hides.
		this.nodes = nodes;
	}

	public final void setPendingText(String pendingText) {
		// Loaded into the keyword field and cleared on the next setVisible(true).
		this.pendingText = pendingText;
	}

	public final void setResultTitle(String title) {
		// Becomes the result list's title from the next execute onward.
		this.title = title;
	}

	// クリックされた位置の検索結果ノードにジャンプする
	final void showResultAt(MouseEvent event) {
		// JList returns the nearest row, so a click below the last row resolves to the last entry.
		int index = this.resultList.locationToIndex(event.getPoint());
		SearchResultEntry rde = this.resultList.getEntry(index);
		MapNode mn = rde.node;
		this.treeView.selectNodeById(mn.getId(), true);
	}
}
