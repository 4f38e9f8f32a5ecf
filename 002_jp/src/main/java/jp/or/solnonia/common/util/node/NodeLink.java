/*
 * Holds one link between nodes: the source and target ids, the resolved source and target nodes,
 * an attribute store, a style, a checked flag and a cached drawing path. Nodes are resolved
 * lazily. When only ids are known, getLinkSource and getLinkTarget look them up in the id-to-node
 * map given through setIdNodeMap and keep the result; the target falls back to a node whose
 * OrgNodeId attribute matches. buildPath picks anchor points on the two nodes' views from their
 * relative positions and caches that pair until clearPath is called.
 */
package jp.or.solnonia.common.util.node;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.anchor.ObjectAnchor;
import jp.or.solnonia.common.ui.anchor.PointPair;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.nodeapi.NodeViews;

/**
 * ノード間リンクの情報（リンク元・リンク先ノードの IDなど）を保持する.<br>
 * なお、リンク元は単数、もしくは無し、リンク先は単数、もしくは無し、である。
 *
 */
public final class NodeLink {
	private NodeAttributes store = null;

	private String sourceName = null;
	private String targetId = null;
	/**
	 * リンク元ノードのID.
	 */
	private String linkSourceId = null;

	/**
	 * ２ポイント間の「経路」.
	 */
	private NodeViews path = null;

	/**
	 * このリンクのスタート位置のノード.
	 */
	private NodeLinkApi linkSource = null;

	/**
	 * このリンクの先端位置のノード.
	 */
	private NodeLinkApi linkTarget = null;

	/**
	 * スタイル.
	 */
	private StyleSet style = null;

	/**
	 * チェック有無.
	 */
	private boolean checked = false;

	/**
	 * IDによるノード検索用マップ.
	 */
	private Map idNodeMap = null;


	/**
	 * コンストラクタ.
	 */
	public NodeLink() {
		this.sourceName = null;
		this.path = null;
		this.checked = false;

		// The field starts as null, so every new link gets its own new attribute store.
		if (store == null) {
            this.store = new NodeAttributes();
		}
	}

	/**
	 * リンク作成のためのノード参照マップをセット.
	 *
	 * @param idNodeMap ノード参照マップ
	 */
	public final void setIdNodeMap(final Map idNodeMap) {
		this.idNodeMap = idNodeMap;
		return;
	}

	/**
	 * パスをクリアする.
	 */
	public final void clearPath() {
		this.path = null;

		return;
	}

	/**
	 * パスを構築する.
	 *
	 * @return 構築済みのパス
	 */
	public final NodeViews buildPath() {
		// Returns the cached path, which is only rebuilt after clearPath, even if the nodes have
		// moved.
		if (path != null){
			return path;
		}

		NodeViews p = null;

		// If either node is unset or either view payload is null, null is returned and nothing is
		// cached, so a later call tries again.
		if ((linkSource != null) && (linkTarget != null)) {
			TreeNode src = (TreeNode) linkSource.getPayload();
			TreeNode tgt = (TreeNode) linkTarget.getPayload();

			if ((src == null) || (tgt == null)) {
				return p;
			}

			Rectangle srcBnd = src.getBounds();
			Rectangle dstBnd = tgt.getBounds();
			Point srcPos = IconRegistry.centerOf(srcBnd);
			Point dstPos = IconRegistry.centerOf(dstBnd);

			int w = srcBnd.width;
			int tgtW = dstBnd.width;


			p = new PointPair();

			int sx = srcPos.x;
			int dx = dstPos.x;
			boolean down = false;

			// down means the source centre has the smaller y, so it lies above the target on
			// screen. When the two views overlap horizontally, down alone decides the anchors:
			// source bottom to target top, or else source top to target bottom.
			if (srcPos.y < dstPos.y) {
				down = true;
			}

			int hd = dstPos.x - srcPos.x;
			int vd = dstPos.y - srcPos.y;


			// Source wholly left of target, so the link leaves from the source's right side. The
			// target's left side is used when the horizontal centre offset exceeds half the summed
			// widths; otherwise its top or bottom is used by vertical order. For example, widths
			// 40 and 60 give a threshold of 50, so an offset of 80 picks the left anchor and an
			// offset of 30 picks top or bottom.
			if (srcBnd.x + srcBnd.width < dstBnd.x) {
				// 左右の位置関係
				((PointPair) p).setFirst(new ObjectAnchor(
						src.getRightAnchor()));

				if (Math.abs(hd) > ((tgtW + w) / 2)) {
					((PointPair) p).setSecond(new ObjectAnchor(
							tgt.getLeftAnchor()));
				} else if (down) {
					((PointPair) p).setSecond(new ObjectAnchor(
							tgt.getTopAnchor()));
				} else {
					((PointPair) p).setSecond(new ObjectAnchor(
							tgt.getBottomAnchor()));
				}
			} else if (srcBnd.x > dstBnd.x + dstBnd.width) {
				// 右左の位置関係
				((PointPair) p).setFirst(new ObjectAnchor(
						src.getLeftAnchor()));

				// Source wholly right of target, so the link leaves from the source's left side.
				// The same half-width test chooses the target's right side, or its top or bottom.
				if (Math.abs(hd) > ((tgtW + w) / 2)) {
					((PointPair) p).setSecond(new ObjectAnchor(
							tgt.getRightAnchor()));
				} else if (down) {
					((PointPair) p).setSecond(new ObjectAnchor(
							tgt.getTopAnchor()));
				} else {
					((PointPair) p).setSecond(new ObjectAnchor(
							tgt.getBottomAnchor()));
				}
			} else {
				// 上下の位置関係
				if (down) {
					((PointPair) p).setFirst(new ObjectAnchor(
							src.getBottomAnchor()));
					((PointPair) p).setSecond(new ObjectAnchor(
							tgt.getTopAnchor()));
				} else {
					((PointPair) p).setFirst(new ObjectAnchor(
							src.getTopAnchor()));
					((PointPair) p).setSecond(new ObjectAnchor(
							tgt.getBottomAnchor()));
				}
			}

			// Only a fully built pair is cached.
			path = p;
		}

		return path;
	}

