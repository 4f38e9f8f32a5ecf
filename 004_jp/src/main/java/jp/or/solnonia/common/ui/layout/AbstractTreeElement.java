/*
 * Base for the elements of a tree diagram: each element keeps its flags, layout geometry, a user
 * object and a link to its parent. Parent links are the only structure held here; the child
 * accessors report none, and the sibling-window and sibling methods cast the parent to
 * MainLinkedElement. Depth, ancestry and selection queries all walk upward through getParentElem,
 * and selection changes are pushed up the same chain. Hit testing goes through one static
 * ElementHitTester that every element shares, and findElemAt reconfigures it on each call.
 */
package jp.or.solnonia.common.ui.layout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.ElementHitTester;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUISelectionState;
import jp.or.solnonia.common.ui.interfaces.TWMUIPartType;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.tree.TreeOperations;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * Base for tree view elements: flags, geometry and a parent link. Several methods cast the user object
 * to TWMNode, so those need one set first.
 */
public abstract class AbstractTreeElement implements TWMUIViewTreeElemIntf {
	protected boolean selected = false; // true:選択ノード
	private boolean modified = false; // true:編集されている
	protected boolean marked = false;
	protected boolean enabled = true; // true:選択可能なノード
	/**
	 * isSelected reads this field, not the selected flag, and setExpanded writes it only onto
	 * ancestors, never onto this element.
	 */
	protected TWMUISelectionState state 		= TWMUISelectionState.None; // ノードの状態
	protected boolean visible 		= true; // true:表示されているノード
	protected boolean loaded 		= false; // true:対象DmnNodeインスタンスのデータロード完了
	protected boolean readOnly 		= false; // true:対象DmnNodeインスタンスは読み取り専用
	protected boolean hasChanges 	= false;
	protected boolean updated 		= false;
	protected boolean hidden 		= false;
	protected boolean editing 		= false;
	protected boolean checked 		= false;

	protected Object userObject 			= null; // ノードごとに関連するデータオブジェクト
	protected String label 				= ""; // Diagram 表示用ラベル
	/**
	 * Drawn size; the edge-point getters and getPreferredSize read it, so it must be non-null
	 * before they are called.
	 */
	protected Dimension size 			= null;
	protected Dimension preferredSize 	= null;
	/**
	 * Starts null; setPosition writes into this object in place, so initialize or reset must
	 * create it first.
	 */
	protected Dimension layoutSize 		= null;
	protected Dimension maxSize			= null;
	/**
	 * Starts as an empty Dimension; initialize, reset and copyTo leave it alone.
	 */
	protected Dimension marginSize		= new Dimension();

	/**
	 * Layout spacing value written by setPosition and setSpacing and returned by getSpacing; it is
	 * separate from position, which getIndex returns.
	 */
	protected int index = 0;
	protected Rectangle 	bounds 		= null;
	protected Point 			origin 		= null;
	private NodeLink 			handle 		= null;
	private String 			tag 		= null;
	protected TWMUIViewTreeElemIntf				parentElem = null;
	/**
	 * Order among the siblings; the sibling-window checks and getPreviousSibling compare it with
	 * the parent's view offset and child indexes.
	 */
	protected int position 				= 0;
	private TWMUIPartType 				style 	= null;
	protected int alpha 				= 255;

	private boolean constrained 	= false;
	private int constraint 			= 0;
	private boolean resizable 		= true;
	private boolean adjustable 		= true;
	protected String text 			= null;
	/**
	 * Mirrors the node attribute System.Link.UpdateCheck/Enable; setUserObject and setDropTarget
	 * keep it, and isDirty returns it.
	 */
	private boolean linkEnabled 	= false;
	private boolean fixed 			= false;
	protected boolean commentOn 	= false;
	protected boolean showComment 	= false;
	/**
	 * Set by setLocked and returned by isLocked; isVirtualRoot does not read it.
	 */
	private boolean virtual 		= false;
	private boolean spare 			= false;

	private String name = null;
	/**
	 * Starts true, and refresh and reset set it back to true.
	 */
	protected boolean layoutDirty = true;

	private boolean writable = true;

	/**
	 * One tester for all elements; findElemAt sets its context, arrow mode and level before each
	 * hit test.
	 */
	private static ElementHitTester selector = null;

