/*
 * Draws one tree node as a card on a zoomable tree view: the connector to its parent, a title band
 * with an optional body band, a dashed stub for unopened children, and badges for file and web
 * links, task state, progress, dates and membership. Status images are loaded once in a static
 * block and shared by every instance, and file-type icons are cached by extension or by full path.
 * paintBody calls drawMainLink and then drawNode, so the card is painted over the end of the
 * connector. paintOverlay measures the title and stores it as the element's size, and
 * paintWithContext adds the node's resolved links to the element map. drawNode reads layout flags,
 * zoom, scroll offset and the visible area from the TreeViewController held in style.userData.
 * While painting, it can also rewrite node attributes, run a folder scan, or remove the element,
 * depending on the file checker and the node's UpdateCheck settings.
 */
package jp.or.solnonia.common.ui.tree;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JFileChooser;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.link.FileLinkScanner;
import jp.or.solnonia.common.ui.ElementHitTester;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIElemMapIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.AbstractTreeElement;
import jp.or.solnonia.common.ui.layout.MainLinkedElement;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.style.TextStyle;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.swing.util.ColorCodes;
import jp.or.solnonia.common.ui.swing.util.Side;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.TaskInfo;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * <p>Title: TreeView におけるカード型ノードを描画する表示用のクラス</p>
 * <p>Description: ノードのカード、タイトル、本文、リンク、マーク、日付などを描画する</p>
*/
public final class TreeNodeView extends AbstractTreeElement implements TWMUIViewTreeElemIntf {

  private static final TWMUIMessageShell messages
      = AppEnvironment.getSettings().getAlphaStore().findShell("/Common");
  /**
   * One formatter is built from the pattern that localize returns for "yyyy/MM/dd" and "Date" and
   * from the application language, and drawScheduleDates uses it for both start and due dates.
   */
  private static final SimpleDateFormat dateFormat
      = new SimpleDateFormat(messages.localize("yyyy/MM/dd", "Date"), new Locale(AppEnvironment.getLanguage()));

  /**
   * Status and badge images are shared by all instances, and each one stays null if a load throws
   * before its assignment in the static block.
   */
  private static Image attentionIcon = null;
  private static Image doneIcon = null;
  private static Image pendingIcon = null;
  private static Image linkIcon = null;
  private static Image newMarkIcon = null;
  private static Image memberIcon = null;
  private static Image memberExpiredIcon = null;
  private static Image moreIcon = null;
  private static Image commentIcon = null;

  /**
   * fileChooser only supplies system file-type icons to createIcon. iconCache maps an extension or
   * a full path to a scaled image, keyed as getCachedIcon decides, and entries are only ever
   * added.
   */
  private static JFileChooser fileChooser = null;
  private static Map iconCache = null;
  /**
   * This is the corner arc size for rounded cards in pixels, multiplied once by the DPI factor in
   * the static block.
   */
  private static int roundRadius = 5;

  static {

    //表示倍率に合わせて角丸のサイズを設定
    roundRadius *= AppEnvironment.getDpiScale();

    // The compound assignment above narrows to int, so a scale of 1.5 turns 5 into 7, not 7.5.
    AppEnvironment.logDebug("Actual Size of Round of Leaf Box: " + roundRadius, 1);

    // The chooser and cache are created before any image load, so they exist even when a load
    // throws and the catch below swallows the exception.
    fileChooser = new JFileChooser();
    iconCache = new LinkedHashMap();

    // One try covers every load, so an exception stops the rest: each icon field after the failing
    // call stays null and class initialization still completes.
    try {

      // 各マーカの画像を事前に取得
      attentionIcon = AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/attn32.png", false);
      doneIcon = AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/done32.png", false);

      pendingIcon = AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/pend32.png", false);

      AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/red32.png", false);
      AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/blue32.png", false);
      AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/yellow32.png", false);
      linkIcon = AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/link32.png", false);

      AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/new32.png", false);
      AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/close16.png", false);
      AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/NOT32.png", false);
      AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/pro32.png", false);
      newMarkIcon = AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/newc32.png", false);
      memberIcon = AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/vmmbr32.png", false);
      memberExpiredIcon = AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/vmmbr32e.png", false);
      moreIcon = AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/more16.png", false);
      commentIcon = AppIconProvider.loadImage("/jp/or/solnonia/common/resources/icons/comment32.png", false);
      
    } catch (Exception ex) {

      // 例外が発生した場合は画像なしで続行
    }
  }

  /**
   * パスに応じたアイコンを返却する
   * @param aPath String
   * @return Image
   */
  private static Image getCachedIcon(String aPath) {

    // A hit on the exact path returns at once. This is how entries stored under their full path
    // (missing files, folders, files without an extension, and exe, lnk or url targets) are found
    // on later calls.
    Image icon = null;
    String path = aPath;

    if (!iconCache.isEmpty() && iconCache.containsKey(path)) {

      icon = (Image) iconCache.get(path);
      return icon;
    }

    // resolve extension
    String ext = FileHelper.getExtension(path);

    // Existing files with an ordinary extension fall through with the extension as key, and every
    // other case uses the whole path as key. Example: an existing C:/doc/a.pdf is cached under
    // pdf, while C:/tools/x.exe is cached under its full path.
    if (!FileHelper.fileExists(path)
        || FileHelper.isDirectory(path)
        || ext == null
        || (ext != null && (ext.equals("exe") || ext.equals("lnk") || ext.equals("url")))) {

      ext = path;
    }

    // The extension key lets a second PDF reuse the first one's image without asking the chooser
    // again. A null result from createIcon is stored too, so the next containsKey hit returns null
    // without retrying.
    if (!iconCache.isEmpty() && iconCache.containsKey(ext)) {

      icon = (Image) iconCache.get(ext);

    } else {

      //アイコンを取得
      icon = createIcon(path);

      iconCache.put(ext, icon);
    }

    return icon;
  }

  /**
   * Returns null for a null path or when the chooser yields no icon. Otherwise it paints the
   * system icon into an ARGB image of the icon's own size and rescales it by the DPI factor.
   * Example: a 16x16 icon becomes 24x24 at scale 1.5, and 20x20 at 1.25 after truncation.
   */
  private static Image createIcon(String aPath) {

    if (aPath == null) {

      return null;
    }

    File aFile = new File(aPath);

    Icon fileIcon = null;
    BufferedImage image = null;

    // Any exception from the chooser is printed and leaves fileIcon null, which makes the method
    // return null.
    try {

      //ファイルの種類からアイコンを取得
      fileIcon = fileChooser.getIcon(aFile);

    } catch (Exception e) {

      e.printStackTrace();
    }

    if (fileIcon != null) {
      image = new BufferedImage(fileIcon.getIconWidth(),
                                fileIcon.getIconHeight(),
                                BufferedImage.TYPE_INT_ARGB);

      // The icon is painted at the origin, so the buffer holds exactly its pixels before scaling.
      fileIcon.paintIcon(null, image.getGraphics(), 0, 0);

      //表示倍率を取得
      float r = AppEnvironment.getDpiScale();

      AppEnvironment.logDebug("r=" + r, 1);

      //表示倍率に合わせて拡大縮小
      image = AppIconProvider.scaleImage(image,
                                         (int) (fileIcon.getIconWidth() * r),
                                         (int) (fileIcon.getIconHeight() * r));
    }

    return image;
  }

