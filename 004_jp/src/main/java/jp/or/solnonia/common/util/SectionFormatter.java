/*
 * Builds heading lines for tree nodes by filling string templates whose ${...} placeholders stand
 * for the indent, section counters and the title, then wrapping the title so continuation lines
 * align under its first character. formatTitleLine takes its numbers from one child index and
 * renders them as decimals, letters or Roman numerals. formatNode takes them from a stack of
 * NodeIndex entries, one per level, and falls back to a plain or bracketed title when numbering
 * does not apply. Both rescan a template from the start after each replacement and share one
 * TextWrapper that each call resets.
 */
package jp.or.solnonia.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.layout.NodeIndex;
import jp.or.solnonia.common.util.html.ListType;
import jp.or.solnonia.common.util.roman.RomanNumerals;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * セクション表題フォーマッター
 */
public final class SectionFormatter {
	
	private char indentChar = ' ';
	private int indentWidth = 1;
	/**
	 * Total columns for a heading line, including indent and label; the title wraps in what is
	 * left after those.
	 */
	private int lineWidth = 80;
	/**
	 * Created on first use and reset on each later use, so one wrapper serves every call on this
	 * instance.
	 */
	private TextWrapper textWrapper = null;

	
	//数値ラベルテンプレート(自動連番方式)
	private static String[] numberedTemplates = {
		"${INDENT}[${TITLE}]", // [](置き所)形式がデフォルト
		"${INDENT}${SN_1}. ${TITLE}", //階層1レベル
		"${INDENT}${SN_1}.${SN_2}. ${TITLE}", //階層2レベル
		"${INDENT}${SN_1}.${SN_2}.${SN_3}. ${TITLE}", //階層3レベル
		"${INDENT}${SN_1}.${SN_2}.${SN_3}.${SN_4}. ${TITLE}", //階層4レベル
		"${INDENT}(${SN_5}) ${TITLE}", //階層5レベル
		"${INDENT}${SN_6}) ${TITLE}", //階層6レベル
		"${INDENT}${SN_6})-${SN_7}. ${TITLE}", //階層7レベル
		"${INDENT}[${SN_8}]  ${TITLE}", //階層8レベル
		"${INDENT}[${SN_8}-${SN_9}] ${TITLE}", //階層9レベル
	};

	//番号無し箇条書きテンプレート
	private static String[] bulletTemplates = {
		"${INDENT}<> ${TITLE}",
		"${INDENT} o ${TITLE}",
		"${INDENT} + ${TITLE}",
		"${INDENT} * ${TITLE}",
		"${INDENT} = ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
	};

	//番号無し箇条書きテンプレート(日本語)
	private static String[] japaneseBulletTemplates = {
		"${INDENT}<> ${TITLE}",
		"${INDENT} o ${TITLE}",
		"${INDENT} ・ ${TITLE}",
		"${INDENT} * ${TITLE}",
		"${INDENT} = ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
		"${INDENT} - ${TITLE}",
	};

	//数値ラベルテンプレート(自動連番方式)
	private static String[] alternateTemplates = {
		"${INDENT}(${NN_0}) ${TITLE}", // 1, 2, 3, ...
		"${INDENT} ${AP_1}. ${TITLE}", // a, b, c, ...
		"${INDENT} ${NR_2}) ${TITLE}", // I, II, III, ...
		"${INDENT} ${NN_3}.  ${TITLE}",
		"${INDENT} ${NN_3}.${NN_4}. ${TITLE}",
		"${INDENT} ${NN_3}.${NN_4}.${NN_5}. ${TITLE}",
		"${INDENT} ${AP_6}. ${TITLE}",
		"${INDENT} ${NR_7})  ${TITLE}",
		"${INDENT} ${NR_7})-${NN_8} ${TITLE}",
		"${INDENT} ${NN_9}. ${TITLE}",
	};

	/**
	 * コンストラクタです。
	 */
	public SectionFormatter() {
		
	}
	
