/*
 * Floats a translucent two-row panel of icon labels over a tree view, and each label's mouse
 * listener calls back into the attached tree view for the element given to setViewElement.
 * setViewElement and setAlpha decide which icons show from that element's node: whether it is
 * virtual, a virtual root, focused, linked to a file, or the view's current node. setAlpha drives
 * appearing: zero hides the panel, and a value below one on a visible panel only repaints. Other
 * values refresh the layout-dependent icons, capture the screen under the panel with a Robot and
 * show it. paintComponent paints that capture as the background.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * A mini-toolbox component placed near TreeView component.
 */
public final class MiniToolBox extends JPanel{

	/**
	 * Source of every tooltip text; each localize call passes a Japanese text and a message key
	 * under this shell's path.
	 */
	private TWMUIMessageShell messageShell =
		AppEnvironment.getSettings().getAlphaStore().findShell(
			"/Main/Desktop/MenuBar/");


	private static final long serialVersionUID = 2309979281442174857L;

	/**
	 * Alias of this, read by the listener classes and used in place of this inside the class.
	 */
	public MiniToolBox self = this;

	/**
	 * Package-private so the icon listeners can read it. The add-child, insert-parent, delete,
	 * edit, edit-task, show-detail and open-link handlers act on this element. The copy,
	 * copy-with-format, paste and comment handlers use the tree view's top element instead.
	 */
	TWMUIViewTreeElemIntf viewElement = null;

	/**
	 * コンポーネントの現在の透明度を表します．
	 */
	private float alpha = 0.0f;

	/**
	 * マウスホバー状態が続いているかを表します．
	 */
	public boolean hovered = false;

	/**
	 * 外部リンクを開く
	 */
	public JLabel openLinkLabel = null;

	/**
	 * These labels serve as buttons. The public ones are reachable from the package's listeners,
	 * which read commentLabel, detachLabel and editTaskLabel to skip clicks while those labels are
	 * disabled.
	 */
	public JLabel addChildLabel = null;
	
	private JLabel insertParentLabel = null;

	private JLabel deleteLabel = null;
	
	public JLabel editTaskLabel = null;
	
	private JLabel copyLabel = null;
	
	private JLabel copyWithFormatLabel = null;
	
	public JLabel pasteLabel = null;
	
	public JLabel commentLabel = null;
	
	private JLabel editLabel = null;
	
	private JLabel nodeStyleLabel = null;
	
	public JLabel detachLabel = null;
	
	/**
	 * Self-Snapshot for self-paint (indirect painting).
	 */
	private BufferedImage snapshot = null;
	
	/**
	 * Stays null if the Robot cannot be created; setAlpha then takes no capture, and
	 * paintComponent uses whatever snapshot exists or a cleared rectangle.
	 */
	private Robot robot = null;

	public final TWMUIViewTreeElemIntf getViewElement() {
		return viewElement;
	}

	/**
	 * Synchronized, as is setLocation(Point). Replacing the element immediately recomputes icon
	 * visibility, so a null element leaves the icons as they were.
	 */
	public final synchronized void setViewElement(
			TWMUIViewTreeElemIntf viewElement) {
		this.viewElement = viewElement;
		updateVisibility();
	}
	
