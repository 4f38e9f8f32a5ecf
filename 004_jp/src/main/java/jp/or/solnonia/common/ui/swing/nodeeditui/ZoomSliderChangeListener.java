/*
 * Scales the node text font and the JavaFX view's zoom to the slider value, touching only the
 * views that exist and are visible.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.Font;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 本文表示サイズ連動スライダーの値変更イベントを処理するリスナー。
 */
final class ZoomSliderChangeListener implements ChangeListener {
	private TWMNodeDetailView detailView;

	ZoomSliderChangeListener(TWMNodeDetailView dv) {
		this.detailView = dv;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		// テキストビューのフォントサイズを変更。
		if (detailView.txtNodeText != null && detailView.txtNodeText.isVisible()) {
			// The slider value counts tenths, so 10 keeps the base size. Example: a base of 12
			// with value 15 gives 12*15/10 = 18.
			float nNewSz = detailView.nodeTextFontSz * detailView.zoomSlider.getValue() / 10;
			// The cast to int drops any fraction of the computed size.
			detailView.txtNodeText.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, (int)nNewSz));
		}
		if (detailView.jfxWebView != null && detailView.jfxWebView.isVisible()) {
			// The web view reads the slider itself through setJFXViewZoomBySliderValue.
			detailView.setJFXViewZoomBySliderValue();
		}
	}
}
