package jp.or.solnonia.common.util.serializers;

/**
 * What an anchored picture's horizontal position is measured from; the name is written into the
 * anchor's relativeFrom attribute.
 */
public enum RelativeFrom {
    margin,
    page
}
