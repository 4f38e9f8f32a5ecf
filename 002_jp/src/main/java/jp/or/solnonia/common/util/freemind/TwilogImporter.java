/*
 * Builds a node tree from a Twilog XML export. read streams the file and creates one root node for
 * the tweets element. It creates one node per tweet, filled from its id, time and text. When a
 * tweet element closes, its node is filed under a year/month folder and then a day folder below
 * the root. getOrCreateChild finds or creates each folder. The two SimpleDateFormat fields are
 * shared class state used by parseTime and formatDate.
 */
package jp.or.solnonia.common.util.freemind;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

/**
 * Twilogファイルのインポータ。
 */
public final class TwilogImporter {
	/** 日時の変換サービス。 */
	private static SimpleDateFormat	dateTimeFormat = null;
	private static SimpleDateFormat	dateFormat = null;


	// 日時フォーマットの生成
	static {
		Locale loc = Locale.getDefault();
		// Tweet times are parsed as a two-digit year, month, day, a space, then hours, minutes and
		// seconds; grouping uses a four-digit year/month, a space and the day.
		dateTimeFormat = new SimpleDateFormat("yyMMdd HHmmss", loc);
		dateFormat = new SimpleDateFormat("yyyy/MM dd", loc);
	}


	/**
	 * Twilogファイルを読み込む。
	 * ノードツリーに変換して返す。
	 * 
	 * @param file ファイル
	 * @return 変換されたツリールートノード
	 */
	public static NodeLinkApi read(String file) throws FileNotFoundException, XMLStreamException {
		DataDirNode  topElem = null;
		DataDirNode  dirElem = null;
		XMLInputFactory	xif;
		int	count = 0;
	
		xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// Opened before the try, so a missing file throws FileNotFoundException to the caller;
		// once opened it is closed in the finally.
		FileInputStream	fis = new FileInputStream(file);
		XMLStreamReader	xsr = null;
		try {
			xsr = xif.createXMLStreamReader(
					new BufferedInputStream(
							fis), "UTF-8");

			while (xsr.hasNext()) {
				int	eventType = xsr.next();

				switch (eventType) {
				case XMLStreamConstants.START_ELEMENT:
					{
						String	localName = xsr.getName().getLocalPart();

						if (localName.equals("tweets")) {
							// トップ要素
							DataDirNode	dir = new DataDirNode();
							dir.setName("インポートしたツイログ");
							dir.setAttribute("System.File",
									"ImportFrom", "twilog");

							// Only the first tweets element becomes the root.
							if (topElem == null) {
								topElem = dir;
								AppEnvironment.logDebugAt("Read top elem.", 1);
							}
						} else if (localName.equals("tweet")) {
							// ツイート単位の親要素
							DataDirNode	dir = new DataDirNode();
							dirElem = dir;
						} else if (localName.equals("id")) {
							// ツイートIDをそのままIDに設定する
							dirElem.setEncodedName(xsr.getElementText());
						} else if (localName.equals("time")) {
							Date	date;
							String	dateString;
							// getElementText reads up to and including the element's end tag, so
							// the loop never sees END_ELEMENT for id, time or text.
							dateString = xsr.getElementText();
							date = parseTime(dateString);
							// An unparsable time leaves the created time unset.
							if (date != null) {
								dirElem.setCreatedTime(date.getTime());
							}
						} else if (localName.equals("text")) {
							String	text = xsr.getElementText();
							dirElem.setDescription(text);

							// Texts longer than 8 characters are cut by truncateText to 8 with
							// "..." for the name, while the full text stays the description.
							if (text.length() > 8) {
								dirElem.setName(TextUtils.truncateText(text, 8, "...", false));
							} else {
								dirElem.setName(text);
							}
						}
					}
					break;

				case XMLStreamConstants.END_ELEMENT:
					{
						String	localName = xsr.getName().getLocalPart();

						if (localName.equals("tweet")) {
							// 1件のツイートの取り込み完了
							// 先に年月日階層にぶら下げる
							if (topElem != null) {
								Date	date;
								date = dirElem.getCreatedDate();
								// The "yyyy/MM dd" string is split on its space: the first part
								// names the year/month folder, and the second, with 日 appended,
								// names the day folder.
								String	name = formatDate(date);
								if (name != null) {
									String[]	arr = name.split(" ");
									DataDirNode	yearDir = getOrCreateChild(topElem, arr[0]);
									DataDirNode	dayDir = getOrCreateChild(yearDir, arr[1] + "日");
									if (yearDir != null) {
										dayDir.addChild(dirElem);
										AppEnvironment.logDebugAt("Add record ("
											+ count + ") .", 3);
										count++;
									}
								}
							}
						}
					}
				}
			}
		} finally {
			try {
				if (xsr != null) {
					xsr.close();
				}
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return topElem;
	}


	/**
	 * 時刻をパースする。
	 *	@param timeString 時刻文字列
	 *	@return 時刻
	 */
	private static Date parseTime(String timeString) {
			Date date = null;

			try {
				date = dateTimeFormat.parse(timeString);
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}

		return date;
	}


	/**
	 * 日付を「yyyy/MM dd」形式にフォーマットする。
	 *	@param date 日付
	 *	@return 変換された文字列
	 */
	private static String formatDate(Date date) {
		String	result = null;

		try {
			// Any exception from formatting, including the one for a null date, is printed and
			// gives null, which leaves the tweet out of the tree.
			result = dateFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}


	/**
	 * 指定した名前の子供を取得する。
	 * 子供がいなければ作成して親に登録して返す。
	 *	@param parent 親ノード
	 *	@param name 子供の名前
	 *	@return 子ノード
	 */
	private static DataDirNode getOrCreateChild(DataDirNode parent, final String name) {
		DataDirNode	result;
		NodeLinkApi	child;
		child = parent.getChildByName(name);
		// A missing child, or a same-named child that is not a container, gets a new folder of
		// that name added to the parent; otherwise the existing folder is reused, so tweets from
		// the same day share one folder.
		if (child == null || !child.isContainer()) {
			result = new DataDirNode(name);
			parent.addChild(result);
		} else {
			result = (DataDirNode)child;
		}

		return result;
	}
}
