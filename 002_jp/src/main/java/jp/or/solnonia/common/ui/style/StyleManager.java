/*
 * Keeps a base style set and derives a current base and five zoom-level sets from it. setZoom
 * recomputes only when the zoom differs from the previous call or dirty is set. In that case
 * computeScales turns the zoom into five ratios, scales Base into CurrentBase by the middle ratio,
 * and then scales CurrentBase into Min through Max. useStyle and compact choose one of three ratio
 * schemes, which getStyleKey reports as "0", "1" or "2".
 */
package jp.or.solnonia.common.ui.style;

import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.timeline.TimelineRenderer;

/********************************************************************************
 * ズームレベルごとのスタイルセットを管理します。
 ********************************************************************************/

public final class StyleManager
{
	/** 現在のズームレベル */
	private int zoomLevel = 1;
	/**
	 * Starts at -1 so no real zoom matches it. refresh replays zoomLevel, not this value.
	 */
	private int lastZoomLevel = -1;
	private int minZoomLevel = 5;
	private int maxZoomLevel = 5;
	public boolean useStyle = false;
	/** 再計算が必要ならtrue */
	private boolean dirty = true;
	public int levelCount = 2;
	public int sizeLevels = 3;
	public int defaultSize = 10;
	public int defaultGap = 2;
	public boolean showLabels = true;
	private String defaultName = "DefaultNR";
	private TimelineRenderer nameResolver = null;
	private boolean autoUpdate = true;
	public boolean showGrid = true;
	public int opacity = 90;
	public boolean antialias = true;
	/**
	 * Per-level multipliers, Min first, used only when useStyle and compact are both true.
	 */
	private static final float [] scaleFactors = new float[]{ 0.2f, 0.6f, 0.9f, 1.4f, 1.6f };
	private float [] currentScales = new float[]{ 1f, 1f, 1f, 1f, 1f };
	public boolean compact = false;
	public boolean showHeader = true;
	public boolean showFooter = true;
	public boolean highContrast = false;
	public int minCellSize = 5;
	public int maxCellSize = 16;
	/**
	 * Maps each StyleKey to its live StyleSet; getStyle returns these objects themselves, so edits
	 * made through it persist.
	 */
	private HashMap styleSets = new LinkedHashMap();
	/**
	 * constructor
	 * */
	public StyleManager()
	{
		this.initStyles();
	}
	/** 強制的に再計算させます。 */
	public final void refresh()
	{
		// Setting dirty first makes setZoom recompute even when the zoom is unchanged.
		this.dirty = true;
		this.setZoom(this.zoomLevel);
	}
	/**
	 * スタイルセットを初期化します。
	 *
	 * */
	public final void initStyles()
	{
		// Replaces every set, including one given to setBaseStyle, and leaves dirty as it is, so
		// the new sets are scaled only after a refresh or a zoom change.
		styleSets.put(StyleKey.Base, new StyleSet());
		styleSets.put(StyleKey.CurrentBase, new StyleSet());
		styleSets.put(StyleKey.Selected, new StyleSet());
		StyleSet set = null;
		set = new StyleSet();
		styleSets.put(StyleKey.Max, set);
		set = new StyleSet();
		styleSets.put(StyleKey.Big, set);
		set = new StyleSet();
		styleSets.put(StyleKey.Middle, set);
		set = new StyleSet();
		styleSets.put(StyleKey.Small, set);
		set = new StyleSet();
		styleSets.put(StyleKey.Min, set);
		AppEnvironment.update();
	}
	/**
	 * スケールを再計算させます。
	 *
	 * @param zoom
	 */
	public final void setZoom(final int zoom)
	{
		this.lastZoomLevel = this.zoomLevel;
		this.zoomLevel = zoom;
		// For example, a call with 100 followed by another with 100 while dirty is clear logs the
		// cached message and returns without scaling.
		if(this.dirty || this.lastZoomLevel != this.zoomLevel)
		{
			this.dirty = false;
			this.lastZoomLevel = zoom;
		}
		else
		{
			AppEnvironment.logDebugAt("Using cached style.zl=["+zoom+"]", 1);
			return;
		}
		this.computeScales(zoom);
		AppEnvironment.logDebugAt("! Style recalucurated for new zoom recio. zl=["+zoom+"]", 1);
	}
	/** 前回使用したズームレベルをリセット */
	public final void resetZoom()
	{
		this.lastZoomLevel = -1;
	}
	/**
	 * スケールを再計算させます。
	 *
	 * @param zoom
	 **/
	private final void computeScales(int zoom)
	{
		// Example with useStyle on, compact off and zoom 100: fV starts at 0.4 and the loop adds
		// 0.2 before each store, giving 0.6, 0.8, 1.0, 1.2 and 1.4; with compact these become
		// about 0.12, 0.48, 0.9, 1.68 and 2.24.
		final float zM = (zoom / 100f);
		float fC = 0, fV = 0;
		fC = 0.2f;
		final float [] sC = new float[5];
		final float [] factors;
		if(this.useStyle && this.compact)
		{
			factors = scaleFactors;
		}
		else
		{
			factors = new float[]{ 1f, 1f, 1f, 1f, 1f };
		}
		// Without useStyle all five ratios equal zM, so zoom 150 gives 1.5 for each; with
		// useStyle, a zoom of 40 or less makes the first ratio zero or negative.
		if(!this.useStyle)
		{
			fC = 0;
			fV = zM;
		}
		else
		{
			fV = zM - 0.6f;
		}
		for(int i = 0; i < 5; i++)
		{
			fV += fC;
			sC[i] = fV * factors[i];
			currentScales[i] = sC[i];
		}


		StyleSet cb = (StyleSet) styleSets.get(StyleKey.Base);
		StyleSet bs = (StyleSet) styleSets.get(StyleKey.CurrentBase);

		// CurrentBase must be built first because every level reads from it, so Middle receives
		// the middle ratio twice: zoom 200 without useStyle makes Middle's sizes four times
		// Base's.
		StyleSet.scaleStyles(sC[2], cb, bs);

		StyleSet set = (StyleSet) styleSets.get(StyleKey.Min);
		final StyleSet fromSet = bs;
		StyleSet.scaleStyles(sC[0], fromSet, set);
		set = (StyleSet) styleSets.get(StyleKey.Small);
		StyleSet.scaleStyles(sC[1], fromSet, set);
		set = (StyleSet) styleSets.get(StyleKey.Middle);
		StyleSet.scaleStyles(sC[2], fromSet, set);
		set = (StyleSet) styleSets.get(StyleKey.Big);
		StyleSet.scaleStyles(sC[3], fromSet, set);
		set = (StyleSet) styleSets.get(StyleKey.Max);
		StyleSet.scaleStyles(sC[4], fromSet, set);
	}
	/**
	 * 現在のベーススタイルを設定します。
	 *
	 * @param set
	 **/
	public final void setBaseStyle(final StyleSet set)
	{
		// Derived sets are not rebuilt here; refresh recomputes them from the new base.
		styleSets.put(StyleKey.Base, set);
	}
	/**
	 * 指定されたキーに対応したスタイルを返します。
	 *
	 * @param key
	 * @return
	 **/
	public final StyleSet getStyle(final StyleKey key)
	{
		final StyleSet result = (StyleSet) styleSets.get(key);
		return result;
	}
	/**
	 * 引数で示すレベルのズームレベルに対するスタイルを返します。
	 *
	 * @param level
	 * @param current
	 * @return
	 */
	public final StyleSet getStyleForLevel(final int level, final boolean current)
	{
		// Level 0 is the largest set and level 4 the smallest; any other level, negative ones
		// included, gets Min.
		switch(level)
		{
		case 0:
			return this.getStyle(StyleKey.Max);
		case 1:
			return this.getStyle(StyleKey.Big);
		case 2:
			return this.getStyle(StyleKey.Middle);
		case 3:
			return this.getStyle(StyleKey.Small);
		case 4:
			return this.getStyle(StyleKey.Min);
		default:
			return this.getStyle(StyleKey.Min);
		}
	}
	/** スタイルの種別を表すキーを返します。
	 * */
	public final String getStyleKey()
	{
		if(this.useStyle)
		{
			return this.compact?"2":"1";
		}
		return "0";
	}

}
