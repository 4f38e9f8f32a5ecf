/*
 * Opens the support web page when the dialog's support button is clicked. The link comes from
 * LicenseInfoDialog's shared licenseInfoBundle.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;

import jp.or.solnonia.common.core.FileOpener;

final class SupportPageListener implements ActionListener {
  private LicenseInfoDialog dialog;

  SupportPageListener(LicenseInfoDialog dialog) {
    this.dialog = dialog;
  }

  public final void actionPerformed(ActionEvent event) {
    String support_link = LicenseInfoDialog.licenseInfoBundle.getText("http://www.vendor.example/products/s4s/treeviews/support/index.html",
        "Dialogs/LicenseInfoDialog/btnSupportPage/URL");
    try {
      // If openLink throws IOException or URISyntaxException, the error is printed to the error
      // stream and goes no further.
      FileOpener.openLink(support_link);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }
}
