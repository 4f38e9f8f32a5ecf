package jp.or.solnonia.common.ui.swing.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.net.URL;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.style.TextStyle;
import jp.or.solnonia.common.ui.treeview.TreeViewController;
import jp.or.solnonia.common.util.BytesUtil;
import jp.or.solnonia.common.util.CharTypes;
import jp.or.solnonia.common.util.treemodel.AttributeMap;
import jp.or.solnonia.common.util.treemodel.NodeLink;
import jp.or.solnonia.common.util.treemodel.interfaces.LinkPath;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/*******************************************************************************
 * このクラスは汎用的なツールを提供します。GUI関連の部品を提供します。
 */
public class AppIconProvider
{
	private static GraphicsDevice screenDevice = null;
	/**
	 * Loaded through the Toolkit when the class initializes; its pixel data may arrive
	 * asynchronously.
	 */
	private static final Image logoImage =
		Toolkit.getDefaultToolkit().getImage(AppIconProvider.class.getResource("/jp/or/solnonia/common/resources/icons/treeviewslogo32.png"));
		
	/*****************************************************************************
	 * ロゴ画像を返します。
	 * @return ロゴ画像。
	 */
	public static final Image getAppIcon() { return logoImage; }
	
	/*****************************************************************************
	 * リソースからアイコンを読み込みます。
	 * @param path		パス。
	 * @return			アイコン。
	 */
	public static final ImageIcon loadIcon(String path)
	{
		String basePath = FileHelper.removeExtension(path);
		
		URL imageURL;
		// A resource named basePath + "_n.png" takes priority over path itself.
		if ((imageURL = AppIconProvider.class.getResource(basePath + "_n.png")) == null) {
			return new ImageIcon(AppIconProvider.class.getResource(path));
		} else {
			return new ImageIcon(AppIconProvider.class.getResource(basePath + "_n.png"));
		}
	}
	
	/*****************************************************************************
	 * リソースから画像を読み込みます。
	 * @param path		パス。
	 * @return			画像。
	 * 
	 */
	public static final Image loadImage(String path) { return loadImage(path, true); }
	
	/*****************************************************************************
	 * リソースから画像を読み込みます。
	 * @param path			パス。
	 * @param usePngVariant	"_n.png"の画像を優先して使用する場合はtrueを設定します。
	 * @return				画像。
	 * 
	 */
	public static final Image loadImage(String path, boolean usePngVariant)
	{
		Image image = null;
		if (usePngVariant) {
			String basePath = FileHelper.removeExtension(path);
			URL imageURL;
			// Same preference as loadIcon; path is used when the variant is missing or not
			// requested.
			if ((imageURL = AppIconProvider.class.getResource(basePath + "_n.png")) != null) {
				image = Toolkit.getDefaultToolkit().getImage(imageURL);
			}
		}
		if (image == null) {
			image = Toolkit.getDefaultToolkit().getImage(AppIconProvider.class.getResource(path));
		}
		return image;
	}
	
	/*****************************************************************************
	 * アプリケーションのアイコンを対象と親のウィンドウに設定します。
	 * @param target	対象（ウィンドウでない場合は何もしない）。
	 * @param owner		親（ウィンドウでない場合は何もしない）。
	 */
	public static void applyIcon(Component target, Component owner)
	{
		Image image = getAppIcon();
		if (image == null) {
			return;
		}
		if (target instanceof Window) {
			((Window) target).setIconImage(image);
		}
		if (owner instanceof Window) {
			((Window) owner).setIconImage(image);
		}
	}
	
	/*****************************************************************************
	 * スクリーンデバイスが透明度のサポートをしているかどうかを返します。
	 * @return サポートしていればtrueを返します。
	 */
	public static boolean isTransparencySupported()
	{
		// The default screen device is looked up once and cached; in a headless environment the
		// lookup throws HeadlessException.
		if (screenDevice == null) {
			GraphicsEnvironment enviroment = GraphicsEnvironment.getLocalGraphicsEnvironment();
			screenDevice = enviroment.getDefaultScreenDevice();
		}
		return screenDevice.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
	}
	
	/*****************************************************************************
	 * 文字列を折り返し描画します。
	 * @param g			Graphics2D。
	 * @param x			X座標
	 * @param y			Y座標
	 * @param w			幅
	 * @param h			高さ
	 * @param margin	マージン
	 * @param desc		テキスト
	 * @param font		フォント
	 * @return			ColorCodes#ONE, ColorCodes#THREE
	 * @see ColorCodes#ONE
	 * @see ColorCodes#THREE
	 */
	public static final int drawNoteText(Graphics2D g, int x, int y, int w, int h, int margin, String desc, Font font)
	{
		return drawTextInBox(g, x, y, w, h, margin, desc, font, false);
	}
	

