/*
 * Holds HistoryBuffer drawing styles keyed by ViewType and rescales them when the zoom level
 * changes. setZoomLevel recalculates only when the level differs from the previous one or
 * cacheValid is set. recalculate turns the level into five factors, scales CurrentBase from Base,
 * then scales Min, Small, Middle, Big and Max from CurrentBase. The constructor fills every style
 * slot, so getters and setBaseStyle can be used at once.
 */
package jp.or.solnonia.common.ui.zoom;

import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.fileopen.timeline.Painter;

/**
 * ズーム変更時のスタイルパック
 *
 */
public final class ZoomStyle {

   /** (Private) 現在のズームレベル（100%なら100、200%なら200） */
   private int zoomLevel = 1;
   private int lastZoomLevel = -1;
   private int maxLevel = 5;
   private int minLevel = 5;
   public boolean enabled = false;

   /** スタイル再計算を強制 */
   private boolean cacheValid = true;

   /** 最小表示スケーリング倍率 (default:2) */
   public int minScale = 2;

   /** 中位（基準スタイル）スケーリング倍率 (default:3) */
   public int midScale = 3;

   /** 最大表示スケーリング倍率 (default:10) */
   public int maxScale = 10;

   /** ステップスケーリング倍率 (default:2) */
   public int scaleStep = 2;

   /** ズーム中に一様グリッドを表示するか */
   public boolean showGrid = true;

   /** デフォルトのズームを算定するためのスタイル名 */
   private String defaultName = "DefaultNR";

   private Painter painter = null;

   private boolean autoRefresh = true;
   public boolean antialias = true;
   public int angle = 90;
   public boolean smooth = true;

   private static final float[] ZOOM_FACTORS = { 0.2f, 0.6f, 0.9f, 1.4f, 1.6f };
   /**
    * Holds the five factors from the last recalculation, smallest style first.
    */
   private float[] scaleFactors = { 1f, 1f, 1f, 1f, 1f };

   public boolean wideMode = false;

   public boolean showLabels = true; // テキストラベルを表示するか
   public boolean showBorders = true; // ボーダを表示するか（塗りつぶしアイテムのみ）
   public boolean dimmed = false; // 薄く流して表示
   public int labelSpacing = 5; // 多重テキスト表示の間隔factor
   public int maxLabelWidth = 16; // ラベル自動段組みする幅

   /** ズームレベル用描画スタイル集合 */
   private HashMap styles = new LinkedHashMap();

   /**
    * ズーム後のスタイル情報を再ビルドする。
    *
    * @param zl
    *           ズームレベル
    */
   private final void recalculate(int zl) {

      // With zooming disabled, step is 0 and each factor is level/100, so 200 gives 2.0 five
      // times. When enabled, f starts at level/100 - 0.6 and grows by 0.2 before each use, so 100
      // gives 0.6, 0.8, 1.0, 1.2, 1.4. Wide mode multiplies these by ZOOM_FACTORS, giving 0.12,
      // 0.48, 0.9, 1.68, 2.24.
      float f = (float) zl / 100f;
      float step = ZOOM_FACTORS[0];
      float[] allocated = new float[5];
      float[] source;

      if (enabled && wideMode) {
         source = ZOOM_FACTORS;
      } else {
         source = new float[] { 1f, 1f, 1f, 1f, 1f };
      }

      if (!enabled) {
         step = 0f;
      } else {
         f -= 0.6f;
      }

      for (int i = 0; i < 5; i++) {
         f += step;
         allocated[i] = f * source[i];
         scaleFactors[i] = allocated[i];
      }

      HistoryBuffer base = (HistoryBuffer) styles.get(ViewType.Base);
      HistoryBuffer currentBase = (HistoryBuffer) styles.get(ViewType.CurrentBase);
      // CurrentBase must be rebuilt first because each sized style below scales from it; Middle
      // gets the same factor again, and Selected is not rescaled.
      HistoryBuffer.scale(allocated[2], base, currentBase);

      HistoryBuffer min = (HistoryBuffer) styles.get(ViewType.Min);
      HistoryBuffer.scale(allocated[0], currentBase, min);

      HistoryBuffer smallest = (HistoryBuffer) styles.get(ViewType.Small);
      HistoryBuffer.scale(allocated[1], currentBase, smallest);

      HistoryBuffer middle = (HistoryBuffer) styles.get(ViewType.Middle);
      HistoryBuffer.scale(allocated[2], currentBase, middle);

      HistoryBuffer big = (HistoryBuffer) styles.get(ViewType.Big);
      HistoryBuffer.scale(allocated[3], currentBase, big);

      HistoryBuffer max = (HistoryBuffer) styles.get(ViewType.Max);
      HistoryBuffer.scale(allocated[4], currentBase, max);
   }

