/*
 * Supplies the frame's granularity list with localized scale labels, read once and split on
 * commas.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import javax.swing.AbstractListModel;

final class GranularityListModel extends AbstractListModel {
	/**
	 * The label order must match the index switch in GranularitySelectionListener.
	 */
	private String[] granularityLabels = TWMScheduleViewFrame.scMsg
			.localize("3年,2年,1年,半年,3か月,2か月,1か月", "Granularity/Selections").split(",");

	GranularityListModel(TWMScheduleViewFrame frame)
	{
	}

	@Override			//サイズを返す
	public final int getSize() {
		return granularityLabels.length;
	}

	@Override			//インデックスに対応する要素を返す
	public final Object getElementAt(int index) {
		return granularityLabels[index];
	}
}