	/*****************************************************************************
	 * テキストを折り返しレイアウトします。
	 * @param g				Graphics2D。
	 * @param x				X座標。
	 * @param y				Y座標。
	 * @param w				幅。
	 * @param h				高さ。
	 * @param margin		マージン。
	 * @param desc			テキスト。
	 * @param font			フォント。
	 * @param centering		中央ぞろえの場合はtrueを指定します。
	 * @return				計算結果。ColorCodes#ONE, ColorCodes#THREE
	 * @see ColorCodes#ONE
	 * @see ColorCodes#THREE
	 */
	public static final int drawTextInBox(Graphics2D g, int x, int y, int w, int h, int margin, String desc, Font font, boolean centering)
	{
		if (desc == null) return ColorCodes.ONE;
		// Non-positive sizes draw nothing but still report COMPLETE.
		if (w <= 0 || h <= 0) return ColorCodes.ONE;
		
		String string = desc;
		int i=0;

		String lines[] = string.split("\n");
		int lineNum = lines.length;
		
		// 行の折り返し幅
		int width = w - (margin<<1);
		
		// Every call overwrites the one shared textState, including its graphics and layout lists,
		// so calls must not overlap across threads or re-enter while an earlier call is still
		// drawing.
		LayoutState tls = textState;
		tls.x = x;
		tls.y = y;
		tls.width = w;
		tls.height = h;
		tls.margin = margin;
		tls.graphics = g;
		tls.layouts.clear();
		tls.positions.clear();
		
		FontMetrics fm = g.getFontMetrics(font);
		FontRenderContext context = g.getFontRenderContext();

		// ベースライン
		float baselineY = fm.getAscent();	// Y-Baseline + ascent = Y-Top
		float ascent = baselineY;
		
		float leading = fm.getLeading();	// 行間
		
		// 最終行のベースラインまでの文字描画の境界の算出
		float boundsHeight = baselineY+h - baselineY;
		
		// 折り返し行数（全段落で累積）
		int lineCount=0;
			
		// 行ループ
		for (String line : lines)
		{
			i++;
			// Empty paragraphs are skipped and add no vertical space; split also drops trailing
			// empty strings, so trailing newlines change nothing.
			if (line.length() == 0) continue;
			
			// 文字列のサンプリング
			AttributedString as = new AttributedString(line);
			as.addAttribute(TextAttribute.FONT, font);
			
			// 行を折り返すためのLineBreakMeasurerを作成する(文字列全体)
			AttributedCharacterIterator aci = as.getIterator();
			LineBreakMeasurer lbm = new LineBreakMeasurer(aci, context);
			
			// 折り返しの幅内に収まるように、段落は複数行にわたる可能性があり、繰り返し行うもの
			while (true)
			{
				try
				{
					if (lbm.getPosition()>=  line.length()) break;
					
					TextLayout layout = lbm.nextLayout(width);
					// positions and layouts are appended in lockstep; drawTextLayout walks both in
					// the same order and relies on them having equal length.
					tls.positions.add(baselineY);
					tls.layouts.add(layout);
					
					Rectangle2D textSize = layout.getPixelBounds(null, 0.0f, baselineY);
					
					// Advancing by the line's pixel height plus leading makes spacing follow the
					// ink of each line, not the font's line height; a 14 px tall line with leading
					// 2 moves the next baseline down 16.
					baselineY += textSize.getHeight() + leading;
				
					// Example: ascent 12, leading 2 and two lines 14 px tall give baselineY
					// 12+16+16 = 44 and textHeight 44 - 12 + 4 = 36.
					float textHeight = baselineY - ascent + leading*2.0f; 
					tls.textHeight = (int)textHeight;
				
					// The layout that crossed the limit is already in the lists, so it is drawn as
					// well.
					if (baselineY > boundsHeight)
					{
						// More text remains in this paragraph, so the result is OVERFLOW.
						if (lbm.getPosition()< line.length())
						{
							drawTextLayout(tls, false, false);
							return ColorCodes.THREE;
						}										
						// 全行描画の場合
						else if (i+1 > lineNum)
						{
							// 2段の場合
							if (lineCount == 1) drawTextLayout(tls, centering, false);
							else drawTextLayout(tls, false, false);
							return ColorCodes.ONE;
						}
						else
						{
							drawTextLayout(tls, false, false);
							return ColorCodes.THREE;
						}
					}	// 境界外の場合	
				}
				catch (ArrayIndexOutOfBoundsException e) 
				{
					// Whatever was laid out before the exception is still drawn, and the call
					// reports OVERFLOW.
					AppEnvironment.logDebug(" ***  ExceededMaxLine:["+desc+"]", 1);   
					drawTextLayout(tls, false, false);
					return ColorCodes.THREE;
				}
				// Counts wrapped lines over all paragraphs; after the loop, 1 means exactly one
				// line, the only case drawn centered there.
				lineCount++;
			}
			// 折り返し行ループ終了
		}
		// 段落行ループ終了
		if (lineCount == 1) drawTextLayout(tls, centering, false);
		else drawTextLayout(tls, false, false);
		return ColorCodes.ONE;
	}
    
    /**
     * 描画用参照オブジェクト。再利用するために使用する。スレッドセーフを配慮する場合、
     * このクラスをスレッドセーフな実装にすること。（問題のある可能性あり）
     */
    private static final LayoutState textState = new LayoutState();
    
    /**
     * The multipleLine flag selects vertical centering: with h 40, textHeight 20 and margin 4 the
     * text moves down (40-20)/2-4 = 6; otherwise, or when the text is not shorter than h, it moves
     * down margin/2.
     */
    private static final void drawTextLayout(LayoutState object, boolean multipleLine, boolean fillStatus)
    {
    	LayoutState tls = object;
    	if (tls == null) return;
        
        int textHeight = tls.textHeight;
        int x = tls.x;
        int y = tls.y;
        int h = tls.height;
        int binsets = tls.margin;
        List<TextLayout> layouts = tls.layouts;
        Graphics2D g = tls.graphics;
        
        int baseLineAdjust = 0;
        if (multipleLine && textHeight < h)
        {
            baseLineAdjust = (h - textHeight)/2 - binsets;
        }
        else
        {
            baseLineAdjust = binsets/2;
        }
        
        // The left margin is applied once here; the right margin only narrows the wrap width in
        // drawTextInBox.
        x += binsets;
        
        int relativeX;
        float relativeY;
        
        relativeX = x;
        relativeY = y;
        
        Iterator<Float> xIt = tls.positions.iterator();

        for (TextLayout layout : layouts)
        {
            relativeY = y + baseLineAdjust + xIt.next();
            layout.draw(g, relativeX, relativeY);
        }
    }
    
    /**
     * 指定された色で文字列を描画します。
     * @param g			対象のグラフィックス。
     * @param x			X座標。
     * @param y			Y座標。
     * @param str		文字列。
     * @param color		描画色。
     */
    public static void drawText(Graphics g, int x, int y, String str, Color color)
    {
        Color currentColor = g.getColor();
        g.setColor(color);
        g.drawString(str, x, y);
        g.setColor(currentColor);
    }