	static {
		selector = new ElementHitTester();
	}

	/**
	 * Set by initialize(boolean); the no-argument initialize does not clear it.
	 */
	private boolean initialized = false;

	// ↑Diagramを構成するコンポーネントがフレームワークで初期化操作を受け持つベース

	private TreeOperations displayOptions = null;

	// ↑コンポーネント単位の個別の表示オプション値


	public final void setDepth(int newAlpha) {
		this.alpha = newAlpha;
	}

	public final boolean isInitialized() {
		return initialized;
	}

	public final void initialize(boolean recursive) {
		initialized = true;
	}

	/**
	 * Empties the data and geometry and unlinks the parent; visible becomes false while enabled
	 * becomes true. The marked, modified and state fields, the constraints, name and tag keep
	 * their values.
	 */
	public void initialize() {
		userObject = null;
		label = "";
		size = new Dimension(0, 0);
		preferredSize = new Dimension(0, 0);
		layoutSize = new Dimension(0, 0);
		maxSize = new Dimension(0, 0);
		index = 0;
		bounds = new Rectangle();
		origin = new Point(0, 0);
		parentElem = null;
		updated = false;
		loaded = false;
		visible = false;
		enabled = true;
		selected = false;
		editing = false;
		hasChanges = false;
		readOnly = false;
		checked = false;
		hidden = false;
		text = null;
		linkEnabled = false;
	}

	public final void markUpdated(boolean isUpdated) {
		updated = true;
	}

	public final Object getUserObject() {
		return userObject;
	}

	/**
	 * A DataDirNode's link flag is copied onto the element, and setDropTarget then writes it back
	 * through the user object as a TWMNode.
	 */
	public final void setUserObject(Object obj) {
		userObject = obj;
		DataDirNode handle = null;
		// Any other object, null included, leaves linkEnabled as it was.
		if ((obj instanceof DataDirNode) && (handle = (DataDirNode)obj) != null) {
			this.setDropTarget(handle.getBoolAttribute("System.Link.UpdateCheck","Enable"));

		}
	}


	public final boolean isCollapsible() {
		// True only when the element is both enabled and selected; findSelectedAncestor uses this
		// as its test.
		return (enabled ? selected : false);
	}

	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Decides whether this element lies within the zoom depth limits counted from rootNode. With
	 * no selected element on its ancestor chain, depth must not exceed minZoom. With one at depth
	 * s, it must not exceed s plus midZoom: for midZoom 2 and s 1, depth 3 passes and depth 4
	 * fails. A depth of -1 (not below rootNode) passes any limit of -1 or more.
	 */
	public final boolean isInside(TWMUIViewTreeElemIntf rootNode, StyleManager style) {
		boolean isOK = true;
		int depth = compareOrder(rootNode);
		TWMUIViewTreeElemIntf ancestor = null;
		// This branch tests the state field through isSelected, while findSelectedAncestor tests
		// the selected flag through isCollapsible.
		if (this.isSelected()) {
			AppEnvironment.logDebug(" * On selected path.", 1);
			AppEnvironment.logDebug(" true: Ancestor of selected path.", 1);
		} else if ((ancestor = findSelectedAncestor(this)) == null) {
			if (depth > style.minZoom) {
				isOK = false;
			}
		} else {
			int selectedDepth = ancestor.compareOrder(rootNode);
			if (depth > selectedDepth + style.midZoom) {
				isOK = false;
			}
		}
		return isOK;
	}
	
	/**
	 * Returns nd itself when it is collapsible, else the nearest collapsible ancestor, or null
	 * when the walk reaches the root without one.
	 */
	private TWMUIViewTreeElemIntf findSelectedAncestor(TWMUIViewTreeElemIntf nd) {
		TWMUIViewTreeElemIntf result = null;
		if (!nd.isCollapsible()) {
			TWMUIViewTreeElemIntf parent = null;
			while ((parent = nd.getParentElem()) != null) {
				if (parent.isCollapsible()) {
					result = parent;
					break;
				} else {
					nd = parent;
				}
			}
		} else {
			result = nd;
		}

		return result;

	}

