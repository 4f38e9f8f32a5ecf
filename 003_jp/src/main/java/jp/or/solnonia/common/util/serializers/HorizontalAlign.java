package jp.or.solnonia.common.util.serializers;

/**
 * Horizontal place of a picture anchored in a Word document; the name is written into the
 * anchor's wp:align element, none meaning no explicit alignment.
 */
public enum HorizontalAlign {
    none,
    left,
    right,
    center
}
