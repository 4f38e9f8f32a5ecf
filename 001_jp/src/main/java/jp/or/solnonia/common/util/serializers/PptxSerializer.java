/*
 * Builds a PowerPoint deck from a tree of graph nodes with Apache POI XSLF. attach reads the
 * settings from the shell's preference tree: the template path, whether to embed thumbnails, and a
 * minimum width. export configures the text formatter and calls saveSlideShow, which opens a
 * template or an empty deck, runs traverse from the root, and writes the result to target. visit
 * handles one node at a level: depth 0 becomes a title slide, and deeper nodes become text slides
 * through addSlide, which fills placeholders, places the linked picture through addLinkedPicture
 * and addPicture, and may hand body text to TextSlideHelper. The calls share state through
 * slideShow, slideMasters, currentSlide, currentLayout2 and thumbnailSize; visit sets
 * thumbnailSize and addLinkedPicture reads it for the same node.
 */
package jp.or.solnonia.common.util.serializers;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.errors.PreferenceException;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.search.AttributeMap;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.model.MapNode;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.serializers.slides.TextSlideHelper;

import org.apache.poi.sl.usermodel.PictureData.PictureType;
import org.apache.poi.sl.usermodel.Placeholder;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideLayout;
import org.apache.poi.xslf.usermodel.XSLFSlideMaster;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextShape;

/**
 * MapNode を PPTX のスライドとして出力するシリアライザ.
 */
