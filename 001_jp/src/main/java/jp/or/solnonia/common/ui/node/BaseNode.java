package jp.or.solnonia.common.ui.node;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.NodeHitTester;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.NodeState;
import jp.or.solnonia.common.ui.model.NodeStyle;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.DisplayOptions;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.tree.MapNode;
import jp.or.solnonia.common.util.serializers.text.TextSerializer;

/**
 * Base for diagram nodes: flags, geometry and a parent link. Several methods cast the user object
 * to MapNode, so those need one set first.
 */
public abstract class BaseNode implements GraphNode {
	private boolean selected = false; // true:選択ノード
	private boolean modified = false; // true:編集されている
	protected boolean marked = false;
	protected boolean enabled = true; // true:選択可能なノード
	protected NodeState state 		= NodeState.None; // ノードの状態
	protected boolean visible 		= true; // true:表示されているノード
	protected boolean loaded 		= false; // true:対象DmnNodeインスタンスのデータロード完了
	protected boolean readOnly 		= false; // true:対象DmnNodeインスタンスは読み取り専用
	protected boolean hasChanges 	= false;
	protected boolean updated 		= false;
	protected boolean hidden 		= false;
	protected boolean editing 		= false;
	protected boolean checked 		= false;

	private Object userObject 			= null; // ノードごとに関連するデータオブジェクト
	protected String label 				= ""; // Diagram 表示用ラベル
	protected Dimension size 			= null;
	protected Dimension preferredSize 	= null;
	protected Dimension layoutSize 		= null;
	protected Dimension maxSize			= null;

	private int index = 0;
	protected Rectangle 	bounds 		= null;
	private Point 			origin 		= null;
	private NodeLink 			handle 		= null;
	private String 			tag 		= null;
	private GraphNode				parent = null;
	protected int position 				= 0;
	private NodeStyle 				style 	= null;
	protected int alpha 				= 255;

	private boolean constrained 	= false;
	private int constraint 			= 0;
	private boolean resizable 		= true;
	private boolean adjustable 		= true;
	private String text 			= null;
	private boolean linkEnabled 	= false;
	private boolean fixed 			= false;
	protected boolean commentOn 	= false;
	protected boolean showComment 	= false;
	private boolean virtual 		= false;
	private boolean spare 			= false;

	private String cachedName = null;

	private boolean writable = true;

	/**
	 * One hit tester serves every node. hitTest reconfigures it before each use, so settings never
	 * carry over from the previous call.
	 */
	private static NodeHitTester selector = null;

	static {
		selector = new NodeHitTester();
		selector.init();
	}

	private boolean initialized = false;

	// ↑Diagramを構成するコンポーネントがフレームワークで初期化操作を受け持つベース

	private DisplayOptions displayOptions = null;

	// ↑コンポーネント単位の個別の表示オプション値


	public final void setAlpha(int newAlpha) {
		this.alpha = newAlpha;
	}

	public final boolean isInitialized() {
		return initialized;
	}

	public final void initialize(boolean recursive) {
		initialized = true;
	}