    /*****************************************************************************
	 * テキストの回りにアウトラインで文字列を描画します。
	 * @param font			フォント。
	 * @param str			テキスト。
	 * @param currentColor	単色。
	 * @param bgColor		アウトライン色。
	 * @param x				X座標。	
	 * @param y				Y座標。
	 * @param g				Graphics2D。
	 */
    public static final void drawString(Font font, String str, Color currentColor, Color bgColor, int x, int y, Graphics g)
    {
    	Graphics2D g2 = (Graphics2D)g;
    	Color orginalPaint = g2.getColor();
    	Font currentFont = g2.getFont();
    	
    	g2.setFont(font);
    	g2.setColor(bgColor);
    	
    	// Eight copies offset by one pixel in each direction build the outline; the foreground is
    	// drawn last so it sits on top.
    	g2.drawString(str, x, y+1);
    	g2.drawString(str, x, y-1);
    	g2.drawString(str, x+1, y+1);
    	g2.drawString(str, x+1, y-1);
    	g2.drawString(str, x-1, y+1);
    	g2.drawString(str, x-1, y-1);
    	g2.drawString(str, x-1, y);
    	g2.drawString(str, x+1, y);
    	
    	g2.setColor(currentColor);
    	g2.drawString(str, x, y);
    	// Both color and font are restored so callers keep their Graphics state.
    	g2.setColor(orginalPaint);
    	g2.setFont(currentFont);
    }

	/*****************************************************************************
	 * 直線の算出を行い返します。
	 * @param startX		開始点X。
	 * @param startY		開始点Y。
	 * @param endX			終了点X。
	 * @param endY			終了点Y。
	 * @param ratio	比率。
	 * @return				接続線上の点。
	 */
	public static final Point interpolate(int startX, int startY, int endX, int endY, float ratio)
	{
		// Each axis lands the given ratio of the way from start toward end: with wx < 0, endX + (1-r)|wx|
		// equals startX - r|wx|, so start 100, end 20 and ratio 0.25 give 80.
		int wx = endX - startX;
		int hy = endY - startY;
		Point pnt = new Point(0, 0);
		
		if (wx < 0) pnt.x = endX + (int) (Math.abs(wx) * (1.0f - ratio)) ;
		else pnt.x = startX + (int) (Math.abs(wx) * ratio) ;
		
		if (hy < 0) pnt.y = endY + (int) (Math.abs(hy) * (1.0f - ratio)) ;
		else pnt.y = startY + (int) (Math.abs(hy) * ratio) ;
		return pnt;
	}

	/*****************************************************************************
	 * 文字列の占める矩形を返します。（文字が右にはみ出しているなど、完全な表現ではないが、
	 * レイアウトは実装されているので、利用可能だと考えられる。常に矩形が一定になるように、バグがある。）
	 * @param font		フォント。
	 * @param desc		テキスト。
	 * @param g			Graphics2D。
	 * @return 			矩形。
	 * @see #measureText(String, Style, Graphics)
	 */
	public static final Rectangle measureText(Font font, String desc, Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;
		FontMetrics fm = g2.getFontMetrics(font);
		
		Rectangle2D strRect = fm.getStringBounds(desc, g);
		
		// The rectangle's y is the font ascent and x is always 0.
		return new Rectangle(0, fm.getAscent(), (int)strRect.getWidth(), (int)strRect.getHeight());
	}

	/*****************************************************************************
	 * アウトラインを描画するための文字列の境界矩形を算出する。
	 * ＜提供される機能＞
	 * （１）折り返し描画されたテキストの行数の算出。
	 * （２）テキストの長さの算出。
	 * （３）幅の最大と最小の制限適用
	 * 	include padding.
	 * 
	 * @param desc		テキスト。
	 * @param style		スタイル。
	 * @param g			グラフィックス。
	 * @return			領域。
	 * @see java.awt.font.TextLayout
	 */
	public static final Rectangle2D measureText(String desc, TextStyle style, Graphics g)
	{
		Dimension size = new Dimension();
		Graphics2D g2 = (Graphics2D)g;
		
		FontMetrics fm = g2.getFontMetrics(style.font);
		
		String dividedStr = CharTypes.truncate(desc, style.maxWidth, null, false);
		
		Rectangle2D strRect = null;
		if (dividedStr == null)
		{
			strRect = new Rectangle2D.Double(0, 0, 0, 0);
		}
		else
		{
			strRect = fm.getStringBounds(dividedStr, 0, dividedStr.length(), g);
		}
		
		// テキスト描画の矩形の高さを取得します。通常は単一行のみ前提としています。
		int height = (int)strRect.getHeight();
		
		// 複数行描画となった場合は、次のような算出を実行する。
		// １つのオジェクトにおいて、折り返し行が複数の段落で、存在した場合、行数の算出がめんどうなため、
		// 分割前後のテキスト長の比から、行数を予測算出することで数合わせ的対応とする。
		// なお、厳格な実装としてはTextLayoutを使用すること。
		float lineNum = 1.0f;
		if (dividedStr != null)
		{
			// The line count is guessed from the length ratio: 30 characters cut to 12 give 2.5,
			// rounded up below to 3 lines of height.
			lineNum = (float)desc.length()/dividedStr.length();
			
			if (dividedStr.contains("\n"))
			{
				String str[] = dividedStr.split("\n");
				int lineLen = str.length;
				// Explicit newlines raise the estimate to at least the number of split lines.
				lineNum = Math.max(lineLen, lineNum);
			}
		}

		// Multi-line labels get padding once in height, single-line labels twice; width always
		// gets it twice.
		int inset = 0; // テキスト領域マージン
		
		// 行数が2行以上の場合
		if (lineNum > 1.0f)
		{
			// テキストの高さ
			height = height * (int)Math.ceil((float)lineNum);
			
			// padding
			inset = style.indent;
		}
		else
		{
			// padding
			inset = style.indent<<1;
		}
		
		// テキストにより求められた幅
		int width = (int)strRect.getWidth();
		if (width < style.minWidth) width = style.minWidth;	// 最小幅制限
		// The maximum is applied last, so it wins when minWidth exceeds maxWidth.
		if (width > style.maxWidth) width = style.maxWidth;	// 最大幅制限
		
		// widthとheightの調整
		size.height = height + inset;
		size.width  = width + (style.indent<<1);
		
		// first and text rectangle.
		Rectangle2D bounds = new Rectangle2D.Double(strRect.getX(), strRect.getY(), size.width, size.height);
		
		return bounds;
	}