  /**
   * Registers through initialize without a user object; getAncestor uses this form and then
   * assigns the fields itself.
   */
  public TreeNodeView() {

    //ノードレポジトリへの登録
    super.initialize();
  }

  /**
   * Links node and view both ways: the view holds the node as its user object, and the node points
   * back through setViewElement, which registerLinks reads on link targets. aNode must not be
   * null.
   */
  public TreeNodeView(TWMNode aNode) {

    //ノードレポジトリへの登録
    super.initialize();

    this.setUserObject(aNode);

    aNode.setViewElement(this);
  }

  @Override
  public final void paintDetail(Graphics g, StyleSet style, Side side) {

    AppIconProvider.paintElementDetail(this, g, style, side);
  }

  @Override
  public final void paintWithContext(Graphics g, StyleSet style, TWMUIElemMapIntf map) {

    // Draws nothing itself; it only adds this node's resolved links to the map's key set.
    registerLinks(this, style, map);
  }

  /**
   * ノードのリンクを要素マップのリンク集合に登録する
   */
  public static void registerLinks(TWMUIViewTreeElemIntf e, StyleSet style, TWMUIElemMapIntf elemMap) {

    // Each link id is looked up first by id in the map's props, then through
    // NodeLink.findNodeByOrgId. A link is registered only when the target has a view element and
    // the node returns a NodeLink for that id; null ids are skipped.
    TWMNode node = (TWMNode) e.getUserObject();

    Map nodeMap = elemMap.getProps();
    Set linkSet = elemMap.getKeys();

    //リンク先の ID を取得
    String[] linkIds = node.getLinkIds();

    // A node without links leaves the link set untouched.
    if (linkIds == null) {

      return;
    }

    for (int i = 0; i < linkIds.length; i++) {

      String linkId = linkIds[i];

      if (linkId != null) {

        TWMNode target = (TWMNode) nodeMap.get(linkId);

        if (target == null) {

          target = NodeLink.findNodeByOrgId(nodeMap, linkId);
        }

        TWMUIViewTreeElemIntf targetElem;

        if (target != null
            && (targetElem = (TWMUIViewTreeElemIntf) target.getViewElement()) != null
            && targetElem instanceof TWMUIViewTreeElemIntf) {

          NodeLink link = node.getLink(linkId);

          if (link != null) {

            // Source, target, id and view style are written on every pass, so after each call the
            // link refers to the target found in the current map and to the current style.
            link.setLinkSource(node);
            link.setLinkTarget(target);
            link.setLinkTargetId(linkId);
            link.setView(style);
            linkSet.add(link);
          }
        }
      }
    }
  }

  @Override
  public final void paintBody(Graphics g, StyleSet style) {

    // A view without a node paints nothing. Drawing the connector first lets the card cover the
    // line's end; alpha and origin are inherited fields.
    TWMNode node = (TWMNode) this.getUserObject();

    if (node != null) {

      drawMainLink(this, style, g, alpha);

      //ノードの描画
      drawNode(this, style, g, origin.x, origin.y, alpha);
    }
  }

  @Override
  public final void paintOverlay(Graphics g, StyleSet style) {

    // The title is measured with the label style and stored as both maximum and current size,
    // padded by four indents in height and two in width. Example: a 100x14 title with indent 4
    // gives 108 wide and 30 high. The 5-pixel margins are fixed and not DPI-scaled, and the layout
    // is marked clean afterwards.
    TWMNode node = (TWMNode) this.getUserObject();

    if (node != null) {

      String title = node.getName();
      Rectangle2D bounds = AppIconProvider.measureText(title, style.labelStyle, g);

      maxSize.height = (int) bounds.getHeight() + (style.labelStyle.indent << 2);
      maxSize.width = (int) bounds.getWidth() + (style.labelStyle.indent << 1);

      size.height = maxSize.height;
      size.width = maxSize.width;

      marginSize.height = 5;
      marginSize.width = 5;

      setLayoutDirty(false);
    }
  }

  /**
   * Raises a title-band height that falls below the element's getMaximumSize height, but not past
   * max. Heights at or above that floor pass through unchanged, even beyond max. Example: expected
   * 30 with floor 40 and max 60 gives 40; with floor 80 it gives 60; expected 50 stays 50.
   */
  private static double clampHeight(TWMUIViewTreeElemIntf e, double expected, double max) {

    //要素の高さを下限として扱う
    double minHeight = e.getMaximumSize().getHeight();

    if (expected < minHeight) {

      return Math.min(max, minHeight);
    }

    return expected;
  }