	/**
	 * Counts parent steps from this element up to rootNode: 0 when rootNode equals this, 2 for a
	 * grandchild, and -1 for a null rootNode or one that is not an ancestor.
	 */
	public final int compareOrder(TWMUIViewTreeElemIntf rootNode) {

		if (rootNode == null)
			return -1;
		if (rootNode.equals(this))
			return 0;
		return countDepth(rootNode, this, 0);
	}

	/**
	 * For a node whose parent equals parent the loop breaks with depth 1; each further generation
	 * adds one.
	 */
	private int countDepth(TWMUIViewTreeElemIntf parent, TWMUIViewTreeElemIntf node, int depth) {

		TWMUIViewTreeElemIntf pnd = null;

		while ((pnd = node.getParentElem()) != null) {
			if (pnd.equals(parent)) {
				depth++;
				break;
			} else {
				depth++;
				node = pnd;
			}
		}
		// pnd ends null only when the walk passed the root without a match, because a break leaves
		// it non-null.
		if (pnd == null)
			depth = -1;

		return depth;
	}

	public final void hide(boolean target) {
		visible = false;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void markLoaded(boolean isLoaded) {
		loaded = isLoaded;
		return;
	}

    public boolean isLoaded() {
        return false;
    }

	public final Dimension getPreferredSize() {
		return size;
	}

	public final Dimension getMinimumSize() {
		return layoutSize;
	}

	public final Dimension getMaximumSize() {
		return maxSize;
	}

	/**
	 * The pos argument goes into index, not into position.
	 */
	public final void setPosition(int width, int height, int pos) {
		layoutSize.width = width;
		layoutSize.height = height;
		index = pos;
	}

	public final int getSpacing() {
		return index;
	}

	public final Rectangle getBounds() {
		return bounds;
	}

	/**
	 * origin follows the rectangle's corner; a null rect clears bounds but keeps the previous
	 * origin.
	 */
	public final void setBounds(Rectangle rect) {
		bounds = rect;
		if (rect != null) {
			origin = new Point(rect.x, rect.y);
		}
	}

	public boolean isLeaf() {
		return true;
	}

	public boolean isContainer() {
		return false;
	}

	public final TWMUIViewTreeElemIntf getParentElem() {
		return parentElem;
	}

	public final void setParentElem(TWMUIViewTreeElemIntf parent) {
		this.parentElem = parent;
	}

	/**
	 * The horizontal centre comes from the size width, not the bounds width: bounds at (10,20)
	 * with size 40 wide gives (30,20).
	 */
	public final Point getTopPoint() {
		double width = (double) size.getWidth();
		Point topCenter = new Point(bounds.x, bounds.y);
		topCenter.translate(((int) width / 2), 0);
		return topCenter;
	}

	/**
	 * The top point moved down by the size height: (30,20) with height 16 gives (30,36).
	 */
	public final Point getBottomPoint() {
		double height = (double) size.getHeight();
		Point bottomCenter = new Point(getTopPoint());
		bottomCenter.translate(0, (int) height);
		return bottomCenter;
	}

	/**
	 * The left edge at half the size height: bounds at (10,20) with height 16 gives (10,28).
	 */
	public final Point getLeftPoint() {
		double height = (double) size.getHeight();
		Point leftCenter = new Point(bounds.x, bounds.y);
		leftCenter.translate(0, ((int) height / 2));
		return leftCenter;
	}

	/**
	 * Size width to the right and half the size height down: (10,20) with size 40x16 gives
	 * (50,28).
	 */
	public final Point getRightPoint() {
		double height = (double) size.getHeight();
		double width = (double) size.getWidth();

		Point rightCenter = new Point(bounds.x, bounds.y);
		rightCenter.translate(((int) width), ((int) height / 2));
		return rightCenter;
	}

	public final synchronized TWMUIViewTreeElemIntf findElemAt(Point docPt, Point viePt, TreeViewController view, boolean lookForConnectors, int depth) {
		selector.setContext(view);
		selector.setArrowMode(lookForConnectors);
		selector.passesLevelFilter(depth);
		return selector.hitTest(this, docPt, viePt);
	}

	/**
	 * True when node is this element or any element below it on a parent chain.
	 */
	public final boolean containsElem(TWMUIViewTreeElemIntf node) {
		return hasAncestor(this, node);
	}

	/**
	 * True when parent is this element or one of its ancestors; a null parent gives false.
	 */
	public final boolean isChildOf(TWMUIViewTreeElemIntf parent) {

		if (parent == null)
			return false;
		return hasAncestor(parent, this);
	}

	/**
	 * A node counts as its own ancestor, so containsElem(this) is true. Recursion goes one level
	 * per generation.
	 */
	private boolean hasAncestor(TWMUIViewTreeElemIntf parent, TWMUIViewTreeElemIntf node) {
		if (node.equals(parent)) {
			return true;
		} else {
			TWMUIViewTreeElemIntf grandParent = node.getParentElem();
			return (grandParent != null) ? hasAncestor(parent, grandParent) : false;
		}
	}

	public final int getIndex() {
		return position;
	}

	public final void setIndex(int position) {
		this.position = position;
	}

	/**
	 * Writes Selected or PreviousSelected into every ancestor's state, from the parent up to the
	 * root; this element's own state stays unchanged.
	 */
	public final void setExpanded(boolean isSelected) {
		selected = isSelected;
		if (isSelected) {
			applyState(this, TWMUISelectionState.Selected);
		} else {
			applyState(this, TWMUISelectionState.PreviousSelected);
		}
	}

	public final void setPreviousSelection(TWMUISelectionState stt) {
		applyState(this, stt);
	}

	/**
	 * The walk starts at the parent of node, so node's own state is never set here.
	 */
	private void applyState(TWMUIViewTreeElemIntf node, TWMUISelectionState state) {
		for (TWMUIViewTreeElemIntf parent = null; (parent = node.getParentElem()) != null;) {
			parent.setSelectionState(state);
			node = parent;
		}
	}

	public boolean isSelected() {
		return (state == TWMUISelectionState.Selected) ? true : false;
	}

	public final void setSelectionState(TWMUISelectionState state) {
		this.state = state;
	}

	public final TWMUIPartType getPartType() {
		return style;
	}

	public final void setPartType(TWMUIPartType newStyle) {
		style = newStyle;
	}

	public final boolean isModified() {
		return modified;
	}

	public final void setModified(boolean isModified) {
		modified = isModified;
	}

	public final NodeLink getNodeData() {
		return handle;
	}

	public final void setNodeData(NodeLink hdl) {
		handle = hdl;
	}

	public final void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public final void resetResizable(boolean adj) {
		resizable = true;
		adjustable = true;
	}

	/**
	 * The parent must be a MainLinkedElement. The visible sibling window is positions offset to
	 * offset+maxZoom-1; for offset 3 and size 5, that is 3 to 7. A window size of zero or less
	 * shows everything.
	 */
	public final boolean canAcceptEdit(StyleManager zoomStyle) {

		MainLinkedElement parentNode = null;
		// A null parent accepts; a parent of another type fails this cast.
		if ((parentNode = (MainLinkedElement) parentElem) == null) {
			return true;
		}
		if (zoomStyle == null)
			return true;
		int offset = parentNode.getViewOffset();
		int viewSize = zoomStyle.maxZoom;
		int mypos = position;
		if (viewSize > 0) {
			// The cast comes before the range test, so a user object that is not a TWMNode fails
			// even when the element lies inside the window.
			TWMNode map = (TWMNode) userObject;
			// The second test is true when mypos >= offset + viewSize, the first position past the
			// window.
			if ((mypos < offset) || (((offset + viewSize) > mypos) == false)) {
				AppEnvironment.logDebug("** [" + map.getName() + "]: is out of scope in sibview.(mypos=" + mypos + ",ofst=" + offset + ",max=" + viewSize + ")", 1);
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Moves the parent's sibling window so this element falls inside it. For window size 5, a
	 * position of 3 with offset 6 is below the size, so the offset becomes 0 and the window 0..4
	 * contains it. A position of 12 gives offset 12 - 2 = 10 and a window of 10..14.
	 */
	public final void addEditListener(StyleManager zoomStyle) {

		MainLinkedElement parentNode = null;
		if ((parentNode = (MainLinkedElement) parentElem) == null) {
			return;
		}

		if (zoomStyle == null)
			return;
		int offset = parentNode.getViewOffset();
		int viewSize = zoomStyle.maxZoom;
		int mypos = position;
		if (viewSize > 0) {
			if ((mypos < offset) || (((offset + viewSize) > mypos) == false)) {
				TWMNode map = null;
				map = (TWMNode) userObject;

				// The log line needs a TWMNode user object.
				AppEnvironment.logDebug("** [" + map.getName() + "]: is out of scope in sibview.", 1);
				if (mypos < viewSize) {
					parentNode.setViewOffset(0);
					AppEnvironment.logDebug("** [" + map.getName() + "]: sibview offset was reset to zero.", 1);
				} else { // recenter sibling view
					// Integer division: size 4 at position 9 gives offset 7 and a window of 7..10.
					int nuOffset = mypos - (viewSize / 2);
					parentNode.setViewOffset(nuOffset);
					AppEnvironment.logDebug("** [" + map.getName() + "]: sibview offset was reset to " + nuOffset + ".", 1);
				}
			}
		}
	}

	public final void setConstrained(boolean isMaxConstrained) {
		constrained = isMaxConstrained;
	}

	public final boolean isConstrained() {
		return constrained;
	}

	public final void setConstraint(int constraint) {
		this.constraint = constraint;
	}

	public final int getConstraint() {
		return constraint;
	}

	/**
	 * If node is an ancestor of this node (or this node itself), its constraint plus depthOffset
	 * must exceed ours. For example, 2+1 > 2 passes. Otherwise minZoom must exceed ours.
	 * Unconstrained nodes always pass.
	 */
	public final boolean acceptsDrop(StyleManager zoomStyle, TWMUIViewTreeElemIntf node) {
		if (constrained) {
			// 対象ノードの深さ情報を制約情報と比較
			if (((node == null) || (!node.containsElem(this))) == false) {
				// Needs node to be an AbstractTreeElement, or the cast fails.
				int depth = ((AbstractTreeElement) node).getConstraint();
				if ((depth + zoomStyle.midZoom) > constraint) {
					return true;
				}
				return false;
			} else {
				if (zoomStyle.minZoom > constraint) {
					return true;
				}
				return false;
			}
		}
		return true;
	}

	public final void setText(String ref) {
		text = ref;
	}

	public final String getTooltip() {
		return text;
	}

	public final TreeOperations getFileChecker() {
		return this.displayOptions;
	}

	public final void setFileChecker(TreeOperations options) {
		this.displayOptions = options;
	}

	/**
	 * Also mirrors the flag into the user object, which must be a non-null TWMNode.
	 */
	public final void setDropTarget(boolean target) {
		linkEnabled = target;
		TWMNode map = null;
		map = (TWMNode) userObject;
		map.setBoolAttribute("System.Link.UpdateCheck", "Enable", target);
	}

	/**
	 * Returns the link-check flag that setUserObject and setDropTarget keep.
	 */
	public final boolean isDirty() {
		return linkEnabled;
	}

	public void refresh() {
		layoutDirty = true;
	}

	public final TWMUIViewTreeElemIntf getAncestor(int gen) {

		// A gen of zero or less returns null before any walk.
		if (gen <= 0)
			return null;
		return findAncestor(this, gen, 1);
	}

	private TWMUIViewTreeElemIntf findAncestor(TWMUIViewTreeElemIntf node, int numOfGenerationAgo, int depth) {

		TWMUIViewTreeElemIntf parent = null;

		// A match needs the returned element to have a parent, so the root is never returned.
		while (node != null) {
			if ((parent = node.getParentElem()) == null) {
				return null;
			}
			AppEnvironment.logDebug("Depth =" + depth + " , numOfGenerationAgo =" + numOfGenerationAgo + ")", 1);

			if (depth >= numOfGenerationAgo) {
				TWMNode map = null;

				// The matched element's user object must be a TWMNode for this log line.
				map = (TWMNode) node.getUserObject();
				AppEnvironment.logDebug("Reached designated gen. [" + map.getName() + "]", 1);
				return node;
			}
			depth++;

			node = parent;
		}
		return null;
	}

	/**
	 * ノードのコピールーチン
	 * @param copyNode AbstractTreeElement
	 */
	public final void copyTo(AbstractTreeElement copyNode) {
		// Dimension, Rectangle and Point fields get fresh copies, so size, preferredSize,
		// layoutSize, bounds and origin must be non-null. userObject, handle, parentElem and style
		// are shared references. The selected flag, maxSize, name, tag and the view-state fields
		// below are not copied.
		copyNode.modified = this.modified;
		copyNode.marked = this.marked;
		copyNode.enabled = this.enabled;
		copyNode.state = this.state;
		copyNode.visible = this.visible;
		copyNode.loaded = this.loaded;
		copyNode.readOnly = this.readOnly;
		copyNode.hasChanges = this.hasChanges;
		copyNode.updated = this.updated;
		copyNode.hidden = this.hidden;
		copyNode.editing = this.editing;
		copyNode.checked = this.checked;
		copyNode.userObject = this.userObject;
		copyNode.label = this.label;
		copyNode.size = new Dimension(this.size);
		copyNode.preferredSize = new Dimension(this.preferredSize);
		copyNode.layoutSize = new Dimension(this.layoutSize);
		copyNode.index = this.index;
		copyNode.bounds = new Rectangle(this.bounds);
		copyNode.origin = new Point(this.origin);
		copyNode.handle = this.handle;
		copyNode.parentElem = this.parentElem;
		copyNode.position = this.position;
		copyNode.style = this.style;
		copyNode.alpha = this.alpha;
		copyNode.constrained = this.constrained;
		copyNode.constraint = this.constraint;
		copyNode.resizable = this.resizable;
		copyNode.adjustable = this.adjustable;
		copyNode.text = this.text;
		copyNode.linkEnabled = this.linkEnabled;
		copyNode.commentOn  = this.commentOn;
		copyNode.showComment = this.showComment;

	}

	/**
	 * 前のシブリングを返す
	 * @return TWMUIViewTreeElemIntf
	 */
	public final TWMUIViewTreeElemIntf getPreviousSibling() {
		MainLinkedElement parentNode = null;
		if ((parentNode = (MainLinkedElement) this.parentElem) == null) {
			return null;
		}
		// Position 0 has no previous sibling; otherwise this relies on position matching this
		// element's index among the parent's children.
		int targetIndex = this.position - 1;
		if (targetIndex >= 0) {
			return parentNode.getChildAt(targetIndex);
		} else {
			return null;
		}
	}

    public final boolean isFixed() {
        return fixed;
    }

    public final void setFixed(boolean immovable) {

        fixed = immovable;
    }

	public final void setTag(String tagStr) {
		this.tag = tagStr;
	}

	public final String getTag() {
		return this.tag;
	}

	public void setVisibleFlag(boolean isExpanded) {
	}

	public void setReadOnly(boolean isCommentOn) {
	}

	public boolean isChecked() {
		return false;
	}

	public void setChecked(boolean isCommentOn) {
	}

	public boolean isBusy() {
		return false;
	}

	public boolean scanChildComments() { return false; }

	/**
	 * 子ノードの数を返す（MainLinkedElement以外は0を返す）
	 * @return int
	 */
	public int getChildCount() { return(0); }

	/**
	 * 仮想ノード指定
	 * @param dummyFlag boolean
	 */
	public final void setLocked(boolean dummyFlag) {
		// The user object must be a non-null TWMNode; the flag is stored under group System.UI,
		// key VirtualNode.
		virtual = dummyFlag;
		TWMNode map 	= (TWMNode)userObject;
		map.setBoolAttribute("System.UI","VirtualNode",dummyFlag);
		return;
	}

	/**
	 * 仮想ノードか判定
	 * @return boolean
	 */
	public final boolean isLocked() {
		return virtual;
	}

	public final boolean isVirtualRoot() {
		boolean result = false;
		// Reads the node on each call, under group System.UI.VirtualNode, key Root, which is not
		// the attribute setLocked writes.
		TWMNode map = (TWMNode)this.userObject;
		result = map.getBoolAttribute("System.UI.VirtualNode", "Root");
		return result;
	}

	/**
	 * ノード名を返す（設定されていない場合はノードの名前を返す）
	 * @return String
	 */
	public final String getName() {
		// An explicit name wins; with none, a TWMNode user object supplies its name, and otherwise
		// the result is null.
		if (name == null && userObject instanceof TWMNode) {
			return ((TWMNode) userObject).getName();
		}
		return name;
	}

	public final void setName(String val) {
		name = val;
	}

	public final void setWritable(boolean isWritable) {
		this.writable = isWritable;
	}

	public final boolean isWritable() {
		return this.writable;
	}

	// --- 表示要素としての状態（ビュー側が読む） ---
	protected boolean open = false;
	protected boolean editable = false;
	protected boolean removable = true;
	private String basePath = null;

	public final void setLayoutDirty(boolean value) {
		layoutDirty = value;
	}

	public boolean isSelectable() { return enabled; }
	public boolean isHighlighted() { return marked; }
	/**
	 * Returns isLeaf, which is true in this base.
	 */
	public boolean isFolded() { return isLeaf(); }
	public boolean isEnabled() { return enabled; }
	public boolean isHidden() { return hidden; }
	public void setHidden(final boolean val) { hidden = val; }
	public boolean isAnimating() { return false; }
	public boolean isMarked() { return marked; }
	public boolean isGrouped() { return false; }
	public boolean isOpen() { return open; }
	public void setOpen(boolean value) { open = value; }
	public void setEditable(final boolean value) { editable = value; }
	public boolean isEditable() { return editable; }
	public void setRemovable(final boolean val) { removable = val; }
	public boolean isValid() { return true; }
	/**
	 * Any element with no parent counts as a root.
	 */
	public boolean isRoot() { return parentElem == null; }
	public void setLabel(final String val) { label = val; }
	public String getLabel() { return label; }
	/** レイアウト上の深さ（TreeLayout が設定） */
	public void setSpacing(final int val) { index = val; }
	public String getBasePath() { return basePath; }
	public void setBasePath(final String val) { basePath = val; }

	/** 葉要素は子を持ちません */
	public TWMUIViewTreeElemIntf getChildAt(int index) { return null; }

	/** 上辺の中央（親からの接続線の終点） */
	public Point getLocation() {
		// Unlike getTopPoint, this uses the bounds width: bounds (10,20,40,16) gives (30,20).
		return new Point(bounds.x + bounds.width / 2, bounds.y);
	}

	public Point getCenter() {
		// Bounds (10,20,40,16) gives (30,28).
		return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
	}

	public Point getTopLeft() {
		return new Point(bounds.x, bounds.y);
	}

	public Point getBottomRight() {
		return new Point(bounds.x + bounds.width, bounds.y + bounds.height);
	}

	/**
	 * 祖先がすべて子を表示している（この要素が表示されている）か
	 */
	public boolean isDisplayed() {
		for (TWMUIViewTreeElemIntf p = parentElem; p != null; p = p.getParentElem()) {
			if (!p.isReadOnly()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 配下に選択中の要素があるか
	 */
	public boolean containsSelection() {
		// getChildCount is 0 here, so this gives false unless a subclass overrides both
		// getChildCount and getChildAt; then it searches depth-first.
		for (int i = 0; i < getChildCount(); i++) {
			TWMUIViewTreeElemIntf child = getChildAt(i);
			if (child.isSelected() || child.containsSelection()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 兄弟要素の並び順の番号を振り直します。
	 */
	public void updateSiblings() {
		// A parent of any other type, or none, leaves the indexes unchanged.
		if (parentElem instanceof MainLinkedElement) {
			((MainLinkedElement) parentElem).reindexChildren();
		}
	}

	/**
	 * 位置とサイズ、選択状態を初期化し、レイアウトの再計算が必要な状態にします。
	 * 結び付け（ノード、親）はそのまま残ります。
	 */
	public void reset() {
		bounds = new Rectangle();
		origin = new Point(0, 0);
		size = new Dimension(0, 0);
		preferredSize = new Dimension(0, 0);
		layoutSize = new Dimension(0, 0);
		maxSize = new Dimension(0, 0);
		index = 0;
		// The selected flag is not cleared, so isSelected turns false while isCollapsible can stay
		// true.
		state = TWMUISelectionState.None;
		// The part type is cleared along with the geometry.
		style = null;
		layoutDirty = true;
	}

}
