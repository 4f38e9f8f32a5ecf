/*
 * Shows a translucent floating panel of icon labels over a TreeViewComponent, with each label
 * forwarding clicks through its own listener to the view. The constructor builds two rows of
 * labels sized for 16- or 32-pixel icons, and the listeners read the package-visible view and
 * selection fields. setView must be called before clicks take effect, and setSelection stores the
 * node's ConfigSource and shows or hides labels by node type and edit restriction. setOpacity
 * hides the panel at zero; otherwise it may refresh icons for the layout direction and capture the
 * screen beneath it with a Robot, and paintComponent draws that image as the background.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.messages.MessageBundle;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.swing.actions.WindowStyle;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * FloatWindow for displaying icons to manipulate selected treeNode of TreeView.
 */
public final class MiniToolBox extends JPanel {

	/**
	 * menuResources
	 */
	private MessageBundle menuResources = AppEnv.getUiResources().getCatalog()
			.getBundle("/Main/Desktop/MenuBar/");

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 2309979281442174857L;

	/**
	 * Reference to this instance, read by the adapter classes and used by the setLocation
	 * overrides.
	 */
	public MiniToolBox self = this;

	/**
	 * Holds Labeled node.
	 */
	private jp.or.solnonia.common.util.node.view.Labeled node = null;

	/**
	 * Properties container.
	 */
	private Map properties = null;

	/**
	 * axis
	 */
	private int axis = BoxLayout.PAGE_AXIS;

	/**
	 * Source of the selected node.
	 */
	ConfigSource selection = null;

	/**
	 * 現在のツールキット
	 */
	private final Toolkit toolkit = Toolkit.getDefaultToolkit();

	/**
	 * 透過率
	 */
	private float opacity = 0.0f;

	/**
	 * hovered notifier.
	 */
	public boolean hovered = false;

	/**
	 * OpenLinkLabel
	 */
	public JLabel openLinkLabel = null;

	/**
	 * AddChildLabel
	 */
	public JLabel addChildLabel = null;

	/**
	 * InsertParentLabel
	 */
	private JLabel insertParentLabel = null;

	/**
	 * DeleteLabel
	 */
	private JLabel deleteLabel = null;

	/**
	 * EditTaskLabel
	 */
	public JLabel editTaskLabel = null;

	/**
	 * CopyLabel
	 */
	private JLabel copyLabel = null;

	/**
	 * CopyWithFormatLabel
	 */
	private JLabel copyFormatLabel = null;

	/**
	 * PasteLabel
	 */
	public JLabel pasteLabel = null;

	/**
	 * CommentLabel
	 */
	public JLabel commentLabel = null;

	/**
	 * EditNodeLabel
	 */
	private JLabel editLabel = null;

	/**
	 * NodeStyleLabel
	 */
	private JLabel nodeStyleLabel = null;

	/**
	 * DetachLabel
	 */
	public JLabel detachLabel = null;

	/**
	 * Background image
	 */
	private BufferedImage snapshot = null;

	/**
	 * Robot to capture background.
	 */
	private Robot robot = null;

	/**
	 * iconSize
	 */
	private String iconSize;

	/**
	 * If this component size is bigger than default or not.
	 * 
	 * Icon size will be 32x32 when bigger.
	 */
	private boolean large = false;

	/**
	 * smallSize
	 */
	private Dimension smallSize = new Dimension(133, 25);

	/**
	 * largeSize
	 */
	private Dimension largeSize = new Dimension(262, 40);

	/**
	 * upperRow
	 */
	private JPanel upperRow = new JPanel();

	/**
	 * lowerRow
	 */
	private JPanel lowerRow = new JPanel();

	/**
	 * updateCheckLabel
	 */
	private JLabel updateCheckLabel = new JLabel("");

	/**
	 * Last horizontal-layout flag seen by setOpacity. It starts false to match the upper/lower
	 * insert icons set in the constructor, so the icons are reloaded only when the flag differs
	 * from the current layout.
	 */
	private boolean layoutChanged = false;

	/**
	 * @return the selection.
	 */
	public final ConfigSource getSelection() {
		return selection;
	}

	/**
	 * @param _selection
	 *            the selection to set
	 */
	public final synchronized void setSelection(final ConfigSource _selection) {
		// Visibility is recomputed at once so the icons match the new node before the toolbox is
		// next shown.
		this.selection = _selection;
		updateVisibility();
	}

