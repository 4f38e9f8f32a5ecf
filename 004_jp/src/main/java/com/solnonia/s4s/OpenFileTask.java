/*
 * Runnable that, when run, asks the application to open a file named in the command arguments it
 * received.
 */
package com.solnonia.s4s;

import jp.or.solnonia.common.system.AppEnvironment;

final class OpenFileTask implements Runnable {

	private String[] args;
	private S4SApp app;

	OpenFileTask(final S4SApp app, final String[] arg) {
		this.app = app;
		this.args = arg;
	}

	@Override
	public final void run() {
		// A null or empty array, or a null or empty first argument, does nothing.
		if (args == null || args.length == 0 || args[0] == null || args[0].equals("")) {
			return;
		}
		AppEnvironment.logDebug("受信コマンドによるファイルオープン：" + args[0], 1);

		// With -open, the second argument is the path, so ["-open", "a.txt"] opens a.txt, while
		// -open alone only logs. Any other first argument is itself taken as the path.
		if (args[0].equals("-open")) {
			if (args.length > 1 && args[1] != null) {
				AppEnvironment.logDebug("-openによるファイルオープン：" + args[1], 1);
				app.test(args[1]);
			} else {
				AppEnvironment.logDebug("-openによるファイルオープン：" + " args[1]= null", 1);
			}
		} else {
			AppEnvironment.logDebug("単一引数によるファイルオープン：" + args[0], 1);
			app.test(args[0]);
		}
	}
}
