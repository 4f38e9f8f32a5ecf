/*
 * Opens the manual inside the application: the MANUAL.tvm path under the home directory's .s4s
 * folder is resolved through Logger.resolvePath and passed to the S4SApp instance's accepts
 * method.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.Logger;

/**
 * マニュアルファイル (MANUAL.tvm) をアプリケーションで開きます。
 */
final class OpenManualListener implements ActionListener {
  private S4SApp s4sClass;
  
  OpenManualListener(S4SApp _s4s) {
    this.s4sClass = _s4s;
  }
  
  public final void actionPerformed(ActionEvent event) {
    String manualPath = Logger.getHomePath() + ".s4s/system/docs/manual/MANUAL.tvm";
    
    manualPath = Logger.resolvePath(manualPath);

    s4sClass.accepts(manualPath);
  }
}
