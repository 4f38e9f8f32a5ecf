/*
 * Collects static helpers that share only their class, plus a small instance that hashes a byte
 * array with a configurable algorithm (SHA-256 unless changed). The Windows helpers call User32
 * through JNA and return false or null on other systems. Random bytes come from a single
 * SecureRandom that is created on first use. The layout helpers read and write fields of a shared
 * LayoutState. Each one picks the vertical axis when the controller's StyleManager is compact and
 * the horizontal axis otherwise, so a row's steps must all receive the same LayoutState. The two
 * JTextPane helpers rewrite a range of the pane's document in place.
 */
package jp.or.solnonia.common.system;

import com.sun.jna.Callback;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.StdCallLibrary;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import jp.or.solnonia.common.exception.CryptoException;
import jp.or.solnonia.common.ui.style.StyleManager;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.treeview.LayoutState;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

/**
 * Win32 システム環境関係
 */
public class TWMWindowsSystemEnv {

	/**
	 * Created on the first randomBytes call and reused by every later call.
	 */
	static private SecureRandom secureRandom = null;

	// WMTGチェック（サービスチェック）
	public static boolean isWmtgSupported(){
		// Checked first because touching MYWIN32API.INSTANCE loads User32, which exists only on
		// Windows.
		if (!AppEnvironment.isWindows()){
			return false;
		}
		boolean active = false;
		AppEnvironment.logDebug("##WMTGSupport______", 1);
		// JNA maps a nonzero native return to true, and that value becomes the support flag as it
		// stands.
		active = MYWIN32API.INSTANCE.GetSystemMetrics(86);
		AppEnvironment.logDebug("##WMTGSupport______E", 1);
		return active;
	}

	/**
	 * A size of 0 gives an empty array; a negative size throws NegativeArraySizeException.
	 */
	public static byte[] randomBytes(int size){
		if (secureRandom == null){
			secureRandom = new SecureRandom();
		}
		byte[] b = new byte[size];
		secureRandom.nextBytes(b);
		return b;
	}

	// ダイジェスト用メンバ変数等
	private String digestAlgorithm = "SHA-256";
	/**
	 * The caller's array is kept by reference, so changes made to it before computeDigest change
	 * the hash.
	 */
	private byte[] data = null;

	// 各種コンストラクタ
	public TWMWindowsSystemEnv(){
	}

	public TWMWindowsSystemEnv(byte[] data){
		this.data = data;
	}

	// データの設定・変更
	public void setData(byte[] data){
		this.data = data;
	}

	// ダイジェストアルゴリズムの設定（デフォルトかわったら変える）
	public void setDigestAlgorithm(String algo){
		// An unknown algorithm name is not detected here; it surfaces only in computeDigest, as a
		// CryptoException.
		digestAlgorithm = algo;
	}

	// ダイジェストの計算
	public byte[] computeDigest() throws CryptoException{
		MessageDigest md = null;
		try{
			if (data == null){
				// Null data returns null before any algorithm lookup, so a bad algorithm name goes
				// unreported in that case.
				return null;
			}
			md = MessageDigest.getInstance(this.digestAlgorithm);
			// With the default SHA-256 the result is 32 bytes long.
			byte[] digest = md.digest(data);
			return digest;
		}catch(NoSuchAlgorithmException e){
			throw new CryptoException(e.getMessage());
		}
	}

	// ダイジェストの計算
	public byte[] computeDigest(byte[] data) throws CryptoException{
		// Overwrites the stored data, so later no-argument calls hash this array too.
		setData(data);
		return computeDigest();
	}

	// elemをcompact対応センタリング(aplineを考慮しない)
	// static
	public static void centerElement(TWMUIViewTreeElemIntf elem,
			LayoutState layoutState,
			TreeViewController viewc) {
		StyleManager inpStyle = viewc.getLayout();
		boolean isCompactMode = inpStyle.compact;
		// In compact mode the element is centered vertically in its minimum height. Example:
		// minimum height 40 and preferred height 20 give hcnt 10; gap 9 gives an x offset of
		// (int)4.5 = 4. cursorX is set here, not added to.
		if (isCompactMode) {
			layoutState.elemWidth = elem.getPreferredSize().width;
			layoutState.elemHeight = elem.getPreferredSize().height;
			int hcnt = (elem.getMinimumSize().height - layoutState.elemHeight) / 2;
			elem.setBounds(new Rectangle(layoutState.startX + (int) (layoutState.gap / 2f), layoutState.startY + hcnt, layoutState.elemWidth, layoutState.elemHeight));
			layoutState.cursorX = elem.getBounds().width + (int) (layoutState.gap / 2f);
		} else {
			layoutState.elemWidth = elem.getPreferredSize().width;
			layoutState.elemHeight = elem.getPreferredSize().height;
			// The non-compact branch mirrors the compact one: it centers horizontally in the
			// minimum width and sets cursorY.
			int wdcnt = (elem.getMinimumSize().width - layoutState.elemWidth) / 2;
			elem.setBounds(new Rectangle(layoutState.startX + wdcnt, layoutState.startY + (int) (layoutState.gap / 2f), layoutState.elemWidth, layoutState.elemHeight));
			layoutState.cursorY = elem.getBounds().height + (int) (layoutState.gap / 2f);
		}
	}