	/**
	 * Shows or hides icons for the current element's node. Text nodes are those that are not
	 * virtual, and a null node counts as not text.
	 */
	private void updateVisibility() {
		if(viewElement != null) {
			TWMNode node = (TWMNode)self.viewElement.getUserObject();
			boolean isTextNode = false;
			if(node != null) {
				isTextNode = !DataDirNode.isVirtualNode(node);
				String linkPath = null;
				// The file-link icon shows only for a text node with a non-empty link. When the
				// node is null this whole block is skipped and the icon keeps its last state.
				if((linkPath = DataDirNode.getFileLink(node))!=null && !linkPath.equals("")) {
					updateCheckerLabel.setVisible(isTextNode);
				}else {
					updateCheckerLabel.setVisible(false);
				}
			}
			boolean isMasterNode = DataDirNode.isVirtualRoot(node);

			// Parsed as (focused in the tree view) or (neither text nor virtual root). Delete is
			// hidden in both cases, but insert-parent only for non-text nodes, so a focused text
			// node keeps whatever insert-parent state it had.
			if(treeView != null && treeView.isFocusedElement(self.viewElement) || (!isTextNode && !isMasterNode)) {
				if(!isTextNode) {
					insertParentLabel.setVisible(false);
				}
				deleteLabel.setVisible(false);
			}else {
				boolean checkMaster = false;
				// A virtual root gets insert-parent and delete only when it has no parent or its
				// parent is not virtual. For example, a virtual root under a virtual node gets
				// neither, while text nodes always get both here.
				DataDirNode parent = node.getParent();
				if(parent != null) {
					checkMaster = !DataDirNode.isVirtualNode(parent);
				}else {
					checkMaster = true;
				}
				
				boolean visibleInsertParent = (isTextNode || (isMasterNode && checkMaster));
				insertParentLabel.setVisible(visibleInsertParent);

				boolean visibleDeleteNode = (isTextNode || (isMasterNode && checkMaster));
				deleteLabel.setVisible(visibleDeleteNode);
			}

			// These editing icons follow the text-node test alone, whether or not their labels
			// were added to a row.
			commentLabel.setVisible(isTextNode);
			editTaskLabel.setVisible(isTextNode);
			editLabel.setVisible(isTextNode);
			addChildLabel.setVisible(isTextNode);
			pasteLabel.setVisible(isTextNode);
			nodeStyleLabel.setVisible(isTextNode);
			
			// Detach is offered only for text nodes that are not the tree view's current node;
			// when the parent is not a TWMTreeViewComponent, the current-node test is skipped.
			boolean isAttachedNode = true;
			if(getParent() instanceof TWMTreeViewComponent) {
				if(node != null && node.equals(((TWMTreeViewComponent)this.getParent()).getCurrentNode())) {
					isAttachedNode = false;
				}
			}
			detachLabel.setVisible(isTextNode && isAttachedNode);
		}
	}
	
	
	/**
	 * Selects the icon file suffix (32 for large, 16 for small) and which row size applies. The
	 * panel is two rows high, so it is 133x50 small or 262x80 large.
	 */
	private boolean largeIcons = false;
	private String iconSize;
	private Dimension smallSize = new Dimension(133,25);
	private Dimension largeSize = new Dimension(262,40);
	private JPanel topRow = new JPanel();
	private JPanel bottomRow = new JPanel();
	private JLabel updateCheckerLabel = new JLabel("");
	/**
	 * Compact-layout flag the plus icons were last set for; setAlpha compares it with the tree
	 * view's layout and reloads the icons only when it changes.
	 */
	private boolean mirrored = false;
	
	/**
	 * Package-private; most icon listeners test it for null before calling into it.
	 */
	TWMTreeViewComponent treeView = null;

