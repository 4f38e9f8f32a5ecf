/*
 * Turns section titles into indented, numbered or bulleted heading lines that are word-wrapped to
 * a configured line width. Both public methods work in two passes over a template string: the
 * first fills ${INDENT} and the numbering placeholders, and the second wraps the title and puts it
 * in place of ${TITLE}. The text before the title sets the wrap width and the hanging indent, so
 * continuation lines line up under the first word of the title. One TextWrapper is created lazily
 * and reset for each use, so one instance should not format from two threads at once.
 */
package jp.or.solnonia.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.util.html.SectionType;
import jp.or.solnonia.common.util.numeral.RomanNumeral;
import jp.or.solnonia.common.util.search.DataModelTree;
import jp.or.solnonia.common.util.search.node.MapNode;

public final class SectionFormatter {
	
	/**
	 * Gives indentLevel times indentUnit copies of indentChar, so level 3 with unit 2 gives six
	 * characters; a level of zero or less gives an empty string.
	 */
	private String makeIndent(int indentLevel) {
		StringBuilder sb = new StringBuilder();
		final int cnt = indentLevel * indentUnit;
		for (int i = 0; i < cnt; i++) {
			sb.append(indentChar);
		}
		return sb.toString();
	}
	
	 /**
	  * Pads continuation lines with as many spaces as the numbering label is long, whatever
	  * indentChar is.
	  */
	 private static String makeSpaces(int n)
	 {
	     final StringBuilder strBld = new StringBuilder();
	     for (int i = 0; i < n; i++) {
	         strBld.append(' ');
	     }
	    return strBld.toString();
	 }
	 
	/**
	 * These defaults are used until configure replaces all three.
	 */
	private char indentChar = ' ';
	private int indentUnit = 1;
	private int lineWidth = 80;

	/**
	 * Sets the indent and wrap settings, and picks Japanese bullet marks when the logger's
	 * language starts with "ja".
	 */
	public void configure(char indentChar, int indentUnit, int lineWidth) {
		this.lineWidth = lineWidth;
		this.indentChar = indentChar;
		this.indentUnit = indentUnit;

		final String language = Logger.getLanguage();
		// bulletTemplates is static, so this swap applies to every instance and stays in place for
		// the rest of the run.
		if (language.toLowerCase().startsWith("ja")) {
			bulletTemplates = japaneseBulletTemplates;
		}
	}

	/**
	 * Created on first use and reset before each later use.
	 */
	private TextWrapper textWrapper = null;
	
	/**
	 * The default templates for formatSection, indexed directly by section level 0 to 9; each
	 * ${SN_n} takes the value of side counter n.
	 */
	private static String[] numberedTemplates = {
		"${INDENT}[${TITLE}]" ,
		"${INDENT}${SN_1}. ${TITLE}" ,
		"${INDENT}${SN_1}.${SN_2}. ${TITLE}" ,
		"${INDENT}${SN_1}.${SN_2}.${SN_3}. ${TITLE}" ,
		"${INDENT}${SN_1}.${SN_2}.${SN_3}.${SN_4}. ${TITLE}" ,
		"${INDENT}(${SN_5}) ${TITLE}" ,
		"${INDENT}${SN_6}) ${TITLE}" ,
		"${INDENT}${SN_6})-${SN_7}. ${TITLE}" ,
		"${INDENT}[${SN_8}]  ${TITLE}" ,
		"${INDENT}[${SN_8}-${SN_9}] ${TITLE}" ,
};


