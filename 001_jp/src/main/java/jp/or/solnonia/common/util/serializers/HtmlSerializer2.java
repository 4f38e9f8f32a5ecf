/*
 * Turns a tree of graph nodes into one HTML page, with headings, bodies, images, an optional index
 * and cross-references between nodes. attach() reads the HTML settings into private fields;
 * generateHtml() then runs buildDocument(), which traverses from the root and assembles the page
 * around getOutput(). shouldVisit, beforeChildren and afterChildren are the overridden per-node
 * hooks that fill output, indexText and processedNodes. They leave _INDEX[] and _LNK[id][label]
 * placeholders, which buildDocument resolves only after the traversal, when every section head and
 * every processed node is known.
 */
package jp.or.solnonia.common.util.serializers;

import java.awt.Dimension;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.error.PreferenceException;
import jp.or.solnonia.common.ui.drawing.ContentNode;
import jp.or.solnonia.common.ui.drawing.TreeEditor;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.ComponentModel;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.html.HtmlPathRewriter;
import jp.or.solnonia.common.util.search.AttributeMap;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.NodeLink;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * HTMLエクスポートモジュールです。
 */
public final class HtmlSerializer2 extends TextTreeSerializer {

	/**
	 * Read only when the non-template page footer is built, to supply its link href.
	 */
	private static MessageBundle productSiteMenu = Logger.getInstance().getResources().getBundle("/Main/Desktop/MenuBar/Help/ProductSite/");

	/**
	 * HTML出力用のシリアライザを生成します。
	 */
	public HtmlSerializer2() {

		// 設定の読込は、attach()で行います。

		super.reset();
	}

	/**
	 * 標準ファイル書き出し処理の情報をリセットします。
	 */
	@Override
	public final void reset(){

		super.reset();
	}

	/**
	 * 環境設定値を読込みます。
	 * @param pn 環境設定値を表すノード
	 */
	@Override
	public final void attach(Shell pn){
		// A PreferenceException skips the remaining settings, so fields read before the failure
		// keep their new values and the rest keep their defaults.
		try {
			pn.changeDirectory("/MediaSpecific/HTML");

			// 1. スタイルシート関係

			// スタイルシートの出力方法の選択
			this.embedStyleSheet = pn.checkAttribute(".", null, "EmbedStyleSheet");
			// スタイルシートの参照パスの取得
			this.styleSheetPath = pn.getNodeValue("StyleSheetPath");

			// 2. テンプレート関係

			// テンプレートを使用するかどうか
			this.useTemplate = pn.checkAttribute(".", null, "UseTemplate");

			// テンプレートのパスの取得
			this.templatePath = pn.getNodeValue("./TemplatePath");
			// The two markers are the literal strings buildDocument replaces in the template with
			// the page body and the index.
			this.bodyReplaceMarker = pn.getNodeValue("./TemplatePath/ToBeReplacedToBodyStr");
			this.indexReplaceMarker = pn.getNodeValue("./TemplatePath/ToBeReplacedToIndexStr");

			// 3. 画像関係ノードの取得

			pn.changeDirectory("/MediaSpecific/HTML/IMG");

			// 画像の出力方法

			this.embedImageThumb = pn.checkAttribute(".", null, "EmbedImageThumb");
			// -1 means the attribute is unset, so the field's default (0 here, 1 for the heading
			// start level) is kept.
			int cth = pn.getIntAttribute(".", "CreateImgThumbMinTh");
			if(cth!=-1){
				// -1以外の場合のみ設定します。
				this.imageThumbMinWidth =cth;
			}

			// 4. 見出し
			pn.changeDirectory("/MediaSpecific/HTML/Heading");

			this.headingOption = pn.checkAttribute(".", null, "HeadingOption");


			// 見出しレベルスタート位置
			int hls = pn.getIntAttribute(".", "HeadingLevelStartsFrom");
			if(hls!=-1){
				this.headingStartLevel = hls;
			}


		} catch (PreferenceException e) {
			e.printStackTrace();
		}

		return;
	}


	// [出力関連]

	@Override
	public final String generateHtml(GraphNode node){
		return this.buildDocument(node);
	}

	// privateメンバーです。