	public final void setTreeView(TWMTreeViewComponent treeView) {
		this.treeView = treeView;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param largeIcons - use large-icons
	 */
	public MiniToolBox(boolean largeIcons) {
		super();
		/* Make sure the AWT toolkit is initialized */
		Toolkit.getDefaultToolkit();
		this.largeIcons = largeIcons;
		
		if(largeIcons) {
			/* Use large icons */
			iconSize = "32";
			Dimension size = new Dimension(largeSize.width,(largeSize.height)*2);
			this.setSize(size);
			this.setPreferredSize(size);
			topRow.setPreferredSize(largeSize);
			bottomRow.setPreferredSize(largeSize);
		}else {
			/* Use small icons */
			iconSize = "16";
			Dimension size = new Dimension(smallSize.width,(smallSize.height)*2);
			this.setSize(size);
			this.setPreferredSize(size);
			topRow.setPreferredSize(smallSize);
			bottomRow.setPreferredSize(smallSize);
		}
		
		// The component, focus and panel mouse listeners only log or track hover; the clicks that
		// act are handled by each label's own listener.
		this.addComponentListener(new MiniToolBoxComponentListener(this));
		this.addFocusListener(new MiniToolBoxFocusListener());
		
		try {
			// Used by setAlpha to capture the screen under the panel; on AWTException the trace is
			// printed and robot stays null.
			robot = new Robot();
		} catch (AWTException e) {
			e.printStackTrace();
		}
		
		this.addMouseListener(new MiniToolBoxMouseListener(this));
		
		AppEnvironment.logDebug("iconsz="+iconSize, 1);
		
		/* Create layouts */
		
		this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		// The top row holds detail, open-link, edit, style, copy, copy-with-format and paste, plus
		// comment when checkLicenseState is true. Both rows are non-opaque so the snapshot shows
		// through.
		topRow.setAlignmentY(Component.TOP_ALIGNMENT);
		topRow.setAlignmentX(Component.LEFT_ALIGNMENT);
		topRow.setOpaque(false);
		this.add(topRow);
		
		topRow.setLayout(
				new BoxLayout(
						topRow,
						BoxLayout.X_AXIS));
		
		// Kept only as a local. updateVisibility never touches this label, nor open-link, copy or
		// copy-with-format, so this class never hides these four.
		JLabel showDetailLabel = new JLabel("");
		topRow.add(showDetailLabel);
		showDetailLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		showDetailLabel.addMouseListener(new ShowDetailListener(this));
		showDetailLabel.setToolTipText(
				messageShell.localize("詳細","Nodes/ShowDetail/ToolTipText"));
		showDetailLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/detail"+iconSize+".png"));
		
		openLinkLabel = new JLabel("");
		topRow.add(openLinkLabel);
		openLinkLabel.setToolTipText(
				messageShell.localize("外部リンクを開く","Nodes/OpenLink/ToolTipText"));
		openLinkLabel.addMouseListener(
				new OpenLinkListener(this));
		openLinkLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/open"+iconSize+".png"));
		
		
		editLabel = new JLabel("");
		topRow.add(editLabel);
		editLabel.addMouseListener(new EditNodeListener(this));
		editLabel.setToolTipText(
				messageShell.localize("編集","Edit/EditNode/ToolTipText"));
		editLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/edit"+iconSize+".png"));
		
		nodeStyleLabel = new JLabel("");
		topRow.add(nodeStyleLabel);
		nodeStyleLabel.addMouseListener(new NodeStyleListener(this));
		nodeStyleLabel.setToolTipText(
				messageShell.localize("ノードの書式設定","Edit/NodeStyle/ToolTipText"));
		nodeStyleLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/pcan"+iconSize+".png"));

		copyLabel = new JLabel("");
		topRow.add(copyLabel);
		copyLabel.addMouseListener(new CopyNodeListener(this));
		copyLabel.setToolTipText(
				messageShell.localize("コピー","Edit/Copy/ToolTipText"));
		copyLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/copy"+iconSize+".png"));

		copyWithFormatLabel = new JLabel("");
		topRow.add(copyWithFormatLabel);
		copyWithFormatLabel.addMouseListener(new CopyNodeWithFormatListener(this));
		copyWithFormatLabel.setToolTipText(
				messageShell.localize("コピー(テキスト章立てつき)","Edit/CopyWithFormat/ToolTipText"));
		copyWithFormatLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/copywf"+iconSize+".png"));
		
		pasteLabel = new JLabel("");
		topRow.add(pasteLabel);
		pasteLabel.addMouseListener(new PasteNodeListener(this));
		pasteLabel.setToolTipText(
				messageShell.localize("ペースト","Edit/Paste/ToolTipText"));
		pasteLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/paste"+iconSize+".png"));
		
		commentLabel = new JLabel("");
		commentLabel.addMouseListener(new AddCommentNodeListener(this));
		commentLabel.setToolTipText(
				messageShell.localize("コメント追加","Edit/AddCommentNode/ToolTipText"));
		commentLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/comment"+iconSize+".png"));
		// Enabled state comes from validateLicense with the value 70, and the label joins the row
		// only when checkLicenseState is true. Otherwise it exists but is never displayed, though
		// updateVisibility still toggles it.
		commentLabel.setEnabled(AppEnvironment.validateLicense((byte) 70));
        if(AppEnvironment.checkLicenseState()) {
            topRow.add(commentLabel);
        }

        // Separator between the two rows in the vertical box layout.
        this.add(new JSeparator());
		
		
		
		bottomRow.setAlignmentY(Component.TOP_ALIGNMENT);
		bottomRow.setAlignmentX(Component.LEFT_ALIGNMENT);
		bottomRow.setOpaque(false);
		this.add(bottomRow);
		
		bottomRow.setLayout(
				new BoxLayout(bottomRow, BoxLayout.X_AXIS));
		
		insertParentLabel = new JLabel("");
		bottomRow.add(insertParentLabel);
		insertParentLabel.addMouseListener(new InsertParentNodeListener(this));
		insertParentLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		insertParentLabel.setToolTipText(
				messageShell.localize("親挿入","Edit/InsertParent/ToolTipText"));
		insertParentLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/plusupper"+iconSize+".png"));

		addChildLabel = new JLabel("");
		bottomRow.add(addChildLabel);
		addChildLabel.addMouseListener(new AddChildNodeListener(this));
		addChildLabel.setToolTipText(
				messageShell.localize("子追加","Edit/AddChild/ToolTipText"));
		addChildLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/pluslower"+iconSize+".png"));
		
		detachLabel = new JLabel("");
		detachLabel.setToolTipText(
				messageShell.localize("枝の分離と仮想リンク","Edit/Detach/DetachAndVirtualize"));
		detachLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/detach"+iconSize+".png"));
		// Same licensing pattern as the comment icon; DetachNodeListener also ignores clicks while
		// this label is disabled.
		detachLabel.setEnabled(AppEnvironment.validateLicense((byte) 70));
        detachLabel.addMouseListener(new DetachNodeListener(this));
        if(AppEnvironment.checkLicenseState()) {
            bottomRow.add(detachLabel);
        }
		
		
		editTaskLabel = new JLabel("");
		editTaskLabel.addMouseListener(new EditTaskListener(this));
		editTaskLabel.setToolTipText(
				messageShell.localize("タスク情報の編集","Edit/EditTask/ToolTipText"));
		editTaskLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/stopw"+iconSize+".png"));
		editTaskLabel.setEnabled(AppEnvironment.validateLicense((byte) 70));
        if(AppEnvironment.checkLicenseState()) {
            bottomRow.add(editTaskLabel);
        }
        
        // Created with the fields rather than here, so updateVisibility can reach it. It is added
        // to the row unconditionally and its visibility is set per node.
        bottomRow.add(updateCheckerLabel);
        updateCheckerLabel.addMouseListener(new UpdateCheckerListener(this));
        updateCheckerLabel.setAlignmentX(CENTER_ALIGNMENT);
        updateCheckerLabel
                .setToolTipText(messageShell.localize("ファイルリンク更新チェックプロパティ",
                        "Edit/UpdateChecker/ToolTipText"));
        updateCheckerLabel.setIcon(AppIconProvider
                .loadIcon("/jp/or/solnonia/common/resources/icons/folderconf"
                        + iconSize + ".png"));
		
		deleteLabel = new JLabel("");
		bottomRow.add(deleteLabel);
		deleteLabel.addMouseListener(new DeleteNodeListener(this));
		deleteLabel.setToolTipText(
				messageShell.localize("削除","Edit/Delete/ToolTipText"));
		deleteLabel.setIcon(
				AppIconProvider.loadIcon(
						"/jp/or/solnonia/common/resources/icons/trash"+iconSize+".png"));
		
		// Non-opaque so Swing does not fill the background before paintComponent lays down the
		// snapshot.
		this.setOpaque(false);
	}

	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		
		// With no capture yet, clearRect fills the area with the graphics background color.
		if(snapshot == null) {
			/* Transparent */
			g2.clearRect(
					0, 0,
					getSize().width, getSize().height);
		}else {
			// The capture is drawn at full opacity as the backdrop.
			g2.setComposite(
					AlphaComposite.SrcOver.derive(1.0f));
			
			g2.drawImage(
					snapshot,
					0, 0, null);
		}
		// Set last so that the border and child labels Swing paints afterwards with this Graphics
		// are blended at the current alpha.
		g2.setComposite(
				AlphaComposite.SrcOver.derive(alpha));
	}

