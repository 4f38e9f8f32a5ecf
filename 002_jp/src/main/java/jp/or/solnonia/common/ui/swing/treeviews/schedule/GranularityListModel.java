/*
 * Supplies the granularity list with labels split on commas from a localized string whose default
 * holds seven entries. Their order must match GranularityListener's switch, which maps position 0
 * to ThreeYears through 6 to Month.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import javax.swing.AbstractListModel;

/**
 * Listモデル
 * 3年、2年、1年、半年、3か月、2か月、1か月
 */
final class GranularityListModel extends AbstractListModel {
	
	private String[] objects = null;

	private ScheduleFrame frame = null;
	GranularityListModel(ScheduleFrame frame){
		this.frame = frame;
		
		this.objects = ScheduleFrame.menuAction.localize("3年,2年,1年,半年,3か月,2か月,1か月","Granularity/Selections").split(",");
	}
	
	@Override
	public final int getSize() {
		return this.objects.length;
	}
	
	@Override
	public final Object getElementAt(int row) {
		return this.objects[row];
	}
}