  /**
   * Paints the card for any tree element at x,y, taking its size from e's bounds, and applies
   * alpha to fills, outlines, text and badges. It returns early below 0.09 zoom, or when the
   * element is outside the visible area in interactive mode. Widths under 20 skip all text and
   * badges, and zoom under 0.5 skips link and status badges.
   */
  public final static void drawNode(TWMUIViewTreeElemIntf e,
                                    StyleSet style,
                                    Graphics g,
                                    int x, int y, int alpha) {

    //マークされた要素は少し透過させる
    if (e.isMarked()) {

      // Marked elements lose 30 from alpha before any colour is built, so every part of their card
      // is more transparent.
      alpha -= 30;
    }

    Graphics2D g2 = (Graphics2D) g;

    //ラベルを初期化
    String title = "";

    //ツールチップを初期化
    String tip = "";

    TextStyle tstyle = style.labelStyle;
    TextStyle ttstyle = style.titleStyle;

    // ノードを取得
    TWMNode node = (TWMNode) e.getUserObject();

    if (node != null) {

      title = node.getName();

      // The tooltip text doubles as the card's body text further down; a null tooltip is
      // normalised to empty.
      tip = e.getTooltip();

      if (tip == null) {
        tip = "";
      }
    }

    // A node that requests attention has its title drawn with the body style instead of the label
    // style.
    TaskInfo taskInfo = TaskInfo.fromNode(node);

    if (taskInfo != null && taskInfo.isReqAttention()) {

      tstyle = style.bodyStyle;
    }

    //描画対象の位置とサイズを取得
    Rectangle2D rect = e.getBounds();

    double width = rect.getWidth();
    double height = rect.getHeight();

    //表示状態を描画オプションとして取得
    TreeViewController controller = (TreeViewController) style.userData;

    // style.userData must hold the TreeViewController, because layout flags, zoom, scroll offset
    // and the view all come from it.
    StyleManager aView = controller.getLayout();

    //倍率を取得
    float scale = controller.zoomScale;

    TWMUIViewIntf view = controller.viewListener;

    Rectangle clipRect = null;

    // The visible bounds are shifted by the negative scroll offset so that they can be tested
    // against the element's bounds further down.
    if (controller.interactive && view != null) {

      clipRect = view.getVisibleBounds();

      if (clipRect != null) {

        clipRect.translate(-controller.scrollOffset.x, -controller.scrollOffset.y);
      }
    }

    //規定の倍率未満なら描画しない
    if (scale < 0.09) {

      // Below 9 percent zoom nothing is drawn, not even the outline.
      return;
    }

    //本文領域の高さ
    double bodyHeight = 0;

    //タイトル領域の高さ
    double ratio;

    //ツールチップがある程度長い場合は本文の領域を確保する
    if (!tip.equals("") && tip.length() >= 12) {

      // Example of the rounded style with height 90 and a floor of 40: the one-third target 30 is
      // raised to 40, which leaves 50 for the body. In the plain style the band is half the height
      // and bodyHeight stays 0.
      if (aView.antialias) {

        //タイトルは 1/3 を基準とする
        ratio = clampHeight(e, height * (1 / 3d), height * (2 / 3d));

        bodyHeight = height - ratio;

      } else {

        //半々でタイトル(上)・ボディ(下)を区切る
        ratio = clampHeight(e, height * 0.5, height);
      }

    } else {

      // With a short or empty tip, the rounded style aims the title band at half the height,
      // capped at 64 percent when the floor is larger. The plain style gives the band the full
      // height. Example: height 100 with floor 70 gives 64, leaving a body of 36.
      double maxRatio;
      double expected;

      if (aView.antialias) {

        maxRatio = height * 0.64;
        expected = height * 0.5;

      } else {

        maxRatio = height;
        expected = height;
      }

      ratio = clampHeight(e, expected, maxRatio);

      bodyHeight = height - ratio;
    }

    boolean interactive = controller.interactive;

    // Culling uses e's integer bounds and comes after the height split, so only the zoom check
    // runs before it.
    if (interactive && clipRect != null) {
      if (!rect.getBounds().intersects(clipRect)) {
        return;
      }
    }

    //テキストアンチエイリアスを有効に設定
    if (aView != null && aView.smoothScaling) {

      // smoothScaling only turns on text antialiasing, and the hint stays set on this Graphics
      // after drawNode returns.
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    //アニメーション設定にもとづいて矩形の描画方法を変更
    if (aView.animate && (e.isCollapsible()
                          || e.isSelected())) {

      // In animated layouts, collapsible or selected cards take a highlight colour instead of the
      // attribute fill. The stroke follows the text style's scale when the card is selected and
      // the heading scale otherwise.
      Color highlightColor = style.headingStyle.selectionColor;

      // マウス選択の場合
      if (e.isSelected()) {

        //青色に設定
        highlightColor = new Color(0x80, 0x80, 0xff, alpha);
      }

      g2.setColor(new Color(highlightColor.getRed(),
                            highlightColor.getGreen(),
                            highlightColor.getBlue(),
                            alpha));

      BasicStroke bstroke;

      if (e.isSelected()) {

        bstroke = new BasicStroke(tstyle.scale);
      } else {

        bstroke = new BasicStroke(style.headingStyle.scale);
      }

      g2.setStroke(bstroke);

    } else {
      // A FillColor in the System.UI.Node attributes overrides the style's selection colour, and
      // the chosen colour is rebuilt with the card's alpha.
      String bgcolor = node.getAttribute("System.UI.Node", "FillColor");

      Color fillColor = null;

      if (bgcolor != null) {

        fillColor = CharTypes.toColor(bgcolor);

      } else {
        fillColor = tstyle.selectionColor;
      }

      //塗りつぶしの色
      g2.setColor(new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), alpha));

      g2.setStroke(new BasicStroke(tstyle.scale));
    }

    // A LineColor attribute likewise overrides the style's foreground colour for the card outline.
    String linecolor = node.getAttribute("System.UI.Node", "LineColor");

    Color pcolor = null;

    if (linecolor != null) {

      pcolor = CharTypes.toColor(linecolor);
    } else {
      pcolor = tstyle.foregroundColor;
    }

    //マーカされたアイテムの場合はアイテムをハイライト
    Color outerBoxColor = null;
    // Marking shifts the outline toward blue by adding 128 to the blue channel, capped at 255.
    // Example: blue 200 becomes 255, and blue 40 becomes 168.
    if (e.isMarked()) {

      outerBoxColor = new Color(pcolor.getRed(),
                                pcolor.getGreen(),
                                Math.min(0xff, pcolor.getBlue() + 128),
                                alpha);

    } else {

      outerBoxColor = new Color(pcolor.getRed(),
                                pcolor.getGreen(),
                                pcolor.getBlue(),
                                alpha);
    }

    //補助枠を表示
    boolean guideline = node.getBoolAttribute("System.UI.Itemize", "Enabled");

    // When Itemize Enabled is set, an extra rounded guide frame is drawn, sized from the element's
    // minimum size and placed above the card.
    if (guideline) {

      //枠を表示
      drawBoundsFrame(e, style.headingStyle, g2);
    }

    boolean isCheckTable = e.isChecked();

    // Checked elements are drawn as a square-cornered box with a fixed opaque fill. This ignores
    // the fill colour chosen above and the title/body split.
    if (isCheckTable) {

      //ノードを塗りつぶし
      g2.setColor(new Color(0xff, 0xf0, 0x96));

      g2.fillRect(x, y, (int) width, (int) height);

      g2.setColor(outerBoxColor);

      g2.drawRect(x, y, (int) width, (int) height);

    } else {

      if (aView.antialias) {

        // The rounded style draws the title band as a rounded rectangle of height ratio in the
        // current colour. It then draws a square body box one pixel below it in the title style's
        // selection colour. Example: ratio 40 with body 50 fills from y+41 to y+91.
        final int r = roundRadius;

        //ノードを塗りつぶし
        g2.fillRoundRect(x, y, (int) width, (int) (ratio), r, r);

        g2.setColor(outerBoxColor);

        g2.drawRoundRect(x, y, (int) width, (int) (ratio), r, r);

        //セパレータの下の領域の描画色を変える
        Color cr = ttstyle.selectionColor;

        g2.setColor(new Color(cr.getRed(), cr.getGreen(), cr.getBlue(), alpha));

        g2.fillRect(x, y + (int) (ratio) + 1, (int) width, (int) (bodyHeight));

        g2.setColor(outerBoxColor);

        g2.drawRect(x, y + (int) (ratio) + 1, (int) width, (int) (bodyHeight));

      } else {

        // The plain style fills only the title band, using the chosen colour mixed with white at
        // 128 for a pale tone; ratio here can equal the whole height.
        Color backupColor = g2.getColor();

        //塗りつぶしの色を白と混ぜて淡くする
        Color paleColor = AppIconProvider.blendColor(backupColor, Color.WHITE, 128);

        g2.setColor(new Color(paleColor.getRed(), paleColor.getGreen(), paleColor.getBlue(), alpha));

        final int round = roundRadius;

        //ノードを塗りつぶし
        g2.fillRoundRect(x, y, (int) width, (int) (ratio), round, round);

        g2.setColor(outerBoxColor);

        g2.drawRoundRect(x, y, (int) width, (int) (ratio), round, round);
      }
    }