	/**
	 * インデントと行幅を設定します。
	 * @param indentChar インデントキャラクタ
	 * @param indentWidth インデント幅
	 * @param lineWidth 行幅
	 */
	public final void configure(char indentChar, int indentWidth, int lineWidth) {
		this.lineWidth = lineWidth;
		
		this.indentChar = indentChar;
		this.indentWidth = indentWidth;
		// bulletTemplates is static, so a Japanese language setting swaps the bullet set for every
		// instance, and nothing here switches it back when a later call sees another language.
		String language = AppEnvironment.getLanguage();
		language = language.toLowerCase();
		boolean isJapanese = language.startsWith("ja");
		if (isJapanese) {
			bulletTemplates = japaneseBulletTemplates; //箇条書きテンプレートに日本語使用
		}
	}
	
	/**
	 * レベル種別に応じたテンプレートで表題行を生成して返します。
	 */
	public final String formatTitleLine(int levelType, String labelTitle, int calcLevel, int sectionDepth,
			String[] sectionNumberTemplates, int syncChildIndex) {
		// A caller-supplied template array takes precedence; levelType picks the bullet or
		// alternate set only when it is null.
		String[] templates = sectionNumberTemplates;	
		String numberTitle = labelTitle;
		if (templates == null) {
			if (levelType == ListType.UNORDERED) {
				templates = bulletTemplates;
			} else if (levelType == ListType.ORDERED) {
				templates = alternateTemplates;
			} else {
				// Level types other than UNORDERED and ORDERED get the indented title as is, with no
				// numbering or wrapping.
				return indentString(sectionDepth) + numberTitle;
			}
		}

		if (templates == null) {
			AppEnvironment.logDebug("## Section Template is NULL. (depth=" + sectionDepth + ")", 1);
			return indentString(sectionDepth) + numberTitle;
		}


		String template = null;
		// Templates are indexed by depth minus one, and only depths 1 to 9 are used, so the bullet
		// entries past the ninth are never reached; depth 0 or 10 falls back to the indented
		// title.
		if (sectionDepth > 0 && sectionDepth < 10) {
			template = templates[sectionDepth - 1];
		}
		if (template == null) {
			AppEnvironment.logDebug("## Section Template is NULL. (depth=" + sectionDepth + ")", 1);
			return indentString(sectionDepth) + numberTitle;
		}

		String placeholderRegex = "\\$\\{(.+?)\\}"; //テンプレートプレースホルダー部
		String sectionNumberRegex = "(\\w+)_(.+)"; //カウンタ種別_桁番号 (NN_0, AP_1, NR_2 など)

		Matcher placeholderMatcher = null;
		Pattern placeHolderPattern = Pattern.compile(placeholderRegex);
		Pattern sectionNumberPattern = Pattern.compile(sectionNumberRegex);
		// Stays empty until some placeholder is replaced; each built-in template begins with
		// ${INDENT}, so the first match sets it.
		String fullSectionHeader = "";

		// The indent covers both the section depth and the caller's extra level, e.g. depth 2,
		// calcLevel 1 and indentWidth 2 give six indent characters.
		String indentString = indentString((sectionDepth + calcLevel));
		
		placeholderMatcher = placeHolderPattern.matcher(template);
		while (placeholderMatcher.find()) {
			String placeHolderInner = placeholderMatcher.group(1);
			switch (placeHolderInner) {
			case "INDENT":
				fullSectionHeader = replaceCurrentMatch(placeholderMatcher, indentString);
				// The replacement gives a new string, so the matcher is rebuilt on it. The rescan
				// starts at the beginning, where the tokens already replaced are gone.
				placeholderMatcher = placeHolderPattern.matcher(fullSectionHeader);
				break;
			default:
				// Splits a token such as NN_3 into counter type and digit; TITLE has no
				// underscore, so this pass leaves it in place.
				Matcher sectionNumberMatcher = sectionNumberPattern.matcher(placeHolderInner);
				if (sectionNumberMatcher.find()) {
					String counterType = sectionNumberMatcher.group(1);
					String tokenDigitStr = sectionNumberMatcher.group(2);
					int n = CharTypes.stringToInt(tokenDigitStr);
					// The digit only has to lie in 0 to 9 and does not select the value, so every
					// counter in one template shows the same child index, e.g. ${NN_3}.${NN_4}.
					// with index 1 becomes 2.2.
					if (n >= 0 && n < 10) {
						String replacementStr = "";
						switch (counterType) {
						case "NN": //counters starting from 1 (not hierarchical)
							replacementStr = Integer.toString(syncChildIndex + 1);
							break;
						case "AP": //counters value are a to z
							if (syncChildIndex < 26) {
								// Index 0 gives 'a' (code 97) and index 25 gives 'z'; from 26 on a
								// single asterisk is used.
								replacementStr = String.valueOf((char)(syncChildIndex + 97)); // a -> z
							} else {
								replacementStr = "*";
							}
							break;
						case "NR": //counters value are I, II, III, ...
							// Passes the one-based position, so the first child is rendered from
							// 1.
							replacementStr = RomanNumerals.toRoman((syncChildIndex + 1));
							break;
						default:
							// An unknown counter type keeps its token and moves on to the next
							// match; the matcher is not rebuilt, so the loop still ends.
							continue;
						}
						AppEnvironment.logDebug("C[" + counterType + "]=[" + replacementStr + "]", 1);
						fullSectionHeader = replaceCurrentMatch(placeholderMatcher, replacementStr);
						// Rebuilt as after INDENT: the replaced token is gone, so the rescan from
						// the start finds the next one.
						placeholderMatcher = placeHolderPattern.matcher(fullSectionHeader);
					}
				}
				break;
			}
		}

		String sectionHeadResult = new String(fullSectionHeader);
		sectionHeadResult = sectionHeadResult.replace("${TITLE}", "");
		// Removing the title token and the leading indent leaves only the label, e.g. "(2) " for
		// depth 1 of the alternate set with child index 1; its length decides where wrapped title
		// lines start.
		sectionHeadResult = sectionHeadResult.replaceFirst(Pattern.quote(indentString), "");
		// calcLevel is added to the label length, narrowing the wrap width by calcLevel more
		// columns.
		int sectionHeadResultLen = sectionHeadResult.length() + calcLevel;
		AppEnvironment.logDebug("sectionHeadResult=[" + sectionHeadResult + "]", 1);

		placeholderMatcher = placeHolderPattern.matcher(fullSectionHeader);
		while (placeholderMatcher.find()) {
			String placeHolderInner = placeholderMatcher.group(1);
			switch (placeHolderInner) {
			case "TITLE":
				if (textWrapper == null) {
					textWrapper = new TextWrapper(); 
				} else {
					textWrapper.reset();
				}
				// The title wraps to the width left after the label, and every later line is
				// indented by the full indent plus spaces as wide as the label, so wrapped text
				// lines up under the title's first character.
				textWrapper.setTextWithWidth(numberTitle, lineWidth - sectionHeadResultLen);
				textWrapper.setIndent(indentString + spaces(sectionHeadResult.length()), 1);
				textWrapper.setIndentFirstLine(false);
				textWrapper.initKinsokuChars();
				textWrapper.wrap();
				String wrappedText = textWrapper.getWrappedText();
				if (wrappedText != null) {
					numberTitle = wrappedText;
				}

				// quoteReplacement keeps any $ or backslash in the title literal, since
				// appendReplacement would read them as group references.
				fullSectionHeader = replaceCurrentMatch(placeholderMatcher, Matcher.quoteReplacement(numberTitle));
				break;
			default:
				break;
			}
		}
		AppEnvironment.logDebug("## Title-Line: " + fullSectionHeader, 1);
		return fullSectionHeader;
	}