	// 半スペース移動
	// static
	public static void shiftByHalfSpacing(LayoutState layoutState, TreeViewController viewc) {
		// 半スペースを考慮する場合 spacing/2f を加算する
		StyleManager inpStyle = viewc.getLayout();
		boolean isCompactMode = inpStyle.compact;
		// Only the cursor on the stacking axis moves, by half the spacing: cursorY in compact
		// mode, cursorX otherwise.
		if (isCompactMode) {
			layoutState.cursorY += layoutState.spacing / 2f;
		} else {
			layoutState.cursorX += layoutState.spacing / 2f;
		}
	}

	// 慣例的な処理（要素配置）呼び出し用、サイズ格納
	// static
	public static void measureElement(
			TWMUIViewTreeElemIntf elem,
			LayoutState layoutState,
			TreeViewController viewc) {
		StyleManager inpStyle = viewc.getLayout();
		boolean isCompactMode = inpStyle.compact;
		layoutState.elemWidth = elem.getPreferredSize().width;
		layoutState.elemHeight = elem.getPreferredSize().height;

		if (isCompactMode) {
			// 縦並びに基本寸法をおく
			layoutState.totalHeight = layoutState.elemHeight + layoutState.spacing;
			layoutState.totalWidth = layoutState.elemWidth + 2f * layoutState.gap;
		} else {
			// 横並びに基本寸法をおく
			layoutState.totalHeight = layoutState.elemHeight + layoutState.gap;
			layoutState.totalWidth = layoutState.elemWidth + 2f * layoutState.spacing;
		}
		// The totals are truncated to ints and passed to setPosition with a stem offset of 0.
		layoutState.intWidth = (int) layoutState.totalWidth;
		layoutState.intHeight = (int) layoutState.totalHeight;
		elem.setPosition(layoutState.intWidth, layoutState.intHeight, 0);

	}

	// elem.indexで繰り出し
	// static
	public static void advancePosition(TWMUIViewTreeElemIntf elem,
			LayoutState layoutState,
			TreeViewController viewc) {
		StyleManager inpStyle = viewc.getLayout();
		boolean isCompactMode = inpStyle.compact;
		if (isCompactMode) {
			// The cursor moves by the element's index value, not by its size.
			layoutState.cursorY += elem.getIndex();
		} else {
			layoutState.cursorX += elem.getIndex();
		}
	}

	// 慣例的な処理（要素配置）呼び出し用、整数格納
	// static
	public static void placeElement(
			TWMUIViewTreeElemIntf elem,
			LayoutState layoutState,
			TreeViewController viewc,
			int indexb0) {
		layoutState.elemWidth = elem.getPreferredSize().width;
		layoutState.elemHeight = elem.getPreferredSize().height;

		StyleManager inpStyle = viewc.getLayout();
		boolean isCompactMode = inpStyle.compact;
		// The level passed is indexb0 + 1, so indexb0 is zero-based.
		StyleSet style = inpStyle.getStyleForLevel(indexb0 + 1, false);

		if (isCompactMode) {
			// 下に展開する場合
			// vline spaceを考慮した位置調整
			float spcv = style.lineStyle.spacing;
			// Compact mode shifts x by half the level's line spacing and then moves cursorY past
			// the element. Example: cursorY 0, minimum height 30 and spacing 6 give 36.
			elem.setBounds(new Rectangle(layoutState.baseX + layoutState.cursorX + (int) (spcv / 2f),
					layoutState.startY + layoutState.cursorY,
					layoutState.elemWidth, layoutState.elemHeight));
			layoutState.cursorY = (int) (layoutState.cursorY + (elem.getMinimumSize().height + layoutState.spacing));
		} else {
			// 右に展開する場合
			// vline spaceを考慮した位置調整
			float spcv = style.lineStyle.spacing;
			// The non-compact branch applies the half line spacing to y instead and moves cursorX
			// by the minimum width plus spacing.
			elem.setBounds(new Rectangle(layoutState.baseX + layoutState.cursorX,
					layoutState.startY + layoutState.cursorY + (int) (spcv / 2f),
					layoutState.elemWidth, layoutState.elemHeight));
			layoutState.cursorX = (int) (layoutState.cursorX + (elem.getMinimumSize().width + layoutState.spacing));
		}
	}

