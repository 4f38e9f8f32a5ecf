/*
 * Swing panel that shows Apache POI's indexed colours as a four-column grid of clickable cells and
 * keeps the palette index last clicked. The constructor maps each IndexedColors constant to an AWT
 * Color through POI's default indexed colour map, inserting eight empty slots at index 32. It then
 * records which slots hold a colour and builds one cell per such slot. ColorCellClickListener
 * writes selectedIndex, selectedCell and the borders held here, and getSelectedIndex and
 * getSelectedColor read that state back.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.CharTypes;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.IndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * TWMPOIXSSFIndexedColorChooserPanel.
 * <br /><br />
 *
 */
@SuppressWarnings("serial")
public class TWMPOIXSSFIndexedColorChooserPanel extends JPanel {

	ColorPalettePanel selectedCell = null;
	/**
	 * -1 means nothing is selected; otherwise it is an index into colors, so it can be 40 or more
	 * because of the gap.
	 */
	int selectedIndex = -1;
	IndexedColorMap colorMap = null;

	/**
	 * Palette slots in index order; the null entries are the gap and get no cell.
	 */
	private ArrayList colors = new ArrayList();
	private ArrayList visibleIndices = new ArrayList();

	LineBorder normalBorder = new LineBorder(Color.BLACK,  2, true);
	LineBorder selectedBorder = new LineBorder(Color.RED,  2, true);

	private MouseAdapter clickListener = new ColorCellClickListener(this);


	/**
	 * Constructor.
	 */
	public TWMPOIXSSFIndexedColorChooserPanel() {
		colorMap = new DefaultIndexedColorMap();
		// loadColors must come before buildCells, because buildCells creates cells from
		// visibleIndices, which loadColors fills.
		this.loadColors();
		this.buildCells();
	}


	/**
	 * 現在選択されているパレット配列インデックスを返す.
	 */
	public final int getSelectedIndex() {
		return selectedIndex;
	}


	private void updateVisibleIndices() {

		visibleIndices.clear();

		int index = 0;
		for (Color c : (ArrayList<Color>) colors) {
			if (c != null) {
				visibleIndices.add(Integer.valueOf(index));
			}
			++index;
		}
	}


	private void buildCells() {

		this.setLayout(new GridLayout(0, 4));

		for (int paletteIndex : (ArrayList<Integer>) visibleIndices) {
			Color c = this.getColorAt(paletteIndex);
			ColorPalettePanel cpp = new ColorPalettePanel(this);
			cpp.setBackground(c);
			cpp.setForeground(c);
			cpp.addMouseListener(clickListener);
			cpp.setBorder(normalBorder);
			cpp.paletteIndex = paletteIndex;
			this.add(cpp);
		}

		AppEnvironment.logDebug("Visible Color Count=" + visibleIndices.size(), 1);
	}


	/**
	 * 色配列インデックスから色を得る.
	 */
	public final Color getColorAt(int index) {
		if (index == -1 || colorMap == null || colors == null) {
			return null;
		}
		return (Color) colors.get(index);
	}


	/**
	 * 現在選択されている色を返す.
	 */
	public final Color getSelectedColor() {
		if (selectedIndex == -1) {
			return null;
		}

		return this.getColorAt(selectedIndex);
	}


	private void loadColors() {
		if (colorMap == null || colors == null) {
			return;
		}

		colors.clear();

		int paletteIndex = 0;
		IndexedColors[] indexedColors = IndexedColors.values();
		for (IndexedColors indexedColor : indexedColors) {
			XSSFColor excelColor = new XSSFColor(indexedColor, colorMap);
			// The first 32 constants fill slots 0 to 31, slots 32 to 39 stay null, and the 33rd
			// constant lands in slot 40, so slot numbers and the counter stay aligned.
			if (paletteIndex == 32) { // インデックス32から8件は空きにする
				for (int j = 0; j < 8; ++j) { // Add dummy colors
					colors.add(null);
					AppEnvironment.logDebug("Skip Col index: " + (paletteIndex), 1);
				}
				paletteIndex += 8;
			}
			byte[] rgb = excelColor.getRGB();
			byte[] order = CharTypes.swapChannels(rgb);
			Color c = CharTypes.toAwtColor(order);
			colors.add(c);
			AppEnvironment.logDebug("Col index: " + (paletteIndex), 1);
			++paletteIndex;
		}

		this.updateVisibleIndices();
	}


	/**
	 * 使用例
	 * 実行.
	 */
	public static void main(String[] args) {
		JOptionPane.showMessageDialog(null, new TWMPOIXSSFIndexedColorChooserPanel());
	}


}