	/**
	 * Update icon visibility by added/removed/moved the node.
	 */
	private void updateVisibility() {
		// A null selection leaves every label as it was.
		if (selection != null) {
			Labeled selectedNode = (Labeled) selection.getNode();
			// ************************************************************
			// Node type dependent Update
			// ************************************************************
			boolean isNormalNode = false;
			// updateCheckLabel is changed only when the ConfigSource has a node; it is shown for a
			// non-virtual node whose file link is non-null and non-empty.
			if (selectedNode != null) {
				isNormalNode = !TwmDataDirNode.isVirtualNode(selectedNode);

				String fileLink = TwmDataDirNode.getFileLink(selectedNode);

				if (fileLink != null && !fileLink.equals("")) {
					updateCheckLabel.setVisible(isNormalNode);
				} else {
					updateCheckLabel.setVisible(false);
				}
			}
			// Example outcomes: a normal node that is not edit-restricted shows insert-parent and
			// delete. A virtual root with no parent, or with a non-virtual parent, also shows both
			// but hides the normal-only icons. Any other virtual node hides both.
			boolean isRootNode = TwmDataDirNode.isVirtualRoot(selectedNode);
			// ************************************************************
			// position dependent Update
			// ************************************************************
			if ((view != null && view.isEditRestricted(selection))
					|| (!isNormalNode && !isRootNode)) {// hidden
				// Insert-parent is hidden here only for non-normal nodes. For an edit-restricted
				// normal node it keeps its previous visibility while delete is hidden.
				if (!isNormalNode)
					insertParentLabel.setVisible(false);
				deleteLabel.setVisible(false);
			} else {// visible
				TwmDataDirNode parentNode = selectedNode.getParentNode();
				boolean isCorrectParent = false;
				// A node with no parent counts as having a correct parent.
				if (parentNode != null) {
					isCorrectParent = !TwmDataDirNode
							.isVirtualNode(parentNode);
				} else {
					isCorrectParent = true;
				}
				insertParentLabel.setVisible(isNormalNode
						|| (isRootNode && isCorrectParent));
				deleteLabel.setVisible(isNormalNode
						|| (isRootNode && isCorrectParent));
			}
			// These icons depend only on whether the node is normal, not on its position or edit
			// restriction.
			commentLabel.setVisible(isNormalNode);
			editTaskLabel.setVisible(isNormalNode);
			editLabel.setVisible(isNormalNode);
			addChildLabel.setVisible(isNormalNode);
			pasteLabel.setVisible(isNormalNode);
			nodeStyleLabel.setVisible(isNormalNode);
			// Detach is allowed by default when the toolbox is not inside a TreeViewComponent.
			// Inside one, the node equal to that view's root node cannot be detached.
			boolean detachable = true;
			if (selectedNode != null && getParent() instanceof TreeViewComponent) {
				detachable = !selectedNode
						.equals(((TreeViewComponent) getParent()).getRootNode());
			}
			detachLabel.setVisible(isNormalNode && detachable);
		}
	}

	/**
	 * Tree view this toolbox works on.
	 */
	TreeViewComponent view = null;

	/**
	 * @param _view
	 *            tree view this toolbox works on
	 */
	public final void setView(TreeViewComponent _view) {
		// Listeners ignore clicks while this is null, and setOpacity uses it to share the action
		// map and to locate the screen area to capture.
		view = _view;

	}