	// 慣例的な処理（累計フェーズ）
	// static
	public static void accumulateRowSize(TWMUIViewTreeElemIntf elem,
			LayoutState layoutState,
			TreeViewController viewc) {
		viewc.getLayout();
		// Ignores compact mode: widths always add up along one row, and the height keeps the
		// tallest element. Example: widths 50 and 70 with spacing 5 add 130.
		layoutState.totalWidth += (elem.getMinimumSize().width + layoutState.spacing);
		if (layoutState.totalHeight < elem.getMinimumSize().height) {
			layoutState.totalHeight = elem.getMinimumSize().height;
		}
	}

	// 慣例的な処理（加算のみ）
	// static
	public static void advanceCursor(TWMUIViewTreeElemIntf elem,
			LayoutState layoutState,
			TreeViewController viewc) {
		// 横一列にaddnode
		StyleManager inpStyle = viewc.getLayout();
		boolean isCompactMode = inpStyle.compact;
		if (isCompactMode) {
			// Moves startX or startY instead of the cursor, so every later placement that adds
			// start coordinates is shifted.
			layoutState.startY = (int) (layoutState.startY + (elem.getMinimumSize().height + layoutState.spacing));
		} else {
			layoutState.startX = (int) (layoutState.startX + (elem.getMinimumSize().width + layoutState.spacing));
		}
	}

	// 慣例的な処理（axiom通過 + 以前の配置処理後に呼び出すことを要求)
	// static
	public static void moveCursorAfterElement(TWMUIViewTreeElemIntf elem,
			LayoutState layoutState,
			TreeViewController viewc) {
		// 横一列にaddnode
		StyleManager inpStyle = viewc.getLayout();
		boolean isCompactMode = inpStyle.compact;
		if (isCompactMode) {
			// Advances the cursor in the same way placeElement does, but sets no bounds.
			layoutState.cursorY = (int) (layoutState.cursorY + (elem.getMinimumSize().height + layoutState.spacing));
		} else {
			layoutState.cursorX = (int) (layoutState.cursorX + (elem.getMinimumSize().width + layoutState.spacing));
		}
	}

	// 慣例的な処理（累計フェーズ）
	// static
	public static void accumulateExtent(
			TWMUIViewTreeElemIntf elem,
			LayoutState layoutState,
			TreeViewController viewc) {
		StyleManager inpStyle = viewc.getLayout();
		boolean isCompactMode = inpStyle.compact;
		if (isCompactMode) {
			// total Extentを伸ばしていく
			layoutState.totalHeight += (elem.getMinimumSize().height + layoutState.spacing);
			float width = elem.getMinimumSize().width;
			if (layoutState.totalWidth < width) {
				layoutState.totalWidth = width;
			}
		} else {
			layoutState.totalWidth += (elem.getMinimumSize().width + layoutState.spacing);
			float height = elem.getMinimumSize().height;
			if (layoutState.totalHeight < height) {
				layoutState.totalHeight = height;
			}
		}
	}