public final class PptxSerializer extends TextTreeSerializer
  {
    private boolean flag = false;    
    
    // スタイルシート（テンプレートPPTX）のパス
    private String styleSheetPath = null;

    /**
     * 画像リンクを埋め込みするか？(Thumbnail化画像を埋め込むか?).
     */
    private boolean embedThumbnail = false;

    /**
     * サムネール化画像の最小幅（ｘピクセル幅）.
     */
    private int thumbnailMinWidth = 0;

    /**
     * POIの XMLSlideShow（出力先のシートデータ構造）
     */
    private XMLSlideShow slideShow = null;
    
    /**
     * 進行中画像の実サイズ（サムネイル化する場合は縮小後のサイズ）.
     */
    private Dimension thumbnailSize = new Dimension();

    /**
     * 処理中のスライド
     */
    private XSLFSlide currentSlide = null;
    
    /**
     * Layout of the slide being built for the current node; visit reassigns it on every node,
     * using TITLE at depth 0 and TEXT (or TITLE_AND_CONTENT) below that.
     */
    private XSLFSlideLayout currentLayout2 = null;
    
    /**
     * Raw list of masters from the deck. visit casts element 0 to XSLFSlideMaster on each node, so
     * saveSlideShow sets this in each branch before traverse runs.
     */
    private List slideMasters = null;
    
    /**
     * A single helper serves all nodes; it is re-initialised with the current slide and layout
     * before each setText.
     */
    private TextSlideHelper textHelper = new TextSlideHelper();
    
    /**
     * Constructs the serializer.
     */
    public PptxSerializer()
    {
      super();
      // Runs the overriding reset, so a new instance starts with the parent's reset state followed
      // by disableNumberedTitles(false).
      reset();
    }

    @Override
    public final void reset()
    {
      super.reset();
      // This comes after super.reset so the parent's reset cannot undo it.
      disableNumberedTitles(false);
    }

    @Override
    public final void attach(final Shell pShell)
    {
      // All reads share one try block, so a PreferenceException at any step skips the remaining
      // reads and leaves those fields at their previous values (false and 0 on a fresh instance).
      try
      {
        // スタイルシート（テンプレートPPTXパス）の設定キー
        final String styleSheetKey = "StyleSheetPath";

        // デフォルトのスタイルシートパス（ここでは参照しない）
        final String defStyleSheetPath = Logger.getAppDirectory()
                          + "templates/pptx/style/default.pptx";
        
        // 設定の取得を試みる。
        pShell.changeDirectory("/MediaSpecific/Pptx");
        Logger.log(pShell.getCwd(), 1);

        pShell.printNode(".");

        // A null path is accepted here; saveSlideShow then builds the deck from an empty
        // XMLSlideShow instead of a template.
        this.styleSheetPath = pShell.getNodeValue(styleSheetKey);
        Logger.log("****** StyleSheetPath=[" + styleSheetPath + "]", 1);
        
        pShell.changeDirectory("/MediaSpecific/Pptx/IMG");
        // Read from the IMG child node; visit uses it to decide whether the image size is shrunk,
        // and addLinkedPicture uses it to decide whether that size is passed on.
        this.embedThumbnail = pShell.checkAttribute(".", null, "EmbedImageThumb");
        
        int threshold;
        // -1 is treated as "no value", so thumbnailMinWidth keeps its earlier value; for example,
        // a stored 400 sets the width to 400.
        if((threshold = pShell.getIntAttribute(".", "CreateImgThumbMinTh")) != -1)
        {
          thumbnailMinWidth = threshold;
        }
      }
      catch (final PreferenceException x)
      {
        // The error is only printed, so a later export still runs with whatever fields were set
        // before the failure.
        x.printStackTrace();
      }
    }

    @Override
    public final String export(final GraphNode root)
    {
      // The formatter must get the indent and wrap settings before traversal, because visit calls
      // formatTitle for every non-root node.
      this.textFormatter.configure(
                    indentChar, charsPerIndent, wordWrapWidth);
      
      // The deck itself goes to the file at target; this returns null because saveSlideShow
      // returns null on both of its return paths.
      return saveSlideShow(root);
    }

    /**
     * テンプレートを読み込み、ノードを走査してPPTXファイルに保存する.
     * 
     * @param root
     * @return 常に null
     */
    private synchronized String saveSlideShow(final GraphNode root)
    {
      this.exporting = true;
      // There are four outcomes. A valid .pptx template is loaded. An invalid path is swapped for
      // the default template, for example "style.potx" becomes the app directory +
      // templates/pptx/style/default.pptx. If even that file is missing, an empty deck is used. A
      // null path also gives an empty deck.
      if(this.styleSheetPath != null)
      {
        // スタイルシート指定がある場合はそれを使う
        if(!PathUtil.exists(this.styleSheetPath) ||
           !this.styleSheetPath.endsWith(".pptx"))
        {
          //パスが存在しない場合やPPTXファイル指定でない場合はデフォルトを参照する。
          this.styleSheetPath = Logger.getAppDirectory()
                          + "templates/pptx/style/default.pptx";
          Logger.log("!! styleSheetPath is not valid. use default.(" + styleSheetPath + ")", 1);
        }
        
        if(PathUtil.exists(this.styleSheetPath))
        {
          Logger.log(" loading stylesheet(" + this.styleSheetPath + ")", 1);
          try
          {
            FileInputStream inStream = new FileInputStream(this.styleSheetPath);
            slideShow = new XMLSlideShow(inStream);
            final List tmpslideMasters = slideShow.getSlideMasters();
            // This loop only logs each master's layout types; the layouts visit asks for (TITLE,
            // TEXT, TITLE_AND_CONTENT) must exist in master 0.
            for(final Object tmpSMI:tmpslideMasters)
            {
              XSLFSlideMaster slideMaster = (XSLFSlideMaster)tmpSMI;
              XSLFSlideLayout[] layouts = slideMaster.getSlideLayouts();
              for(XSLFSlideLayout layout : layouts)
              {
                Logger.log(" pptx layout type= " + layout.getType().name(), 1);
              }
            }
            slideMasters = slideShow.getSlideMasters();
          } catch (IOException ex)
          {
            Logger.log("Failed to load style: " + this.styleSheetPath, 1);
            ex.printStackTrace();
          }  
        }
        else
        {
          // スタイルシートが存在しない場合
          Logger.log("!! styleSheetPath is not valid. null style.(" + styleSheetPath + ")", 1);
          // マスターが無い場合でも、作成できるようにデフォルトのマスターを使う。
          slideShow = new XMLSlideShow();
          slideMasters = slideShow.getSlideMasters(); 
        }
      }
      else
      {
        // スタイルシートの指定が無い場合          
        // マスターが無い場合でも、作成できるようにデフォルトのマスターを使う。
        slideShow = new XMLSlideShow();
        slideMasters = slideShow.getSlideMasters();
      }
      // Depth 0 is the root, which visit turns into the title slide; all slides are added to
      // slideShow before anything is written.
      traverse(root, 0);

      FileOutputStream fos = null;
      try
      {
        // If the file cannot be opened, a localized message is shown and the method returns
        // without writing the deck.
        fos = new FileOutputStream(target);
      } catch (final FileNotFoundException e)
      {
        // getText is given a default text plus a key path, and the exception's message fills the
        // %s slot.
        final MessageBundle bundle =
                Logger.getController().getResources().getBundle("/Messages/File/Save");
        final String errTitle
                = bundle.getText("エクスポート失敗", "Errors/ExportFailed/Title"),
                errMessage
                = String.format(
                        bundle.getText(
                                "ファイルの保存に失敗しました。(%s)",
                                "Errors/ExportFailedNoFileTypeDesc"),
                        e.getLocalizedMessage()
                );
        Logger.showMessage(errMessage, errTitle);
        e.printStackTrace();
      }
      if (fos == null)
      {
        return null;
      }
      try
      {
        // Write, flush and close happen in order inside one try; an IOException at any step shows
        // the same save-failure message as an open failure.
        slideShow.write(fos);
        fos.flush();
        fos.close();
      } catch (final IOException e)
      {
        final MessageBundle bundle =
                Logger.getController().getResources().getBundle("/Messages/File/Save");
        final String errTitle
                = bundle.getText("エクスポート失敗", "Errors/ExportFailed/Title"),
                errMessage
                = String.format(
                        bundle.getText(
                                "ファイルの保存に失敗しました。(%s)",
                                "Errors/ExportFailedNoFileTypeDesc"),
                        e.getLocalizedMessage()
                );
        Logger.showMessage(errMessage, errTitle);
        e.printStackTrace();
      }
      return null;
    }

    @Override
    public final boolean visit(final GraphNode nd, final int level)
    {
      // A collapsed node is skipped when exportCollapsed is off; this is the only exit that
      // returns true.
      if (!exportCollapsed && nd.isCollapsed())
      {
        return true;
      }

      // The indent is used only to prefix the link lines appended to output at the end.
      final String indent = makeIndent(level);

      final MapNode aNode = (MapNode) nd.getUserObject();

      String trimmedTitle = aNode.getTitle();
      String text = aNode.getText();
      
      // Excluded model-tree nodes get no slide, are not recorded in processedNodes and emit no
      // link lines.
      if (aNode.isModelTree()
          && ((DataModelTree) aNode).isExcluded())
      {
        return false;
      }

      // The body text is replaced by withSectionNumber's result before slides are built, so the
      // task info appears in the slide body.
      if (outputTaskInfo)
      {
        text = withSectionNumber(text, aNode);
      }
      
      // 画像リンクがある場合は、画像のパスとサムネイルサイズを求める。
      String linkURI;
      String imagePath = null;
      {
        String absPathToImage = null;
        String linkedImageURI;
        // Cleared first so a size from an earlier node is never reused, here or by
        // addLinkedPicture, when this node has no resolvable image.
        thumbnailSize = null;
        // The image branch runs only when the node has no link URI, so a node with a link URI
        // never sets imagePath and never gets an image-only page.
        if((linkURI = DataModelTree.getLinkUri(aNode)) == null)
        {
          final String originalImageURI;
          linkedImageURI = originalImageURI = DataModelTree.getImageLink(aNode);
          // The link is converted only when both keys are set and differ; originalImageURI is kept
          // because the file is read from the source location below.
          if (sourceKey != null
             && targetKey != null
             && !sourceKey.equals(targetKey))
          {
            linkedImageURI = DataModelTree.convertImageLink(aNode,
                                                        sourceKey,
                                                        targetKey);
          }
          // The normalized, possibly converted URI is the one tested for an image extension.
          linkURI = PathUtil.normalize(linkedImageURI);

          if(PathUtil.isImageFile(linkURI))
          {
            if (source != null)
            {
              // This is resolved from the unconverted link relative to source; when source is
              // null, both imagePath and thumbnailSize stay null.
              absPathToImage = TreeEditor.resolvePath(source, originalImageURI);
              thumbnailSize = PathUtil.getImageSize(absPathToImage);
            }
            if(embedThumbnail && thumbnailSize != null)
            {
              // Only images wider than the minimum shrink, keeping the aspect ratio. With a
              // minimum of 400 and a 1600x1200 image, ratio = 0.25, so the size becomes 400x300; a
              // 300-pixel-wide image keeps its size.
              if(thumbnailMinWidth < thumbnailSize.width)
              {
                // 最小幅の設定値よりも大きい場合、
                // 設定値を最大幅としてサムネイル化する。
                float ratio = (float)thumbnailMinWidth/(float)thumbnailSize.width;
                thumbnailSize.height = (int)(thumbnailSize.height * ratio);
                thumbnailSize.width = thumbnailMinWidth;
                Logger.log("Thumbnailize enabled with min-width = " + thumbnailMinWidth
                        + " (w,h)=(" + thumbnailSize.width + "," + thumbnailSize.height +")"
                      , 1);
              }
            }
            // imagePath is non-null only for an image link resolved against a non-null source;
            // visit uses it only to add the image-only first page when splitting.
            imagePath = absPathToImage;
          }
        }

        if(linkURI != null
           && !linkURI.equals(""))
        {
          Pattern.quote(linkURI);
          Matcher.quoteReplacement(linkURI);
        }
      }
      
      // Depth 0 gets the title-slide handling; every other depth takes the default text-slide
      // path.
      switch (level)
      {
        case 0: //最上位ノードは、CENTERED_TITLEにする。
          // TITLE レイアウト
          currentLayout2 = ((XSLFSlideMaster) this.slideMasters.get(0)).getLayout(SlideLayout.TITLE);
          currentSlide = slideShow.createSlide(currentLayout2);

          // CENTERED_TITLE を書き込む
          final XSLFTextShape titleShape = findPlaceholder(currentSlide, Placeholder.CENTERED_TITLE);
          // A missing placeholder shows an error and returns false; the slide already created
          // stays in the deck, and the node is neither recorded nor has its links written.
          if(titleShape == null)
          {
            Logger.showMessage("Slide Master does not have 'CENTERED_TITLE' placeholder."
                    , "Error");
            return false;
          }
          titleShape.clearText();
          titleShape.setText(trimmedTitle);
          Logger.log(" *** pptx write: ttl=" + trimmedTitle + ", depth=" + level
                      , 1);

          // SUBTITLE を書き込む
          final XSLFTextShape subtTitleShape = findPlaceholder(currentSlide, Placeholder.SUBTITLE);
          if(subtTitleShape == null)
          {
            Logger.showMessage("Slide Master does not have 'SUBTITLE' placeholder."
                    , "Error");
            return false;
          }
          // Blank text removes the subtitle. Nodes with a comment get the text as-is, and the
          // others go through the helper.
          if (text != null
              && !text.trim().equals(""))
          {
            if(aNode.hasComment())
            {
              // 既存のSUBTITLEにそのまま出力する
              subtTitleShape.clearText();
              subtTitleShape.setText(text);
            }
            else
            {
              // TextSlideHelper でSUBTITLEに出力する
              subtTitleShape.clearText();
              final String imaAccessorKey = DataModelTree.getImageLink(aNode);
              textHelper.init(slideShow,
                              currentSlide,
                              currentLayout2,
                              subtTitleShape.getTextType(),
                              sourceKey,
                              imaAccessorKey);
              textHelper.setText(text);
              // The helper may return a different slide than the one it was given, so currentSlide
              // is taken back from it.
              currentSlide = textHelper.getSlide();
            }
          }
          else
          {
            // 本文が無い場合はSUBTITLEを削除する。
            currentSlide.removeShape(subtTitleShape);
          }
          
          // FOOTER を配置する。
          final XSLFTextShape footerShape = findShape(currentLayout2.getPlaceholders(), Placeholder.FOOTER);
          if(footerShape != null)
          {
            Logger.log("Footer: [" + footerShape.getText() + "]"
                      , 1);
            // レイアウトのフッター位置に、フッターのテキストを持つ図形を作成する。
            final XSLFAutoShape footerAShape = currentSlide.createAutoShape();
            footerAShape.setTextPlaceholder(footerShape.getTextPlaceholder());
            footerAShape.setAnchor(footerShape.getAnchor());
            final XSLFTextParagraph titleParagraph = footerAShape.addNewTextParagraph();
            // Each layout paragraph becomes a run in one shared paragraph, so a two-paragraph
            // footer "A","B" comes out as the single line "AB".
            footerShape.forEach(new Consumer<XSLFTextParagraph>()
            {
              @Override
              public void accept(XSLFTextParagraph XSLFParagraph)
              {
                titleParagraph.addNewTextRun().setText(XSLFParagraph.getText());
              }});
          }
          
          break;

        default:
          // タイトルスライドでない場合は、テキスト用のレイアウトを配置する。
          // SlideLayout.TEXT 型
          currentLayout2 = ((XSLFSlideMaster) this.slideMasters.get(0)).getLayout(SlideLayout.TEXT);
          if(currentLayout2 == null)
          {
            // テンプレートに TEXT レイアウトが無い場合のフォールバック
            currentLayout2 = ((XSLFSlideMaster) this.slideMasters.get(0)).getLayout(SlideLayout.TITLE_AND_CONTENT);
          }

          // タイトルを整形する。
          String title = textFormatter.formatTitle(
                  trimmedTitle, aNode,
                  level, sectionTitles, sectionLabels,
                  autoSectionNumbering, numberedTitles,
                  noFormatting);
          // The formatted title, which may carry section numbers or labels, is used with its
          // leading whitespace trimmed for every slide of this node.
          trimmedTitle = TextUtils.trimLeading(title);

          // Nodes with a comment get their text written directly, optionally split into pages.
          // Nodes without one pass textHelper to addSlide instead.
          if (aNode.hasComment())
          {
            // 3CR（"\n\n\n"）で本文を分割する場合は、分割ごとにスライドを作る。
            if(text != null
               && !text.equals("")
               && rePageWith3CR)
            {
              // Worked example: body "A\n\n\nB" with an image gives 2 chunks and 3 pages: "T
              // (1/3)" holds only the picture, "T (2/3)" holds A and "T (3/3)" holds B. A single
              // chunk with no image gives no "(n/m)" suffix. A run of four newlines leaves a
              // leading "\n" on the next chunk.
              String[] pageSplit = text.split("\n\n\n");
              boolean firstPage = true;
              int pageNumber = 1;
              int totalPages = pageSplit.length;
              if(imagePath != null)
              {
                totalPages ++;
              }
              
              for(final String page: pageSplit)
              {
                String title4frag = trimmedTitle;
                if(totalPages > 1)
                {
                  title4frag = trimmedTitle + " (" + pageNumber + "/" + totalPages + ")";
                }

                // 画像がある場合は、最初に画像だけのスライドを作る。
                if(imagePath != null && firstPage)
                {
                  // The image page passes empty text, so addSlide removes the content placeholder,
                  // and hasImage=true places the picture.
                  currentSlide = addSlide(slideShow, currentLayout2, sourceKey, aNode, title4frag, "", true, rePageWith3CR);
                  pageNumber ++;
                  firstPage = false;
                  if(totalPages > 1)
                  {
                    title4frag = trimmedTitle + " (" + pageNumber + "/" + totalPages + ")";
                  }
                }
                
                // Text pages pass hasImage=false and use the overload without a helper, so each
                // chunk goes straight into the content placeholder.
                currentSlide = addSlide(slideShow, currentLayout2, sourceKey, aNode, title4frag, page, false, rePageWith3CR);              

                pageNumber ++;
              }
              
            }
            else
            {
              Logger.log("wrote non-body section: " + trimmedTitle, 1);
              // Without splitting, one slide carries both the text and the picture;
              // addLinkedPicture checks the node's image link itself, so this does not depend on
              // imagePath.
              currentSlide = addSlide(slideShow, currentLayout2, sourceKey, aNode, trimmedTitle, text, true, rePageWith3CR);              
            }
          }
          else
          {
            // The helper is passed only here; addSlide uses it because this node has no comment.
            currentSlide = addSlide(slideShow, currentLayout2, sourceKey, aNode, trimmedTitle, text, false, rePageWith3CR, textHelper);              
          }
          
          
          Logger.log(" *** pptx write: ttl=" + trimmedTitle + ", depth=" + level
                      , 1);
          break;
      }
      // The node is recorded only after its slides are made; the early false returns above skip
      // this step.
      processedNodes.add((MapNode) nd.getUserObject());
      
      // リンクの出力
      final NodeLink[] links = aNode.getLinks();
      if (links != null)
      {
        for (final NodeLink outLink : links)
        {
          final AttributeMap attrs = outLink.getAttributes();
          final MapNode targetNode;
          // With an id map, the target is searched among the "Main" map's nodes; otherwise the
          // link's own target is used.
          if (nodeIdMap != null)
          {
            targetNode = outLink.findTarget(
                                               nodeIdMap.get("Main").getNodes());
          }
          else
          {
            targetNode = outLink.getTarget();
          }

          if (targetNode != null)
          {
            String linkDesc = "";
            if (attrs != null)
            {
              final String label = attrs.get(
                            "Label");
              attrs.get(
                            "ArrowDir");
              linkDesc
                = (label != null
                   && !label.equals(""))
                  ? "(" + label + ")"
                  : "";
            }

            final String linkStr =
                             "_LNK["
                             + targetNode.getId()
                             + "][" + linkDesc + "]";
            output.append(
                          indent + linkStr + "\n");
          }

          output.append("\n");
        }
      }

      return false;
    }

    /**
     * Maps an image type string case-insensitively to a POI picture type, for example "JPG" or
     * "jpeg" to JPEG and "pic" to PICT; any other string gives null.
     */
    private static PictureType toPictureType(final String imgType)
    {
      PictureType ptype = null;
      switch(imgType.toLowerCase())
      {
        case "jpg":
        case "jpeg":
          ptype = PictureType.JPEG;
          break;
        case "png":
          ptype = PictureType.PNG;
          break;
        case "bmp":
          ptype = PictureType.BMP;
          break;
        case "gif":
          ptype = PictureType.GIF;
          break;
        case "wmf":
          ptype = PictureType.WMF;
          break;
        case "pic":
          ptype = PictureType.PICT;
          break;
        case "tif":
        case "tiff":
          ptype = PictureType.TIFF;
          break;
      }
      return ptype;
    }
    /**
     * 指定したパスの画像をスライドに配置する。
     * 
     * @param slideShow
     * @param slide
     * @param linkURI
     * @param imageSize 画像の表示サイズ
     * @param imaResizeRatio 画像の表示サイズ率（係数）。 imageSizeを優先して利用する。
     * @param hAlign 画像の水平基準位置文字列。left、center、rightが設定可能。
     */
    public static void addPicture(final XMLSlideShow slideShow,
            final XSLFSlide slide,
            final String linkURI,
            final Dimension imageSize,
            final float imaResizeRatio,
            final String hAlign)
    {
      // Nothing is placed unless the deck, the slide and the path are all non-null.
      if ((slideShow != null)
          && (slide != null)
          && (linkURI != null))
      {
        final String path = linkURI;
      
        //指定したパスが無いか読み取り不可のものは、配置しない。
        final String imgType = PathUtil.getImageType(path);
        // PathUtil.getImageType returns null for a path that does not exist or cannot be read, and
        // then no shape is created.
        if (imgType == null)
        {
          return;
        }

        try
        {
          // The whole file is read into memory and registered with the deck before the shape is
          // created; its position and size are set only at the end of this method.
          final XSLFPictureShape imgShape
                    = slide.createPicture(
                                  slideShow.addPicture(
                                          IOUtils.toByteArray(
                                                  new FileInputStream(
                                                          path))
                                          , 
                                          toPictureType(imgType)));
          
          //画像のサイズ、配置位置を算出する（画像サイズと原寸主義を考慮して）
          final Dimension slideDim = slideShow.getPageSize();
          final int W = slideDim.width;
          final int H = slideDim.height;
          // With a 720x540 page, WM = 36 and HM = 54.
          final int WM = (int) ((0.10f*W)/2f); // 左右のマージン（スライド幅の10%を左右に割る）
          final int HM = (int) ((0.20f*H)/2f); // 上下のマージン（スライド高さの20%を上下に割る）

          int picActW, picActH, picPositionX;
          final int picPositionY;
          float resizeRatio = 1.0f;
          final Dimension originalSize = PathUtil.getImageSize(path);
          final int picW = originalSize.width;
          final int picH = originalSize.height;

          // With no explicit size or a negative ratio, the longer side sets the scale: landscape
          // fits 90% of the width, portrait or square fits 80% of the height. For example,
          // 1440x900 on a 720-wide page gives 0.9*720/1440 = 0.45, which is 648x405.
          if (imageSize == null
              || imaResizeRatio < 0)
          {
            //画像の長い方の辺で比率を計算する。
            if (picW > picH)
            {
              resizeRatio = 0.90f * W / picW;
            }
            else
            {
              resizeRatio = 0.80f * H / picH;
            }
            Logger.log("Standard pic-e resizeRatio=" + resizeRatio
                    , 1);
          }
          // 画像リサイズの調整倍率の指定があれば、スライド幅に対する倍率を作る。
          if (imaResizeRatio > 0)
          {
            // A positive ratio scales the picture to a fraction of 90% of the slide width; for
            // example, 0.5 on a 720 page makes the width 324 for any picture.
            resizeRatio = 0.90f * W * imaResizeRatio / picW;
            Logger.log("Slide-width relative pic-e resizeRatio=" + resizeRatio
                    , 1);
          }

          // 実サイズに倍率を適用した、整形後の画像の表示サイズ
          if (imageSize != null)
          {
            // An explicit size wins over the ratio. A negative height keeps the aspect ratio from
            // the width: for example, width 300 on a 600x400 image gives height 200.
            picActW = imageSize.width;
            if (imageSize.height < 0)
            {
              // 高さの指定が無い場合は、倍率（指定幅 / 実寸幅）を実寸高さにかけて求める。
              picActH = (int) (picH * (imageSize.width / (float) picW));
            }
            else
            {
              picActH = imageSize.height;
            }
          }
          else
          {
            picActW = (int) (picW * resizeRatio);
            picActH = (int) (picH * resizeRatio);
          }

          //画像の上端位置
          picPositionY = (int) ((2.4f * HM));

          // This check also replaces an explicit imageSize. For example, 1000x1000 at ratio 0.432
          // gives 432 + 129 = 561 > 540, so the ratio becomes (540 - 129 - 54)/1000 = 0.357, which
          // is 357x357.
          if ((picActH + picPositionY) > H)
          {
            //縦方向にはみ出てしまう場合は、表示高さが範囲に収まるように倍率を再設定する。
            resizeRatio = (H - (picPositionY) - HM) / (float) picH;

            //画像サイズは再計算する。
            picActW = (int) (picW * resizeRatio);
            picActH = (int) (picH * resizeRatio);
          }

          //水平方向中央に置く
          picPositionX = (W - picActW) / 2;

          //配置を設定する（配置指定がある場合）
          if (hAlign != null)
          {
            Logger.log("Image align="
                              + hAlign
                    , 1);
            //水平方向の配置処理を行う。
            switch (hAlign.trim())
            {
              case "center":
                picPositionX = (W - picActW) / 2;
                break;
              case "left":
                picPositionX = WM;
                break;
              case "right":
                picPositionX = W - WM - picActW;
                break;
              default:
                break;
            }
          }
          else
          {
            Logger.log("No Image align."
                    , 1);
          }
          imgShape.setAnchor(
                              new Rectangle(
                                            picPositionX,
                                            picPositionY,
                                            picActW,
                                            picActH
                              ));
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
      }
    }

    private void addLinkedPicture(final XMLSlideShow slideShow,
            final XSLFSlide slide,
            final MapNode nNode,
            final String sourceKey)
    { 
      // The raw link is tested here, whereas visit tests the normalized and possibly converted
      // URI; the path is resolved against sourceKey rather than the source file.
      final String imaAccessorKey = DataModelTree.getImageLink(nNode);
      // 画像リンクが設定されている場合のみ配置する
      if (imaAccessorKey != null && PathUtil.isImageFile(imaAccessorKey))
      {
        final String absPathToImage = PathUtil.resolve(sourceKey, imaAccessorKey);
        // With thumbnails embedded, the size visit worked out for this node is used; otherwise
        // the -10 ratio with no size selects the fit-to-slide sizing.
        addPicture(slideShow, slide, absPathToImage, embedThumbnail ? thumbnailSize : null, -10.0f, null);
      }
    }

    /**
     * スライドから指定した種類のPlaceholderを探して返す。
     * 
     * @param slide
     * @param type
     * @return 見つからない場合は null
     */
    public static XSLFTextShape findPlaceholder(XSLFSlide slide, Placeholder type)
    {
      // Returns the first slide placeholder whose text type matches, or null if none does.
      final XSLFTextShape[] phArray = slide.getPlaceholders();
      return(findShape(phArray, type));
    }
    /**
     * Linear scan that returns the first match, so if two placeholders share a type, the earlier
     * one in the array wins.
     */
    private static XSLFTextShape findShape(XSLFTextShape[] phArray, Placeholder type)
    {
      for(XSLFTextShape shape : phArray)
      {
        if(shape.getTextType()== type)
        {
          return shape;
        }
      }
      return null;
    }
    
    /**
     * TextSlideHelper を使わずにスライドを追加する。
     * @param slideShow
     * @param slideLayout
     * @param sourceKey
     * @param nNode
     * @param trimmedTitle
     * @param text
     * @param hasImage
     * @param re3CRFlag
     * @return 
     */
    private XSLFSlide addSlide(final XMLSlideShow slideShow,
                                      final XSLFSlideLayout slideLayout,
                                      final String sourceKey,
                                      final MapNode nNode,
                                      final String trimmedTitle,
                                      final String text,
                                      final boolean hasImage,
                                      final boolean re3CRFlag)
    {
      // With a null helper, body text always goes straight into the content placeholder.
      return addSlide(slideShow, slideLayout, sourceKey, nNode, trimmedTitle, text, hasImage, re3CRFlag, null);
    }
    private XSLFSlide addSlide(final XMLSlideShow slideShow,
            final XSLFSlideLayout slideLayout,
            final String sourceKey,
            final MapNode nNode,
            final String trimmedTitle,
            final String text,
            final boolean hasImage,
            final boolean re3CRFlag,
            TextSlideHelper textHelper)
    {
      // レイアウトからスライド生成
      final XSLFSlide slide = slideShow.createSlide(slideLayout);
      
      // TITLE がCONTENTの上にある前提とする。
      XSLFTextShape shapeTitle = findPlaceholder(slide, Placeholder.TITLE);
      XSLFTextShape shapeContent = findPlaceholder(slide, Placeholder.CONTENT);
      if(shapeTitle == null || shapeContent == null)
      {
        return slide;
      }

      // The placeholder whose vertical center is higher on the slide is treated as the title,
      // whatever type it was found by.
      if(shapeTitle.getAnchor().getCenterY() > shapeContent.getAnchor().getCenterY())
      {
        // もし存在するTITLEがCONTENTの下にある場合は、入れ替える。
        XSLFTextShape tmpShapeTitle = shapeTitle;
        shapeTitle = shapeContent;
        shapeContent = tmpShapeTitle;
      }
                              
      shapeTitle.clearText();
      shapeTitle.setText(trimmedTitle);

      if(hasImage)
      {
        //画像を扱う場合（Placeholderを使わず独自配置させる場合）
        addLinkedPicture(slideShow, slide, nNode, sourceKey);
      }
      if (text != null
          && !text.trim()
                  .equals(""))
      {
        // 本文がある場合は内容に配置する。
        shapeContent.clearText();
        
        // TextSlideHelper で本文を出力し、スライドを作り直す
        if(nNode.hasComment() == false && textHelper != null)
        {
          String imaAccessorKey = DataModelTree.getImageLink(nNode);
          textHelper.init(slideShow, 
                        slide, 
                        slideLayout,
                        shapeContent.getTextType(), 
                        sourceKey, 
                        imaAccessorKey);
          textHelper.setText(text);
          textHelper.setRePageWith3CR(re3CRFlag);
          return textHelper.getSlide();
        }
        else
        {
          //３CR分割などをしない場合
          shapeContent.setText(text);
        }
      }
      else
      {
        // 本文が無い場合は、配置しない。
        slide.removeShape(shapeContent);
      }
      
      return slide;
    }
  }

/* vim:set ts=2 sw=2 ai si et: */
