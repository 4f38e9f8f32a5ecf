/*
 * View element for a tree node that measures itself and paints through TreeNodeView and
 * AppIconProvider. paintOverlay is the sizing step: it sets size, thumbSize, iconSize and maxSize
 * from the measured name or a long comment, grows the height for image file links, and clears the
 * layout-dirty flag. paintWithContext registers links, and paintBody draws the main link and then
 * the node. getAncestor and getRoot return detached copies rather than elements of the tree.
 */
package jp.or.solnonia.common.ui.tree;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.MainLinkedElement;
import jp.or.solnonia.common.ui.proxy.ProxyConfig;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.Side;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ツリー状ノードの表示ビュー要素
 * 
 */
public final class TreeViewElement extends MainLinkedElement implements TWMUIViewTreeElemIntf {

	/**
	 * デフォルトコンストラクタ
	 */
	public TreeViewElement() {
		super();
		initialize();
	}

	/**
	 * ディレクトリノードに対応する要素を作成するコンストラクタ
	 */
	public TreeViewElement(DataDirNode node) {
		// Both node constructors register the element on the node and start at 100 wide by 80 high
		// until paintOverlay measures it.
		super();
		initialize();
		setUserObject(node);
		node.setViewElement(this);
		// 初期サイズ
		size.height = 80;
		size.width = 100;
	}

	/**
	 * ノードに対応する要素を作成するコンストラクタ
	 */
	public TreeViewElement(TWMNode node) {
		super();
		initialize();
		setUserObject(node);
		node.setViewElement(this);
		// 初期サイズ
		size.height = 80;
		size.width = 100;
	}

	@Override
	public final void paintWithContext(Graphics g, StyleSet style,
			TWMUIElemMapIntf layoutContext) {
		TreeNodeView.registerLinks(this, style, layoutContext);
	}

	@Override
	public final void paintBody(Graphics g, StyleSet style) {
		// ノードおよび枠のレンダリングを行います。
		final TWMNode node = (TWMNode) getUserObject();
		if (node != null) {
			// The main link is drawn before the node, so the node is painted over it.
			TreeNodeView.drawMainLink(this, style, g, alpha);
			TreeNodeView.drawNode(this, style, g, origin.x, origin.y,
					alpha);
		}
	}

	@Override
	public final void paintOverlay(Graphics g, StyleSet style) {
		ProxyConfig.updateFileLink(this, style);
		final TWMNode node = (TWMNode) getUserObject();

		if (node != null) {
			final String txt = node.getName();
			String comment = null;
			// The node text is preferred over the tooltip when choosing the comment.
			if (node.getText() != null) {
				comment = node.getText();
			} else {
				comment = getTooltip();
			}

			Rectangle2D textSize = null;

			// Below font size 10 the text is not measured, and a square of the font size is used
			// instead, for example 8 by 8 for an 8-point font.
			if (style.labelStyle.font.getSize() < 10) {
				textSize = new Rectangle2D.Double(0, 0,
						style.labelStyle.font.getSize(), style.labelStyle.font.getSize());
			} else {
				textSize = AppIconProvider.measureText(txt,
						style.labelStyle, g);
			}

			// style.userData must hold a TreeViewController, as acceptChild in NodeLayoutPainter
			// sets it; otherwise this cast or the zoom read fails.
			final TreeViewController controller = (TreeViewController) style.userData;
			final float zoom = controller.zoomScale;
			// A comment of 12 or more characters sets the size from the comment. With lineHeight
			// 14, indent 3 and comment width 120, the size is 32 high by 132 wide.
			if (comment != null && !comment.equals("") && comment.length() >= 12) {
				// 長いコメントがある場合は高さを広げ、幅はコメントに合わせる
				size.height = style.labelStyle.rowHeight
				+ (style.labelStyle.indent * 6);

				Rectangle2D commentSize = null;
				if (style.labelStyle.font.getSize() < 10) {
					commentSize = new Rectangle2D.Double(0, 0,
							style.labelStyle.font.getSize(), style.labelStyle.font.getSize());
				} else {
					commentSize = AppIconProvider.measureText(comment,
							style.labelStyle, g);
				}

				size.width = (int) (commentSize.getWidth())
				+ (style.labelStyle.indent << 2);
			} else {
				// パディングマージン付き
				size.height = (int) (textSize.getHeight())
				+ (style.labelStyle.indent << 2);
				// Short-name example: with text 60 by 15 and indent 3, the height is 15 + 12 = 27
				// and the width is 60 + 12 = 72.
				size.width = (int) (textSize.getWidth())
				+ (style.labelStyle.indent << 2);
			}
			// 余白を小さくする場合
			if (!controller.getLayout().antialias) {
				// Without antialiasing, both earlier cases are replaced by the text size plus
				// twice the indent, even when a long comment set the size. With the same numbers
				// that gives 21 high by 66 wide.
				final int h = (int) textSize.getHeight();
				final int w = (int) textSize.getWidth();
				size.height = h + (style.labelStyle.indent << 1);
				size.width = w + (style.labelStyle.indent << 1);
			}

			thumbSize.height = size.height;
			thumbSize.width = size.width;
			// The icon is 5 units scaled by zoom and truncated, for example 7 by 7 at zoom 1.5.
			iconSize.height = (int) (5f * zoom);
			iconSize.width = (int) (5f * zoom);

			// maxSize keeps the bare text width, and the text height plus twice the indent.
			maxSize.setSize(textSize.getWidth(), textSize
					.getHeight()
					+ (style.labelStyle.indent << 1));

			// Only a DataDirNode carries a file link.
			String fileURL = (node instanceof DataDirNode) ? ((DataDirNode) node).getAttribute("System.Link",
					"FileLink") : null;
			if (fileURL != null) {
				// An image file link replaces the size with the text width and three times the
				// text height, and the thumbnail size follows it.
				if (FileHelper.isImageFile(fileURL)) {
					AppEnvironment.logDebug("Detect Image file : set Thumbnail flag.", 3);

					// 高さを大きくしてサムネイルを表示
					size.height = ((int) textSize.getHeight()) * 3;
					size.width = (int) textSize.getWidth();
					thumbSize.height = this.size.height;
					thumbSize.width = this.size.width;

					// サムネイル表示のフラグを立てる
					setThumbnail(true);
				}
			}
			setLayoutDirty(false);
		}
	}

	@Override
	public final TWMUIViewTreeElemIntf getRoot() {
		// Returns a detached copy without children; no parent is walked.
		final TWMUIViewTreeElemIntf temp = getAncestor(false);
		return temp;
	}

	@Override
	public final TWMUIViewTreeElemIntf getAncestor(boolean withChildren) {
		// The copy is a new element with properties, label and dateLabel copied. Children are
		// copied only when asked, and then as a new list holding the same child elements.
		final TreeViewElement temp = new TreeViewElement();
		copyPropertiesTo(temp);

		temp.label = label;
		temp.dateLabel = dateLabel;

		if (withChildren) {
			temp.children = new ArrayList(this.children);
		}

		// The copy's visible flag takes the read-only state of this element.
		temp.setVisibleFlag(isReadOnly());

		return temp;
	}

	@Override
	public final void paintDetail(Graphics g, StyleSet style, Side side) {
		AppIconProvider.paintElementDetail(this, g, style, side);
	}

}