	/**
	 * ストア・エリアへの参照を得る.
	 *
	 * @return ストア・エリア
	 */
	public final NodeAttributes getStore() {
		return this.store;
	}

	/**
	 * ストア・エリアへの参照をセット.
	 * @param s ストア・エリア
	 */
	public final void setStore(final NodeAttributes s) {
		this.store = s;
		return;
	}

	/**
	 * 現在のオブジェクトのコピーを生成する.
	 *
	 * @return 複写作成された新しいオブジェクト
	 */
	public final NodeLink copy() {
		NodeLink copyObj = new NodeLink();

		// The store and the path are duplicated through their copy methods, while linkTarget and
		// the id map are shared. linkSource itself is not carried over, so the copy resolves its
		// source from linkSourceId on its first getLinkSource call. Style and checked keep their
		// defaults.
		copyObj.store = this.store.copy();


		if (this.path != null) {
			copyObj.path = this.path.copy();
		}

		copyObj.sourceName = this.sourceName;
		copyObj.targetId = this.targetId;
		copyObj.linkTarget = this.linkTarget;
		copyObj.linkSourceId = this.linkSourceId;

		//--- ノード参照マップは同一参照を使う ---
		copyObj.idNodeMap = this.idNodeMap;

		return copyObj;
	}

	/**
	 * このリンクの「源」のノードをセットする（ID更新も同時にする）.
	 *
	 * @param s リンクの「源」のノード
	 */
	public final void setLinkSource(final NodeLinkApi s) {
		// s must not be null, because its id is read at once to keep linkSourceId in step.
		this.linkSource = s;
		this.linkSourceId = s.getId();
		return;
	}

	/**
	 * リンクのSourceIDをセットする.
	 *
	 * @param id ID文字列
	 */
	public final void setLinkSourceId(final String id) {
		// Changes only the id. A source that is already resolved stays in linkSource, and
		// getLinkSource keeps returning it.
		this.linkSourceId = id;

		return;
	}

	/**
	 * リンクの「源」のノードを取得する.<p>
	 * 未設定の場合は、SourceIDとノード参照マップから検索する.</p>
	 *
	 * @return リンクの「源」のノード
	 */
	public final NodeLinkApi getLinkSource() {
		// Only when no source is held is it looked up by linkSourceId in the id map. A hit is
		// kept; a miss leaves null and is tried again on the next call.
		if (this.linkSource == null) {

			AppEnvironment.logDebugAt("linkSource is null.", 1);

			if ((this.linkSourceId != null) && (idNodeMap != null)) {
				AppEnvironment.logDebugAt(
						"linkSource-Id & Id-Node map detected.", 1
						);
				this.linkSource = this.findSource(idNodeMap);
				if (this.linkSource == null) {
					AppEnvironment.logDebugAt(
							"linkSource obj not found.", 1
							);
				} else {
					AppEnvironment.logDebugAt(
							"linkSource obj found.[" + this.linkSource.getTitle(), 1
							);
				}
			} else {
				if (this.linkSourceId == null) {
					AppEnvironment.logDebugAt("linksource Id is null.", 1);
				}

				if (idNodeMap == null) {
					AppEnvironment.logDebugAt("Id-Node map is null.", 1);
				}

			}
		}
		return this.linkSource;
	}

	/**
	 * リンクのSourceIDを取得する.
	 *
	 * @return リンクの「源」のID.
	 */
	public final String getLinkSourceId() {
		return this.linkSourceId;
	}