	/**
	 * Bullet templates have no numbering placeholders, so only ${INDENT} and ${TITLE} get filled.
	 */
	private static String[] bulletTemplates = {
		"${INDENT}<> ${TITLE}" ,
		"${INDENT} o ${TITLE}" , "${INDENT} + ${TITLE}" , "${INDENT} * ${TITLE}" ,
		"${INDENT} = ${TITLE}" ,
		"${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , };

	private static String[] japaneseBulletTemplates = {
		"${INDENT}<> ${TITLE}" ,
		"${INDENT} o ${TITLE}" , "${INDENT} \u30fb ${TITLE}" , "${INDENT} * ${TITLE}" ,
		"${INDENT} = ${TITLE}" ,
		"${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , "${INDENT} - ${TITLE}" , };

	/**
	 * AP is filled with a lowercase letter, NR with a Roman numeral and NN with a decimal number,
	 * all taken from the counted argument.
	 */
	private static String[] referenceTemplates = {
		"${INDENT}(${NN_0}) ${TITLE}" ,
		"${INDENT} ${AP_1}. ${TITLE}" , "${INDENT} ${NR_2}) ${TITLE}" , "${INDENT} ${NN_3}.  ${TITLE}" ,
		"${INDENT} ${NN_3}.${NN_4}. ${TITLE}" ,
		"${INDENT} ${NN_3}.${NN_4}.${NN_5}. ${TITLE}" , "${INDENT} ${AP_6}. ${TITLE}" , "${INDENT} ${NR_7})  ${TITLE}" ,
		"${INDENT} ${NR_7})-${NN_8} ${TITLE}" , "${INDENT} ${NN_9}. ${TITLE}" , };

	/**
	 * Formats bullet and reference headings. Any other section type gets just an indent and the
	 * title. Levels 1 to 9 select template sectionLevel-1, and other levels fall back to indent
	 * plus title.
	 */
	public String formatHeading(int sectionType, String title,
		int headLevel, int sectionLevel, String[] sectionConfig,
		int counted) {
		String[] templates = null;
		if (sectionType == SectionType.BULLET) {
			templates = bulletTemplates;
		} else if (sectionType == SectionType.REFERENCE) {
			templates = referenceTemplates;
		} else {
			return makeIndent(sectionLevel) + title;
		}
		if (templates == null) {
			Logger.debug("## Section Template is NULL. (depth=" + sectionLevel
				+ ")", 1);
			return makeIndent(sectionLevel) + title;
		}

		String sectionTemplate = null;

		if (sectionLevel >= 1 && sectionLevel < 10) {
			sectionTemplate = templates[sectionLevel - 1];
		}
		if (sectionTemplate == null) {
			Logger.debug("## Section Template is NULL. (depth=" + sectionLevel
				+ ")", 1);
			return  makeIndent(sectionLevel) + title;
		}

		final String regexParam = "\\$\\{(.+?)\\}";
		final String regexN = "(\\w+)_(.+)";

		String sectionHeadResult = "";
		// headLevel adds extra indent on top of the section level.
		String indent = makeIndent(sectionLevel + headLevel);
		final Pattern paramPtn = Pattern.compile(regexParam);
		final Pattern nPtn = Pattern.compile(regexN);

		Matcher paramMc = paramPtn.matcher(sectionTemplate);
		// Each replaceFirst resets the matcher and rewrites the first remaining placeholder. For
		// that reason a new matcher is built on the result after each one, and ${TITLE} has to
		// stay the last placeholder in every template.
		while (paramMc.find()) {
			String param = paramMc.group(1);

			switch (param) {
			case "INDENT":
				sectionHeadResult = paramMc.replaceFirst(indent);
				paramMc = paramPtn.matcher(sectionHeadResult);
				break;
			// The title is placed in the second pass, after the label width is known.
			case "TITLE":
				break;
			default:
				Matcher nMc = nPtn.matcher(param);
				if (!nMc.find()) {
					continue;
				}
				final String paramAlpahbet = nMc.group(1);
				final String paramN = nMc.group(2);

				// The digit after the underscore is only checked to be between 0 and 9. Every
				// placeholder takes the same counted value, so ${NN_3}.${NN_4} with counted 2
				// gives "3.3.".
				int paramNVal = TextUtils.parseIntOrMinusOne(paramN);
				if (paramNVal < 0 || paramNVal >= 10)
					continue;

				String substitute_ = null;

				switch (paramAlpahbet) {
				case "AP":
					// 97 is 'a', so counted 0 gives "a" and 2 gives "c". From 26 on, an asterisk
					// is used.
					if (counted < 26) {
						substitute_ = String.valueOf((char) (97 + counted));
					} else {
						substitute_ = "*";
					}
					break;
				case "NR":
					// counted is zero-based, so counted 0 gives the numeral for 1.
					substitute_ = RomanNumeral.toRoman(counted + 1);
					break;
				case "NN":
					substitute_ = Integer.toString(counted + 1);
					break;
				default:
					continue;
				}

				Logger.debug("C[" + paramAlpahbet + "]=[" + substitute_ + "]", 1);

				sectionHeadResult = paramMc.replaceFirst(substitute_);
				paramMc = paramPtn.matcher(sectionHeadResult);
				break;
			}
		}// -- end while --
		
		// Removing ${TITLE} and then the indent leaves only the label. For example, reference
		// level 2 with counted 2, headLevel 1 and unit 1 gives a three-space indent and the label
		// " c. ", so nCurrentCol is 4+1=5.
		final String sectionHeadText = new String (sectionHeadResult);
		final String condenseText = sectionHeadText.replace("${TITLE}" , "" );
		final String indentOnly = condenseText.replaceFirst (Pattern.quote(indent), "" );
		int nCurrentCol = indentOnly.length() + headLevel;
		
		Logger.debug("sectionHeadResult=[" + indentOnly+ "]", 1);
		
		paramMc = paramPtn.matcher(sectionHeadResult);
		while (paramMc.find()) {
			String param = paramMc.group(1);
			switch (param) {
			case "TITLE":
				if (textWrapper == null)
					textWrapper = new TextWrapper();
				else
					textWrapper.reset();

				// Continuing that example, with a width of 80 the title may take 75 columns per
				// line.
				int width = lineWidth - nCurrentCol;
				textWrapper.setText(title, width);
				// Continuation lines begin with the indent plus spaces as wide as the label, so
				// they start under the first word of the title.
				textWrapper.setIndent( indent
					+ makeSpaces(indentOnly.length()), 1);
				textWrapper.setKeepLeadingSpaces(false); // stripLeadingSpaces = true
				textWrapper.wrap();
				textWrapper.trimLines();
				String toBeInserted = textWrapper.getResult();
				if (toBeInserted != null)
					title = toBeInserted;
				// The wrapped title can hold '$' or '\', so it is quoted here; otherwise
				// replaceFirst would read them as group references.
				sectionHeadResult = paramMc.replaceFirst(Matcher.quoteReplacement(title));
				break;
			default:
				continue;
			}

		}
		Logger.debug("## Title-Line: " + sectionHeadResult, 1);
		
		return sectionHeadResult;
	}// --  end  -- formatHeading
	
	/**
	 * Formats a numbered section heading from the numbering counters, or returns a plain wrapped
	 * title when no number applies. The label text is also stored on the node's graph node.
	 */
	public String formatSection(String title, MapNode node,
		int sectionLevel, String[] sectionConfig, Stack sectionSideCounter,
		boolean bSideNum, boolean bFullTitle, boolean bHideTitleBracket) {
		
		String[] htmlTemplates = numberedTemplates;
		
		String indent = makeIndent(sectionLevel);
		
		if (sectionConfig != null) {
			// Custom templates are indexed like numberedTemplates, so they need an entry for each
			// level that is used, up to index 9.
			htmlTemplates = sectionConfig;
		}
		
		// A node whose tree has exactly one child gets no number.
		int childCount = 0;
		{
			DataModelTree tree = node.getTree();
			if (tree != null) {
				childCount = tree.getChildren().length;
			}
		}
		String sectionTemplate = null;
		if (sectionLevel >= 0 && sectionLevel < 10) {
			sectionTemplate = htmlTemplates[sectionLevel];
		}

		final boolean bNoSecNumWithTitle = node.getBooleanAttribute(
			"System.Serialize", "NoSecNumWithTitle");
		
		// A number is left out when the node asks for it, when side numbering is off, when no
		// template exists for the level, when there is a single child, or when the node is a
		// simple-text tree.
		if (bNoSecNumWithTitle == true || bSideNum == false
			|| sectionTemplate == null || childCount == 1
			|| (node.isDataModelTree() && ((DataModelTree) node).isSimpleText())) {
			// No section number: plain (optionally bracketed) title.
			
			if (sectionTemplate == null) {
				Logger.debug("## Section Template is NULL. (depth="
					+ sectionLevel + ")", 1);
			}
			String resultStr = "";
			String themeColorLink = node.getThemeColorLink();
			// Brackets are added only for a full title that has a non-empty theme-colour link and
			// shows brackets, when numbering was not turned off by the node.
			if (themeColorLink != null && themeColorLink.equals("") == false
				&& bFullTitle == true && bHideTitleBracket == false
				&& bNoSecNumWithTitle == false) {
				resultStr = makeIndent(sectionLevel) + "[" + title + "]";
			} else {
				resultStr = makeIndent(sectionLevel) + title;
			}
            
			if (textWrapper == null)
				textWrapper = new TextWrapper();
			else
				textWrapper.reset();
			// The whole line, indent included, is wrapped to the full line width.
			textWrapper.setText(resultStr, lineWidth);
			textWrapper.setIndent(indent, 1);
			textWrapper.setKeepLeadingSpaces(false); // stripLeadingSpaces = true
			textWrapper.wrap();
			textWrapper.trimLines();
			String toBeInserted = textWrapper.getResult();
			if (toBeInserted != null)
				resultStr = toBeInserted;

			return resultStr;
		}

		final String regexParam = "\\$\\{(.+?)\\}";
		final String regexSN_NUM = "SN_(.+)";
		
		String sectionTitlehead = "";
		final Pattern paramPtn = Pattern.compile(regexParam);
		final Pattern snnumPtn = Pattern.compile(regexSN_NUM);

		Matcher paramMc = paramPtn.matcher(sectionTemplate);

		while (paramMc.find()) {
			String param = paramMc.group(1);

			switch (param) {
			case "INDENT":
				sectionTitlehead = paramMc.replaceFirst(indent);
				paramMc = paramPtn.matcher(sectionTitlehead);
				break;
			case "TITLE":
				break;
			default:
				if (!param.startsWith("SN_"))
					continue;
				final Matcher snnumMc = snnumPtn.matcher(param);
				String substitute = "";
				final boolean bSNNUM = snnumMc.find();
				if (bSNNUM) {
					String snnum = snnumMc.group(1);
					int snnum_i = -1;
					// ${SN_C} and any number that cannot be parsed or is out of range are replaced
					// by an empty string.
					if (!snnum.equals("C")) {
						snnum_i = TextUtils.parseIntOrMinusOne(snnum);
						// SN_1 to SN_9 read counters 0 to 8 and print each value plus one;
						// counters [1,0,2] make level 3's label "2.1.3. ".
						if (snnum_i != -1 && snnum_i > 0 && snnum_i < 10) {
							snnum_i -= 1;

							Logger.debug(sectionSideCounter.dump(), 1);
							int cnt = ((Integer) sectionSideCounter.get(snnum_i)).intValue();
							substitute = Integer.toString(cnt + 1);
						}
					}

				}
				sectionTitlehead = paramMc.replaceFirst(substitute);
				paramMc = paramPtn.matcher(sectionTitlehead);
			}
		}// -- end while --
		
		
		// The label is found the same way as in formatHeading, and headLevel plays no part here.
		final String sectionHeadText = new String(sectionTitlehead);
		final String condenseText = sectionHeadText.replace("${TITLE}" , "");
		final String indentOnly = condenseText.replaceFirst (indent, "");
		GraphNode gn = (GraphNode)node.getGraphNode();
		if(gn != null){
			gn.setSectionHead(indentOnly);
		}
		
		int nCurrentCol = indentOnly.length();
		
		Logger.debug("sectionHeadResult=[" + indentOnly+ "]", 1);
		paramMc = paramPtn.matcher(sectionTitlehead);
		while (paramMc.find()) {
			String param = paramMc.group(1);

			switch (param) {
			case "TITLE" :

				if (textWrapper == null)
					textWrapper = new TextWrapper();
				else
					textWrapper.reset();

				// No headLevel is added here, so the title gets lineWidth minus the label length.
				int width = lineWidth - nCurrentCol;
				textWrapper.setText(title, width);
				textWrapper.setIndent(indent+ makeSpaces(indentOnly.length()), 1);
				textWrapper.setKeepLeadingSpaces(false); // stripLeadingSpaces = true
				textWrapper.wrap();
				textWrapper.trimLines();
				String toBeInserted = textWrapper.getResult();
				if (toBeInserted != null)
					title = toBeInserted;

				// The title is quoted for the same reason as in formatHeading.
				sectionTitlehead = paramMc.replaceFirst(Matcher.quoteReplacement(title));
				break;

			default:
				continue;
			}

		}
		Logger.debug("## Title-Line: " + sectionTitlehead, 1);
		
		return sectionTitlehead;
	}// -- end -- public String formatSection
	
}