	/*****************************************************************************
	 * ２点間の直線との交差を返します。
	 * @param hitX		選択座標X。
	 * @param hitY		選択座標Y。
	 * @param lineFx	開始点X。
	 * @param lineFy	開始点Y。
	 * @param lineTx	終了点X。
	 * @param lineTy	終了点Y。
	 * @param areaWidth 領域の幅。
	 * @return			交差する場合はtrue。
	 */
	public static final boolean isNearLine(int hitX, int hitY, int lineFx, int lineFy, int lineTx, int lineTy, int areaWidth)
	{
		// 点が直線と重なるかをチェックします。
		// 例によってx、y座標系について考えるのではなく、線のいずれの方向にも同じような許容値を持って判定を行います。

		boolean hittable = false;	// 基準
		int wx = lineTx - lineFx;	// 線の幅（異なる座標系なので注意）
		int hy = lineTy - lineFy;	// 線の高さ
		int ox = areaWidth;
		int oy = areaWidth;
		float slope = 0.0f;

		// 通常の場合
		if (wx > 0)
		{
			// 線の幅方向に描画する場合。
			if (hitX < lineFx - ox || hitX > lineTx + ox) return hittable;	// min x
		}
		// 垂直の場合
		else if (wx == 0)
		{
			// 縦の動き。
			int dx = Math.abs(lineTx - hitX);
			// Vertical lines test horizontal distance first, then the y range with tolerance, in
			// either drawing direction.
			if (dx > ox) return hittable;
			
			if (hy > 0)	// 方向からの描画の場合。
			{
				if (hitY < lineFy - oy || hitY > lineTy + oy)
				{
					return hittable;
				}
				return true;
			}
			else	// 逆方向からの描画の場合。
			{
				if (hitY > lineFy + oy || hitY < lineTy - oy)	return hittable;
				return true;
			}
		}
		else // (wx < 0)　　// 線の幅が負の方向に描画される場合
		{
			if (hitX > lineFx + ox || hitX < lineTx - ox) return hittable;	// min x
		}
		// Reached only for non-vertical lines, so wx is never 0 here.
		slope = (float) hy/wx;	// line direction consider
		
		// クリック領域の許容範囲
        int width = (int)(areaWidth * slope);
        width = Math.abs(width);
        
		// The line's y at hitX is built as intercept plus slope times hitX, each product truncated
		// to int.
		float minY = lineTy - (int) (slope * lineTx);    // Y切片
		
		minY += (int) (slope * hitX);
		
		// The vertical band is areaWidth plus areaWidth*|slope|, so steeper lines get a wider
		// band: areaWidth 3 and slope 2 give ±9 around the line.
		if (hitY + oy + width >= minY && hitY - oy - width <= minY )
        {
	        hittable = true;
        }
        
		return hittable;
	}


	/*****************************************************************************
	 * 矩形の交差の検証を行います。
	 * @param originXA		始点Ａ。
	 * @param originYA		始点Ａ。
	 * @param widthA		幅Ａ。
	 * @param heightA		高さＡ。
	 * @param originXB		始点B。
	 * @param originYB		始点Ｂ。
	 * @param widthB		幅Ｂ。
	 * @param heightB		高さＢ。
	 * @return				交差する場合はtrueを返します。
	 */
	public static final boolean intersects(int originXA, int originYA, int widthA, int heightA,
			int originXB, int originYB, int widthB, int heightB)
	{
		boolean overlapsY = false;
		boolean overlapsX = false;
		
		// 1. Y軸の原点が優先する
		if (originYA < originYB+heightB && originYB < originYA+heightA)
		{
			overlapsY = true;
		}
		
		// 2. X軸の原点が優先する
		if (originXA < originXB+widthB && originXB < originXA+widthA)
		{
			overlapsX = true;
		}
		
		// True only when both the vertical and the horizontal test pass.
		if (overlapsY && overlapsX) return true;
		
		return false;
	}

	/*****************************************************************************
	 * ２点間の直線の終点となる三角形を描画します。
	 * @param g2		グラフィックス。
	 * @param atX		位置Ｘ。
	 * @param atY		位置Ｙ。
	 * @param color		色。
	 * @param size		サイズ。
	 * @param angle 	角度。
	 */
	public static final void drawTriangle(Graphics g2, int atX, int atY, Color color, int size, int angle)
	{
		Graphics2D g2d = (Graphics2D) g2;
		
		if (size <= 0) return;
		
		// The triangle is drawn into a size-by-size image rotated about its center, then the image
		// is centered on (atX, atY); corners rotated outside the image are clipped.
		BufferedImage arrowImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D arrowGraphics = (Graphics2D) arrowImage.getGraphics();

        arrowGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// At angle 0 the tip is at (0, size/2), pointing left.
		int[] pointsX = new int[]{ size, 0, size};
		int[] pointsY = new int[]{ 0, size/2, size};
		
		Polygon triangle = new Polygon(pointsX, pointsY, 3);
		
		arrowGraphics.setColor(color);
		arrowGraphics.rotate(Math.toRadians(angle), size/2, size/2);
		
		arrowGraphics.fill(triangle);
		
		
		Graphics2D target = (Graphics2D)g2d;
		target.drawImage(arrowImage, atX - size/2, atY - size/2, null);
	}
	