	private boolean embedStyleSheet = false;

	private String styleSheetPath = null;

	private boolean useTemplate = false;

	private String templatePath = null;

	private String bodyReplaceMarker = null;

	private String indexReplaceMarker = null;

	private boolean embedImageThumb = false;

	private int imageThumbMinWidth = 0;

	private boolean headingOption = false;

	private int headingStartLevel = 1;

	/**
	 * HTMLの特殊文字を文字参照へ変換します。
	 * @param s 文字列
	 * @return 変換後の文字列
	 */
	private static String escapeHtml(String s){
		// Null is passed through, so callers that concatenate the result get the text "null".
		if(s==null){
			return null;
		}
		// '&' is replaced first so the entities added by the later replacements are not escaped
		// again; for example "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}


	/**
	 * Synchronized because the traversal and the string assembly share the instance buffers and
	 * the styleSheetPath field, which this method can overwrite.
	 */
	private synchronized String buildDocument(GraphNode n){

		this.indexPending=true;
		// ノードをルートから走査します。
		this.traverse(n,0);

		String t = ((MapNode)n.getUserObject()).getTitle();

		// テンプレートファイルの内容（String）を保持します。
		String stmpStr = "";

		// ヘッダのwork bufferです。
		StringBuilder wk = new StringBuilder();

		// 出力時に使用します。
		StringBuilder out_buf = new StringBuilder();


		// テンプレートを使用する場合…

		if(this.useTemplate){
			if(this.templatePath!=null){
				// テンプレートファイルパスから、ファイルを文字列化
				stmpStr = PathUtil.readText(this.templatePath);
			}

			// With no template path or an unreadable file, a minimal template of the index marker,
			// a rule and the body marker is used.
			if(stmpStr==null || this.templatePath==null){
				stmpStr = this.indexReplaceMarker+"<hr>"+this.bodyReplaceMarker;

			}
		}else{

			// 基本セット

			out_buf.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\">");


			out_buf.append("<HEAD>");

			out_buf.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
			out_buf.append("<TITLE>");
			if(t!=null){
				out_buf.append(escapeHtml(t));
			}
			out_buf.append("</TITLE>");
		}

		// A missing path, or one not ending in ".css", is replaced by the default under the
		// install directory, and the field keeps that value for later calls.
		if(this.styleSheetPath!=null){

			// ファイルパスを確認します。
			if(!PathUtil.exists(this.styleSheetPath) || !this.styleSheetPath.endsWith(".css")){
				// 内部デフォルトのスタイルシートを代替に利用します。
				this.styleSheetPath = Logger.getInstallDir()+"templates/html/css/default.css";
				Logger.log("!! styleSheetPath is not valid. also fail to use default."+"("+this.styleSheetPath+")",1);
			}

			// embedStyleSheetがtrueなら読み込んで挿入します。
			if(this.embedStyleSheet){

				// ファイルが存在するか確認します。
				if(PathUtil.exists(this.styleSheetPath)){
					Logger.log(" embed stylesheet("+this.styleSheetPath+") to HTML."	,1);
					// ファイルを読み込みます。
					String stylesh = PathUtil.readText(this.styleSheetPath);
					if(stylesh!=null){
						// p→divへ置換をします。
						stylesh = stylesh.replaceAll("p.slv", "div.slv");
						wk.append("\n");
						wk.append("<style type=\"text/css\">");
						wk.append(stylesh);
						wk.append("</style>");
						wk.append("\n\n");
					}
				}else{
					Logger.log("!! styleSheetPath is not valid. use default."+"("+this.styleSheetPath+")",1);
				}
			}else{
				// スタイルシートを参照する場合…
				// ファイルが存在しなくても、参照先を記入します。
				wk.append("<link rel=\"stylesheet\" href=\"" + this.styleSheetPath + "\" type=\"text/css\" />");
			}
		}

		// In template mode only the node text is appended; the template supplies the surrounding
		// page and the stylesheet text in wk is not used.
		if(this.useTemplate){
			out_buf.append(this.getOutput());

		}else{
			out_buf.append(wk);
			out_buf.append("</HEAD>");

			out_buf.append("<BODY>");

			out_buf.append(this.getOutput());

			out_buf.append("</BODY>");


			if(this.footer!=null){
				out_buf.append("<div align=\"right\" >" + this.footer +"</div>");
			}
			// ラインを追加

			out_buf.append("<hr>");
			out_buf.append("<div align=\"right\"><font size=\"-5\" >Generated by <a href=\""+productSiteMenu.getString("https://vendor.example/products/s4s/treeviews/", "URL")+"\" >S4S TreeViews</a></font></div>");

			out_buf.append("</HTML>");
		}

		String outhtml = out_buf.toString();


		// Matches the placeholders shouldVisit writes, for example "_LNK[n5][(see)]" gives id "n5"
		// and label "(see)"; the lazy groups stop each match at the first closing bracket.
		Pattern pat = Pattern.compile("_LNK\\[(.+?)\\]\\[(.*?)\\]");

		Map<String, MapNode> nds = null;


		// 一括保持しているノードの中から検索します。
		ComponentModel m = this.modelRegistry.getModel("Main");
		if(m!=null){

			nds = m.getNodeMap();

			Matcher ma = pat.matcher(outhtml);

			// Each replaceFirst builds a new string, so the matcher is recreated after every
			// replacement and the already-resolved placeholders can no longer match.
			while(ma.find()){

				String _lnkid = ma.group(1);
				String _lnklbl = ma.group(2);



				MapNode _lnknod = nds.get(_lnkid);

				Logger.log("_lnk id="+_lnkid+", label="+_lnklbl,1);

				// A target is linked only if shouldVisit recorded it as processed; unknown or
				// skipped targets have their placeholder removed.
				if(_lnknod!=null){

					// 出力済みリストを確認します。

					if(this.processedNodes.contains((MapNode)_lnknod)){

						// 見出し文字列をカッコ[ ]で囲みます。

						GraphNode _lnktn = (GraphNode)_lnknod.getGraphNode();
						// The section head was stored by shouldVisit during the traversal, which
						// is why links are resolved only after it.
						String _lnksh = _lnktn.getSectionHead();
						Logger.log("sectionHead="+_lnksh,1);
						if(_lnksh==null){
							_lnksh="";
						}



						// 文字列を生成します。
						String _lnkstr = null;

						// 言語で変えます。
						if(Logger.getLanguage().equals("ja")){
							_lnkstr = "<br>["+referenceLabel+"]→ "+"「<a href=\"#"+(_lnknod).getId()+"\">"+_lnksh+" "+escapeHtml((_lnknod).getTitle())+"</a>」"+_lnklbl;
						}else{
							// 日本語以外はこちら.
							_lnkstr = "<br>["+referenceLabel+"]-> ["+"<a href=\"#"+(_lnknod).getId()+"\">"+_lnksh+" "+escapeHtml((_lnknod).getTitle())+"</a>]"+_lnklbl;
						}

						outhtml = ma.replaceFirst(Matcher.quoteReplacement(_lnkstr));
						Logger.log("embeded ref:["+_lnkstr+"]",1);

					}else{

						// ノードは存在するが、出力されない場合
						outhtml = ma.replaceFirst("");
					}
				}else{

					// 参照先ノード無し
					outhtml = ma.replaceFirst("");

				}

				// 再マッチ
				ma = pat.matcher(outhtml);

			}
		}

		if(this.useTemplate){
			// The body marker is matched literally via \Q..\E, and quoteReplacement keeps any '$'
			// or '\' in the page text from being read as group references.
			outhtml = stmpStr.replaceFirst("\\Q"+this.bodyReplaceMarker+"\\E", Matcher.quoteReplacement(outhtml));
		}

		String idxbf = "";

		if(this.outputIndex){

			if(this.headingOption){
				// With headingOption the index title sits one level below the start level, for
				// example a start level of 2 gives H3; otherwise it is always H2.
				int idxl = this.headingStartLevel + 1;
				this.indexText.insert(0, "<H"+idxl+">"+indexLabel+"</H"+idxl+">"+"<br>"+"\n\n");

			}else{
				// インデックスを見出し付きでブロックにします。
				this.indexText.insert(0, "<H2>"+indexLabel+"</H2>"+"<br>"+"\n\n");
			}



			this.indexText.append("<br><br>"+"\n\n");
			idxbf = this.indexText.toString();

		}

		// In template mode the _INDEX[] placeholder written under the root is dropped, and the
		// index goes wherever the template places its index marker.
		if(this.useTemplate){
			// テンプレートを使用する場合、設定に順番が関わります。
			outhtml = outhtml.replaceFirst("_INDEX\\[\\]", "");
			// Indexの部分は、テンプレートを用意するユーザーが指定します。
			if(this.outputIndex && this.useTemplate && !this.autoSectionNumbering){
				// Pairs with the <ul> levels opened in beforeChildren, so the list entries written
				// in shouldVisit get an outer list.
				idxbf = "<ul>"+idxbf+"</ul>";
			}
			outhtml = outhtml.replaceFirst("\\Q"+this.indexReplaceMarker+"\\E",Matcher.quoteReplacement(idxbf));
		}else{
			// インデックスを一括挿入します。
			outhtml = outhtml.replaceFirst("_INDEX\\[\\]", Matcher.quoteReplacement(idxbf));
		}

		return outhtml;
	}


