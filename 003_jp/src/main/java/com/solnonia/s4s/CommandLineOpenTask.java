/*
 * A Runnable that takes forwarded command-line arguments and passes one file path to
 * S4SApp.isSupported. The path is the argument after -open, or else the single first argument, and
 * each case is logged.
 */
package com.solnonia.s4s;

import jp.or.solnonia.common.core.AppEnv;

final class CommandLineOpenTask implements Runnable {
  private String[] args;
  private S4SApp app;
  
  CommandLineOpenTask(S4SApp app, String[] args) {
    this.app = app;
    this.args = args;
  }
  
  public final void run() {
    // Nothing is opened when the array is null or the first argument is null or empty, so the task
    // returns before any logging.
    if ((this.args == null) || (this.args[0] == null) || (this.args[0].equals("")))
    {
      return;
    }
    AppEnv.logAtLevel("受信コマンドによるファイルオープン：" + this.args[0], 1);
    if (this.args[0].equals("-open")) {
      if (this.args[1] != null) {
        AppEnv.logAtLevel("-openによるファイルオープン：" + this.args[1], 1);
        this.app.isSupported(this.args[1]);
      } else {
        AppEnv.logAtLevel("-openによるファイルオープン： args[1]= null", 1);
      }
    } else {
      AppEnv.logAtLevel("単一引数によるファイルオープン：" + this.args[0], 1);
      this.app.isSupported(this.args[0]);
    }
  }
}