    // Folded elements skip the child stub. Otherwise e is cast to MainLinkedElement, so any
    // unfolded element passed in must be of that type.
    MainLinkedElement parent = null;

    if (!e.isFolded()) {
      parent = (MainLinkedElement) e;
    }

    //子要素のある場合
    if (parent != null && parent.getChildCount() > 0) {

      Stroke backUp = g2.getStroke();

      int offsetX;
      int offsetY;

      // The stub starts at the card edge facing the children: the right-middle in compact layout,
      // the bottom-centre otherwise.
      if (aView.compact) {

        offsetY = y + (int) (height / 2);
        offsetX = x + (int) width;

      } else {

        offsetX = x + (int) (width / 2);
        offsetY = y + (int) (height);
      }

      //未展開の場合には点線を付加する
      if (!parent.isOpen()) {

        //点線用のStroke
        float dash1[] = {6.0f * scale, scale * 2.0f};

        //点線用のStrokeを設定
        g2.setStroke(new BasicStroke(tstyle.scale,
                                     BasicStroke.CAP_BUTT,
                                     BasicStroke.JOIN_MITER,
                                     10.0f,
                                     dash1,
                                     0.0f));

        // The dashed stub is 16 units long scaled by zoom, with dashes 6 on and 2 off, so zoom 1.5
        // gives 24 pixels with 9-on, 3-off dashes. It appears only while the element is closed,
        // and the earlier stroke is restored afterwards.
        if (aView.compact) {

          //横線を書き込み
          g2.drawLine(offsetX,
                      offsetY,
                      offsetX + (int) (16f * scale),
                      offsetY);

        } else {

          g2.drawLine(offsetX, offsetY, offsetX, offsetY + (int) (16f * scale));
        }
      }

      g2.setStroke(backUp);
    }

