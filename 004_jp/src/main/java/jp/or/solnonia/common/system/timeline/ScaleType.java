/*
 * Display spans; TimelineModel.setScaleType turns each into a date range.
 */
package jp.or.solnonia.common.system.timeline;

public enum ScaleType {
    ThreeYears,
    TwoYears,
    HalfYear,
    Year,
    ThreeMonths,
    TwoMonths,
    Month,
    Week,
}