	/**
	 * Constructor
	 * 
	 * @param _large
	 *            if this component is larger than default.
	 */
	public MiniToolBox(final boolean _large) {
		large = _large;

		// Example: a small toolbox gets 16-pixel icons, rows of 133x25 and a 133x50 panel, since
		// height << 1 doubles the row height. A large one gets 32-pixel icons, rows of 262x40 and
		// a 262x80 panel.
		if (large) {
			this.iconSize = "32";
			Dimension d = new Dimension(largeSize.width, largeSize.height << 1);
			this.setSize(d);
			this.setPreferredSize(d);
			upperRow.setPreferredSize(largeSize);
			lowerRow.setPreferredSize(largeSize);
		} else {
			this.iconSize = "16";
			Dimension d = new Dimension(smallSize.width,
					smallSize.height << 1);
			this.setSize(d);
			this.setPreferredSize(d);
			upperRow.setPreferredSize(smallSize);
			lowerRow.setPreferredSize(smallSize);
		}

		// The component and focus adapters only log events; the mouse adapter also sets hovered.
		addComponentListener(new ToolBoxComponentAdapter(this));
		addFocusListener(new ToolBoxFocusAdapter(this));
		try {
			// If creating the Robot throws AWTException, robot stays null and no snapshot is ever
			// captured, so paintComponent clears the area instead.
			robot = new Robot();
		} catch (final AWTException e) {
			e.printStackTrace();
		}
		addMouseListener(new ToolBoxMouseAdapter(this));

		AppEnv.logAtLevel("iconsz=" + this.iconSize, 1);

		// PAGE_AXIS stacks the upper row, a separator and the lower row from top to bottom.
		this.setLayout(new BoxLayout(this, axis));

		upperRow.setAlignmentY(TOP_ALIGNMENT);
		upperRow.setAlignmentX(LEFT_ALIGNMENT);
		// The rows are non-opaque so the snapshot painted by the panel shows through behind the
		// icons.
		upperRow.setOpaque(false);
		this.add(upperRow);
		upperRow.setLayout(new BoxLayout(upperRow, BoxLayout.X_AXIS));

		JLabel detailLabel = new JLabel("");
		upperRow.add(detailLabel);

		detailLabel.setAlignmentX(CENTER_ALIGNMENT);

		detailLabel.addMouseListener(new DetailListener(this));
		// Tooltip text is looked up in the menu bundle under the key given as the second argument.
		detailLabel
				.setToolTipText(menuResources.getText("\u8a73\u7d30", "Nodes/ShowDetail/ToolTipText"));
		// Icon paths join a fixed prefix, the icon size and ".png", so a small toolbox loads a
		// file ending in "detail16.png".
		detailLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/detail"
				+ this.iconSize + ".png"));

		openLinkLabel = new JLabel("");
		upperRow.add(openLinkLabel);

		openLinkLabel.setToolTipText(menuResources.getText("\u5916\u90e8\u30ea\u30f3\u30af\u3092\u958b\u304f", "Nodes/OpenLink/ToolTipText"));
		openLinkLabel.addMouseListener(new OpenLinkListener(this));
		openLinkLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/open"
				+ iconSize + ".png"));

		editLabel = new JLabel("");
		upperRow.add(editLabel);
		editLabel.addMouseListener(new EditNodeListener(this));
		editLabel.setToolTipText(menuResources.getText("\u7de8\u96c6", "Edit/EditNode/ToolTipText"));
		editLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/edit"
				+ iconSize + ".png"));

		nodeStyleLabel = new JLabel("");
		upperRow.add(nodeStyleLabel);

		nodeStyleLabel.addMouseListener(new NodeStyleListener(this));
		nodeStyleLabel
				.setToolTipText(menuResources.getText("\u30ce\u30fc\u30c9\u306e\u66f8\u5f0f\u8a2d\u5b9a", "Edit/NodeStyle/ToolTipText"));
		nodeStyleLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/pcan"
				+ iconSize + ".png"));

		copyLabel = new JLabel("");
		upperRow.add(copyLabel);
		copyLabel.addMouseListener(new CopyNodeListener(this));
		copyLabel.setToolTipText(menuResources.getText("\u30b3\u30d4\u30fc", "Edit/Copy/ToolTipText"));
		copyLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/copy"
				+ iconSize + ".png"));

		copyFormatLabel = new JLabel("");
		upperRow.add(copyFormatLabel);
		copyFormatLabel.addMouseListener(new CopyWithFormatListener(this));
		copyFormatLabel
				.setToolTipText(menuResources.getText("\u30b3\u30d4\u30fc(\u30c6\u30ad\u30b9\u30c8\u7ae0\u7acb\u3066\u3064\u304d)", "Edit/CopyWithFormat/ToolTipText"));
		copyFormatLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/copywf"
				+ iconSize + ".png"));

		pasteLabel = new JLabel("");
		upperRow.add(pasteLabel);
		pasteLabel.addMouseListener(new PasteNodeListener(this));
		pasteLabel.setToolTipText(menuResources.getText("\u30da\u30fc\u30b9\u30c8", "Edit/Paste/ToolTipText"));
		pasteLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/paste"
				+ iconSize + ".png"));

		commentLabel = new JLabel("");
		commentLabel.addMouseListener(new AddCommentListener(this));
		commentLabel.setToolTipText(menuResources.getText("\u30b3\u30e1\u30f3\u30c8\u8ffd\u52a0", "Edit/AddCommentNode/ToolTipText"));
		commentLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/comment"
				+ iconSize + ".png"));
		// AddCommentListener checks this enabled state and ignores clicks on a disabled label.
		commentLabel.setEnabled(AppEnv.checkLicense((byte) 70));

		// When release is not allowed, the label is built but never added. updateVisibility can
		// still call setVisible on it because the field is not null.
		if (AppEnv.isReleaseAllowed()) {
			upperRow.add(commentLabel);
		}

		this.add(new JSeparator());

		lowerRow.setAlignmentY(TOP_ALIGNMENT);
		lowerRow.setAlignmentX(LEFT_ALIGNMENT);
		lowerRow.setOpaque(false);
		this.add(lowerRow);
		lowerRow.setLayout(new BoxLayout(lowerRow, BoxLayout.X_AXIS));

		insertParentLabel = new JLabel("");
		lowerRow.add(insertParentLabel);
		insertParentLabel.addMouseListener(new InsertParentListener(this));

		insertParentLabel.setAlignmentX(CENTER_ALIGNMENT);
		insertParentLabel.setToolTipText(menuResources.getText("\u89aa\u633f\u5165", "Edit/InsertParent/ToolTipText"));
		insertParentLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/plusupper"
				+ iconSize + ".png"));

		addChildLabel = new JLabel("");
		lowerRow.add(addChildLabel);
		addChildLabel.addMouseListener(new AddChildListener(this));
		addChildLabel.setToolTipText(menuResources.getText("\u5b50\u8ffd\u52a0", "Edit/AddChild/ToolTipText"));
		addChildLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/pluslower"
				+ iconSize + ".png"));

		detachLabel = new JLabel("");
		detachLabel.setToolTipText(menuResources.getText("\u679d\u306e\u5206\u96e2\u3068\u4eee\u60f3\u30ea\u30f3\u30af", "Edit/Detach/DetachAndVirtualize"));
		detachLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/detach"
				+ iconSize + ".png"));

		// DetachListener checks this enabled state before firing its action.
		detachLabel.setEnabled(AppEnv.checkLicense((byte) 70));
		detachLabel.addMouseListener(new DetachListener(this));
		if (AppEnv.isReleaseAllowed()) {
			lowerRow.add(detachLabel);
		}

		editTaskLabel = new JLabel("");
		editTaskLabel.addMouseListener(new EditTaskListener(this));
		editTaskLabel.setToolTipText(menuResources.getText("\u30bf\u30b9\u30af\u60c5\u5831\u306e\u7de8\u96c6", "Edit/EditTask/ToolTipText"));
		editTaskLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/stopw"
				+ iconSize + ".png"));
		// EditTaskListener checks this enabled state before calling the view.
		editTaskLabel.setEnabled(AppEnv.checkLicense((byte) 70));

		if (AppEnv.isReleaseAllowed()) {
			lowerRow.add(editTaskLabel);
		}

		// The update-check label is always added; updateVisibility shows it only for normal nodes
		// that have a file link.
		lowerRow.add(updateCheckLabel);
		updateCheckLabel.addMouseListener(new UpdateCheckerListener(this));
		updateCheckLabel.setAlignmentX(CENTER_ALIGNMENT);
		updateCheckLabel.setToolTipText(menuResources.getText("\u30d5\u30a1\u30a4\u30eb\u30ea\u30f3\u30af\u66f4\u65b0\u30c1\u30a7\u30c3\u30af\u30d7\u30ed\u30d1\u30c6\u30a3",
				"Edit/UpdateChecker/ToolTipText"));
		updateCheckLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/folderconf"
				+ iconSize + ".png"));

		deleteLabel = new JLabel("");
		lowerRow.add(deleteLabel);
		deleteLabel.addMouseListener(new DeleteNodeListener(this));
		deleteLabel.setToolTipText(menuResources.getText("\u524a\u9664", "Edit/Delete/ToolTipText"));
		deleteLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/trash"
				+ this.iconSize + ".png"));

		// Because the panel is non-opaque, paintComponent supplies the background itself from the
		// snapshot.
		this.setOpaque(false);
	}

	/**
	 * And Then, draw face.
	 * 
	 * @param _g
	 *            Graphics
	 */
	protected final void paintComponent(final Graphics _g) {
		super.paintComponent(_g);
		Graphics2D g2 = (Graphics2D) _g;

		// With no snapshot, because there is no Robot or no capture yet, the area is cleared with
		// the graphics background colour.
		if (snapshot == null) {
			g2.clearRect(0, 0, getSize().width, getSize().height);
		} else {
			// The snapshot is drawn fully opaque at the panel's origin, matching the panel-sized
			// screen area captured in setOpacity.
			AlphaComposite composite = AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 1f);
			g2.setComposite(composite);
			g2.drawImage(snapshot, 0, 0, null);
		}

		// The opacity composite is left on the Graphics, so anything drawn later through it is
		// blended by the current opacity.
		AlphaComposite compo = AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, opacity);
		g2.setComposite(compo);

	}

	/**
	 * 
	 * @param _node
	 *            selected node
	 */
	public final synchronized void setNode(final Labeled _node) {
		node = _node;
	}

	/**
	 * Sets the opacity; zero hides the toolbox, otherwise the icons and the
	 * background snapshot are refreshed when it becomes visible or fully
	 * opaque.
	 * 
	 * @param _opacity
	 *            opacity of the toolbox
	 */
	public final void setOpacity(final float _opacity) {
		opacity = _opacity;

		// An intermediate value while the panel is already visible only stores the opacity and
		// repaints.
		if (opacity == 0.0f) {
			setVisible(false);
		} else if (!isVisible() || opacity >= 1.0f) {
			/**
			 * Update visibility
			 */

			TreeViewComponent v = this.view;
			if (v != null) {
				if (v.mapController != null) {
					// This horizontal flag comes from the map controller's layout settings.
					final boolean fb = v.mapController.getLayoutSettings().horizontal;
					if (fb != layoutChanged) {
						AppEnv.logAtLevel("Layout changed. reset related icons.",
								1);
						// The left/right insert icons are used only for a large toolbox in
						// horizontal layout; a small one keeps the upper/lower icons in both
						// directions.
						if (fb && large) {
							this.insertParentLabel.setIcon(WindowStyle
									.getIcon("/jp/or/solnonia/common/resources/icons/plusleft"
											+ iconSize + ".png"));
							this.addChildLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/plusright"
									+ iconSize + ".png"));
						} else {
							this.insertParentLabel.setIcon(WindowStyle
									.getIcon("/jp/or/solnonia/common/resources/icons/plusupper"
											+ iconSize + ".png"));
							this.addChildLabel.setIcon(WindowStyle.getIcon("/jp/or/solnonia/common/resources/icons/pluslower"
									+ iconSize + ".png"));
						}
						layoutChanged = fb;
					}
				}
			}
			// Visibility is recomputed here as well, since the selected node may have been added,
			// removed or moved since setSelection.
			updateVisibility();
			MiniToolBox component = this;
			Point location = this.getLocation();
			final Dimension size = super.getSize();
			// Example: a view at screen (100,200) and a toolbox at location (30,40) with size
			// 133x50 give a capture rectangle of (130,240,133,50).
			Rectangle bounds = new Rectangle(size);
			try {
				// If the view is null or not showing on screen, the exception is logged and the
				// previous snapshot is kept.
				Point viewLocation = component.view.getLocationOnScreen();
				bounds.x = viewLocation.x + location.x;
				bounds.y = viewLocation.y + location.y;
				if (component.robot != null) {
					// The capture happens before setVisible(true), so when the panel was hidden
					// the image holds what lies beneath it.
					component.snapshot = component.robot
							.createScreenCapture(bounds);
				}
			} catch (Exception c) {
				AppEnv.logAtLevel("" + c.getLocalizedMessage(), 1);
			}
			setVisible(true);
			if (view != null) {
				// Sharing the view's ActionMap lets key bindings on the toolbox resolve to the
				// view's actions.
				ActionMap am = view.getActionMap();
				this.setActionMap(am);
			}
		}
		// Repaint runs on every call, including when the panel has just been hidden.
		repaint();
	}

	/**
	 * 
	 * @return this opacity
	 */
	public final float getOpacity() {
		return opacity;
	}

	/**
	 * Moving the panel re-validates it so its rows are laid out again at the new position.
	 */
	public final synchronized void setLocation(final Point _point) {
		super.setLocation(_point);
		self.invalidate();
		self.validate();
	}

	/**
	 * The int form is overridden too, so either overload re-validates after a move.
	 */
	public final void setLocation(final int _x, final int _y) {
		super.setLocation(_x, _y);
		self.invalidate();
		self.validate();
	}

}