	/**
	 * ノード文字列のフォーマット(自動連番)されたテキストを生成して返します。
	 * @param labelTitle ラベルタイトル
	 * @param templates 文字列テンプレート
	 * @param stack スタック
	 * @param syncShowIndex 自動連番が有効か
	 * @param syncShowBracket [](置き所)を表示するか
	 * @param isNoBracketNode []を表示しない指定がされているノードか
	 * @return フォーマット後のノード文字列
	 */
	public final String formatNode(String labelTitle, TWMNode node, int calcLevel, String[] templates, ObjectStack stack, 
			boolean syncShowIndex, boolean syncShowBracket, boolean isNoBracketNode) {

		// numberedTemplates is used unless the caller supplies a template for this level.
		String[] sectionNumberTemplates = numberedTemplates;

		String indentString = indentString(calcLevel);
		// The caller's templates apply only when they hold a non-null entry for this level,
		// indexed by calcLevel directly; otherwise numberedTemplates is used, whose level-0 entry
		// shows the title in brackets.
		if (templates != null && calcLevel >= 0 && calcLevel < templates.length && templates[calcLevel] != null) {
			sectionNumberTemplates = templates;
		}
		// A node without a parent keeps childCount 0, so a root can still be numbered; only a
		// single child skips numbering.
		int childCount = 0;
		DataDirNode dataNode = node.getParent();
		if (dataNode != null) {
			childCount = dataNode.getChildren().size();
		}

		String template = null;
		if (calcLevel >= 0 && calcLevel < 10) {
			template = sectionNumberTemplates[calcLevel];
		}
		boolean isNoSectionNumberNode = false;
		isNoSectionNumberNode = node.getBoolAttribute("System.Serialize", "NoSecNumWithTitle");
		if (!isNoSectionNumberNode && syncShowIndex &&
				template != null && 
				childCount != 1 &&
				(!(node.isDirectory() &&
						((DataDirNode)node).isTreatAsContentBody()
						))
				) {//子供が一つの場合は処理しない。
			
			
			String placeholderRegex = "\\$\\{(.+?)\\}"; //テンプレートプレースホルダー部
			String sectionNumberRegex = "SN_(.+)"; //セクション番号(1. 1. 1.などの階層形式, (1)(2)などの列挙形式)用の追加指定

			Matcher placeholderMatcher = null;
			String fullSectionHeader = "";
			Pattern placeHolderPattern = Pattern.compile(placeholderRegex);
			Pattern sectionNumberPattern = Pattern.compile(sectionNumberRegex);
			placeholderMatcher = placeHolderPattern.matcher(template);
			
			while (placeholderMatcher.find()) {
				String placeHolderInner = placeholderMatcher.group(1);
				switch (placeHolderInner) {
				case "INDENT":
					// replaceFirst replaces the first placeholder left in the whole string, not
					// the current match as such; this works only while ${TITLE} follows every
					// INDENT and SN_ token, as in each built-in template.
					fullSectionHeader = placeholderMatcher.replaceFirst(indentString);
					placeholderMatcher = placeHolderPattern.matcher(fullSectionHeader);
					break;
				default:
					if (placeHolderInner.startsWith("SN_")) {
						Matcher sectionNumberMatcher = sectionNumberPattern.matcher(placeHolderInner);
						int n = -1;
						String replacementStr = "";
						if (sectionNumberMatcher.find()) {
							String tokenDigitStr = sectionNumberMatcher.group(1);
							// SN_C is replaced by an empty string, as is any token whose digit is
							// not 1 to 9.
							if (!tokenDigitStr.equals("C")) {
								n = CharTypes.stringToInt(tokenDigitStr);
								// SN_n reads stack entry n-1 and shows its child index plus one,
								// so the stack must hold at least n entries; e.g. entries with
								// child indexes 0 and 2 turn ${SN_1}.${SN_2}. into 1.3.
								if (n != -1 && n > 0 && n < 10) {
									n--;
									AppEnvironment.logDebug(stack.toPath(), 1);
									NodeIndex nodeIndex = (NodeIndex)stack.get(n);
									replacementStr = Integer.toString(nodeIndex.childIndex + 1);
								}
							}
						}
						fullSectionHeader = placeholderMatcher.replaceFirst(replacementStr);
						placeholderMatcher = placeHolderPattern.matcher(fullSectionHeader);
					}
					break;
				}
			}

			String sectionHeadResult = new String(fullSectionHeader);
			sectionHeadResult = sectionHeadResult.replace("${TITLE}", "");
			sectionHeadResult = sectionHeadResult.replaceFirst(Pattern.quote(indentString), "");
			// The bare label, without indent or title, is also shown on the node's view element
			// when it has one.
			TWMUIViewTreeElemIntf uiElem = (TWMUIViewTreeElemIntf)node.getViewElement();
			if (uiElem != null) {
				uiElem.setLabel(sectionHeadResult);
			}

			// Unlike formatTitleLine, the wrap width here subtracts only the label length, not
			// calcLevel.
			int sectionHeadResultLen = sectionHeadResult.length();
			AppEnvironment.logDebug("sectionHeadResult=[" + sectionHeadResult + "]", 1);
			placeholderMatcher = placeHolderPattern.matcher(fullSectionHeader);
			while (placeholderMatcher.find()) {
				String placeHolderInner = placeholderMatcher.group(1);
				switch (placeHolderInner) {
				case "TITLE":
					if (textWrapper == null) {
						textWrapper = new TextWrapper(); 
					} else {
						textWrapper.reset();
					}
					textWrapper.setTextWithWidth(labelTitle, lineWidth - sectionHeadResultLen);
					textWrapper.setIndent(indentString + spaces(sectionHeadResult.length()), 1);
					textWrapper.setIndentFirstLine(false);
					textWrapper.initKinsokuChars();
					textWrapper.wrap();
					String wrappedText = textWrapper.getWrappedText();
					if (wrappedText != null) {
						labelTitle = wrappedText;
					}

					fullSectionHeader = placeholderMatcher.replaceFirst(Matcher.quoteReplacement(labelTitle));

					break;
				default:
					break;
				}
			}
			AppEnvironment.logDebug("## Title-Line: " + fullSectionHeader, 1);
			return fullSectionHeader;
		} else {
			if (template == null) {
				AppEnvironment.logDebug("## Section Template is NULL. (depth=" + calcLevel + ")", 1);
			}
		}


		// Reached when numbering does not apply; a node with a non-empty linked original path is
		// bracketed unless brackets are turned off, the node opts out of them, or its numbering
		// attribute is set.
		String virtualLink = DataDirNode.getLinkedOriginalPath(node);
		String nodeStr;

		if (virtualLink != null && !virtualLink.equals("")
				&& syncShowBracket && !isNoBracketNode
				&& !isNoSectionNumberNode) {
			nodeStr = indentString(calcLevel) + "[" + labelTitle + "]";
		} else {
			nodeStr = indentString(calcLevel) + labelTitle;
		}
		if (textWrapper == null) {
			textWrapper = new TextWrapper(); 
		} else {
			textWrapper.reset();
		}
		// Here the indent is part of the wrapped text, so the full lineWidth is used and
		// continuation lines get only the indent.
		textWrapper.setTextWithWidth(nodeStr, lineWidth);
		textWrapper.setIndent(indentString, 1);
		textWrapper.setIndentFirstLine(false);
		textWrapper.initKinsokuChars();
		textWrapper.wrap();
		String wrappedText = textWrapper.getWrappedText();
		if (wrappedText != null) {
			nodeStr = wrappedText;
		}
		return nodeStr;
	}

	private String indentString(int count) {
		StringBuilder sb = new StringBuilder();
		// Builds indentWidth times count copies of indentChar, e.g. width 2 and count 3 give six;
		// a zero or negative count gives an empty string.
		int n = indentWidth * count;
		for (int ii = 0; ii < n; ii++) {
			sb.append(indentChar);
		}
		String ret = sb.toString();
		return ret;
	}

	private static String replaceCurrentMatch(Matcher matcher, String replacement) {
		StringBuffer sb = new StringBuffer();
		// appendReplacement followed by appendTail returns the whole input with only the current
		// match replaced; the first-pass loops then build a new matcher on the result to find the
		// remaining placeholders.
		matcher.appendReplacement(sb, replacement);
		matcher.appendTail(sb);
		return sb.toString();
	}

	private static String spaces(int count) {
		StringBuilder sb = new StringBuilder();
		for (int ii = 0; ii < count; ii++) {
			sb.append(' ');
		}
		String ret = sb.toString();
		return ret;
	}

}
