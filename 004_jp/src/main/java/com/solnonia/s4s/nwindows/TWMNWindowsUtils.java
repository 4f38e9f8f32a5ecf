/*
 * Installs a native Win32 handler on the frame's window so that touch zoom and rotate gestures act
 * on the focused tree view. The setup is deferred to the Swing event thread. The two gesture
 * listeners read the static focus manager stored there each time an event arrives.
 */
package com.solnonia.s4s.nwindows;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.WinDef.HWND;
import com.solnonia.s4s.S4SApp;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.TWMWindowsSystemEnv;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.treeviews.handlers.TWMWin32MouseWheelHandler;

/**
 * Windows向けのネイティブ連携ユーティリティ。
 */
public class TWMNWindowsUtils {

	/**
	 * Holds whatever setAndStartNewMouseWheelListener returns. A static field keeps that object
	 * reachable for as long as this class is loaded.
	 */
	private static Object keptWinProc = null;

	/** 拡大縮小のイベントキャッチ時にフォーカスがあるコンポーネントを得るのに使用する */
	private static KeyboardFocusManager kfm = null;

	/**
	 * Windows OSにおいて専用のハンドラを用いてタッチデバイスジェスチャー操作による拡縮をサポートするための設定を行う。
	 *
	 * @param frame
	 * @param app
	 */
	public static void setWindowsZoomGestureListener(JFrame frame, S4SApp app) {
		// Nothing is registered when the Windows gesture support check fails.
		if(TWMWindowsSystemEnv.isWmtgSupported()) {
			AppEnvironment.logDebug("Register Touch Gesture Listener for Windows." , 1);

			//ok. use jna
			SwingUtilities.invokeLater(() -> {
				Pointer ptr;
				HWND wnd;

				// Without a native window handle there is nothing to hook, so the task ends
				// without installing any listener.
				if ((ptr = TWMWindowsSystemEnv.getNativeHandle(frame)) == null) {
					AppEnvironment.logDebug("Abort. Can't get target window's handle. " , 1);
					return;
				}

				wnd = new HWND(ptr);
				TWMWin32MouseWheelHandler mouseHandler = new TWMWin32MouseWheelHandler();
				if ((kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager()) == null) {
					return;
				}

				// Each zoom event calls zoomIn or zoomOut twice on the focused tree view. Events
				// that arrive while another component has focus, or before mainFrame is set, do
				// nothing but still return true.
				mouseHandler.setZoomListener(isZoomIn -> {
					if (app.mainFrame != null) {

						Component focusComp;
						if ((focusComp = kfm.getFocusOwner()) instanceof TWMTreeViewComponent) {
							TWMTreeViewComponent treeView = ((TWMTreeViewComponent)focusComp);
							if (isZoomIn) {
								treeView.zoomIn();
								treeView.zoomIn();
							}else {
								treeView.zoomOut();
								treeView.zoomOut();
							}
						}
					}
					return true;
				}, 2);

				mouseHandler.setRotateListener(direction -> {
					if (app.mainFrame != null) {

						Component focusComp;
						if ((focusComp = kfm.getFocusOwner()) instanceof TWMTreeViewComponent) {
							AppEnvironment.logDebug("ROTATE MAP." , 1);

							app.setLayout(direction);

						}
					}
					return true;
				});

				keptWinProc = mouseHandler.setAndStartNewMouseWheelListener(wnd);
			});

			// This runs before the deferred task, so it is logged even when that task later
			// aborts.
			AppEnvironment.logDebug("OK: Register Touch Gesture Listener for Windows x64." , 1);
		}
	}
}