	// 慣例的な処理（要素配置）呼び出し用
	// static
	public static void finishLine(
			TWMUIViewTreeElemIntf elem,
			LayoutState layoutState,
			StyleSet style,
			TreeViewController viewc) {
		//シーケンスの最後のelementについて、compact時の出力をAxisaligned対応にする。
		int compWidth = elem.getBounds().width;
		int compHeight = elem.getBounds().height;
		int compStemX = 0;
		StyleManager inpStyle = viewc.getLayout();
		boolean isCompactMode = inpStyle.compact;
		if (isCompactMode) {
			// Example: compHeight 50, line spacing 4 and totalHeight 30 give compStemX (50+4-30)/2
			// = 12 and a new totalHeight of 54.
			if (compHeight > layoutState.totalHeight) {
				// Active Max Heightの場合
				compStemX = (int) (((float) compHeight + style.lineStyle.spacing - layoutState.totalHeight) / 2f);
				layoutState.totalHeight = (float) compHeight + style.lineStyle.spacing;
			}
			// Compact mode then widens the total by the element width plus spacing before
			// setPosition receives the truncated totals.
			layoutState.totalWidth += (compWidth + layoutState.spacing);
			elem.setPosition((int) layoutState.totalWidth, (int) layoutState.totalHeight, compStemX);
		} else {
			if (compWidth > layoutState.totalWidth) {
				// Active Max Widthの場合
				compStemX = (int) (((float) compWidth + style.lineStyle.spacing
						- layoutState.totalWidth) / 2f);
				layoutState.totalWidth = (float) compWidth + style.lineStyle.spacing;
			}
			// In the non-compact case the height grows by the gap only.
			layoutState.totalHeight += layoutState.gap;
			elem.setPosition((int) layoutState.totalWidth, (int) layoutState.totalHeight, compStemX);
		}

	}

	public static void replaceText(JTextPane textPane, int offset, int length, String new_str) {
		Document doc = textPane.getDocument();
		try {
			// If offset or length falls outside the document, remove throws, the trace is printed,
			// and nothing is inserted.
			doc.remove(offset, length);
			doc.insertString(offset, new_str, null);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	public static void highlightText(JTextPane textPane, int offset, int length, boolean enableHighLighting) {
		Document doc = textPane.getDocument();
		try {
			// The text is read before removal so that it can be reinserted at the same offset with
			// the new attributes.
			String text = doc.getText(offset, length);
			doc.remove(offset, length);
			SimpleAttributeSet sas = new SimpleAttributeSet();
			if (enableHighLighting) {
				StyleConstants.setForeground(sas, Color.WHITE);
				StyleConstants.setBackground(sas, Color.BLUE);
				StyleConstants.setBold(sas, true);
			} else {
				// Disabling passes null, so the text is reinserted without any attribute set of
				// its own.
				sas = null;
			}
			doc.insertString(offset, text, sas);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	// Windows以外
	public static Pointer getNativeHandle(Component component) {
		if (!AppEnvironment.isWindows()) {
			return null;
		}
		// On non-Windows systems the method returns null before this point, so callers must handle
		// null.
		Pointer hWnd = Native.getComponentPointer(component);
		return hWnd;
	}

	// 1000固定値
	public static long floorToThousand(long srci, long dummy) {
		// Truncates toward zero: 12345 gives 12000, and -1234 gives -1234 - (-234) = -1000.
		return srci - srci % 1000;
	}

	/*
	* Win32 インターフェース定義
	*/
	public interface MYWIN32API extends StdCallLibrary {

		/**
		 * Binds the declared methods by name to User32; because the interface extends
		 * StdCallLibrary, the calls use the stdcall convention.
		 */
		final MYWIN32API INSTANCE = Native.load("User32", MYWIN32API.class);

		/* GESTURE API */
		boolean GetGestureInfo(Pointer ghi, Pointer gi);

		boolean CloseGestureInfoHandle(Pointer gi);

		/* TOUCH API */
		boolean RegisterTouchWindow(WinDef.HWND hWnd, int param);

		boolean UnregisterTouchWindow(WinDef.HWND hWnd);

		/* WNDPROC */
		Pointer SetWindowLongPtrW(WinDef.HWND hWnd, int nIndex, Pointer pRoc);

		WinDef.LRESULT CallWindowProcW(Pointer pRoc, WinDef.HWND hWnd, int uMessage, WinDef.WPARAM wParam, WinDef.LPARAM lParam);

		/* GESTURE CONFIG */
		boolean SetGestureConfig(WinDef.HWND hWnd, int dwReserved, int cIDs, Pointer pGestureConfig, int cbSize);

		/**
		 * Fills text with at most maxCount characters of the window's title.
		 */
		boolean GetWindowTextW(WinDef.HWND hWnd, char[] text, int maxCount);

		/* システムメトリクス参照 */
		boolean GetSystemMetrics(int nIndex);

		//	Windows インターフェース（Native Callback）Win32 CallBacker
		public interface TWMCSharpDlgCallback extends Callback {

			/**
			 * JNA calls this single method when native code invokes the function pointer made from
			 * the callback.
			 */
			boolean Invoke(int param1, String param2);

		}
	}
}
