/*
 * Builds one text heading line for an outline node by picking a template for the node's depth,
 * expanding its ${INDENT} and number macros with regexes, then wrapping the title so continuation
 * lines start under the first title character. formatTitle serves bullet and section elements and
 * fills every number macro from a single sequence number, while formatHeading fills ${SN_k} from a
 * stack of per-level section numbers and also stores the computed head on the node's tree view.
 * configure sets the indent and line width and can swap the static bullet templates. The
 * TextWrapper in titleWrapper is kept between calls and reset before each title.
 */
package jp.or.solnonia.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.tree.TreeNode;
import jp.or.solnonia.common.util.html.ElementType;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.util.roman.RomanNumerals;

/**
 * アウトラインのフォーマットを処理するクラス.
 */
public final class OutlineFormatter {
    /**
     * indent() repeats indentChar indentWidth times per level; lineWidth is the total width a
     * title line is wrapped to.
     */
    private char indentChar = ' ';
    private int indentWidth = 1;
    private int lineWidth = 80;
    
    /**
     * Created on the first title that is wrapped and reset before each later one.
     */
    private TextWrapper titleWrapper = null;

    /**
     * Indexed directly by depth, so depth 0 gives the bracketed, unnumbered form; ${SN_k} is
     * replaced by element k-1 of the section-number stack plus one.
     */
    private static String [] numberedTemplates = {
        "${INDENT}[${TITLE}]",
        "${INDENT}${SN_1}. ${TITLE}",
        "${INDENT}${SN_1}.${SN_2}. ${TITLE}",
        "${INDENT}${SN_1}.${SN_2}.${SN_3}. ${TITLE}",
        "${INDENT}${SN_1}.${SN_2}.${SN_3}.${SN_4}. ${TITLE}",
        "${INDENT}(${SN_5}) ${TITLE}",
        "${INDENT}${SN_6}) ${TITLE}",
        "${INDENT}${SN_6})-${SN_7}. ${TITLE}",
        "${INDENT}[${SN_8}]  ${TITLE}",
        "${INDENT}[${SN_8}-${SN_9}] ${TITLE}",
    };

