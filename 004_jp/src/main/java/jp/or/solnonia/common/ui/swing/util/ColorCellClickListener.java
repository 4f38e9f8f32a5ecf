/*
 * Mouse listener for the colour cells of TWMPOIXSSFIndexedColorChooserPanel. A click stores the
 * clicked cell's palette index as the panel's selection and moves the red selected border from the
 * previously selected cell to this one. It then logs the index and the map's RGB for it as hex.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.BytesUtil;

/**
 * クリック時の動作.
 *
 */
final class ColorCellClickListener extends MouseAdapter {

	private TWMPOIXSSFIndexedColorChooserPanel panel = null;

	/**
	 * Constructor.
	 * @param panel ParentComponent.
	 */
	ColorCellClickListener(TWMPOIXSSFIndexedColorChooserPanel panel) {
		this.panel = panel;
	}

	/**
	 * @{inherit}
	 *
	 * @param e
	 */
	@Override
	public final void mouseClicked(MouseEvent e) {
		// The cast holds for the panel's own cells, because buildCells adds this listener only to
		// ColorPalettePanel instances.
		ColorPalettePanel colbtn = (ColorPalettePanel) e.getSource();

		panel.selectedIndex = colbtn.paletteIndex;
		// selectedCell starts null in the panel, so on the first click there is no earlier cell
		// whose border needs resetting.
		if (panel.selectedCell != null) {
			panel.selectedCell.setBorder(panel.normalBorder);
		}
		colbtn.setBorder(panel.selectedBorder);
		panel.selectedCell = colbtn;

		AppEnvironment.logDebug(
				  "Selected Index=" + panel.selectedIndex
				+ ", Color: " + BytesUtil.toHex(panel.colorMap.getRGB(panel.selectedIndex))
				, 1
		);
	}
}
