/*
 * Opens the HTML manual with the system handler. It builds the MANUAL.tvm path under the home
 * directory's .s4s folder, swaps tvm for html, resolves the result through Logger.resolvePath and
 * hands it to FileOpener; open failures are only printed.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.core.Logger;

/**
 * html で書かれた、マニュアルをブラウザ or ビューアーで開く
 */
final class OpenHtmlManualListener implements ActionListener {
  private S4SApp s4sClass;
  OpenHtmlManualListener(S4SApp _s4s) {
    this.s4sClass = _s4s;
  }
  public final void actionPerformed(ActionEvent event) {
    String manualPath = Logger.getHomePath() + ".s4s/system/docs/manual/MANUAL.tvm";
    // For example, a path ending in manual/MANUAL.tvm becomes one ending in manual/MANUAL.html.
    String htmlPath = manualPath.replace("tvm", "html");

    htmlPath = Logger.resolvePath(htmlPath);

    try {
      FileOpener.openFile(htmlPath);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