	/*****************************************************************************
	 * 接続線の水平＋垂直の矢印ベクトルを表示するために、矢印表示の強制回転を行います。
	 * @param g2		グラフィックス。
	 * @param atX		始点X座標。
	 * @param atY		始点Y座標。
	 * @param color		矢印の色。
	 * @param size		矢印の大きさ。
	 * @param dx		直線の比率X。
	 * @param dy		直線の比率Y。
	 */
	private static void drawRotatedArrowHead(Graphics g2, int atX, int atY, Color color, int size, int dx, int dy)
	{
		Graphics2D g2d = (Graphics2D) g2;
		
		if (size <= 0) return;
		
		// 原点からの矢印を描画します。
		BufferedImage arrowImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D arrowGraphics = (Graphics2D) arrowImage.getGraphics();

		arrowGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// At angle 0 the tip is at (size, size/2), pointing right along positive x.
		int[] pointsX = new int[]{ 0, size, 0};
		int[] pointsY = new int[]{ 0, size/2, size};
		
		Polygon triangle = new Polygon(pointsX, pointsY, 3);
		
		// 矢印ゴースト作成用のグラフィックスです。
		arrowGraphics.setColor(color);
		// 回転角度を求めます。
		double radian = 0.0f;
		
		if (dx > 0)
		{
			// 右方向
			radian = Math.atan((double)dy/dx);
		}
		else if (dx == 0)
		{
			// 垂直
			if (dy < 0) radian = Math.PI*-0.5f;
			else radian = Math.PI*0.5f;
		}
		else
		{
			// 左方向の場合は半回転を加えて調整をします。
			radian = Math.atan((double)dy/dx);
			// atan covers only -90 to 90 degrees, so a half turn is added for lines running left.
			radian += Math.PI;
		}
		arrowGraphics.rotate(radian, size/2, size/2);
		
		arrowGraphics.fill(triangle);
		
		Graphics2D target = (Graphics2D)g2d;
		target.drawImage(arrowImage, atX - size/2, atY - size/2, null);
	}
	
	/*****************************************************************************
	 * 矩形の中心座標を取得します。
	 * @param bounds	対象の矩形。
	 * @return			XとY座標。
	 */
	public static final Point getLocation(Rectangle bounds)
	{
		int x0 = bounds.x;
		int y0 = bounds.y;
		int w0 = bounds.width;
		int h0 = bounds.height;

		// Odd sizes round toward the origin: width 5 gives x + 2.
		int w = w0/2;
		int h = h0/2;
		return new Point(x0+w,y0+h);
	}
	
	/*****************************************************************************
	 * 接続線を描画します。
	 * @param g				グラフィックス。
	 * @param nodeLink		接続線。
	 */
	public static final void drawLink(Graphics g, NodeLink nodeLink)
	{
		if (nodeLink == null) return;
		
		StyleSet e = nodeLink.getView();
		
		TWMNode from, to;
		
		from = nodeLink.getLinkSource();
		to = nodeLink.getLinkTarget();
		
		if (from == null || to == null) return;
		
		LinkPath route = nodeLink.getPath();
		if (route == null) return;
		
		Point startPoint = (Point)route.getFirst().getValue();
		Point endPoint = (Point)route.getSecond().getValue();
		
		AttributeMap meta = nodeLink.getAttributes();
		Color linkColor = CharTypes.toColor(meta.getValue("LineColor"));
		
		drawLink(g, startPoint, endPoint, linkColor, e, meta);
	}

	/*****************************************************************************
	 * 接続線を描画します。
	 * このメソッドでは、接続点が計算されているものとします。
	 * 
	 * 矢印の大きさは現在の表示状態のズーム比率を考慮します。
	 * @param g			グラフィックス。
	 * @param from		開始点。
	 * @param to 		終了点。
	 * @param color		接続線の色。
	 * @param e			状態オブジェクト。
	 * @param meta		メタデータ。
	 */
	private static void drawLink(Graphics g, Point from, Point to, Color color, StyleSet e, AttributeMap meta)
	{
		Graphics2D g2 = (Graphics2D)g;
		// 接続線の描画
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				
		// 接続線描画
		if (from != null && to != null)
		{
			g2.setStroke(new BasicStroke(0.5f));
			Color currentColor = g2.getColor();
			// A null color falls back to the link style's color.
			if (color == null) color = e.lineStyle.borderColor;
			g2.setColor(color);
			g2.drawLine(from.x, from.y, to.x, to.y);
			g2.setColor(currentColor);
		}
		else
		{
			AppEnvironment.logDebug("*** Error: from or to is null.", 1);
		}
		
		// 矢印の大きさを求めます。（現在の表示状態のズーム比率を考慮します）
		TreeViewController view = (TreeViewController)e.userData;
		// Arrow size follows the zoom: zoom 1.5 gives 12 px; below 0.125 it truncates to 0 and no
		// arrow is drawn.
		int size = (int)(8.0f*view.zoomScale);
		
		// ここではグラフィックスのポイントXY軸を移動させて、矢印を書き込みたい方向を調整している。
		// その移動場所の処理で、to-fromをしているため、移動後のポイントにおいて、向かい合う方向
		// にポイントするので、新旧の端点の差を求めることで、方向ベクトルを算出している。
		// これで回転後の矢印の形状が一定方向に向き、矢印スタイルをすべて同じ向きにすることができる。
		// 一般的な矢印では、to - fromで、終点の位置から、始点のベクトル方向となる。
		int deltaWidth = to.x - from.x;
		int deltaHeight = to.y - from.y;
		if (color == null) color = e.lineStyle.borderColor;
		
		// 矢印スタイルを分類します。
		String dir = meta.getValue("ArrowDir");
		// 未指定の場合は終点に矢印を描画します。
		if (dir == null)
		{
			drawRotatedArrowHead(g, to.x, to.y, color, size, deltaWidth, deltaHeight);
			return;
		}
		
		var key = "";
		// Unknown ArrowDir values are treated as "None" and draw no arrow; a missing value draws
		// the arrow at the end point.
		switch (dir) {
		case "Dest" : key = "Destination"; break;
		case "Source" : key = "Source"; break;
		case "Both" : key = "Both"; break;
		case "None" : default: key = "None";
		}

		switch (key)
		{
			case "Destination" : drawRotatedArrowHead(g, to.x, to.y, color, size, deltaWidth, deltaHeight); break;
			// Negated deltas turn the arrow to point back at the start point.
			case "Source" : drawRotatedArrowHead(g, from.x, from.y, color, size, -deltaWidth, -deltaHeight); break;
			case "Both" :
			{
				drawRotatedArrowHead(g, to.x, to.y, color, size, deltaWidth, deltaHeight);
				drawRotatedArrowHead(g, from.x, from.y, color, size, -deltaWidth, -deltaHeight);
				break;
			}
			case "None" : default: break;
		}
	}
	
