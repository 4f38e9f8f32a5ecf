package com.solnonia.s4s;

import static com.solnonia.s4s.desktop.MapFiles.onEdt;

import java.util.ArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.ui.swing.treeviews.TreeFileHandler;

/** The application object with the part of its main window that the file jobs use. */
final class TestApp {
	private TestApp() {
	}

	/**
	 * An S4SApp whose main frame holds a desktop (as createMainWindow builds it), registered as the
	 * map and CSV handlers as AppStartup registers them. Call after MapFiles.useScratchHome.
	 */
	static S4SApp start() throws Exception {
		return onEdt(() -> {
			S4SApp app = new S4SApp();
			app.mainFrame = new JFrame();
			app.desktopPane = new JDesktopPane();
			app.mainFrame.getContentPane().add(app.desktopPane);
			app.mainFrame.setSize(1000, 800);
			app.openFrames = new ArrayList();
			FileOpener.registerHandler(app);
			FileOpener.registerHandler(new TreeFileHandler());
			app.mainFrame.setVisible(true);
			return app;
		});
	}
}
