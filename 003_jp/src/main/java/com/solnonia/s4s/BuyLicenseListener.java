/*
 * Opens the license purchase page when the matching button in LicenseInfoDialog is clicked. It
 * gets the link from the dialog's shared licenseInfoBundle by calling getText with a built-in link
 * and a key path.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import jp.or.solnonia.common.core.FileOpener;

final class BuyLicenseListener implements ActionListener {
  private LicenseInfoDialog dialog;

  BuyLicenseListener(LicenseInfoDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(ActionEvent event) {
    String buy_link = LicenseInfoDialog.licenseInfoBundle.getText("http://vendor.example/products/s4s/en/treeviews/purchase/index.html",
        "Dialogs/LicenseInfoDialog/BtnBuyLicense/URL");
    try {
      // openLink can throw IOException or URISyntaxException; both are printed to the error stream
      // and dropped, so a failed open shows the user nothing.
      FileOpener.openLink(buy_link);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }
}
