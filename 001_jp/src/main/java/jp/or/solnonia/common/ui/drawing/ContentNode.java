/*
 * Wraps a tree or map node from the data model as a drawable graph node, sizes it from its text
 * and font style, and paints its links, body and side arrows. A renderer is expected to call
 * layoutContent first, which fills size, layoutSize, preferredSize and maxSize, and then the paint
 * methods, which read the bounds and alpha kept by the superclass. The two data constructors
 * register this object as the model node's figure, so model and figure point at each other. The
 * no-argument constructor yields a blank instance that cloneNode fills from an existing node.
 */
package jp.or.solnonia.common.ui.drawing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.files.PathUtil;
import jp.or.solnonia.common.ui.file.csv.CsvImportAction;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.node.CompositeNode;
import jp.or.solnonia.common.ui.swing.actions.ArrowSide;
import jp.or.solnonia.common.ui.swing.actions.DrawingUtils;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.HistoryBuffer;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.tree.MapNode;

/**
 *
 * コンテントのインタフェースです。
 *
 */

public final class ContentNode extends CompositeNode implements GraphNode {

	private Dimension bounds2;

	/**
	 * Builds an unbound node; cloneNode relies on this and copies state into it afterward.
	 */
	public ContentNode() {
		this.bounds2 = null;

        /**
         * Internal state
         * 初期化
         */
		super.reset();
    }


    /////////////////////
    // Constructors
    /////////////////////

    public ContentNode (DataModelTree tree) {
        this.bounds2 = null;
        /**
         * internal state
         * 初期化
         */
        super.reset();

        /**
         * ツリーを
         * ノードに変換します。
         */
        this.bindTree(tree);
        // Registers this node back on the tree so the model can reach its figure; 100 by 80 is
        // only the starting size until layoutContent recomputes it.
        tree.setFigure(this);

        /**
         * エレメントサイズを初期化
         */
        this.size.width  = 100;
        this.size.height = 80;
    }

    public ContentNode (MapNode node) {
        this.bounds2 = null;
        /**
         * internal state 初期化
         */
        super.reset();

        /**
         * ノードをノードに変換します。
         */
        this.bindNode(node);
        // Same back-registration as the tree constructor, here on a single map node.
        node.setFigure(this);

        /**
         * エレメントサイズを初期化
         */
        this.size.width  = 100;
        this.size.height = 80;
    }


    /////////////////////
    // Operations
    /////////////////////

    /**
     * ノードの接続を描きます。
     *
     * @param g Graphics instance.
     */
    @Override
    public final void paintNode(
            Graphics g,
            HistoryBuffer layout,
            ComponentModel context
            ) {
        // Drawing of the links to child nodes is handed entirely to NodeFigure with the renderer's
        // context model; the Graphics argument is not passed on.
        NodeFigure.connectChildren(
                this,
                layout,
                context
        );
    }

    /**
     * コンテントを描きます。
     *
     * @param g Graphics instance.
     * @param props Histroy buffer instance.
     *
     */
    @Override
    public final void paintContent(
            Graphics g,
            HistoryBuffer props
            ) {
        Object onode = this.getUserObject();
        // Without a user object there is nothing to show, so neither the parent link nor the body
        // is drawn; the body is placed at the origin of the superclass bounds.
        if (onode != null) {
            /**
             * ユーザオブジェクトがある場合のみ描く
             */
            NodeFigure.drawParentLink(
                    this,
                    props,
                    g,
                    this.alpha
            );
            NodeFigure.drawNode(
                    this,
                    props,
                    g,
                    this.bounds.x,
                    this.bounds.y,
                    this.alpha
            );
        }
    }

    /**
     * Paints the decoration of the Content.
     *
     * @param g Graphics instance.
     * @param props Current history buffer.
     *
     */
    @Override
    public final void paintDecoration(
            Graphics g,
            HistoryBuffer props,
            ArrowSide side
            ) {
        // The side comes from the painter, which picks it from first or last sibling position and
        // the horizontal option.
        DrawingUtils.drawSideArrow(this, g, props, side);
    }

