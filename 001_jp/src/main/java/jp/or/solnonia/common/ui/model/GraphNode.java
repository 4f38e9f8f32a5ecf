package jp.or.solnonia.common.ui.model;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.ui.swing.actions.ArrowSide;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.ZoomState;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;
import jp.or.solnonia.common.util.DisplayOptions;
import jp.or.solnonia.common.util.search.NodeLink;

/**
 * GraphNode :ノードに実装すべき動作群を定義します。
 */
public interface GraphNode {

	/*
	 * 描画オプションフラグ
	 */
	/** 展開可能か否か */
	public boolean isExpandable();

	/** 展開状態/非展開のいずれか */
	public boolean isExpanded();

	/** ハイライト表示か否か */
	public boolean isHighlighted();

	/** 枝ブランチか否か */
	public boolean isBranch();

	/** 葉ノードか否か */
	public boolean isLeafNode();

	/** 移動が許可されたノードか否か */
	public boolean isMovable();

	/** ピン留め状態か否か */
	public boolean isPinned();

	/** 
	 * 自ノードの内容を描画します。
	 * <p>
	 * @param g Graphicsオブジェクト
	 * @param zoomStyle 現在のズーム時の設定値群
	 */
	public void paintContent(Graphics g, ZoomState zoomStyle);

	/**
	 * 配下のノードも含めた描画を行います。
	 * <p>
	 * @param g Graphicsオブジェクト
	 * @param zoomStyle 現在のズーム時の設定値群
	 * @param model 描画対象のモデル
	 */
	public void paintNode(Graphics g, ZoomState zoomStyle, ComponentModel model);

	/**
	 * ノード装飾描画
	 * <p>
	 * @param g Graphicsオブジェクト
	 * @param zoomStyle 現在のズーム時の設定値群
	 * @param reqSide 装飾の向き
	 */
	public void paintDecoration(Graphics g, ZoomState zoomStyle, ArrowSide reqSide);

	/**
	 * 現在のズームにおけるレイアウトを構築します。
	 * 
	 * @param g Graphicsオブジェクト
	 * @param zoomStyle 現在のズーム時の設定値群
	 */
	public void layoutContent(Graphics g, ZoomState zoomStyle);

	/*
	 * 矩形情報取得
	 */
	/**
	 * サイズ取得
	 * @return 自ノードのサイズ
	 */
	public Dimension getSize();

	/**
	 * サイズ取得(現在のレイアウトを含んだサイズ)
	 * @return 自ノードのサイズ
	 */
	public Dimension getLayoutSize();

	/**
	 * 現在の最大サイズを返す。
	 */
	public Dimension getMaxSize();

	/**
	 * バウンディング矩形（自ノード）を取得します。
	 * @return 矩形
	 */
	public Rectangle getBounds();

	/**
	 * バウンディング矩形（自ノード）を設定します。
	 */
	public void setBounds(Rectangle newRect);

	/**
	 * 表示座標を設定します。
	 * 
	 * @param x x座標
	 * @param y y座標
	 * @param zoomFactor ズームレベル
	 */
	public void setLocation(int x, int y, int zoomFactor);

	/*
	 * ツリー構造特性
	 */

	/**
	 * 親ノードを取得します。
	 */
	public GraphNode getParent();

	/**
	 * 親ノードを設定します。
	 */
	public void setParent(GraphNode parentView);

	/**
	 * 対応するモデルノードを保持します。
	 */
	public void setUserObject(Object userObject);

	/**
	 * 対応するモデルノードを取得します。
	 */
	public Object getUserObject();

	/**
	 * 親ノードとの接続点
	 */
	public Point getAnchorPoint();

	/*
	 * 接続点特性
	 */
	/**
	 * 始点位置を取得します。
	 */
	public Point getStartPoint();

	/**
	 * 終点位置を取得します。
	 */
	public Point getEndPoint();
	/**
	 * 中心位置を取得します。
	 * @return 中心点の座標値
	 */
	public Point getCenterPoint();