    /**
     * formatTitle reads these at depth-1, so only the first nine entries are reachable; the field
     * is static and configure may replace it for every instance.
     */
    private static String [] bulletTemplates = {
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

    /**
     * Same as bulletTemplates except for the third-level marker.
     */
    private static String [] bulletTemplatesJa = {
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
    
    /**
     * NN gives a decimal, NR a Roman numeral and AP a lowercase letter; the digit after the
     * underscore is only range-checked, and every macro takes its value from the same sn.
     */
    private static String [] sectionTemplates = {
        "${INDENT}(${NN_0}) ${TITLE}",
        "${INDENT} ${AP_1}. ${TITLE}",
        "${INDENT} ${NR_2}) ${TITLE}",
        "${INDENT} ${NN_3}.  ${TITLE}",
        "${INDENT} ${NN_3}.${NN_4}. ${TITLE}",
        "${INDENT} ${NN_3}.${NN_4}.${NN_5}. ${TITLE}",
        "${INDENT} ${AP_6}. ${TITLE}",
        "${INDENT} ${NR_7})  ${TITLE}",
        "${INDENT} ${NR_7})-${NN_8} ${TITLE}",
        "${INDENT} ${NN_9}. ${TITLE}",
    };

    /**
     * Because bulletTemplates is static, a Japanese language switches bullets for all formatters,
     * and a later call with another language does not switch them back.
     */
    public final void configure(final char indentChar, final int indentWidth, final int lineWidth) {
        this.lineWidth      = lineWidth;
        
        this.indentChar     = indentChar;
        this.indentWidth    = indentWidth;

        final String lang = AppEnvironment.getLang().toLowerCase();
        if (lang.startsWith("ja")) {
            bulletTemplates = bulletTemplatesJa;
        }
    }


    /**
     * セクションタイトルの整形をする.
     */
    public final String formatTitle(final int elemType, String title, final int depthOffset, final int depth, final String numberFormat, final int sn) {
        // Only BULLET and SECTION elements use templates; any other type returns the indented
        // title without wrapping.
        String [] templates = null;
        if (elemType == ElementType.BULLET) {
            templates = bulletTemplates;
        } else if (elemType == ElementType.SECTION) {
            templates = sectionTemplates;
        } else {
            return indent(depth) + title;
        }
        if (templates == null) {
            AppEnvironment.logDebugAt("## Section Template is NULL. (depth="+depth+")", 1);
            return indent(depth) + title;
        }
        String template = null;
        // Valid depths are 1 to 9; depth 0 or 10 and above falls back to the indented plain title.
        if (depth > 0 && depth < 10) {
            template = templates[depth-1];
        }

        if (template == null) {
            AppEnvironment.logDebugAt("## Section Template is NULL. (depth="+depth+")", 1);
            return indent(depth) + title;
        }

        // The first pattern matches each ${...} macro lazily; the second splits a name such as
        // NR_2 into type NR and index 2.
        final String macroPatternStr = "\\$\\{(.+?)\\}";
        final String macro2PatternStr ="(\\w+)_(.+)";

        String tempResult = "";
        
        // ${INDENT} expands to depth plus depthOffset levels, whereas the fallbacks above indent
        // by depth alone.
        final int sectionHeadLen = depth + depthOffset;
        final String indent = indent(sectionHeadLen);
        
        final Pattern macroPattern  = Pattern.compile(macroPatternStr);
        final Pattern macro2Pattern = Pattern.compile(macro2PatternStr);

        // After each replacement the matcher is rebuilt on the new string, so scanning starts
        // again from the beginning; ${TITLE} has no underscore, is skipped here and stays for the
        // second pass.
        Matcher matcher = macroPattern.matcher(template);
        while (matcher.find()) {
            final String keyname = matcher.group(1);
            String keyval = "";

            switch (keyname) {
            case "INDENT":
                keyval = indent;
                tempResult = matcher.replaceFirst(keyval);
                matcher = macroPattern.matcher(tempResult);
                break;
            // 数字
            default:
                final Matcher keyMatcher = macro2Pattern.matcher(keyname);
                if (keyMatcher.find()) {
                    final String type = keyMatcher.group(1);
                    final String indexStr = keyMatcher.group(2);

                    final int index = TextUtils.parseIntOrMinusOne(indexStr);
                    if (index >= 0 && index < 10) {
                        switch (type) {
                        case "NN":
                            // Example: sn 0 gives "1", "I" or "a"; sn 1 gives "2", "II" or "b".
                            keyval = Integer.toString(sn + 1);
                            break;
                        case "NR":
                            keyval = RomanNumerals.toRoman(sn + 1);
                            break;
                        case "AP":
                            // Only a to z exist, so sn 26 or more shows "*".
                            if (sn < 26) {
                                keyval = String.valueOf((char)(sn + 'a'));                                        
                            } else {
                                keyval = "*";
                            }
                            break;
                        default:
                            // An unknown type leaves the macro in place and the scan moves on past
                            // it.
                            continue;
                        }
                        AppEnvironment.logDebugAt("C["+type+"]=["+keyval+"]", 1);
                        tempResult = matcher.replaceFirst(keyval);
                        matcher = macroPattern.matcher(tempResult);
                    }
                }
                break;
            }
        }
        final String result2 = new String(tempResult);
        
        // INDENT後のセクション本文の幅を計算する.
        final String sectionHeadOnly = result2.replace("${TITLE}", "");        
        // Example: depth 2, offset 0, space indent of width 1 and sn 1 turn "${INDENT} ${NR_2})
        // ${TITLE}" into "   II) "; removing the two-space indent leaves " II) ", so
        // sectionBodyPos is 5.
        final String sectionHeadResult = sectionHeadOnly.replaceFirst(indent, "");
        final int sectionBodyPos = sectionHeadResult.length();
        // The title is wrapped to lineWidth minus this, e.g. 80 - 5 = 75 columns.
        final int prefixLen = sectionBodyPos + depthOffset;
        AppEnvironment.logDebugAt("sectionHeadResult=[" + sectionHeadResult + "]", 1);

        // タイトルの後始末をする
        matcher = macroPattern.matcher(tempResult);
        while (matcher.find()) {
            final String keyname = matcher.group(1);
            String keyval = "";

            switch (keyname) {
            case "TITLE":
                if (titleWrapper == null) {
                    titleWrapper = new TextWrapper();
                }
                else {
                    titleWrapper.reset();
                }
                titleWrapper.setTextWidth(title, lineWidth - prefixLen);
                titleWrapper.setLinePrefix(indent + spaces(sectionHeadResult.length()) , 1);
                titleWrapper.disablePrefixResult(false);
                titleWrapper.loadKinsokuChars();
                titleWrapper.wrap();
                keyval = titleWrapper.getWrappedText();
                // If the wrapper gives null, the unwrapped title is used.
                if (keyval != null) {
                    title = keyval;
                }                
                keyval = title;
                // quoteReplacement keeps any $ or \ in the title literal.
                tempResult = matcher.replaceFirst(Matcher.quoteReplacement(keyval));
                break;
            default:
                break;
            }
        }
        AppEnvironment.logDebugAt("## Title-Line: " + tempResult, 1);
        return tempResult;
    }


    
    public final String formatHeading(final String title, final NodeLinkApi node, final int depth, final String [] customTemplates, final DebugStack sectionNumbers, final boolean showNumbers, final boolean headerSquareBrackets, final boolean skipSquareBrackets) {
        // A custom array is indexed by depth in the same way, so it needs an entry for every depth
        // from 0 up to the deepest depth passed.
        String [] t = numberedTemplates;
        if (customTemplates != null) {
            t = customTemplates;
        }

        // Counts the node and its siblings; with no parent the count stays 0.
        int count = 0;
        final DataDirNode n = node.getParentNode();
        if (n != null) {
            count = n.toChildArray().length;
        }
        
        String template = null;
        if (depth >= 0 && depth < 10) {
            template = t[depth];
        }

        // Numbering is dropped when numbers are off, the depth has no template, the node is an
        // only child, or it is a data-dir node treated as content body.
        boolean numbered = showNumbers && template != null;
        if (numbered) {
            if (count == 1) {
                numbered = false;
            } else {
                if (node.isDataDirNode()) {
                    if (((DataDirNode)node).isTreatAsContentBody()) {
                        numbered = false;
                    }
                }
            }
        }
        

        if (!numbered) {
            if (template == null) {
                AppEnvironment.logDebugAt("## Section Template is NULL. (depth="+depth+")", 1);
            }
            String description = node.getDescription();
            // Brackets are added only when the node has a non-empty description,
            // headerSquareBrackets is true and skipSquareBrackets is false.
            if (description != null && !description.equals("") && headerSquareBrackets) {
                if (skipSquareBrackets) {
                    return indent(depth) + title;
                } else {
                    return indent(depth) + "["+title+"]";
                }
            }
            return indent(depth) + title;
        }

        // Only SN_ macros are numbered here; ${SN_C} and any SN_ index outside 1 to 9 expand to an
        // empty string.
        final String macroPatternStr = "\\$\\{(.+?)\\}";
        final String macro2PatternStr ="SN_(.+)";

        String tempResult = "";
        
        final int sectionHeadLen = depth;
        final String indent = indent(sectionHeadLen);
        
        final Pattern macroPattern  = Pattern.compile(macroPatternStr);
        final Pattern macro2Pattern = Pattern.compile(macro2PatternStr);

        Matcher matcher = macroPattern.matcher(template);
        while (matcher.find()) {
            final String keyname = matcher.group(1);
            String keyval = "";

            switch (keyname) {
            case "INDENT":
                keyval = indent;
                tempResult = matcher.replaceFirst(keyval);
                matcher = macroPattern.matcher(tempResult);
                break;
            // 数字
            default:
                if (keyname.startsWith("SN_")) {
                    final Matcher keyMatcher = macro2Pattern.matcher(keyname);
                    if (keyMatcher.find()) {
                        final String val = keyMatcher.group(1);

                        if (!val.equals("C")) {
                            // Ignore Heading Macro -- ${SN_C}
                            final int index = TextUtils.parseIntOrMinusOne(val);
                            if (index != -1) {
                                if (index > 0 && index < 10) {
                                    final int offset = index - 1;
                                    AppEnvironment.logDebugAt(sectionNumbers.describe(), 1);
                                    // The stack must hold Integer values at the offsets the
                                    // template uses; example: stack [0, 2] turns
                                    // "${SN_1}.${SN_2}." into "1.3.".
                                    keyval = Integer.toString(((Integer)sectionNumbers.getAt(offset)).intValue() + 1);
                                }
                            }
                        }
                    }
                    tempResult = matcher.replaceFirst(keyval);
                    matcher = macroPattern.matcher(tempResult);
                }
                break;
            }
        }
        final String result2 = new String(tempResult);
        
        // INDENT後のセクション本文の幅を計算する.
        final String sectionHeadOnly = result2.replace("${TITLE}", "");        
        final String sectionHeadResult = sectionHeadOnly.replaceFirst(indent, "");

        // The head without indent and title (for example "1.3. ") is stored on the view node,
        // which must be a TreeNode if present.
        final TreeNode treeNode = (TreeNode)node.getViewNode();
        if (treeNode != null) {
            treeNode.setSectionHead(sectionHeadResult);
        }
            
        final int sectionBodyPos = sectionHeadResult.length();
        // Unlike formatTitle, no depth offset is added, so the title width is lineWidth minus the
        // head length.
        final int prefixLen = sectionBodyPos;
        AppEnvironment.logDebugAt("sectionHeadResult=[" + sectionHeadResult + "]", 1);

        // タイトルの後始末をする
        String _title = title;
        // Wraps a local copy of the title the same way formatTitle does.
        matcher = macroPattern.matcher(tempResult);
        while (matcher.find()) {
            final String keyname = matcher.group(1);
            String keyval = "";

            switch (keyname) {
            case "TITLE":
                if (titleWrapper == null) {
                    titleWrapper = new TextWrapper();
                } else {
                    titleWrapper.reset();
                }
                titleWrapper.setTextWidth(_title, lineWidth-prefixLen);
                titleWrapper.setLinePrefix(indent + spaces(sectionHeadResult.length()) , 1);
                titleWrapper.disablePrefixResult(false);
                titleWrapper.loadKinsokuChars();
                titleWrapper.wrap();
                keyval = titleWrapper.getWrappedText();
                if (keyval != null) {
                    _title = keyval;
                }                
                keyval = _title;
                tempResult = matcher.replaceFirst(Matcher.quoteReplacement(keyval));
                break;
            default:
                break;
            }
        }
        AppEnvironment.logDebugAt("## Title-Line: " + tempResult, 1);
        return tempResult;
    }


    /**
     * Gives n times indentWidth copies of indentChar; zero or negative n gives an empty string.
     */
    private String indent(final int n) {
        final StringBuilder buffer = new StringBuilder();
        final int count = indentWidth * n;
        for (int i = 0; i < count; i++) {
            buffer.append(indentChar);
        }
        return buffer.toString();
    }

    
    /**
     * Always plain spaces whatever indentChar is, used to pad wrapped title lines under the head.
     */
    private static String spaces(final int n) {
        final StringBuilder buffer = new StringBuilder();
        final int count = n;
        for (int i = 0; i < count; i++) {
            buffer.append(' ');
        }
        return buffer.toString();
    }

}