   /**
    * Replaces every slot with a fresh HistoryBuffer, including a Base set earlier by setBaseStyle.
    */
   public final void initStyles() {

      styles.put(ViewType.Base, new HistoryBuffer());
      styles.put(ViewType.CurrentBase, new HistoryBuffer());
      styles.put(ViewType.Selected, new HistoryBuffer());

      styles.put(ViewType.Max, new HistoryBuffer());
      styles.put(ViewType.Big, new HistoryBuffer());
      styles.put(ViewType.Middle, new HistoryBuffer());
      styles.put(ViewType.Small, new HistoryBuffer());
      styles.put(ViewType.Min, new HistoryBuffer());

      Logger.flush();
   }

   /**
    * (for Computed style) Invalidate current cache style.
    */
   public final void invalidate() {
      // Setting cacheValid makes the next setZoomLevel recalculate.
      this.lastZoomLevel = -1;
      this.cacheValid = true;
   }

   /**
    * Forces recalculation and re-applies the last zoom level.
    */
   public final void refresh() {
      this.cacheValid = true;
      // Setting cacheValid makes setZoomLevel recalculate even for an unchanged level; after a
      // recalculation zoomLevel holds the level last applied.
      this.setZoomLevel(this.zoomLevel);
   }

   /**
    * Sets the current magnification recio (100%, 200%)
    */
   public final void setZoomLevel(int recio) {

      // After setZoomLevel(150), a second call with 150 finds the levels equal and cacheValid
      // false, so the cached styles are kept.
      this.lastZoomLevel = this.zoomLevel;
      this.zoomLevel = recio;

      if (cacheValid || lastZoomLevel != zoomLevel) {

         cacheValid = false;
         lastZoomLevel = recio;

         this.recalculate(recio);
         Logger.log("! Style recalucurated for new zoom recio. zl=[" + recio + "]", 1);

      } else {
         Logger.log("Using cached style.zl=[" + recio + "]", 1);
      }
   }

   public ZoomStyle() {
      this.initStyles();
   }

   public final void setBaseStyle(HistoryBuffer h) {
      styles.put(ViewType.Base, h);
   }

   public final HistoryBuffer getStyle(ViewType type) {
      return (HistoryBuffer) styles.get(type);
   }

   /**
    * Index 0 gives the largest style and 4 the smallest; any other index gives Min.
    */
   public final HistoryBuffer getStyleAt(int index, boolean inverse) {

      switch (index) {
      case 0:
         return getStyle(ViewType.Max);
      case 1:
         return getStyle(ViewType.Big);
      case 2:
         return getStyle(ViewType.Middle);
      case 3:
         return getStyle(ViewType.Small);
      case 4:
         return getStyle(ViewType.Min);
      default:
         return getStyle(ViewType.Min);
      }
   }

   public final String getStyleCode() {
      // 0 when zooming is off, 1 when on, 2 when on in wide mode.
      return this.enabled ? (this.wideMode ? "2" : "1") : "0";
   }
}
