/*
 * Shows a preview of the tree view. On OK it renders the view again, encodes it as PNG bytes and
 * sends them to a print service that the user picks in the standard print dialog. The map
 * constructor adds an option checkbox, whose state picks the render value, and queues
 * DialogInitializer to build the first preview. A selection change clears the cached images and
 * renders again. Failures are printed or shown through AppEnvironment.showError and are never
 * thrown to the caller.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

/**
 * 印刷時のプレビューウィンドウを制御します。
 * ツリービューの画像を PNG にエンコードしてから印刷を実行しています。
 *
 */
public final class PrintPreviewDialog extends TreePreviewDialog {

    private static final long serialVersionUID = 7844728771746684207L;
    /**
     * Stays null when the no-argument constructor is used.
     */
    private JCheckBox hiResCheckBox = null;

    /**
     * Field initializers run before the rest of either constructor body, so the localize calls
     * there can already use this shell.
     */
    private TWMUIMessageShell messageShell = AppEnvironment.getSettings().getAlphaStore()
            .findShell("/Main/Desktop/MenuBar/File/Print/Dialogs/PrintPreviewDialog");

    public PrintPreviewDialog() {
        this.setTitle(messageShell.localize("印刷プレビュー", "Title"));
        this.setOkText(messageShell.localize("印刷", "BtnOK"));
        this.setButtonsVisible(true);
    }

    public PrintPreviewDialog(TWMTreeViewComponent map) {
        super(map);

        this.setPreferredSize(new Dimension(600, 500));
        this.setTitle(messageShell.localize("印刷プレビュー", "Title"));

        hiResCheckBox = new JCheckBox(messageShell.localize("高画質モード（よりメモリを消費します）", "CkbHiReso"));

        JLabel keyIcon = new JLabel();
        keyIcon.setIcon(SwingDialogUtil.getIcon());

        getOptionsPanel().add(keyIcon);
        getOptionsPanel().add(hiResCheckBox);
        hiResCheckBox.setVisible(true);

        // The result of validateLicense enables or disables both the icon and the checkbox; the
        // checkbox stays visible either way.
        boolean enabled = AppEnvironment.validateLicense((byte) 70);
        keyIcon.setEnabled(enabled);
        hiResCheckBox.setEnabled(enabled);

        this.setOkText(messageShell.localize("印刷", "BtnOK"));
        this.setButtonsVisible(true);
        this.setOptionsVisible(true);

        // invokeLater defers the preview work until this constructor has returned and the dialog
        // is fully built.
        SwingUtilities.invokeLater(new DialogInitializer(this));
    }

    @Override
    public final void onOkPressed() {
        try {
            AppEnvironment.logDebug("###### Pushed OK Button.", 1);
            // The null check covers the no-argument constructor. The view is rendered with 9000
            // when the box is selected and 3000 otherwise; the on-screen preview uses 6000.
            if (this.hiResCheckBox != null && this.hiResCheckBox.isSelected())
                renderPreview(9000); // to high quality
            else
                renderPreview(3000);
            setVisible(false);
            // With no image, printing ends without a message.
            BufferedImage image = this.getTreeImage();
            if (image == null)
                return;

            // *** PRINT begin ********************************************
            DocFlavor.BYTE_ARRAY flavor = DocFlavor.BYTE_ARRAY.PNG;

            // get bytestream
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                // A write failure is only printed; printing then goes on with whatever bytes were
                // written.
                ImageIO.write(image, "PNG", b);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] binImage = b.toByteArray();
            SimpleDoc printData = new SimpleDoc(binImage, flavor, null);

            PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
            attrs.add(new Copies(1));
            // Example: a 1200 x 800 image asks for landscape, while a square or taller image keeps
            // the default orientation.
            if (image.getWidth() > image.getHeight())
                attrs.add(OrientationRequested.LANDSCAPE);
            AppEnvironment.logDebug("### Print data info: bytes=" + binImage.length + " size=("
                    + image.getWidth() + "," + image.getHeight() + ")",
                    1);

            // flushes the image
            image.flush();

            // Look for print devices
            PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, attrs);
            // The lookup lists only the services that accept PNG bytes with these attributes; an
            // empty list ends printing with an error.
            if (services.length <= 0) {
                AppEnvironment.showError("No print service found.", "Error");
                return;
            }

            // Show print dialogs
            final int x = 50, y = 50; // position
            // The first service is the dialog's default. A null result means the user cancelled,
            // and the dialog may change attrs to match the user's choices.
            PrintService service =
                    ServiceUI.printDialog(null, x, y, services, services[0], flavor, attrs);
            if (service == null)
                return;

            // Create print job
            DocPrintJob printJob = service.createPrintJob();
            String error = null;
            // This is added after the dialog, so high quality is requested whatever the user chose
            // there.
            attrs.add(PrintQuality.HIGH);
            try {
                // A PrintException leaves its message in error for the report below. An
                // OutOfMemoryError here first shows two low-memory messages.
                printJob.print(printData, attrs);
            } catch (PrintException e) {
                e.printStackTrace();
                error = e.getLocalizedMessage();

            } catch (OutOfMemoryError e) {
                error = e.getLocalizedMessage();
                // low resource
                SwingDialogUtil.showMessage(this, "メモリが足りません。" + "高画質指定の場合は、解除して再試行してください。", "印刷エラー");
                AppEnvironment.showError(
                        String.format(
                                this.messageShell.localize("メモリが足りません(%s)",
                                        "Messages/Errors/LowMemoryError/Message"), error),
                        this.messageShell.localize("印刷エラー", "Messages/Errors/LowMemoryError/Title"));
            }
            // error can still be null when the caught throwable carries no message.
            if (error != null)
                AppEnvironment.showError(error,
                        this.messageShell.localize("印刷エラー", "Messages/Errors/LowMemoryError/Title"));
        } catch (Exception e) {
            // Any other exception in the steps above is only printed, so the user sees nothing.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // This catches memory exhaustion outside the inner print try, such as during rendering
            // or encoding.
            String error = e.getLocalizedMessage();
            AppEnvironment.showError(
                    String.format(
                            messageShell.localize("メモリが足りません(%s)", "Messages/Errors/LowMemoryError/Message"),
                            error), this.messageShell.localize("印刷エラー",
                            "Messages/Errors/LowMemoryError/Title"));
            e.printStackTrace();
        }
    }

    @Override
    public final void onSelectionChanged() {
        // The cached images are dropped first, so the preview is rebuilt at render value 6000.
        clearImages();
        renderPreview(6000);
        this.repaint();
    }
}
