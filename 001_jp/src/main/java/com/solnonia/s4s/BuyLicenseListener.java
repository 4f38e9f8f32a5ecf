/*
 * On click, opens the purchase page with the system link handler. The address is looked up by key
 * in the shared license menu bundle, with a built-in address passed alongside the key.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import jp.or.solnonia.common.core.FileOpener;

final class BuyLicenseListener implements ActionListener {
  private LicenseInfoDialog d;
  BuyLicenseListener(LicenseInfoDialog _d) {
    this.d = _d;
  }
  public final void actionPerformed(ActionEvent event) {
    // 購入ページ
    String URL = LicenseInfoDialog.licenseMenuResource.getText(
        "http://vendor.example/products/s4s/en/treeviews/purchase/index.html",
        "Dialogs/LicenseInfoDialog/BtnBuyLicense/URL");

    // Link failures are only printed as stack traces, so the dialog stays open and the user sees
    // no error message.
    try {
      FileOpener.openLink(URL);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }
}