	/*****************************************************************************
	 * 直線の終点に矢印を描画します。
	 * @param g			グラフィックス。
	 * @param startX	始点Ｘ。
	 * @param startY	始点Ｙ。
	 * @param endX		終点Ｘ。
	 * @param endY		終点Ｙ。
	 * @param style		線の太さ。
	 * @param color		矢印の色。
	 * @param size		矢印のサイズ（未使用）。
	 */
	public static final void drawDottedLine(Graphics g, int startX, int startY, int endX, int endY, int style, Color color, int size)
	{
		drawLine(g, startX, startY, endX, endY, style, color);
		// The arrow is always 8 px, whatever size is passed.
		drawRotatedArrowHead(g, endX, endY, color, 8, endX - startX, endY - startY);
	}
	
	/*****************************************************************************
	 * 太さを指定して線を描画します。
	 * @param g			グラフィックス。
	 * @param startX	始点Ｘ。
	 * @param startY	始点Ｙ。
	 * @param endX		終点Ｘ。
	 * @param endY		終点Ｙ。
	 * @param style		線の太さ
	 * @param color 	色。
	 */
	public static final void drawLine(Graphics g, int startX, int startY, int endX, int endY, int style, Color color)
	{
		Graphics2D g2 = (Graphics2D)g;
		Stroke origStroke = g2.getStroke();
		Color origColor = g2.getColor();
		
		g2.setStroke(new BasicStroke(style));
		g2.setColor(color);
		g2.drawLine(startX, startY, endX, endY);
		
		g2.setStroke(origStroke);
		g2.setColor(origColor);
	}
	
	/*****************************************************************************
	 * ２つの色を混ぜる
	 * @param color1	色１。
	 * @param color2	色２。	
	 * @param alpha		混ぜる割合 ０−２５５。
	 * @return			混ぜたあとの色。
	 */
	public static final Color blendColor(Color color1, Color color2, int alpha)
	{
		// Null colors or alpha outside 0-255 return null rather than a color.
		if (color1 == null || color2 == null || alpha < 0 || alpha > 255) return null;
		
		// alpha 0 yields color1's RGB and 255 color2's; red 200 and 100 at alpha 128 give 149. The
		// result is opaque, since input alpha is dropped.
		float ratio = (float)alpha/255;
		int red1 = color1.getRed();
		int green1 = color1.getGreen();
		int blue1 = color1.getBlue();
				
		int red2 = color2.getRed();
		int green2 = color2.getGreen();
		int blue2 = color2.getBlue();
		
		return new Color((int)(red1*(1.0f - ratio) + red2*ratio), (int)(green1*(1.0f - ratio) + green2*ratio), (int)(blue1*(1.0f - ratio) + blue2*ratio));
	}
	
	/*****************************************************************************
	 * 円の中に＋または－のシンボルを描きます。
	 * @param g					グラフィックス。
	 * @param x					座標Ｘ。
	 * @param y					座標Ｙ。
	 * @param size				サイズ。
	 * @param drawMinusSymb		-の場合はtrue、＋の場合はfalse。
	 */
	public static final void fillMarker(Graphics g, int x, int y, int size, boolean drawMinusSymb)
	{
		Graphics2D g2 = (Graphics2D) g;
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		Stroke origStroke = g2.getStroke();
		BasicStroke stroke = new BasicStroke(0.5f);
		
		final Color origColor = g2.getColor();
		
		g2.setStroke(stroke);
		g2.setColor(new Color(1.0f, 1.0f, 1.0f, 1.0f));
		g2.fillOval(x, y, size, size);
		g2.setColor(Color.BLACK);
		g2.drawOval(x, y, size, size);
		
		Color lineColor = g2.getColor();
		boolean isVerticalLine = drawMinusSymb ? false : true;
		
		// 横線と、＋の場合は縦線を描画します。
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		BasicStroke symbolStroke = new BasicStroke(0.5f);
		Stroke symbolOrigStroke = g2.getStroke();
		g2.setStroke(symbolStroke);
		final Color origColor2 = g2.getColor();

		g2.setColor(lineColor);

		int half = size/2;
		int x2 = x + size;
		int y2 = y + size;

		// Both strokes span the full diameter, edge to edge of the circle's bounds.
		g2.drawLine(x, y + half, x2, y + half);

		if (isVerticalLine) g2.drawLine(x + half, y, x + half, y2);
		g2.setColor(origColor2);
		g2.setStroke(symbolOrigStroke);
		
		g2.setStroke(origStroke);
		g2.setColor(origColor);
		
	}
	
	/*****************************************************************************
	 * 十字を描画します。
	 * @param g				描画するグラフィックス。
	 * @param x				始点X座標。
	 * @param y				始点Y座標。
	 * @param size			サイズ（長さ）。
	 * @param lineWidth		線の幅。
	 * @param c				線の色。
	 */
	public static final void drawNotMark(Graphics g, int x, int y, int size, float lineWidth, Color c)
	{
		Graphics2D g2 = (Graphics2D) g;
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		BasicStroke stroke = new BasicStroke(lineWidth);
		
		Stroke origStroke = g2.getStroke();
		
		g2.setStroke(stroke);
		final Color orignalColor = g2.getColor();
		
		g2.setColor(c);
		
		int x1 = x;
		int y1 = y;
		int x2 = x + size;
		int y2 = y + size;
		
		g2.drawLine(x1, y1, x2, y2);
		g2.drawLine(x2, y1 , x1 , y2);
		
		g2.setColor(orignalColor);
		g2.setStroke(origStroke);
	}
	
