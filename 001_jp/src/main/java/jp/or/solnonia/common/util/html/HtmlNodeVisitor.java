/*
 * Walks a jsoup node tree and turns it into calls on an HtmlRenderer, keeping the renderer's style
 * stack in step with the markup. head runs when a node is entered: for each handled tag except br
 * it pushes a copy of the current ItemStyle, changes that copy, and may start a paragraph, list or
 * list item. Text nodes are written with whatever style is on top. tail runs when the node is left
 * and pops what head pushed, closing paragraphs and lists on the way. br is handled only in tail,
 * where a run of breaks can turn into a page break. The push in head and the pop in tail for each
 * tag have to stay paired, or later text is written with the wrong style.
 */
package jp.or.solnonia.common.util.html;

import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.util.TextUtils;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

final class HtmlNodeVisitor implements NodeVisitor {

    private HtmlRenderer renderer = null;

    HtmlNodeVisitor(HtmlRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Called by jsoup before a node's children; the #document root is skipped so that only real
     * elements touch the stack.
     */
    public final void head(Node node, int depth) {

        // 各タグに応じてスタイルスタックを積み、対応する描画処理を呼ぶ
        if (node instanceof Element && !node.nodeName().equals("#document")) {
            Element elem = (Element) node;
            // Lower-casing lets the switch match tag names written in any case.
            String tagName = elem.nodeName().toLowerCase();

            // Tags not listed here, such as h1 or table, push no style and are ignored in tail, so
            // their text keeps the enclosing style.
            switch (tagName) {
                case "a": // Link Mode ON
                {
                    // 現在の設定を継承し、新たに生成
                    renderer.styles.push(new ItemStyle((ItemStyle) renderer.styles.peek()));

                    // リンク設定
                    renderer.linkHref = elem.attr("href");

                    // リンクモードをオン,リンクターゲットを設定
                    renderer.currentStyle().link = true;
                    // The copied style carries the link flag and its target, so text inside the
                    // anchor, including nested b or span, is written as a link until tail clears
                    // it.
                    renderer.currentStyle().linkTarget = renderer.linkHref;
                    return;
                }
                case "img": {
                    //画像挿入処理の実行
                    String src = elem.attr("src");
                    // jsoup's attr returns an empty string rather than null for a missing src, so
                    // this branch runs for every img, which matches the unconditional pop in tail.
                    if (src != null) {
                        // XMLのOpen/Close対応のためにスタックを継承
                        renderer.styles.push(new ItemStyle((ItemStyle) renderer.styles.peek()));

                        // file:スキームを取り除いてパス文字列に変換
                        String file_prefix = "file:///";
                        if (src.startsWith("file:")) {
                            src = src.replace(file_prefix, "");
                            src = src.replace("file:/", "");
                            if (src != null) {
                                // Percent-decoding is tried only when the raw path does not exist,
                                // so a file whose real name contains %20 is kept as written.
                                if (!PathUtil.exists(src)) {
                                    // URLデコード(日本語文字など含む場合のフォールバック)
                                    String decoded = TextUtils.urlDecode(src);
                                    if (decoded != null) {
                                        src = decoded;
                                        Logger.log("Decoded path from URI(Type I):" + src, 1);
                                    }
                                }
                            }
                        }

                        String iWidth = null;
                        String iAlign = null;

                        //style属性はサポートされる属性だけ抜き出して送る
                        String style = elem.attr("style");
                        if (style != null) {
                            // style is split on semicolons and then on colons, so width: 50%;
                            // float: left gives width 50% and align left; any other property is
                            // only logged.
                            String[] s2 = style.split(";");
                            for (String prop : s2) {
                                String[] s3 = prop.split(":");
                                if (s3.length > 1 && s3[0] != null && s3[1] != null) {
                                    String key = s3[0].trim();
                                    Logger.log("style: " + key + "=" + s3[1], 1);
                                    switch (key) {
                                        case "width":
                                            iWidth = s3[1].trim();
                                            break;
                                        case "float":
                                            iAlign = s3[1].trim();
                                            break;
                                    }
                                }
                            }
                        }
                        Logger.log("Image:src: " + src, 1);
                        renderer.writeImage(src, iWidth, iAlign);
                        return;
                    }
                    break;
                }
                case "p":
                    // A p opened while another is still open closes the outer one and pops its
                    // style first. The outer p's tail then finds inParagraph false and pops
                    // nothing, which keeps the stack balanced.
                    if (renderer.inParagraph) {
                        // p入れ子対策
                        renderer.endParagraph();
                        renderer.styles.pop();
                    }
                    renderer.inParagraph = true;

                    // Newブロック
                    renderer.styles.push(new ItemStyle((ItemStyle) renderer.styles.peek()));

                    // 直接ParagraphStyle情報を適用してから段落設定
                    renderer.applyElementStyle(elem);
                    // The element's own style goes onto the pushed copy before startParagraph, so
                    // the paragraph begins with it.
                    renderer.startParagraph();
                    return;

                case "div":
                    // Newブロック
                    renderer.styles.push(new ItemStyle((ItemStyle) renderer.styles.peek()));

                    // div opens no paragraph; it only scopes its style to its children.
                    renderer.applyElementStyle(elem);
                    return;

                case "span":
                    // 現在の設定を継承し、新たに生成
                    renderer.styles.push(new ItemStyle((ItemStyle) renderer.styles.peek()));
                    renderer.applyElementStyle(elem);
                    return;

                case "b": // Bold Mode ON
                    renderer.styles.push(new ItemStyle((ItemStyle) renderer.styles.peek()));
                    ((ItemStyle) renderer.styles.peek()).bold = true;
                    return;

                case "i": // Italic Mode ON
                    renderer.styles.push(new ItemStyle((ItemStyle) renderer.styles.peek()));
                    ((ItemStyle) renderer.styles.peek()).italic = true;
                    return;

                case "u": // Underline Mode ON
                    renderer.styles.push(new ItemStyle((ItemStyle) renderer.styles.peek()));
                    ((ItemStyle) renderer.styles.peek()).underlined = true;
                    return;

                case "ul":

                    // Newブロック
                    renderer.styles.push(new ItemStyle((ItemStyle) renderer.styles.peek()));
                    ((ItemStyle) renderer.styles.peek()).sectionType = SectionType.UNORDERED;
                    ((ItemStyle) renderer.styles.peek()).listDepth += 1;
                    // listDepth grows by one per nested list because each copy starts from the
                    // enclosing list's depth; a ul inside an ol gets depth 2 and UNORDERED.
                    renderer.beginList();
                    return;

                case "ol":
                    // Newブロック
                    renderer.styles.push(new ItemStyle((ItemStyle) renderer.styles.peek()));
                    ((ItemStyle) renderer.styles.peek()).sectionType = SectionType.ORDERED;
                    ((ItemStyle) renderer.styles.peek()).listDepth += 1;
                    renderer.beginList();
                    return;

                case "li":
                    // Newブロック
                    renderer.styles.push(new ItemStyle((ItemStyle) renderer.styles.peek()));
                    ((ItemStyle) renderer.styles.peek()).listItem = true;
                    // li keeps the enclosing list's type and depth and only marks its copy as a
                    // list item.
                    renderer.beginListItem();
                    return;

                case "br":
                    // BRは終了タグ側で処理
                    break;
            }
        } else if (node instanceof TextNode) {
            TextNode txNode = (TextNode) node;
            String content = txNode.getWholeText();
            if (content != null) {
                // Text made only of whitespace or only of line breaks is dropped, so the newline
                // between two tags is skipped while " a " is written with its spaces.
                String purgeSP = content.replaceAll("^\\s+$", "");
                String purged = purgeSP.replaceAll("^(\\r|\\n)+$", "");
                if (!purged.equals("")) {
                    // BRが入っていた場合にカウントをリセット
                    renderer.crContinuousCount = 0;
                    // テキストを書き込み
                    renderer.writeText(purged);
                    // Real text resets the br counter, so breaks separated by text are counted
                    // afresh.
                    renderer.textWritten = true;
                }
            }
        }
    }

    /**
     * Called by jsoup after a node's children; it undoes what head pushed for the same tag.
     */
    public final void tail(Node node, int depth) {
        if (node instanceof Element && !node.nodeName().equals("#document")) {
            Element elem = (Element) node;
            String tagName = elem.nodeName().toLowerCase();

            switch (tagName) {
                case "a": // Link Mode OFF
                {
                    // The link is cleared on the top copy just before it is popped; the restored
                    // outer style keeps whatever link state it had.
                    renderer.currentStyle().link = false;
                    renderer.currentStyle().linkTarget = null;
                    renderer.styles.pop();
                    return;
                }
                case "img": {
                    renderer.styles.pop();
                    return;
                }
                case "p":
                    if (renderer.inParagraph) {
                        renderer.endParagraph();
                        renderer.styles.pop();
                        renderer.inParagraph = false;
                    }
                    return;

                case "div": {
                    renderer.styles.pop();
                    return;
                }
                case "span": {
                    renderer.styles.pop();
                    return;
                }
                case "b": // Bold Mode OFF
                    renderer.styles.pop();
                    return;

                case "i": // Italic Mode OFF
                    renderer.styles.pop();
                    return;

                case "u": // Underline Mode OFF
                    renderer.styles.pop();
                    return;

                case "ul":
                    // endList runs before the pop, while the top style still holds this list's
                    // type and depth.
                    renderer.endList();
                    renderer.styles.pop();
                    return;

                case "ol":
                    renderer.endList();
                    renderer.styles.pop();
                    return;

                case "li":
                    renderer.endListItem();
                    // ブロックオーバー
                    renderer.styles.pop();
                    return;

                case "br":
                    // BRの連続回数に応じて改行または改ページ
                    Logger.log("CRContinuousCount: " + renderer.crContinuousCount, 1);
                    // The counter holds how many br came before with no text between. From zero,
                    // the first br writes a break, the second writes another, and the third starts
                    // a new page when enabled, so three br in a row end a page.
                    if (renderer.crContinuousCount > 0) {
                        // 連続回数が2のときに改ページし、カウントをリセット
                        if (renderer.crContinuousCount == 2) {

                            if (renderer.newPageEnabled) {
                                renderer.newPage();
                                Logger.log("newPage.", 1);

                                // This reset plus the increment below leave the count at 1, so two
                                // more br in the run give the next page.
                                renderer.crContinuousCount = 0;
                            } else {
                                // With new pages disabled the count keeps rising past 2, so every
                                // later br in the run is a plain break.
                                renderer.writeBreak();
                                Logger.log("write Break(new page disabled).", 1);
                            }
                        } else {
                            renderer.writeBreak();
                        }
                    } else {
                        renderer.writeBreak();
                        Logger.log("write Break.", 1);

                    }
                    renderer.crContinuousCount++;
                    break;
            }
        }
    }
}
