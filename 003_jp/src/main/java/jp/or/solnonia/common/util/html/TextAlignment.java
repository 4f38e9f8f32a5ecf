/*
 * Alignment values; HtmlStyle starts at None until a style sets one.
 */
package jp.or.solnonia.common.util.html;

public enum TextAlignment {
    Left,
    Right,
    Center,
    Bottom,
    Top,
    None
}
