/*
 * Builds the app, publishes it as S4SApp.instance and the environment's main object, and loads its
 * language before the main window is created; window building, handler registration,
 * initialization and showing then run on the event thread, and the shown app is returned.
 */
package com.solnonia.s4s;

import static com.solnonia.s4s.desktop.MapFiles.onEdt;

import java.lang.reflect.Method;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.ui.swing.treeviews.TreeFileHandler;

/** The application started the way S4SApp.main and AppStartup start it, without the start-up dialogs. */
public final class TestApp {
	private TestApp() {
	}

	/** Call after MapFiles.useScratchHome. */
	public static S4SApp start() throws Exception {
		S4SApp app = new S4SApp();
		S4SApp.instance = app;
		AppEnvironment.setMainObject(app);
		// loadLanguage is not public, so reflection makes it callable here.
		Method loadLanguage = S4SApp.class.getDeclaredMethod("loadLanguage");
		loadLanguage.setAccessible(true);
		loadLanguage.invoke(app);
		return onEdt(() -> {
			app.createMainWindow();
			FileOpener.registerHandler(app);
			FileOpener.registerHandler(new TreeFileHandler());
			app.initialize(app.recentFilesMenu);
			AppEnvironment.attachAppInfo(app.windowStateStore);
			app.mainFrame.setVisible(true);
			return app;
		});
	}
}
