package jp.or.solnonia.common.system.timeline;

/**
 * Units of the timeline ticks that AbstractTimelineView.drawTimeline draws.
 */
public final class TickUnit {
	public static final int YEAR = 0;
	public static final int MONTH = 1;
	public static final int WEEK = 2;

	private TickUnit() {
	}
}
