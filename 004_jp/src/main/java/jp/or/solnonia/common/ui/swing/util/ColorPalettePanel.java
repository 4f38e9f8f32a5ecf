package jp.or.solnonia.common.ui.swing.util;

import javax.swing.JPanel;

public final class ColorPalettePanel extends JPanel{
	
	private static final long serialVersionUID = 59634L;
	
	/**
	 * -1 means the cell has no palette entry yet, like the default in IndexedColorSelection.
	 */
	int paletteIndex = -1;

	protected ColorPalettePanel(TWMPOIXSSFIndexedColorChooserPanel controller) {
	}
}