    //幅の狭い矩形には文字やアイコンを描画しない
    if (width >= 20) {

      //インデントのサイズを指定
      int dist = (int) (ttstyle.indent / 2f);

      //ラベルを表示
      Color titleColor = null;

      // A TitleColor attribute overrides the text colour, which otherwise is the panel background
      // of the active text style. dist is half the title indent; it extends the title box in
      // rounded style and indents the body text.
      String titleColorStr = node.getAttribute("System.UI.Node", "TitleColor");

      //テキストの色を取得
      if (titleColorStr != null) {

        titleColor = CharTypes.toColor(titleColorStr);

      } else {
        titleColor = tstyle.panelBackground;
      }

      // The fill colour is kept so it can be put back after the title and body text are drawn.
      Color currentColor = g2.getColor();

      g2.setColor(new Color(titleColor.getRed(),
                            titleColor.getGreen(),
                            titleColor.getBlue(),
                            alpha));

      if (title != null && title.length() > 0) {

        // In rounded style the title box extends dist pixels beyond the band height, while the
        // plain style uses exactly the band height.
        if (aView.antialias) {
          AppIconProvider.drawTextInBox(g2,
                                        x, y, (int) width, (int) (ratio) + dist, ttstyle.indent,
                                        title, tstyle.font, true);
        } else {
          AppIconProvider.drawTextInBox(g2,
                                        x, y, (int) width, (int) (ratio), ttstyle.indent,
                                        title, tstyle.font, true);
        }
      }

      // Body text is drawn only in rounded style, and the open flag then records whether the text
      // overflowed. The flag is cleared when there is no tip, or when the plain style draws an
      // element other than the view's top element.
      if ((!aView.antialias && !e.equals(view.getTopElem())) || tip == null || tip.length() <= 0) {

        e.setOpen(false);

      } else if (aView.antialias || !e.equals(view.getTopElem())) {

        int adjust = AppIconProvider.drawTextInBox(g2,
                                                   x, y + (int) ratio, (int) width, (int) (bodyHeight),
                                                   dist,
                                                   tip, ttstyle.font, false);

        //ツールチップのテキストが要素サイズを超えていれば続きのアイコンを表示
        if (adjust == ColorCodes.THREE && width > 16) {

          //アイコンサイズを設定
          int shift = (int) (16f * scale);

          //アイコンの表示位置を調整
          int offset = shift / 2;

          // The more icon is 16 by 8 units scaled by zoom, with its bottom on the card's bottom
          // edge at the right corner. At zoom 1 its top is at y+height-8.
          Composite oldComp = g2.getComposite();
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255.0f));

          //アイコンの描画位置を補正して描画
          g2.drawImage(moreIcon, x + (int) width - shift, y + (int) height - offset, shift, offset, null);

          //コンポジットをもとに戻す
          g2.setComposite(oldComp);

          e.setOpen(true);

        } else {

          e.setOpen(false);
        }
      }

      //プロジェクトノードの時はメモを表示
      if (TaskInfo.isTask(node)) {

        // For task nodes, the Memo attribute is drawn starting at 110 percent of the card height
        // below y, that is, under the card.
        AppIconProvider.drawNoteText(g2,
                                     x, y + (int) (height * 1.1), (int) width, (int) (bodyHeight), dist,
                                     node.getAttribute("System.Task", "Memo"), ttstyle.font);
      }

      // Restoring the saved fill colour keeps later badge text from inheriting the title colour.
      g2.setColor(currentColor);

      //倍率が指定の割合より小さい場合はアイコンを非表示
      if (scale >= 0.5) {
      } else {

        // Below half zoom the method stops here, skipping link icons, sync checks, counters and
        // status marks; the composite has not been changed yet at this point.
        return;
      }

      //リンクが存在する場合は表示
      String link = null;

      if (node instanceof DataDirNode) {

        // FileLink and URLLink are read only from DataDirNode nodes, so other node types show
        // neither badge.
        link = ((DataDirNode) node).getAttribute("System.Link", "FileLink");
      }

      //リサイズにより適用できるかチェック
      boolean resized = (tstyle.maxWidth > 32);

      // maxWidth above 32 gates both link badges; the same test is repeated for the web link
      // below.
      if (resized && link != null) {

        //フラグメントがついていれば取り外し
        link = FileHelper.stripFragment(link);

        //相対パスの場合は基準フォルダと結合
        if (controller != null) {

          // A relative link is resolved against controller.title when that names an existing
          // folder; otherwise it is used as written.
          if (!FileHelper.isAbsolutePath(link)) {

            if (controller.title != null && FileHelper.isDirectory(controller.title)) {

              link = FileHelper.joinPaths(controller.title, link);
            }
          }
        }

        //アイコンを取得
        Image icon = getCachedIcon(link);

        // The composite saved here is restored at the end of the link block, which also covers the
        // thumbnail and the sync check.
        Composite oldComp = g2.getComposite();

        //アイコンサイズを設定
        int shift = (int) (aView.iconScale * scale);

        // shift, iconScale times zoom, is the file icon's size; the new mark below is drawn at
        // twice this size.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255.0f));

        // The file icon sits at a fixed offset up and left of the card corner, so it overhangs the
        // card.
        g2.drawImage(icon, x - 12, y - 8, shift, shift, null);

        //サムネイルを表示
        if (e.isAnimating()) {

          //バッファイメージを取得
          BufferedImage backImage = (BufferedImage) controller.imageCache.getThumbnail(link);

          if (backImage != null) {

            // The thumbnail is scaled by zoom, narrowed to the card width keeping its aspect, then
            // limited to three quarters of the card height. Example: a 200x100 image at zoom 0.5
            // on an 80x40 card goes 100x50, then 80x40, then 60x30 under maxHeight 30. Math.max
            // keeps the divisor at least 1, and maxHeight uses integer division, so height 41 also
            // gives 30.
            int scaledWidth = Math.max(1, (int) (backImage.getWidth() * scale));
            int scaledHeight = (int) (backImage.getHeight() * scale);

            int aWidth = Math.min(scaledWidth, (int) width);
            int aHeight = scaledHeight * aWidth / scaledWidth;

            int maxHeight = (int) height / 4 * 3;

            if (aHeight > maxHeight) {

              aWidth = aWidth * maxHeight / aHeight;
              aHeight = maxHeight;
            }

            if (backImage != null) {

              // コピーを生成
              BufferedImage backImage2 = AppIconProvider.resizeImage(backImage, aWidth, aHeight,
                                                                     BufferedImage.TYPE_INT_ARGB);

              //描画
              if (aView.compact && !aView.antialias) {

                // The compact plain layout places the thumbnail a fifth of the title height below
                // the top; other layouts start it below the title band.
                g2.drawImage(backImage2, x + 1, y + (int) ratio / 5, aWidth, aHeight, null);

              } else {

                g2.drawImage(backImage2, x + 1, y + (int) ratio, aWidth, aHeight, null);
              }
            }

          } else {

            //まだ読み込み中の場合
            String loading = "LoadingThumb...";

            // While getThumbnail returns null, placeholder text is drawn in the current colour
            // instead.
            g2.drawString(loading, x + 1, y + (int) height / 4);
          }
        }

        //リンクチェック
        if (e.isDirty()) {

          // The sync check runs only for dirty elements with a file checker. isHidden selects the
          // timestamp comparison; otherwise isExpanded can lead to removal.
          TreeOperations fileChecker = e.getFileChecker();

          if (fileChecker != null) {

            if (fileChecker.isHidden()) {

              // The stored target time, or else the node's own last-modified time, is compared
              // with fileChecker's timestamp. Being older, or a manual request, counts as changed.
              long lastSync = fileChecker.getTimestamp();

              //ターゲットの最終更新日時を保持する属性名
              String attrName = "TargetLastModified";

              long lastModified = 0;

              String lastModifiedStr = node.getAttribute("System.Link", attrName);

              if (lastModifiedStr != null) {

                lastModified = CharTypes.parseLong(lastModifiedStr);
              } else {

                //ノードの最終更新を取得
                lastModified = node.getLastModified();
              }

              String syncCheckAttr = "LastSync";

              // Synchronising writes fileChecker's timestamp into both TargetLastModified and LastSync, so
              // later paints compare against that stored value. ManualSyncReq is cleared
              // afterwards, so a manual request acts once even if the folder scan throws.
              boolean manualSyncReq = node.getBoolAttribute("System.Link.UpdateCheck", "ManualSyncReq");

              //時間比較
              if (lastModified < lastSync || manualSyncReq) {

                // The new mark is drawn only when showBorder is set, with its left edge at the
                // card's horizontal middle, raised a fifth of the card height above the top.
                if (controller.showBorder) {
                  g2.drawImage(newMarkIcon, x + (int) width / 2, y - (int) height / 5, shift << 1, shift << 1, null);
                }

                //自動同期あるいは手動の同期指定があった場合
                if (node.getBoolAttribute("System.Link.UpdateCheck", "AutoSync") || manualSyncReq) {

                  //ターゲットの最終更新日時を設定
                  node.setAttribute("System.Link", attrName, CharTypes.longToString(lastSync));

                  //同期日時を記録
                  node.setAttribute("System.Link.UpdateCheck", syncCheckAttr, CharTypes.longToString(lastSync));

                  //同期対象にフォルダを含む指定があれば実行
                  boolean syncFolder = node.getBoolAttribute("System.Link.UpdateCheck", "IncludeFolderContent");

                  if (syncFolder) {

                    //スキャナを取得
                    FileLinkScanner scanner = view.getLinkScanner();

                    //深さを指定する属性を宣言
                    String forcedScanDepthAttr = "FolderScanDepth";

                    //深さを取得
                    int scanDepth = node.getIntAttribute("System.Link.UpdateCheck", forcedScanDepthAttr);

                    // A negative depth becomes 1 and anything above 3 becomes 3, while 0 is kept.
                    // Example: 5 gives 3, and -2 gives 1.
                    if (scanDepth < 0) {

                      scanDepth = 1;

                    } else if (scanDepth > 3) {

                      scanDepth = 3;
                    }

                    //深さを指定
                    scanner.setMaxDepth(scanDepth);

                    // A ConfigException from the scan is printed and ignored, in which case
                    // setModified on the view is skipped while node.markModified below still runs.
                    try {

                      //再取得を行う
                      scanner.scan(fileChecker.getDescription(), node);

                      AppEnvironment.logDebug("Sync Folder Content: " + fileChecker.getDescription(), 1);

                      view.setModified(true);

                    } catch (ConfigException conEx) {

                      conEx.printStackTrace();
                    }
                  }

                  //同期の指定を解除
                  node.setBoolAttribute("System.Link.UpdateCheck", "ManualSyncReq", false);

                  //ノードに対して変更の加えられた状態を設定
                  node.markModified();
                }
              }

            } else {

              if (fileChecker.isExpanded()) {

                //リンク先が存在しない場合の削除指定にもとづいて実行
                String forcedRemoveAttr = "SyncNonExistence";
                boolean forcedRemove = node.getBoolAttribute("System.Link.UpdateCheck", forcedRemoveAttr);

                if (forcedRemove) {

                  // With SyncNonExistence set, the element is removed through TreeOperations using
                  // the controller's Main binding, in the middle of painting.
                  TreeOperations.removeNode(e, controller.getBinding("Main"));
                }
              }
            }
          }
        }

        //コンポジットをもとに戻す
        g2.setComposite(oldComp);
      }

      //WEB リンクが存在する場合は表示
      String url = null;

      if (node instanceof DataDirNode) {

        url = ((DataDirNode) node).getAttribute("System.Link", "URLLink");
      }

      //リサイズにより適用できるかチェック
      resized = (tstyle.maxWidth > 32);

      if (resized && url != null) {

        Composite oldComp = g2.getComposite();

        //アイコンサイズを設定
        int shift = (int) (24f * scale);

        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255.0f));

        //アイコンの描画位置を補正して描画
        g2.drawImage(linkIcon, x - 12, y - shift / 2 - 3, (int) (shift * 0.7), shift, null);

        //コンポジットをもとに戻す
        g2.setComposite(oldComp);
      }

      //ボールドを選択
      g2.setFont(ttstyle.boldFont);

      // The bold font's ascent sets the line offset for the text below the card; for tasks the
      // small font's ascent replaces it.
      FontMetrics fontMetrics = g2.getFontMetrics();
      int specHeight = fontMetrics.getAscent();

      if (aView.antialias) {

        // The rounded style prints the element's 1-based position among its siblings at the card's
        // bottom-right, for example 3/5 for index 2 of five children. The parent element must be a
        // TreeViewElement.
        TreeViewElement parentView = (TreeViewElement) e.getParentElem();

        if (parentView != null) {

          int ref = parentView.getChildCount();

          //表示
          g2.drawString(CharTypes.intToString(e.getIndex() + 1) + "/" + CharTypes.intToString(ref),
                        x + (int) (width) + 3,
                        y + (int) (height));
        }
      }

      //マークの描画は半透過で
      Composite oldComp = g2.getComposite();
      // All status icons share this semi-transparent composite, which is restored at the end.
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255.0f));

      //状態マークのアイコンサイズ
      int iconSize = (int) (16f * scale);

      //アイコンの描画位置 (右端から左へ並べる)
      int iconY = y - iconSize + (int) (3 * scale);
      // Icons are laid out right to left: the first starts 16 units in from the right edge, and
      // each drawn icon moves iconX left by iconSize. Example: x 100, width 120 and zoom 1 put the
      // first icon at 204 and the next at 188, with tops 13 pixels above the card.
      int iconX = (int) ((float) (x + width) - 16f * scale);

      //仮想ルート直下のノードにはメンバーのアイコンを表示
      if (DataDirNode.isVirtualRootChild(node)) {

        // isValid picks the normal or the expired member icon for children of the virtual root.
        if (e.isValid()) {

          g2.drawImage(memberIcon, iconX, iconY, iconSize, iconSize, null);
        } else {

          g2.drawImage(memberExpiredIcon, iconX, iconY, iconSize, iconSize, null);
        }

        iconX = iconX - iconSize;
      }

      //マークを描画
      if (taskInfo != null) {

        //小さめのフォントに変更
        g2.setFont(ttstyle.smallFont);

        // Metrics are refreshed for the small font, so the date offsets and text widths below are
        // measured with it.
        fontMetrics = g2.getFontMetrics();
        specHeight = fontMetrics.getAscent();

        //マークがついていたら表示
        if (taskInfo.isDone()) {

          g2.drawImage(doneIcon, iconX, iconY, iconSize, iconSize, null);

          iconX = iconX - iconSize;
        }

        //日付を描画
        boolean warn = drawScheduleDates(x,
                                         y,
                                         (int) height,
                                         specHeight,
                                         iconSize,
                                         g2,
                                         controller,
                                         taskInfo);

        // The attention icon appears for unfinished tasks that request attention or whose due date
        // has passed, and only when showBorder is set.
        if (!taskInfo.isDone()) {

          if (taskInfo.isReqAttention() || warn) {

            if (controller.showBorder) {
              g2.drawImage(attentionIcon, iconX, iconY, iconSize, iconSize, null);
              iconX = iconX - iconSize;
            }
          }
        }

        //保留項目のマークを表示
        if (taskInfo.isPending()) {

          g2.drawImage(pendingIcon, iconX, iconY, iconSize, iconSize, null);

          iconX = iconX - iconSize;
        }

        //進捗のゲージを描画
        int gaugeN = taskInfo.getProgressLevel();

        // A negative progress level draws no gauge. The frame is 22 units wide and 10 high above
        // the card, and the fill is gaugeN times 0.22 times zoom wide, shading from red toward
        // green as rate rises. Example: 50 at zoom 1 gives an 11-pixel fill in a 22x10 frame.
        if (gaugeN >= 0) {

          Color backup = g2.getColor();

          //パーセンテージ
          float rate = gaugeN / 100.0f;

          int h = (int) (10f * scale);
          int w = (int) (100f * scale * 0.22f);

          int frameX = x + 1;
          int frameY = y - h - 2;

          final Color rectColor = Color.white;

          g2.setColor(rectColor);
          g2.fillRect(frameX, frameY, w, h);

          g2.setColor(new Color(1 - rate, rate, rate * 0.6f));
          g2.fillRect(frameX, frameY, (int) (gaugeN * scale * 0.22f), h);
          g2.setColor(Color.BLACK);
          g2.drawRect(frameX, frameY, w, h);
          g2.setColor(backup);

          // The percentage text goes right of the frame, on the line just above the card.
          String str = gaugeN + "%";

          Rectangle2D strBound = fontMetrics.getStringBounds(str,
                                                             0,
                                                             str.length(),
                                                             g);

          iconX = (int) (iconX - strBound.getWidth());

          //ゲージの隣にテキストで数値の表示
          g2.drawString(gaugeN + "%", frameX + w + 2, y - 2);
        }

        //担当者を表示
        String memo = taskInfo.getPersonInCharge();

        // The person in charge is printed below the card, starting at its horizontal middle, one
        // and a half ascents under the bottom edge.
        if (memo != null) {

          Rectangle2D strBound = fontMetrics.getStringBounds(memo, 0, memo.length(), g);

          iconX = (int) (iconX - strBound.getWidth());

          g2.drawString(memo, x + (int) width / 2 + 1, y + (int) height + specHeight * 1.5f);
        }
      }

      //完了済マーク
      if (node.isDone()) {

        // Node-level done and attention marks are drawn in addition to any task marks, continuing
        // leftward along the same row.
        g2.drawImage(doneIcon, iconX, iconY, iconSize, iconSize, null);

        iconX = iconX - iconSize;
      }

      //強調マークを表示
      if (node.isAttention()) {

        g2.drawImage(attentionIcon, iconX, iconY, iconSize, iconSize, null);
      }

      //コメントのアイコンを表示
      if (e.isRoot()) {

        // Root elements get a comment icon inside the rectangle ElementHitTester.bindNode computes
        // for this icon size, plus a marker whose look depends on isBusy. For this class isRoot
        // returns false, so only other element types reach this branch.
        Rectangle flagRect = ElementHitTester.bindNode(e, iconSize);

        g2.drawImage(commentIcon,
                     flagRect.x,
                     flagRect.y,
                     flagRect.width,
                     flagRect.height,
                     null);

        AppIconProvider.fillMarker(g2,
                                       flagRect.x + 1, flagRect.y + 1, (iconSize / 2) - 2,
                                       e.isBusy());
      }

      g2.setComposite(oldComp);
    }
  }

  /**
   * 親とのつながりを描画する
   * @param e 要素
   * @param style スタイル
   * @param g グラフィックスコンテキスト
   * @param alpha 線の色の混合に使う値
   * @return 表示領域外で描画しなかった場合は false
   */
  public final static boolean drawMainLink(TWMUIViewTreeElemIntf e,
                                           StyleSet style,
                                           Graphics g,
                                           int alpha) {

    // Shape antialiasing is turned on before the parent check, so it also holds for a root element
    // and for the card drawn after this call.
    Graphics2D g2 = (Graphics2D) g;

    //アンチエイリアスを有効化
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

    TWMUIViewTreeElemIntf parent = e.getParentElem();

    //親を取得
    if (parent != null) {

      TreeViewController controller = (TreeViewController) style.userData;

      StyleManager aView = controller.getLayout();

      Point pos1 = null;
      Point pos2 = null;

      boolean compact = aView.compact;

      // In compact layout the connector runs between the parent's bottom-right and the child's
      // top-left; otherwise it runs between the parent's centre and the child's location.
      if (compact) {

        pos1 = e.getTopLeft();
        pos2 = parent.getBottomRight();

      } else {

        pos2 = e.getLocation();
        pos1 = parent.getCenter();
      }

      //倍率を取得
      float scale = controller.zoomScale;

      TWMUIViewIntf view = controller.viewListener;

      Rectangle clipRect = null;

      //対話モードの時は表示領域を取得
      if (controller.interactive && view != null) {

        clipRect = view.getVisibleBounds();

        if (clipRect != null) {

          clipRect.translate(-controller.scrollOffset.x, -controller.scrollOffset.y);
        }
      }

      // The cull box is the rectangle spanned by the two end points, with absolute sizes so either
      // point may lie further left or up. If the box misses the visible area, nothing is drawn and
      // false is returned.
      int absX1 = pos2.x - pos1.x;
      int absY1 = pos2.y - pos1.y;

      if (absX1 < 0) {

        absX1 = Math.abs(absX1);
      }

      if (absY1 < 0) {

        absY1 = Math.abs(absY1);
      }

      if (clipRect != null) {

        if (!(AppIconProvider.intersects(clipRect.x,
                                         clipRect.y,
                                         clipRect.width,
                                         clipRect.height,
                                         Math.min(pos1.x, pos2.x),
                                         Math.min(pos1.y, pos2.y),
                                         absX1,
                                         absY1))) {

          return false;
        }
      }

      //線の太さを設定
      g2.setStroke(new BasicStroke(1.0f));

      //線の色を設定
      Color lineColor2 = style.lineStyle.backgroundColor;

      // Mainlink attributes on the child node choose the label, the colour and a NOT relation. A
      // LineColor is blended with the line style's background by alpha; without one, the border
      // colour is blended instead.
      TWMNode node = (TWMNode) e.getUserObject();
      AttributeMap attribute = node.getAttributes();

      String label = attribute.get("System.UI.Mainlink", "Label");
      String color = attribute.get("System.UI.Mainlink", "LineColor");

      //否定を表す場合の処理用
      boolean isNotRelation = false;

      String relation = attribute.get("System.UI.Mainlink", "Relation");

      if (relation != null) {

        //NOT 関係の場合
        if (relation.equals("NOT")) {

          isNotRelation = true;
        }
      }

      if (color != null) {

        g2.setColor(AppIconProvider.blendColor(lineColor2, CharTypes.toColor(color), alpha));

      } else {

        g2.setColor(AppIconProvider.blendColor(lineColor2, style.lineStyle.borderColor, alpha));
      }

      //ずれが小さい場合は位置を揃える
      if (parent.getChildCount() < 2 || (parent.isLocked() && !parent.isBusy())) {

        if (compact) {

          // When the parent has fewer than two children, or is locked and not busy, end points
          // less than 4 pixels apart across the run are snapped together so the elbow becomes
          // straight. Example: child y 103 and parent y 100 give relY 3, so the parent end moves
          // to 103.
          int relY = pos1.y - pos2.y;

          if (Math.abs(relY) < 4) {

            if (relY < 0) {

              pos1.y = pos2.y;
            } else {

              pos2.y = pos1.y;
            }
          }

        } else {

          int relX = pos1.x - pos2.x;

          if (Math.abs(relX) < 4) {

            if (relX < 0) {

              pos1.x = pos2.x;

            } else {

              pos2.x = pos1.x;
            }
          }
        }
      }

      int ahalf = 0;
      Point mid = null;

      // Compact layout draws horizontal, vertical, then horizontal, with the vertical segment
      // midway between the ends. Example: parent end (100,50) and child (160,90) give mid.x 130:
      // along y 50 to 130, down to 90, then across to 160.
      if (compact) {

        //水平のディスタンスの半分を取得
        int half = Math.abs((pos1.x - pos2.x) / 2);

        //中点を取得
        mid = new Point(pos2.x + half, pos2.y + ((pos1.y - pos2.y) / 2));

        // 親から子へと線を引く
        g2.drawLine(pos2.x, pos2.y, mid.x, pos2.y);
        g2.drawLine(mid.x, pos2.y, mid.x, pos1.y);
        g2.drawLine(mid.x, pos1.y, pos1.x, pos1.y);

      } else {

        //垂直のディスタンスの半分を取得
        ahalf = Math.abs((pos1.y - pos2.y) / 2);

        // Non-compact layout draws vertical, horizontal, vertical: from the child end to mid.y,
        // across, then to the parent centre. Example: parent centre (100,40) and child (160,100)
        // give ahalf 30, lines at x 160 from 100 to 70, across to 100, then up to 40.
        mid = new Point(pos1.x + Math.abs((pos1.x - pos2.x) / 2), pos1.y + ahalf);

        // 親から子へと線を引く
        g2.drawLine(pos2.x, pos2.y, pos2.x, mid.y);

        g2.drawLine(pos2.x, mid.y, pos1.x, mid.y);

        g2.drawLine(pos1.x, mid.y, pos1.x, pos1.y);
      }

      //ラベルの可視化
      if (label != null && !label.equals("")) {

        // The label starts at the child end's x, a quarter of the vertical gap below mid.y; in
        // compact layout ahalf is 0, so it sits at mid.y.
        final Color textBgColor = style.titleStyle.panelBackground;

        final Color grayColor = style.titleStyle.disabledColor;
        final int x = pos2.x;
        final int y = mid.y + ahalf / 2;

        AppIconProvider.drawString(style.titleStyle.font,
                                  label,
                                  textBgColor,
                                  grayColor,
                                  x,
                                  y,
                                  g2);

      }

      //否定の関係を描画
      if (isNotRelation) {

        // A NOT relation adds a red mark 16 units wide, scaled by zoom, centred horizontally on
        // the child end and placed just above it.
        int shift  = (int) (16f * scale);

        //否定用の矩形を描画
        AppIconProvider.drawNotMark(g2,
                                    pos2.x - shift / 2, pos2.y - shift, shift, shift / 5,
                                    Color.RED);
      }
    }

    return true;
  }

  /**
   * 枠の描画
   * @param g Graphics
   */
  private static void drawBoundsFrame(TWMUIViewTreeElemIntf e,
                                      TextStyle tstyle,
                                      Graphics g) {

    // The guide frame takes the element's minimum size, is centred horizontally on the bounds and
    // sits one bounds-height above their top. Example: bounds at y 200 with height 60 put the
    // frame's top at 140.
    Rectangle rect = e.getBounds();
    Dimension dim = e.getMinimumSize();
    int width = dim.width;
    int height = dim.height;
    int x = rect.x + (rect.width - width) / 2;
    int y = rect.y - rect.height;

    drawRoundFrame(x, y, width, height, tstyle, g);
  }

  private static void drawRoundFrame(int x,
                                     int y,
                                     int width,
                                     int height,
                                     TextStyle tstyle,
                                     Graphics g) {

    Graphics2D g2 = (Graphics2D) g;

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

    g2.setColor(tstyle.foregroundColor);

    // The frame's corner size is a fixed 10 pixels, unlike roundRadius, which is DPI-scaled.
    int r = 10;

    g2.drawRoundRect(x, y, width, height, r, r);
  }

  @Override
  public final TWMUIViewTreeElemIntf getRoot() {

    return getAncestor(false);
  }

  @Override
  public final TWMUIViewTreeElemIntf getAncestor(boolean root) {

    // Builds a fresh view whose fields are assigned from this one, so object fields such as the
    // user object and the parent refer to the same instances; constructing it runs initialize
    // again.
    TreeNodeView elem = new TreeNodeView();

    elem.userObject = this.userObject;
    elem.parentElem = this.parentElem;

    elem.bounds = this.bounds;
    elem.index = this.index;

    elem.position = this.position;
    elem.text = this.text;
    elem.marked = this.marked;

    elem.selected = this.selected;
    elem.checked = this.checked;

    elem.state = this.state;

    return elem;
  }

  @Override
  public final boolean isRoot() {

    return false;
  }

  //タスクの開始日・期限を描画する (期限切れの場合は true を返す)
  private static boolean drawScheduleDates(int x,
                                           int y,
                                           int height, int specHeight,
                                           int shift,
                                           Graphics2D g2,
                                           TreeViewController aView,
                                           TaskInfo taskInfo) {

    //返り値用フラグ
    boolean resume = false;

    //開始日が未来かどうか
    boolean outOfStartDate = false;

    // A single current time serves every comparison. shift is the status icon size: dist, half of
    // it, is the triangle size and text indent, and adjust, a quarter, offsets the triangle.
    // Example: iconSize 16 gives dist 8, adjust 4 and text at x+9.
    Date now = new Date();
    long nowTime = now.getTime();

    String startStr = null;
    String endStr = null;

    int dist = shift / 2;

    final int adjust = shift / 4;

    //現在の色を保持
    Color orgColor = g2.getColor();

    //開始日時
    long startDate = taskInfo.getStartDate();

    //期限
    long endDate = taskInfo.getDueDate();

    //開始日が未来の場合
    if (startDate > 0 && startDate > nowTime) {

      // A start date is shown only while it lies in the future, and zero or negative start or due
      // values count as no date.
      outOfStartDate = true;

      startStr = dateFormat.format(new Date(startDate));
    }

    if (endDate > 0) {

      endStr = dateFormat.format(new Date(endDate));
    }

    // Overdue unfinished tasks turn red and make the method return true. A due date less than a
    // week ahead (604,800,000 ms, within int range), or any past due date of a done task, turns
    // orange. Everything else is green, including tasks with no due date.
    if (!taskInfo.isDone() && endStr != null && endDate < nowTime) {

      //期限切れ
      resume = true;

      g2.setColor(Color.RED);

    } else if (endStr != null && (endDate - (7 * 24 * 60 * 60 * 1000)) < nowTime) {

      //期限まで 1 週間未満
      g2.setColor(new Color(0xff, 0x70, 0x40));

    } else {

      g2.setColor(new Color(0, 128, 0));
    }

    // Dates are drawn one ascent below the card's bottom edge.
    int metricx = x + dist + 1;

    int metricy = y + height + specHeight;

    // Only one date is drawn: an overdue due date (only with showBorder), else a future start date
    // with the triangle turned by -180, else the due date. A start date's colour still comes from
    // the due-date test above.
    if (resume) {

      if (aView.showBorder) {

        AppIconProvider.drawTriangle(g2, x + adjust, metricy - adjust, g2.getColor(), dist, 0);
        g2.drawString(endStr, metricx, metricy);
      }

    } else if (startStr != null && outOfStartDate) {

      AppIconProvider.drawTriangle(g2, x + adjust, metricy - adjust, g2.getColor(), dist, -180);

      g2.drawString(startStr, metricx, metricy);

    } else if (endStr != null) {

      AppIconProvider.drawTriangle(g2, x + adjust, metricy - adjust, g2.getColor(), dist, 0);

      g2.drawString(endStr, metricx, metricy);
    }

    //色をもとに戻す
    g2.setColor(orgColor);

    return resume;
  }
}
