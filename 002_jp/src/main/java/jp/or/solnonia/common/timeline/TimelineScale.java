package jp.or.solnonia.common.timeline;

/**
 * Scale for the treeview
 * 
 */
public enum TimelineScale {
	/**
	 * Declared out of span order: HalfYear comes before Year.
	 */
	ThreeYears, TwoYears, HalfYear, Year, ThreeMonths, TwoMonths, Month, Week
}