	/** 
	 * 指定されたポイントを包含するノードを検出します。
	 * <p>
	 * @return 検索結果/null:なし
	 */
	public GraphNode findNodeAt(Point requestPointOnParent, Point requestPman, DiagramView view,
			boolean needsDuplicate, int zoomFactor);

	/**
	 * 現在のノードが指定ノードより上位か否か
	 * @param comparePoint 比較対照
	 * @return true：上位
	 */
	public boolean isBefore(GraphNode comparePoint);

	/**
	 * 現在のノードが指定ノードより下位か否か
	 * @param comparePoint 比較対照
	 * @return true：下位
	 */
	public boolean isAfter(GraphNode comparePoint);

	/**
	 * 子ノードを取得します。
	 */
	public GraphNode getChildAt(int idx);

	/*
	 * ステータスチェック
	 */
	/**
	 * 現在の階層を取得します。
	 * @return 現在の階層
	 */
	public int getLevel();

	/**
	 * 現在の階層を設定します。
	 * @param level 階層
	 */
	public void setLevel(int level);

	/**
	 * 展開状態を設定します。
	 */
	public void setExpanded(boolean expanded);

	/**
	 * マークされた色付き表示状態か否か 
	 * @return true：マーク状態
	 */
	public boolean isMarked();

	/**
	 * 状態を設定します。
	 */
	public void setState(jp.or.solnonia.common.ui.model.NodeState state);

	public void applyState(jp.or.solnonia.common.ui.model.NodeState newState);

	public int getFlags();

	public NodeStyle getStyle();

	public void setStyle(NodeStyle style);

	/**
	 * 自ノードと同じ属性を持つノードを生成して返します。
	 */
	public GraphNode duplicate();

	public GraphNode cloneNode(boolean deepCopy);

	public void setPriority(int priority);

	public boolean isTouched();

	public void setHighlighted(boolean required);

	public NodeLink getLink();

	public void setLink(NodeLink link);

	public void setVisibleFlag(boolean visible);

	public boolean allowsZoom(ZoomStyle zoomStyle);

	public void applyZoomStyle(ZoomStyle zoomStyle);

	public void setIndex(int ix);

	public int getIndex();

	public int indexOfChild(GraphNode view);

	/**
	 * DiagramView calls this with the "Main" root and its own ZoomStyle before drawing the
	 * right-hand focus frame.
	 */
	public boolean isPlaceable(GraphNode child, ZoomStyle zoomStyle);

	public void setCollapsed(boolean needsCollapsed);
			
	public boolean isVisibleIn(ZoomStyle s, GraphNode self);

	public void setLabel(String newLabel);

	public String getText();

	public DisplayOptions getDisplayOptions();

	public void setFocused(boolean focused);

	public boolean hasFocus();

	public void resetLayout();

	public boolean isChildrenVisible();

	public void setLocked(boolean isLocked);

	public void setId(String id);

	public String getId();

	/**
	 * DiagramView passes this value to the bottom marker symbol when drawing it.
	 */
	public void setBordered(boolean isBordered);

	public boolean isBordered();

	public void setHidden(boolean isHidden);

	/**
	 * DiagramView.getNodeIndex checks this while scanning the children of detached, non-branch,
	 * non-editable nodes.
	 */
	public boolean isHidden();
	
	public void setEditable(boolean isEditable);
	
	public boolean isEditable();

	/**
	 * Together with isBranch and isEditable, this decides whether DiagramView.getNodeIndex scans
	 * hidden children.
	 */
	public boolean isDetached();

	public boolean isLinked();

	/**
	 * DiagramView.getNodeIndex takes getChildCount() - 1 as the last index, so zero children gives
	 * -1.
	 */
	public int getChildCount();

	public void setCommented(boolean isCommented);

	public boolean isCommented();

	public boolean isTopLevel();

	public String getDescription();

	public void refresh();

	public boolean needsRefresh();

}