    /**
     * コンテントのレイアウトを行います。
     *
     * @param g      Graphics instance.
     * @param layout History buffer instance.
     */
    @Override
    public final void layoutContent(
            Graphics g    ,
            HistoryBuffer layout
            ) {
        HistoryBuffer nextLayout;

        // Runs before the null check, so it is invoked even for a node with no user object.
        CsvImportAction.openFileLink(this, layout);

        // ノードの取得
        MapNode onode = (MapNode)getUserObject();

        // コンテントがセットされていれば計算
        if (onode != null) {
            // ノード名
            String onodeTxt = onode.getName();
            // 説明文
            String nodeTxt = onode.hasLabelText() ? onode.getLabelText() : getDefaultLabel();

            // Fonts under size 10 skip text measurement and use a fontSize square; for example
            // fontSize 8 gives 8 by 8 bounds.
            Rectangle2D originalBounds =
            	(layout.nodeStyle.fontSize < 10) ?
					new Rectangle2D.Double(0.0d, 0, layout.nodeStyle.fontSize, layout.nodeStyle.fontSize) :
						DrawingUtils.measureLabelBounds(
							onodeTxt,
							layout.nodeStyle,
							g );

            nextLayout = layout;
            // The cast needs the layout's view to be a DiagramView; LayoutPainter.shouldExpand
            // sets the view on each per-depth layout before calling here.
            DiagramView locView      = (DiagramView)nextLayout.view;

            // 説明文が短い場合はノード名に合わせる
            float yFactor =
                locView.scale;
            // A label of 12 or more characters sizes the node from the label: height is baseHeight
            // plus six paddings, width is the measured label width plus four paddings. Shorter or
            // empty labels size it from the name plus four paddings each way, e.g. name bounds 60
            // by 14 with padding 3 give 72 by 26.
            if (nodeTxt != null
                && !nodeTxt.equals("")
                && nodeTxt.length() >= 12) {
                this.size.height =
                    (int)(layout.nodeStyle.baseHeight + 6 * layout.nodeStyle.padding);

                // 横方向のサイズ測定
                Rectangle2D NodeBounds =
                	(nextLayout.nodeStyle.fontSize < 10) ?
						new Rectangle2D.Double(0.0d, 0, nextLayout.nodeStyle.fontSize, nextLayout.nodeStyle.fontSize) :
							DrawingUtils.measureLabelBounds(
								nodeTxt,
								nextLayout.nodeStyle,
								g );
                // 横方向サイズ
                this.size.width  =
                    (int)NodeBounds.getWidth() + (layout.nodeStyle.padding << 2);
            }
            else {
                // 縦方向サイズ
                this.size.height =
                    (int)originalBounds.getHeight() + (layout.nodeStyle.padding << 2);
                 // 横方向サイズ
                this.size.width  =
                    (int)originalBounds.getWidth() + (layout.nodeStyle.padding << 2);
            }


            // ズームオプションの指定がない場合は、
            // 余白を縮める
            if (locView.getOptions().wideMargins == false) {
            		// With narrow margins both sizes are overwritten from the name bounds plus two
            		// paddings, replacing the label-based size above; the 60 by 14, padding 3
            		// example becomes 66 by 20.
            		int latSide2 = (int)originalBounds.getHeight();
            		int lonSide2 = (int)originalBounds.getWidth();
                    
                    this.size.height = latSide2 + (layout.nodeStyle.padding << 1);
                    this.size.width  = lonSide2 + (layout.nodeStyle.padding << 1);
            }

            // レイアウトバッファーのセット
            this.layoutSize.height = this.size.height;
            // layoutSize mirrors the final size, while preferredSize is a square of five times the
            // view scale truncated to int, e.g. scale 1.5 gives 7 by 7.
            this.layoutSize.width  = this.size.width;
            this.preferredSize.height =
                (int)(yFactor * 5);
            this.preferredSize.width  =
                (int)(yFactor * 5);
            // maxSize keeps the raw name width and the name height plus two paddings, whichever
            // branch ran above.
            this.maxSize.setSize(
                originalBounds.getWidth(),
                originalBounds.getHeight() + (layout.nodeStyle.padding << 1));

            // ファイルリンクの
            // 画像ファイルの場合は、サムネイルを
            // 自動設定
            String link =
            		((DataModelTree)onode).getStringProperty(
            				"System.Link",
            				"FileLink"
            				);
            // link holds the System.Link / FileLink property, where LinkBinder stores converted
            // legacy file links; the cast above needs the user object to be a DataModelTree.
            if (link != null) {
            	String file = link;
            	if (PathUtil.isImageFile(link)) {
	                Logger.log("Detect Image file : set Thumbnail flag.", 3);
	                // An image link turns the node into a thumbnail three times the name height
	                // and exactly the name width, replacing every size computed above, with
	                // layoutSize kept in step.
	                size.height = (int)originalBounds.getHeight() * 3;
                    size.width  = (int)originalBounds.getWidth();
	                layoutSize.height = size.height;
	                layoutSize.width  = size.width;
	                initialize(true);
            	}
            }
            // Reached for every node with a user object, image or not, so each laid-out content
            // node ends up not resizable.
            setResizable(false);
        }
    }

    /**
     * Duplicates this object.
     *
     * @return Duplicated instance.
     */
    @Override
    public final GraphNode duplicate() {
        // Calls cloneNode without the deep flag, so the child list step is skipped.
        return cloneNode(false);
    }


    /**
     * 自身を複製して返します。
     *
     */
    @Override
    public final GraphNode cloneNode(boolean copyDeep) {
        // The clone starts from the blank constructor, then receives the base fields through
        // copyTo.
        ContentNode cNode = new ContentNode();

        // 基本パラメータ移送
        this.copyTo(cNode);

        // 追加パラメータ移送
        cNode.selected = this.selected;
        // The selected and modified flags are copied explicitly on top of copyTo.
        cNode.modified = this.modified;

        // 子ノードの移送
        if (copyDeep)
            cNode.children =
                new ArrayList(this.children);
        // ラベル設定
        cNode.setLabelVisible(this.isAdjustable());
        // Deep copy here means a new ArrayList holding the same child objects, so children are
        // shared, not cloned; label visibility is taken from this node's isAdjustable value.
        return cNode;
    }
}