	/**
	 * 内部一時バッファにドキュメントを出力します。
	 * @param n ノード
	 * @param lv 階層レベル(0スタート)
	 * @see #beforeChildren
	 * @see #afterChildren
	 */
	@Override
	public final boolean shouldVisit(GraphNode n, int lv){

		if(this.outputCommentTree){

			// Shellコメントを除外しない場合 - 出力設定に依存

		}else {

			// Shellコメントは、指定がない限りは出力しません。

			if(n.isShellComment()){
				// Shell comment nodes return here before anything is written or recorded as
				// processed.
				return true;
			}
		}

		// 階層に応じた字下げ文字列です。
		String cl = this.getIndentText(lv);

		// 1. 見出しレベルのタグをノード階層に応じて使い分けます。

		String body;

		// ノードの階層を見出しレベルへ変換します。

		// 0から順に ->　1,2,3...
		int hcnt = lv+1;

		if(this.headingOption){

			// For example a start level of 2 and lv 1 give H3; without the option lv 1 gives H2.
			hcnt = this.headingStartLevel+lv;
		}

		// h9までにします。
		if(hcnt>9){
			// Deeper levels share the last value, for example start level 3 at lv 8 gives 11,
			// clamped to 9.
			hcnt=9;
		}

		MapNode mn = ((MapNode)n.getUserObject());
		String nt = mn.getTitle();	// 節（見出し）文字列
		body = mn.getBody();

		DataModelTree dmt = null;

		// 本文が無効な場合は出力をスキップします。

		if(mn.isDataModelTree()){
			dmt = (DataModelTree)mn;
			// A skipped node writes nothing and is not added to processedNodes, so links to it are
			// removed later.
			if(dmt.isOutputSkipped()){
				// スキップ
				return false;
			}
		}

		// 出力済に追加
		this.processedNodes.add((MapNode)n.getUserObject());

		String pf = null;

		// 見出しが無い場合は、改行のみ出力します。
		if(nt==null || nt.equals("")){

			this.output.append("\n");

		}else{

			MapNode t = mn;

			String st = escapeHtml(nt);

			int bl = 0;
			DataModelTree tdmn = null;
			if((tdmn=t.getOwnerTree())!=null){
				// bl counts the siblings in the owner tree; a node that is the only child gets no
				// section number.
				bl = tdmn.getChildren().length;
			}

			// 見出し番号付きの節タイトル書式
			String ht = null;

			// lvは0からスタートします。そのままindexとなります。
			if(lv>=0 && lv<10){
				// sectionTitles holds one numbered-title format for each of the depths 0 to 9;
				// deeper nodes get null and their title is used as is.
				ht = this.sectionTitles[lv];
			}

			boolean _does_disable_n = false;
			if(mn.isDataModelTree()){
				dmt = (DataModelTree)mn;
				_does_disable_n = dmt.isSectionNumberDisabled();

				if(_does_disable_n){
					Logger.log("Disabled SN as section body: "+ mn.getTitle(), 1);
				}
			}

			// NoSecNumWithTitle指定
			boolean _nsnt = mn.hasFlag("System.Serialize","NoSecNumWithTitle");

			String nt_prsd = "";

			// Any one of these conditions leaves the escaped title unnumbered.
			if(_nsnt || !this.autoSectionNumbering || ht==null || bl==1 || _does_disable_n){
				// 番号付き章タイトル生成機能を使わない場合は、そのまま出力する。

				nt_prsd = st;

			}else{
				// 以下、通常の番号付き章タイトル生成を行う。

				// ${}
				String rx = "\\$\\{(.+?)\\}";
				// ${SN_C} 等のカウンター
				String rx2 = "SN_(.+)";

				String remvd = ht;

				// パターン化します。
				Pattern pfp = Pattern.compile(rx);
				Pattern rp2 = Pattern.compile(rx2);

				// 指定したパターンでマッチャーで検索します。
				Matcher mc = pfp.matcher(ht);

				while(mc.find()){
					String trp = mc.group(1);

					// Only ${SN_n} placeholders with n from 1 to 9 get a number; ${SN_C} and other
					// SN_ forms are replaced by an empty string.
					switch(trp){
					case "INDENT":
						remvd = mc.replaceFirst("");
						mc = pfp.matcher(remvd);
						break;

					default:
						// 接頭辞が「SN_」の変数のみ処理します。
						if(trp.startsWith("SN_")){

							Matcher mc2 = rp2.matcher(trp);

							// 変数に値を設定します。
							String var = "";

							String snup;

							// 節番号の深さ
							int nwdp = -1;



							if(mc2.find()){

								snup = mc2.group(1);


								if(!snup.equals("C")){

									nwdp = TextUtils.toNumber(snup);

									if(nwdp!=-1){

										// 0より大きく、10未満の場合のみ
										if(nwdp>0 && nwdp<10){
											// カウンターのIndex値を合わせる(-1)
											nwdp--;

											// The counter for level n is read at index n-1, and
											// one is added; for example the format
											// "${SN_1}.${SN_2} ${TITLE}" with counters [2, 0]
											// gives "3.1 ${TITLE}".
											var = Integer.toString(this.sectionCounters.get(nwdp)+1);
										}
									}
								}
							}

							// タイトル文章にカウンター値が反映されて戻ります。
							remvd = remvd.substring(0, mc.start()) + var + remvd.substring(mc.end());

							// The SN_ value is spliced in by the match position, and matching
							// restarts on the changed string.
							mc = pfp.matcher(remvd);
						}
					}

				}

				// Continuing the example, the section head is "3.1 ", which buildDocument later
				// shows in cross-reference text.
				String nt2match = new String(remvd);

				// 節見出し用には${TITLE}を除去します。
				nt2match = nt2match.replace("${TITLE}",		"");



				GraphNode tns = (GraphNode)t.getGraphNode();

				if(tns!=null){

					if(_does_disable_n){
						tns.setSectionHead("");
					}else{
						tns.setSectionHead(nt2match);
					}


				}

				Logger.log("sectionHeadResult=["+nt2match+"]",1);



				// ${TITLE}置換
				Matcher mc2 = pfp.matcher(remvd);
				while(mc2.find()){
					String trp = mc2.group(1);
					switch(trp){
					case "TITLE":
						// Inserts the escaped title, giving "3.1 Intro" in the example;
						// quoteReplacement keeps '$' in titles literal.
						remvd = mc2.replaceFirst(Matcher.quoteReplacement(st));
						break;
					default:
					}
				}

				nt_prsd = remvd;
			}

			// 出力文字列を設定します。
			pf = nt_prsd;

			// 見出しを出力します。
			this.output.append("<H"+hcnt+" name=\""+mn.getId()+"\">");
			// The anchor name is the node id, the same target that index entries and resolved
			// cross-references point to.
			this.output.append("<a name=\""+mn.getId()+"\">");
			this.output.append(pf+"</a>\n\n");
			this.output.append("</H"+hcnt+">");

			// インデックスへの登録
			if(lv<this.indexDepth && lv>0){
				// Template mode without auto numbering builds a nested list; otherwise flat links
				// are written with a class per heading level.
				if(this.useTemplate && !this.autoSectionNumbering){
					this.indexText.append("<li><a href=\"#"+mn.getId()+"\">");
					this.indexText.append(pf+"\n");
					this.indexText.append("</a></li>");
					this.indexText.append("<br>");
				}else{
					this.indexText.append("<a class=\"sidxlv"+hcnt+"\" href=\"#"+mn.getId()+"\">");
					this.indexText.append(pf+"\n");
					this.indexText.append("</a>");
					this.indexText.append("<br>");
				}
			}

		}


		// 2. 本文出力

		if(this.outputTaskInfo){
			body = this.withSectionNumber(body, mn);
		}

		// リンク先。無い場合は画像パスを使用します。
		String boln = DataModelTree.getLinkUrl(mn);

		// 画像タグ
		String imgTag = null;

		if(boln==null){

			// Without a link URL, the node's image path is used instead and is relocated only when
			// the source and target keys differ.
			String nImgPath = DataModelTree.getImagePath(mn);

			// 変換前の画像パス
			String rp = nImgPath;

			if(this.sourceKey!=null && this.targetKey!=null){

				Logger.log("mapFileDirPath="+this.sourceKey+", exportFileDirPath="+this.targetKey, 1);

				// 出力パスとノード保持のパスが異なる場合のみ、相対パスを調整する
				if(!this.sourceKey.equals(this.targetKey)){

					nImgPath = DataModelTree.relocateImagePath(mn, this.sourceKey, this.targetKey);
				}

			}

			boln = PathUtil.normalizePath(nImgPath);

			if(PathUtil.isImagePath(boln)){

				Dimension dm = null;

				if(this.source!=null){
					// The size is read from the unrelocated path resolved against source; with no
					// source the size stays unknown and the image is shown full size.
					String rel_path_on_md = TreeEditor.resolvePath(this.source, rp);
					dm = PathUtil.getImageSize(rel_path_on_md);
				}

				boolean resize = false;



				if(this.embedImageThumb && dm!=null){
					// For example a minimum width of 200 and an 800-pixel image give a 200-wide
					// thumbnail linking to the full image.
					if(this.imageThumbMinWidth<dm.width){
						resize  = true;

						// サムネイル表示。クリックで画像を開きます。
						imgTag = "<a href=\""+escapeHtml(boln)+"\" target=\"_blank\"><img src=\""+escapeHtml(boln)+"\" width=\""+this.imageThumbMinWidth+"\" ></a>";

					}
				}
				if(!resize){
					// そのまま表示する。
					imgTag = "<img src=\""+escapeHtml(boln)+"\"  >";

				}

			}
		}

		// 本文内のリンク置換用パターン
		String olink = null;

		// リンクタグ
		String hlink = null;

		if(boln!=null && !boln.equals("")){
			olink = Pattern.quote(boln);
			hlink = "<a href=\""+escapeHtml(boln)+"\">"+escapeHtml(boln)+"</a>";
		}

		// An image tag takes the place of the plain anchor, both where it replaces the link inside
		// the body and where it is written above it.
		if(imgTag!=null){
			hlink = imgTag;
		}

		String preDiv = null;

		preDiv = "<div class=\"slv"+hcnt+"\">";

		this.output.append(preDiv);

		if((body==null || body.equals(""))){

			// 本文が無ければ、リンクのみ出力します。
			if(hlink!=null){
				this.output.append("<br>");
				this.output.append(hlink+"<br>");

				Logger.log("append hlink="+hlink,1);

			}

		}else{

			// 本文内で検索するリンク文字列
			String blnk = boln;

			// Plain text is escaped, so the link is also escaped before it is searched for in the
			// body.
			if(mn.isPlainText()){
				// プレーンテキストの本文は文字参照へ変換します。
				body = escapeHtml(body);
				blnk = escapeHtml(boln);
				if(blnk!=null && !blnk.equals("")){
					olink = Pattern.quote(blnk);
				}
			}

			// A link that appears in the body is replaced in place at each occurrence; otherwise
			// it is written above the body.
			if(blnk!=null && body.contains(blnk)){
				if(hlink!=null){

					// 本文内のリンクをリンクタグに置換します。
					body = body.replaceAll(olink, Matcher.quoteReplacement(hlink));

					Logger.log("olink="+boln, 1);
				}
			}else if(hlink!=null){

				// 本文に含まれないリンクは先頭に出力します。
				this.output.append(hlink+"<br>");

				Logger.log("append hlink="+hlink,1);

			}


			// 本文を出力します。
			String b1 = body;

			String b2 = null;

			if(mn.isPlainText()){

				// 改行を<br>へ置換して出力します。
				b2 = b1.replaceAll("\n", "<br>");

			}else{
				// HTML bodies are parsed with jsoup so each div can get margin-left:inherit ahead
				// of its own style, and only the body content is kept.
				org.jsoup.nodes.Document loaddoc = org.jsoup.Jsoup.parse(b1);

				org.jsoup.select.Elements select = loaddoc.select("div");

				// div要素のインデントを継承させます。

				for(org.jsoup.nodes.Element el : select){

					el.attr("style", "margin-left:inherit;"+el.attr("style"));

				}

				String ne = loaddoc.select("body").toString();

				// bodyタグを除去する
				b2 = ne.replace("<body>", "").replace("</body>", "");


				// リンクの変更パスがある場合、さらに変更します。

				if(this.sourceKey!=null && this.targetKey!=null){

					Logger.log("mapFileDirPath="+this.sourceKey+", exportFileDirPath="+this.targetKey, 1);

					// 出力パスとノード保持のパスが異なる場合のみ、相対パスを調整する
					if(!this.sourceKey.equals(this.targetKey)){

						// Links inside the HTML body are rewritten the same way as the image path
						// when the source and target keys differ.
						b2 = HtmlPathRewriter.rewriteLinks(b2, sourceKey, targetKey);

					}
				}

			}


			this.output.append(b2);

		}

		// The root writes the index placeholder once, after its own body; buildDocument later
		// fills or removes it.
		if(lv<=0){
			// 最上位ノードの場合、インデックスの挿入位置を出力します。
			this.output.append("<div class=\"s4ssindex\"> _INDEX[]"+"</div>"+"\n\n");

		}

		// ノード間リンクを出力します。

		NodeLink[] lks = null;

		if((lks=mn.getLinks())!=null){


			for(NodeLink lk:lks){


				AttributeMap atb = lk.getAttributes();

				MapNode toNode = null;

				if(this.modelRegistry!=null){
					// Targets are looked up in the "Main" model's node map when a registry exists,
					// otherwise the link's own target is used.
					toNode = lk.findTarget(this.modelRegistry.getModel("Main").getNodeMap());
				}else{
					toNode = lk.getTarget();
				}


				if(toNode!=null){

					String lbl = "";

					// 属性が設定されている場合

					if(atb!=null){
						lbl = atb.get("Label");
						atb.get("ArrowDir");

						if(lbl!=null && !lbl.equals("")){
							lbl = "("+escapeHtml(lbl)+")";
						}else{
							lbl = "";
						}

					}

					// Written as a placeholder because whether the target will be output is known
					// only after the whole traversal.
					String fulllkstr = "_LNK["+toNode.getId()+"]["+lbl+"]";

					this.output.append(cl+fulllkstr+"\n");

				}

				this.output.append("\n");

			}



		}

		this.output.append("</div>");



		// Every node that is output returns false; only the shell comment case returns true.
		return false;
	}

	/**
	 * In template list mode each child level opens a nested <ul>, closed in afterChildren.
	 */
	@Override
	public final void beforeChildren(){

		// リストレベル開始
		if(this.outputIndex && this.useTemplate && !this.autoSectionNumbering){

			this.indexText.append("<ul>");

		}

	}

	@Override
	public final void afterChildren(GraphNode n,int nl){
		if(this.outputIndex && this.useTemplate && !this.autoSectionNumbering){
			this.indexText.append("</ul>");
		}

		if(this.outputIndex){
			// 子の有無をチェック
			GraphNode[] nodes = ((ContentNode)n).getChildNodes(false, false, false, true);
			// A <br> follows a level when indexDepth is larger than nl + 1, for example indexDepth
			// 3 and nl 1.
			int den = this.indexDepth;
			if(nodes!=null){
				if(den>nl+1){
					this.indexText.append("<br>");

				}
			}

		}
	}
	// [出力関連]
}