	/*****************************************************************************
	 * 括弧を描画します。
	 * @param g			対象のグラフィックス。
	 * @param x			始点Ｘ。
	 * @param y			始点Ｙ。
	 * @param width		括弧の間の幅。
	 * @param height	括弧の高さ。
	 * @param padding1 	スペア（パラメータは不必要。）
	 * @param padding2	スペア（パラメータは不必要。）
	 * @param c			色。
	 */
	public static final void drawFrame(Graphics g, int x, int y, int width, int height, int padding1, int padding2, Color c)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		final Color origColor = g2.getColor();
		g2.setColor(c);
		
		int size = 4;
		
		// Each bracket is 4 px thick, 3 px outside the span x to x+width, with 4 px bevels at its
		// ends.
		int x1 = x-3-size;
		int y1 = y;
		
		int x2 = x-3;
		int y2 = y + height;
		
		int x3 = x+width+3;
		int y3 = y;
		
		int x4 = x3 + size;
		int y4 = y+height;
		
		Polygon poly1 = new Polygon(new int[]{x1, x2, x2, x1}, new int[]{y1+size, y1, y2, y2-size}, 4);
		Polygon poly2 = new Polygon(new int[]{x3, x4, x4, x3}, new int[]{y3, y3+size, y4-size, y4}, 4);
		
		g2.fillPolygon(poly1);
		g2.fillPolygon(poly2);