	/**
	 * リンクのTargetIDを取得する.
	 *
	 * @return リンクの「先」のID.
	 */
	public final String getTargetId() {
		return this.targetId;
	}

	/**
	 * リンクのTargetIDをセットする.
	 *
	 * @param id リンクの「先」のID.
	 */
	public final void setTargetId(final String id) {
		this.targetId = id;
		return;
	}

	/**
	 * リンク先ターゲットを（強制的に）クリア.
	 */
	public final void clearLinkTarget() {
		this.linkTarget = null;

		return;
	}

	/**
	 * リンク先ノードを取得.<p>
	 * ここで未設定であれば、リンクのTargetIDとノード参照マップを使って
	 * リンク先ノードを検索する.</p>
	 *
	 * @return リンク先ノード
	 */
	public final NodeLinkApi getLinkTarget() {
		// Resolution runs only while no target is held. It first looks up targetId directly, and
		// if that fails it scans for a node whose OrgNodeId equals targetId. A null targetId skips
		// the direct lookup, and the scan then finds nothing.
		if (this.linkTarget == null) {
			if ((this.idNodeMap != null) && (this.targetId != null)) {
				this.linkTarget = (NodeLinkApi)
						this.idNodeMap.get(targetId);
			}

			if ((this.linkTarget == null) && (idNodeMap != null)) {
				// 複製されたノードの元IDで検索する
				this.linkTarget = findNodeByOrgId(idNodeMap, this.targetId);
            }
		}
		return this.linkTarget;
	}

	/**
	 * 元ノードID（OrgNodeId）が一致するノードを検索する.
	 *
	 * @param idList ノード参照マップ
	 * @param targetBeforeId 元ノードID
	 * @return 見つかったノード、無ければnull
	 */
	public static final NodeLinkApi findNodeByOrgId(
			final Map idList, final String targetBeforeId) {

		Collection values = idList.values();
		NodeLinkApi tNode;
		String str;
		// Scans every map value in turn. The first match in the map's iteration order wins, and
		// nodes without the attribute are skipped.
		for (Iterator it = values.iterator(); it.hasNext(); ){
			tNode = (NodeLinkApi) it.next();
			str = tNode.getAttribute(
					"System.UI.VirtualNode", "OrgNodeId");
			if ((str != null) && (str.equals(targetBeforeId))) {
				return tNode;
			}
		}

		return null;
	}


	/**
	 * ノード参照マップから source を特定する.
	 *
	 * @param idList ノード参照マップ
	 * @return リンク元ノード
	 */
	private NodeLinkApi findSource(final Map idList) {
		return (idList == null || this.linkSourceId == null)
				? null
						: (NodeLinkApi) idList.get(this.linkSourceId);
	}

	/**
	 * ノード参照マップから target を特定する.
	 *
	 * @param idList 参照マップ
	 * @return リンク先ノード
	 */
	public final NodeLinkApi findTarget(final Map idList) {
		return (idList == null || this.targetId == null)
				? null
						: (NodeLinkApi) idList.get(this.targetId);
	}

	/**
	 * リンク先ノードをセットする（ID更新も同時にする）.
	 *
	 * @param s リンク先ノード
	 */
	public final void setLinkTarget(final NodeLinkApi s) {
		this.linkTarget = s;

		// As in setLinkSource, s must be non-null; targetId is refreshed from it.
		String i = this.linkTarget.getId();
		this.targetId = i;

		return;
	}

	/**
	 * リンクのスタイル情報を取得.
	 *
	 * @return スタイル情報
	 */
	public final StyleSet getStyle() {
		return this.style;
	}

	/**
	 * リンクのスタイル情報をセット.
	 *
	 * @param s スタイル情報
	 */
	public final void setStyle(final StyleSet s) {
		this.style = s;
		return;
	}

	/**
	 * Selected?
	 *
	 * @return 選択状態フラグ
	 */
	public final boolean isChecked() {
		return checked;
	}

	/**
	 * Selected?.
	 *
	 * @param b 選択状態フラグ
	 */
	public final void setChecked(final boolean b) {
		checked = b;
		return;
	}


	/**
	 * ストア・エリアの複製をコピー先にセットする.
	 *
	 * @param t コピー先
	 * @return true=正しくコピーできた
	 */
	public final boolean copyStoreTo(final NodeLink t) {
		// Gives t its own duplicate of this store. copyStoreFrom differs: it makes both links
		// share one store object.
		t.store = this.store.copy();
		return true;
	}

	/**
	 * コピー元のストア・エリアへの参照をセットする.
	 *
	 * @param src コピー元
	 * @return true=正しくセットできた
	 */
	public final boolean copyStoreFrom(final NodeLink src) {
		if (src == null) {
			AppEnvironment.logDebugAt("##### parameter is NULL.", 1);
			return false;
		}

		// Shares the reference, so later changes through either link's store are seen by both.
		this.store = src.store;
		return true;
	}
}
