package jp.or.solnonia.common.ui.swing.treeviews.handlers;

import com.sun.jna.platform.win32.WinDef.HWND;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * Windows のタッチパッド・ピンチ操作をズームとして受け取るハンドラ
 * 呼び出し側は Windows であることを確かめてから使います。このビルドではネイティブの
 * ウィンドウプロシージャ差し替えを行わないため、リスナーを保持するだけで何も呼び出しません。
 */
public final class TWMWin32MouseWheelHandler {

	/**
	 * ズーム操作のリスナー
	 */
	@FunctionalInterface
	public interface ZoomListener {
		/**
		 * @param isZoomIn true: 拡大
		 * @return true: 処理済み
		 */
		boolean onZoom(boolean isZoomIn);
	}

	/**
	 * 回転操作のリスナー
	 */
	@FunctionalInterface
	public interface RotateListener {
		/**
		 * @param direction 回転の向き
		 * @return true: 処理済み
		 */
		boolean onRotate(boolean direction);
	}

	private ZoomListener zoomListener = null;
	private int zoomSteps = 1;
	private RotateListener rotateListener = null;
	private boolean pinchAsZoom = false;

	public TWMWin32MouseWheelHandler() {
	}

	/**
	 * @param listener ズーム操作のリスナー
	 * @param steps 1回の操作で通知する段数
	 */
	public void setZoomListener(ZoomListener listener, int steps) {
		this.zoomListener = listener;
		this.zoomSteps = steps;
	}

	public void setRotateListener(RotateListener listener) {
		this.rotateListener = listener;
	}

	public void overridePintchAsZoom(boolean value) {
		this.pinchAsZoom = value;
	}

	/**
	 * ウィンドウのマウスホイール・ジェスチャ処理を開始します。
	 *
	 * @return 差し替えたウィンドウプロシージャ（開始しなかった場合は null）
	 */
	public Object setAndStartNewMouseWheelListener(HWND hwnd) {
		if (!AppEnvironment.isWindows() || hwnd == null) {
			return null;
		}
		AppEnvironment.logDebug("Win32 mouse-wheel hook is not available in this build.", 1);
		return null;
	}
}
