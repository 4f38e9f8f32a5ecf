/*
 * Listens for changes of the preview dialog's vertical zoom slider and holds the dialog given to
 * its constructor.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SliderChangeListener implements ChangeListener{

	private PreviewDialog owner = null;

	SliderChangeListener(PreviewDialog dialog){
		owner = dialog;
	}

	@Override
	public final void stateChanged(ChangeEvent e){

	}

}
