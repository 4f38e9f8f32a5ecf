/*
 * Keeps one StyleSet per StyleLevel and rescales the five size levels whenever the zoom level
 * changes. setZoomLevel takes a percentage and skips the work when the level is unchanged and the
 * cache is fresh. Otherwise it calls recalculateStyles, which scales Base into CurrentBase and
 * then CurrentBase into Min through Max. useCustomStyle and boldText choose the spread of factors,
 * and getStyleKey encodes the same choice.
 */
package jp.or.solnonia.common.ui.style;

import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.or.solnonia.common.system.AppEnvironment;

public final class StyleManager
{
	private int zoomLevel = 1;
	private int previousZoomLevel = -1;
	public boolean	useCustomStyle = false;

	private boolean	cacheStale = true;
	public int		minZoom = 2;
	public int		midZoom = 3;
	public int		maxZoom = 10;
	public int		zoomStep = 2;
	public boolean	showGrid = true;
	public boolean	showLabels = true;
	public int		zoomThreshold = 90;
	public boolean	smoothScaling = true;

	private static final float[]	zoomFactors = new float[]{0.2f, 0.6f, 0.9f, 1.4f, 1.6f};
	private float[]	styleFactor = {1.0f,1.0f,1.0f,1.0f,1.0f};

	public boolean	boldText = false;
	public boolean	antialias = true;
	public boolean	animate = true;
	public boolean	compact = false;
	public int		iconScale = 5;
	public int		cellPadding = 16;

	/**
	 * Keyed by StyleLevel; recalculateStyles reads Base, CurrentBase and the five size levels
	 * without null checks, so initStyles must have filled them first.
	 */
	private HashMap styleByLevel = new LinkedHashMap();


	/**
	 * With useCustomStyle off, every entry equals level/100. With it on at level 150, zoomValue
	 * starts at 0.9 and steps by 0.2 to 1.1, 1.3, 1.5, 1.7 and 1.9. boldText then multiplies these
	 * by zoomFactors. The Selected set is not rescaled here.
	 */
	private final void recalculateStyles(int level) {
		float		zoomValue = level / 100.0f;

		float		offset = 0.2f;
		float[]		styleEntries = new float[zoomFactors.length];


		float[] factors = (useCustomStyle && boldText) ? zoomFactors : new float[]{1, 1, 1, 1, 1};

		if (!useCustomStyle) {
			offset = 0;
		} else {
			zoomValue = zoomValue - 0.6f; // ■選択固定拡大率は、この値を中心として上下になる
		}

		// ● 各数値の計算
		for (int i = 0; i < styleEntries.length; i++) {
			zoomValue += offset;
			styleEntries[i] = styleFactor[i] = zoomValue * factors[i];
		}

		// ● スタイルセットの更新

		// ベースからカレントベースを作成する
		StyleSet	base = (StyleSet)styleByLevel.get(StyleLevel.Base);
		StyleSet	currentBase = (StyleSet)styleByLevel.get(StyleLevel.CurrentBase);

		// Size levels scale from CurrentBase, which is already scaled, so at level 150 with custom
		// style Middle ends at 1.5 × 1.5 = 2.25 times Base.
		StyleSet.scaleStyles(styleEntries[2], base, currentBase);

		StyleSet	style = (StyleSet)styleByLevel.get(StyleLevel.Min);
		StyleSet.scaleStyles(styleEntries[0], currentBase, style);


		style = (StyleSet)styleByLevel.get(StyleLevel.Small);
		StyleSet.scaleStyles(styleEntries[1], currentBase, style);

		style = (StyleSet)styleByLevel.get(StyleLevel.Middle);
		StyleSet.scaleStyles(styleEntries[2], currentBase, style);

		style = (StyleSet)styleByLevel.get(StyleLevel.Big);
		StyleSet.scaleStyles(styleEntries[3], currentBase, style);

		style = (StyleSet)styleByLevel.get(StyleLevel.Max);
		StyleSet.scaleStyles(styleEntries[4], currentBase, style);
	}

	public StyleManager() {
		initStyles();	// StyleSetの登録
	}

	/**
	 * スタイルセットを登録する
	 */
	public final void initStyles() {
		styleByLevel.put(StyleLevel.Base, new StyleSet());
		styleByLevel.put(StyleLevel.CurrentBase, new StyleSet());

		styleByLevel.put(StyleLevel.Selected, new StyleSet());

		styleByLevel.put(StyleLevel.Max, new StyleSet());
		styleByLevel.put(StyleLevel.Big, new StyleSet());
		styleByLevel.put(StyleLevel.Middle, new StyleSet());
		styleByLevel.put(StyleLevel.Small, new StyleSet());
		styleByLevel.put(StyleLevel.Min, new StyleSet());

		AppEnvironment.isMac();
	}

	/**
	 * Only cacheStale decides the next setZoomLevel, since that method overwrites
	 * previousZoomLevel before comparing.
	 */
	public final void invalidateCache() {
		previousZoomLevel = -1;
		cacheStale = true;
	}

	public final void refresh() {
		// Setting cacheStale bypasses the cache check, so the current level is always
		// recalculated, also after invalidateCache has cleared previousZoomLevel.
		this.cacheStale = true;
		setZoomLevel(zoomLevel);
	}

	public final void setZoomLevel(int zm) {
		this.previousZoomLevel = this.zoomLevel;
		this.zoomLevel = zm;

		if (!cacheStale && this.previousZoomLevel == this.zoomLevel) {
			AppEnvironment.logDebug("Using cached style.zl=[" + zm + "]", 1);
			return;
		}

		cacheStale = false;
		this.previousZoomLevel = zm;
		recalculateStyles(zm);
		AppEnvironment.logDebug("! Style recalucurated for new zoom recio. zl=[" + zm + "]", 1);
	}

	/**
	 * The new base takes effect on the next recalculation; call refresh, because setZoomLevel at
	 * an unchanged level with a fresh cache skips it.
	 */
	public final void setBaseStyle(StyleSet style) {
		styleByLevel.put(StyleLevel.Base, style);
	}

	public final StyleSet getStyle(StyleLevel style) {
		return (StyleSet)styleByLevel.get(style);
	}

	/**
	 * Indexes 0 to 4 run from Max down to Min, and any other value, including negatives, returns
	 * Min.
	 */
	public final StyleSet getStyleForLevel(int level, boolean base) {
		switch (level) {
			case 0:
				return getStyle(StyleLevel.Max);
			case 1:
				return getStyle(StyleLevel.Big);
			case 2:
				return getStyle(StyleLevel.Middle);
			case 3:
				return getStyle(StyleLevel.Small);
			case 4:
				return getStyle(StyleLevel.Min);
		}
		return getStyle(StyleLevel.Min);
	}

	/**
	 * The key is 0 for default factors, 1 for the custom spread and 2 for that spread multiplied
	 * by zoomFactors, matching the three cases in recalculateStyles.
	 */
	public final String getStyleKey() {
		String key;
		if (this.useCustomStyle) {
			key = this.boldText ? "2" : "1";
		} else {
			key = "0";
		}
		return key;
	}
}