		g2.setColor(origColor);
	}
	
	/*****************************************************************************
	 * 部品を描画したイメージを取得します。
	 * @param parent		親部品。
	 * @param area			領域。
	 * @return				画像。
	 */
	public static final Image captureImage(Component parent, Rectangle area)
	{
		// Only area's size is used; parent paints from its own origin and anything past width or
		// height is cut off.
		Image image = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_RGB);
		parent.paint(image.getGraphics());
		return image;
	}
	
	/*****************************************************************************
	 * 画像を指定のサイズにスケーリングします。
	 * Image#SCALE_FASTを使用して補完を行います。
	 * @param srcImg	元画像。
	 * @param width		幅変倍。
	 * @param height	高さ変倍。
	 * @param hints		補完ルール（未使用）。
	 * @return			スケーリング後の画像。
	 */
	public static final BufferedImage resizeImage(Image srcImg, int width, int height, int hints)
	{
		if (srcImg == null) return null;

        Image scaledInstance = srcImg.getScaledInstance(width, height, Image.SCALE_FAST);
        
        // Bufferedimageに変換
        BufferedImage biImg = new BufferedImage(width , height,  BufferedImage.TYPE_INT_ARGB);
        
        // Graphics2Dに変換
        Graphics2D gp = biImg.createGraphics();

        // Graphicsにbitmapを描画
        gp.drawImage(scaledInstance,0, 0,width ,height ,null);
        // 描画処理 dispose
        gp.dispose();
        
        return biImg;
	}
		
	/*****************************************************************************
	 * 画像を指定のサイズにスケーリングします。
	 * Image#SCALE_FASTを使用して補完を行います。
	 * @param srcImg		元画像。
	 * @param width			幅変倍。
	 * @param height 		高さ変倍。
	 * @return				スケーリング後の画像。
	 * @see #resizeImage(Image, int, int, int)
	 */
	public static final BufferedImage scaleImage(Image srcImg, int width, int height)
	{
		return resizeImage(srcImg, width, height, 2);
	}
	
	/*****************************************************************************
	 * 画像を指定の倍率でスケーリングします。
	 * AreaAveragingScaleFilterを使用して補完を行います。
	 * @param srcImage		元画像。
	 * @param scale			倍率。
	 * @return				スケーリング後の画像。
	 * @see #scaleImage(Image, int, int)
	 */
	public static final BufferedImage scaleImageByFactor(BufferedImage srcImage, double scale)
	{
		if (srcImage == null) return null;
		
		// Target size is truncated: 0.5 on 201 x 100 gives 100 x 50.
		AreaAveragingScaleFilter filter = new AreaAveragingScaleFilter(
				(int)(srcImage.getWidth() * scale),
				(int)(srcImage.getHeight() * scale) );
		FilteredImageSource source = new FilteredImageSource(srcImage.getSource(), filter);
		
		Image scaled = Toolkit.getDefaultToolkit().createImage(source);
		
		BufferedImage scaledImage = new BufferedImage(scaled.getWidth(null), scaled.getHeight(null)
				, BufferedImage.TYPE_INT_ARGB);
		
		//Graphicsを作成（描画設定を反映）
		Graphics2D g = scaledImage.createGraphics();
		
		g.drawImage(scaled, 0, 0, null);
		
		g.dispose();
		
		return scaledImage;
	}
	
	/*****************************************************************************
	 * 画像を指定のサイズのBufferedImageに変換します。
	 * graphicsオブジェクトで変換します。
	 * @param srcBI			イメージ。
	 * @param width			幅。
	 * @param height		高さ。
	 * @return				BufferdImage。
	 */
	public static final BufferedImage resizeImage(BufferedImage srcBI, int width, int height)
	{
		if (srcBI == null) return null;
		if (width <= 0 || height <= 0) return null;
		
		// The source type is reused, so a TYPE_CUSTOM source is rejected by the BufferedImage
		// constructor.
		BufferedImage outPutImage = new BufferedImage(width, height, srcBI.getType());
		
		Graphics2D g2D = outPutImage.createGraphics();
		g2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2D.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2D.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		
		g2D.drawImage( srcBI , 0 , 0 , width , height , null);
				
		g2D.dispose();
		
		return outPutImage;
	}
	
    /*****************************************************************************
     * ノードの指定された側に三角形の矢印を描画します。
     * @param diagramNode	対象のノード。
     * @param g				グラフィックス。
     * @param tls			状態オブジェクト。
     * @param side			描画する側。
     */
    public static final void paintElementDetail(TWMUIViewTreeElemIntf diagramNode, Graphics g, StyleSet tls, Side side)
    {
        TreeViewController view = (TreeViewController)tls.userData;
        final float zoom = view.zoomScale;

        // Example: options size 14 and zoom 1.5 give (14-6)*1.5 = 12 px.
        final int graphSideWidth = (int)(((float)(view.getLayout().cellPadding-6)) * zoom);
         
        // width, height and count are the vertex indices 0, 1 and 2; width also serves as the
        // coordinate 0.
        final int width = 0;
        final int height = 1;
        final int count = 2;
        
        int[] pointsX = new int[]{width, width, width};
        int[] pointsY = new int[]{width, graphSideWidth/2, graphSideWidth};
        
        // ノードの矩形
        Rectangle rect = diagramNode.getBounds();
        Point offsetPoint = null;
        
        switch (side)
        {
            case Right :
            {
                pointsX[width] = width;
                pointsX[height] = graphSideWidth;
                pointsX[count] = width;
                
                // Each triangle sits 2 px outside the node's edge.
                offsetPoint = new Point(rect.x + rect.width + 2, rect.y);
                break;
            }
            case Left :
            {                
                pointsX[width] = graphSideWidth;
                pointsX[height] = width;
                pointsX[count] = graphSideWidth;
                
                offsetPoint = new Point(rect.x - graphSideWidth - 2, rect.y);
                break;
            }
            case Bottom :
            {
                pointsX[width] = width;
                pointsX[height] = graphSideWidth/2;
                pointsX[count] = graphSideWidth;
                pointsY[width] = width;
                pointsY[height] = graphSideWidth;
                pointsY[count] = width;
                offsetPoint = new Point(rect.x, rect.y + rect.height + 2);
                break;
            }
            case Top :
            {
                pointsX[width] = width;
                pointsX[height] = graphSideWidth/2;
                pointsX[count] = graphSideWidth;
                pointsY[width] = width;
                // Negative y lets the Top triangle grow upward from rect.y - 2.
                pointsY[height] = -graphSideWidth;
                pointsY[count] = width;
                offsetPoint = new Point(rect.x, rect.y - 2);
                break;
            }
        }
        
        Polygon triangle = new Polygon(pointsX, pointsY, 3);
        // 幅分オフセット
        Graphics2D target = (Graphics2D)g;
        
        triangle.translate(offsetPoint.x, offsetPoint.y);
        target.setColor(Color.darkGray);
        target.fill(triangle);
    }
    
    /**
     * Builds an arrow from the middle of rect's right edge (drawRight) or bottom edge; the tip is
     * the point on the rectangle and the base lies 1.5 lengths away, shifted by halfSpread. The
     * result holds the base as x/y and the given size.
     * Example: size 20 and ratio 0.5 give length 10 and halfSpread 5, so a right arrow's base is
     * 15 px right of and 5 px above the tip.
     */
    public static final RgbTriple computeMarker(Rectangle rect, float ratio, int size, boolean drawRight)
    {
    	int length, halfSpread;
    	
    	// 指定のサイズの割合分の幅と高さを算出します。
        length = (int)((float)size*ratio);
        halfSpread = (int)((float)ratio/2.0f*(float)size);
        
        int startX, startY, endX, endY;
        int rectWidth = rect.width;
        int rectHeight = rect.height;
        
        if (drawRight)
        {
        	// 水平方向のオフセット
        	startY = rect.y + (int)((double)rectHeight/2);
        	startX = rect.x + rectWidth;
        	endX = startX + (int)((double)length*1.5);
        	endY = startY - halfSpread;	// 急な角度にならないように調整をいれる。
        }
        else
        {
            // 垂直方向のオフセット
        	startX = rect.x + (int)((double)rectWidth/2);
        	startY = rect.y + rectHeight;
        	endX = startX - halfSpread;
        	endY = startY + (int)((double)length*1.5);	// 急な角度にならないように調整をいれる。
        }
        
        RgbTriple arrow = new RgbTriple();
        arrow.x = endX;
        arrow.y = endY;
        arrow.size = size;
        
        return arrow;
    }
    
    /*****************************************************************************
	 * 矩形の位置と大きさを外側に膨らませます。
	 * @param rect		矩形。
	 * @param spread	周囲。
	 */
	public static final void inflateRectangle(Rectangle rect, int spread)
	{
		// Mutates rect in place; spread 2 turns (10,10,20,20) into (8,8,24,24), and a negative
		// spread shrinks it.
		rect.x = rect.x - spread;
		rect.y = rect.y - spread;
		
		rect.width = rect.width + (spread<<1);
		rect.height = rect.height + (spread<<1);
	}

	/*****************************************************************************
	 * 利用可能なフォント一覧を取得します。
	 * @return フォントリスト。
	 * @see java.awt.GraphicsEnvironment
	 */
	public static final String[] getFontNames()
	{
		GraphicsEnvironment env;
		env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		return env.getAvailableFontFamilyNames();
	}
	
	/*****************************************************************************
	 * OSのコマンドキーが押されていたらtrueを返します。
	 * @param e イベント。
	 * @return boolean コマンドが押されていたらtrue、それ以外はfalse。
	 */
	public static final boolean isShortcutDown(KeyEvent e)
	{
		int modifier = e.getModifiers();
		int modifierKey = AppEnvironment.getMenuShortcutMask();
		
		// Only the low 8 bits of modifier and mask reach the log, because of the byte casts.
		AppEnvironment.logDebug("mod=" + BytesUtil.toBinary8((byte)modifier) + " , mask=" + BytesUtil.toBinary8((byte)modifierKey), 1);
					
		// Any bit shared with the mask counts, so other modifiers held at the same time do not
		// prevent a true result.
		if ((modifier & modifierKey) != 0)
		{
			AppEnvironment.logDebug("Ctrl/Cmd Key Down.", 1);
			return true;
		}
		return false;
	}
}