	/**
	 * Geometry fields get fresh zero-sized objects so later in-place writes and copies never meet
	 * null. The node also becomes invisible. State, style, link, position, alpha and constraint
	 * values are left as they are.
	 */
	public void reset() {
		userObject = null;
		label = "";
		size = new Dimension(0, 0);
		preferredSize = new Dimension(0, 0);
		layoutSize = new Dimension(0, 0);
		maxSize = new Dimension(0, 0);
		index = 0;
		bounds = new Rectangle();
		origin = new Point(0, 0);
		parent = null;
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
	 * A DataModelTree's link flag is copied onto the node, and setLinkEnabled then writes it back
	 * through the user object as a MapNode.
	 */
	public final void setUserObject(Object obj) {
		userObject = obj;
		DataModelTree handle = null;
		if ((obj instanceof DataModelTree) && (handle = (DataModelTree)obj) != null) {
			this.setLinkEnabled(handle.getFlag("System.Link.UpdateCheck","Enable"));

		}
	}


	public final boolean isSelected() {
		// A disabled node never reports selection, but its stored flag is kept for when it is
		// enabled again.
		return (enabled ? selected : false);
	}

	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Three cases. On the selected path, the node always passes. With no selected ancestor, depth
	 * must not exceed maxDepth. Otherwise it may lie at most depthOffset below that ancestor. For
	 * example, an ancestor at depth 2 with offset 1 admits depth 3 but not 4.
	 */
	public final boolean isWithinZoom(GraphNode rootNode, ZoomStyle style) {
		boolean isOK = true;
		int depth = distanceTo(rootNode);
		GraphNode ancestor = null;
		if (this.isOnSelectedPath()) {
			Logger.log(" * On selected path.", 1);
			Logger.log(" true: Ancestor of selected path.", 1);
		} else if ((ancestor = findSelectedAncestor(this)) == null) {
			if (depth > style.maxDepth) {
				isOK = false;
			}
		} else {
			int selectedDepth = ancestor.distanceTo(rootNode);
			if (depth > selectedDepth + style.depthOffset) {
				isOK = false;
			}
		}
		return isOK;
	}
	
	/**
	 * The node itself counts, so a selected node returns itself. Otherwise the nearest selected
	 * ancestor is returned, or null.
	 */
	private GraphNode findSelectedAncestor(GraphNode nd) {
		GraphNode result = null;
		if (!nd.isSelected()) {
			GraphNode parent = null;
			while ((parent = nd.getParent()) != null) {
				if (parent.isSelected()) {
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
	 * Returns 0 for this node and -1 for a null root or a root not on the parent chain. A
	 * grandparent gives 2.
	 */
	public final int distanceTo(GraphNode rootNode) {

		if (rootNode == null)
			return -1;
		if (rootNode.equals(this))
			return 0;
		return countDepth(rootNode, this, 0);
	}

	private int countDepth(GraphNode parent, GraphNode node, int depth) {

		GraphNode pnd = null;

		while ((pnd = node.getParent()) != null) {
			if (pnd.equals(parent)) {
				depth++;
				break;
			} else {
				depth++;
				node = pnd;
			}
		}
		// The loop reached the top without meeting the root.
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
		loaded = true;
		return;
	}

    public boolean isLoaded() {
        return false;
    }

	public final Dimension getSize() {
		return size;
	}

	public final Dimension getLayoutSize() {
		return layoutSize;
	}

	public final Dimension getMaxSize() {
		return maxSize;
	}

	/**
	 * Writes into the existing layoutSize, so reset() must have run first. Also records the layout
	 * index.
	 */
	public final void setLayoutSize(int width, int height, int pos) {
		layoutSize.width = width;
		layoutSize.height = height;
		index = pos;
	}

	public final int getIndex() {
		return index;
	}

	public final Rectangle getBounds() {
		return bounds;
	}

	public final void setBounds(Rectangle rect) {
		bounds = rect;
	}

	public boolean isLeaf() {
		return true;
	}

	public boolean isContainer() {
		return false;
	}

	public final GraphNode getParent() {
		return parent;
	}

	public final void setParent(GraphNode parent) {
		this.parent = parent;
	}

	/**
	 * The anchors use the bounds origin with the stored size, not the bounds size. For origin
	 * (10,20) and size 41x31: top (30,20), bottom (30,51), left (10,35), right (51,35). Halves
	 * truncate.
	 */
	public final Point getTopCenter() {
		double width = (double) size.getWidth();
		Point topCenter = new Point(bounds.x, bounds.y);
		topCenter.translate(((int) width / 2), 0);
		return topCenter;
	}

	public final Point getBottomCenter() {
		double height = (double) size.getHeight();
		Point bottomCenter = new Point(getTopCenter());
		bottomCenter.translate(0, (int) height);
		return bottomCenter;
	}

	public final Point getLeftCenter() {
		double height = (double) size.getHeight();
		Point leftCenter = new Point(bounds.x, bounds.y);
		leftCenter.translate(0, ((int) height / 2));
		return leftCenter;
	}

	public final Point getRightCenter() {
		double height = (double) size.getHeight();
		double width = (double) size.getWidth();

		Point rightCenter = new Point(bounds.x, bounds.y);
		rightCenter.translate(((int) width), ((int) height / 2));
		return rightCenter;
	}

	/**
	 * Synchronized on this node only, while the tester is shared by all nodes.
	 */
	public final synchronized GraphNode hitTest(Point docPt, Point viePt, DiagramView view, boolean lookForConnectors, int depth) {
		selector.setView(view);
		selector.setConnectorMode(lookForConnectors);
		selector.passesDepthFilter(depth);
		return selector.hitTest(this, docPt, null);
	}

	public final boolean isAncestorOf(GraphNode node) {
		return hasAncestor(this, node);
	}

	public final boolean isDescendantOf(GraphNode parent) {

		if (parent == null)
			return false;
		return hasAncestor(parent, this);
	}

	/**
	 * A node counts as its own ancestor, so isAncestorOf(this) is true. Recursion goes one level
	 * per generation.
	 */
	private boolean hasAncestor(GraphNode parent, GraphNode node) {
		if (node.equals(parent)) {
			return true;
		} else {
			GraphNode grandParent = node.getParent();
			return (grandParent != null) ? hasAncestor(parent, grandParent) : false;
		}
	}

	public final int getPosition() {
		return position;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Only the ancestors take the new state; this node's own state is not changed here.
	 */
	public final void setSelected(boolean isSelected) {
		selected = isSelected;
		if (isSelected) {
			applyState(this, NodeState.Selected);
		} else {
			applyState(this, NodeState.PreviousSelected);
		}
	}

	public final void propagateState(NodeState stt) {
		applyState(this, stt);
	}

	private void applyState(GraphNode node, NodeState state) {
		for (GraphNode parent = null; (parent = node.getParent()) != null;) {
			parent.setState(state);
			node = parent;
		}
	}

	public boolean isOnSelectedPath() {
		return (state == NodeState.Selected) ? true : false;
	}

	public final void setState(NodeState state) {
		this.state = state;
	}

	public final NodeStyle getStyle() {
		return style;
	}

	public final void setStyle(NodeStyle newStyle) {
		style = newStyle;
	}

	public final boolean isModified() {
		return modified;
	}

	public final void setModified(boolean isModified) {
		modified = isModified;
	}

	public final NodeLink getLink() {
		return handle;
	}

	public final void setLink(NodeLink hdl) {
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
	 * The parent must be a CompositeNode. The visible sibling window is positions offset to
	 * offset+windowSize-1; for offset 3 and size 5, that is 3 to 7. A window size of zero or less
	 * shows everything.
	 */
	public final boolean isInView(ZoomStyle zoomStyle) {

		CompositeNode parentNode = null;
		if ((parentNode = (CompositeNode) parent) == null) {
			return true;
		}
		if (zoomStyle == null)
			return true;
		int offset = parentNode.getOffset();
		int viewSize = zoomStyle.windowSize;
		int mypos = position;
		if (viewSize > 0) {
			MapNode map = (MapNode) userObject;
			if ((mypos < offset) || (((offset + viewSize) > mypos) == false)) {
				Logger.log("** [" + map.getName() + "]: is out of scope in sibview.(mypos=" + mypos + ",ofst=" + offset + ",max=" + viewSize + ")", 1);
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * A node outside the window moves the parent's offset. It resets to 0 when the position fits
	 * in the first window, otherwise it centres the node. Position 12 with window 5 gives offset
	 * 10.
	 */
	public final void adjustOffset(ZoomStyle zoomStyle) {

		CompositeNode parentNode = null;
		if ((parentNode = (CompositeNode) parent) == null) {
			return;
		}

		if (zoomStyle == null)
			return;
		int offset = parentNode.getOffset();
		int viewSize = zoomStyle.windowSize;
		int mypos = position;
		if (viewSize > 0) {
			if ((mypos < offset) || (((offset + viewSize) > mypos) == false)) {
				MapNode map = null;
				map = (MapNode) userObject;

				// The log line needs a MapNode user object.
				Logger.log("** [" + map.getName() + "]: is out of scope in sibview.", 1);
				if (mypos < viewSize) {
					parentNode.setOffset(0);
					Logger.log("** [" + map.getName() + "]: sibview offset was reset to zero.", 1);
				} else { // recenter sibling view
					int nuOffset = mypos - (viewSize / 2);
					parentNode.setOffset(nuOffset);
					Logger.log("** [" + map.getName() + "]: sibview offset was reset to " + nuOffset + ".", 1);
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
	 * must exceed ours. For example, 2+1 > 2 passes. Otherwise maxDepth must exceed ours.
	 * Unconstrained nodes always pass.
	 */
	public final boolean allowsPlacement(ZoomStyle zoomStyle, GraphNode node) {
		if (constrained) {
			// 対象ノードの深さ情報を制約情報と比較
			if (((node == null) || (!node.isAncestorOf(this))) == false) {
				int depth = node.getConstraint();
				if ((depth + zoomStyle.depthOffset) > constraint) {
					return true;
				}
				return false;
			} else {
				if (zoomStyle.maxDepth > constraint) {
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

	public final String getText() {
		return text;
	}

	public final DisplayOptions getDisplayOptions() {
		return this.displayOptions;
	}

	public final void setDisplayOptions(DisplayOptions options) {
		this.displayOptions = options;
	}

	/**
	 * Also mirrors the flag into the user object, which must be a non-null MapNode.
	 */
	public final void setLinkEnabled(boolean target) {
		linkEnabled = target;
		MapNode map = null;
		map = (MapNode) userObject;
		map.setFlag("System.Link.UpdateCheck", "Enable", target);
	}

	public final boolean isLinkEnabled() {
		return linkEnabled;
	}

	public final void markDirty() {
		if (displayOptions != null) {
			displayOptions.setDirty(true);
		}
	}

	/**
	 * Generation 1 yields this node and 2 its parent. The result is null whenever the node reached
	 * has no parent, so the root is never returned.
	 */
	public final GraphNode getAncestor(int gen) {

		if (gen <= 0)
			return null;
		return findAncestor(this, gen, 1);
	}

	private GraphNode findAncestor(GraphNode node, int numOfGenerationAgo, int depth) {

		GraphNode parent = null;

		while (node != null) {
			if ((parent = node.getParent()) == null) {
				return null;
			}
			Logger.log("Depth =" + depth + " , numOfGenerationAgo =" + numOfGenerationAgo + ")", 1);

			if (depth >= numOfGenerationAgo) {
				MapNode map = null;

				map = (MapNode) node.getUserObject();
				Logger.log("Reached designated gen. [" + map.getName() + "]", 1);
				return node;
			}
			depth++;

			node = parent;
		}
		return null;
	}

	/**
	 * ノードのコピールーチン
	 * @param copyNode BaseNode
	 */
	public final void copyTo(BaseNode copyNode) {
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
		copyNode.parent = this.parent;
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
	 * @return GraphNode
	 */
	public final GraphNode getPreviousSibling() {
		CompositeNode parentNode = null;
		if ((parentNode = (CompositeNode) this.parent) == null) {
			return null;
		}
		int targetIndex = this.position - 1;
		if (targetIndex >= 0) {
			return parentNode.getChild(targetIndex);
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

	public void setExpanded(boolean isExpanded) {
	}

	public boolean isExpanded() {
		return false;
	}

	public void setCommentOn(boolean isCommentOn) {
	}

	public boolean isCommentOn() {
		return false;
	}

	public void setShowComment(boolean isCommentOn) {
	}

	public boolean isShowComment() {
		return false;
	}

	public boolean scanChildComments() { return false; }

	/**
	 * 子ノードの数を返す（CompositeNode以外は0を返す）
	 * @return int
	 */
	public int getChildCount() { return(0); }

	/**
	 * 仮想ノード指定
	 * @param dummyFlag boolean
	 */
	public final void setVirtual(boolean dummyFlag) {
		virtual = dummyFlag;
		MapNode map 	= (MapNode)userObject;
		map.setFlag("System.UI","VirtualNode",dummyFlag);
		return;
	}

	/**
	 * 仮想ノードか判定
	 * @return boolean
	 */
	public final boolean isVirtual() {
		return virtual;
	}

	public final boolean isVirtualRoot() {
		boolean result = false;
		MapNode map = (MapNode)this.userObject;
		result = map.getFlag("System.UI.VirtualNode", "Root");
		return result;
	}

	/**
	 * ノード名を返す（未解決の場合は解決してから返す）
	 * @return String
	 */
	public final String getName() {
		if(cachedName == null) {
			this.resolveName();
			if(cachedName == null) {
				cachedName = "";
			}
		}
		return cachedName;
	}

	/**
	 * A simple map uses its raw value; otherwise the value goes through TextSerializer. A null
	 * user object leaves the cache unset.
	 */
	public final void resolveName() {

		MapNode map = (MapNode)this.userObject;
		if(map == null) {
			return;
		}
		if(map.isSimple()) {

			this.cachedName = map.getValue();

		} else {

			String name 			= map.getValue();

			if(name != null) {
				TextSerializer serializer = new TextSerializer();
				serializer.reset();
				serializer.begin(name);
				String serializedName = serializer.getOutput();
				this.cachedName = serializedName;
			}
		}
	}
	public final void setWritable(boolean isWritable) {
		this.writable = isWritable;
	}

	public final boolean isWritable() {
		return this.writable;
	}


}