	public final void setAlpha(float alpha) {
		this.alpha = alpha;
		
		// Zero is the only value that hides the panel.
		if(alpha == 0.0f) {
			/* Disappear */
			this.setVisible(false);
		}else {
			// A fade step below one on a visible panel just repaints; a hidden panel, or any value
			// of one or more, takes the refresh path. For example, fading in 0.2 then 0.4 from
			// hidden captures once, at 0.2.
			if(this.isVisible() && alpha < 1.0f) {
				/* 
				 * altering alpha to inactive
				 */
			}else {
				
				/*
				 * Paint stuff before appearing...
				 */
				
				if (treeView != null) {
					if (treeView.mapController != null) {
						// A horizontal compact layout with large icons uses the left/right plus
						// icons, otherwise the upper/lower ones. The icons reload only when this
						// flag differs from mirrored.
						boolean horizontal = treeView.mapController.getLayout().compact;
						if (horizontal != mirrored) {
							AppEnvironment.logDebug("Layout changed. reset related icons.",
									1);
							if (horizontal) {
								if (largeIcons) {
									insertParentLabel.setIcon(AppIconProvider
											.loadIcon("/jp/or/solnonia/common/resources/icons/plusleft"
													+ iconSize + ".png"));
									addChildLabel.setIcon(AppIconProvider
											.loadIcon("/jp/or/solnonia/common/resources/icons/plusright"
													+ iconSize + ".png"));
								} else {
									insertParentLabel.setIcon(AppIconProvider
											.loadIcon("/jp/or/solnonia/common/resources/icons/plusupper"
													+ iconSize + ".png"));
									addChildLabel.setIcon(AppIconProvider
											.loadIcon("/jp/or/solnonia/common/resources/icons/pluslower"
													+ iconSize + ".png"));
								}
							} else {
								insertParentLabel.setIcon(AppIconProvider
										.loadIcon("/jp/or/solnonia/common/resources/icons/plusupper"
												+ iconSize + ".png"));
								addChildLabel.setIcon(AppIconProvider
										.loadIcon("/jp/or/solnonia/common/resources/icons/pluslower"
												+ iconSize + ".png"));
							}
							mirrored = horizontal;
						}
					}
				}

				/* 
				 * Updating visibility of buttons.
				 */
				
				updateVisibility();
				
				
				/* 
				 * Paint self-snapshot. 
				 */
				  
				Point	tp	= this.getLocation();
				// The capture area is this panel's size, placed at the tree view's screen origin
				// offset by this panel's location.
				Dimension mySize = super.getSize();
				Rectangle snapshotArea = new Rectangle(mySize);
					
				// If treeView is null or not on screen, the exception is only logged, and the
				// panel is still shown with its previous snapshot.
				try {
					Point treeCp = treeView.getLocationOnScreen();
					snapshotArea.x = treeCp.x+tp.x;
					snapshotArea.y = treeCp.y+tp.y;
					
					if(robot != null) {
						// Captured before setVisible(true), so when coming from hidden the image
						// is the screen under the panel rather than the panel itself.
						snapshot = robot.createScreenCapture(snapshotArea);
					}
				}catch (Exception e) {
					AppEnvironment.logDebug("" + e.getLocalizedMessage(),
							1);
				}
				this.setVisible(true);

				/* Overwrite actionmap with TreeView's one. */
				if(treeView != null) {
					// Actions looked up through this panel resolve to the tree view's actions.
					this.setActionMap(treeView.getActionMap());
				}
				
			}
		}
		
		/* Repaint self componets */
		repaint();
	}
	
	public final float getAlpha() {
		return alpha;
	}

	/**
	 * Synchronized, as is setViewElement. invalidate then validate re-lays out the rows
	 * immediately after each move.
	 */
	public final synchronized void setLocation(Point p) {
		super.setLocation(p);

		self.invalidate();
		self.validate();
	}

	/**
	 * Same immediate re-layout for the int form.
	 */
	public final void setLocation(int x, int y) {
		super.setLocation(x, y);

		self.invalidate();
		self.validate();
	}
}
