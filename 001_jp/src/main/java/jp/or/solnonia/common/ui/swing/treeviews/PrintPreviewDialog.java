/*
 * Shows a preview of the tree map and, when confirmed, renders it as a PNG image and sends it to a
 * printer through the Java Print Service. The map-view constructor adds a high-resolution checkbox
 * and schedules PrintPreviewInitializer. onResized does the printing work, and onHidden clears the
 * image and restores the map size.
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

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

/**
 * 印刷データのプレビューを表示するダイアログ
 *
 */
public final class PrintPreviewDialog extends PreviewDialog {

	private static final long serialVersionUID = 7844728771746684207L;

	/** 高画質モード指定 */
	private JCheckBox highResCheckBox = null;

	/** メモリエラー発生 **/
	private boolean memoryError  = false;
	
	private MessageBundle settings;
	
    /**
     * This constructor creates no checkbox, so highResCheckBox stays null and onResized falls back
     * to the 3000 map size.
     */
    public PrintPreviewDialog()
    {
		settings = Logger.getInstance().getResources().getBundle( "/Main/Desktop/MenuBar/File/Print/Dialogs/PrintPreviewDialog");
	    setTitle( settings.getString( "印刷プレビュー", "Title"));
		setOkButtonText( settings.getString( "印刷", "BtnOK"));
		setOkButtonVisible( true);
    } 
	
    /**
     * コンストラクタ
     * @param mapView
     */
    public PrintPreviewDialog( TreeViewPanel mapView)
    {
        super( mapView);
		settings = Logger.getInstance().getResources().getBundle( "/Main/Desktop/MenuBar/File/Print/Dialogs/PrintPreviewDialog");
		setPreferredSize( new Dimension( 600, 500));
	    setTitle( settings.getString( "印刷プレビュー", "Title"));
		highResCheckBox = new JCheckBox( settings.getString( "高画質モード（よりメモリを消費します）", "CkbHiReso"));
		JLabel icon = new JLabel();
		icon.setIcon(  GuiUtils.getIcon());
		getCheckPanel().add( icon);
		getCheckPanel().add( highResCheckBox);
		highResCheckBox.setVisible( true);
		// The checkbox and its icon are shown either way, but they can be used only when
		// Logger.hasFeature accepts this code.
		boolean payver = Logger.hasFeature( (byte) 70); 
		icon.setEnabled( payver);
		highResCheckBox.setEnabled( payver);
		setOkButtonText( settings.getString( "印刷", "BtnOK"));
		setOkButtonVisible( true);
		setCheckPanelVisible( true);
		// Queued on the event dispatch thread rather than run inside the constructor.
		SwingUtilities.invokeLater( new PrintPreviewInitializer( this));
	}
	
    /**
     * OKボタンが押されたときの処理。
     */
	@Override
	public final void onResized() {
		
		try
		{
			Logger.log( "###### Pushed OK Button.", 1);
			// setMapSize gets 9000 when the checkbox is selected and 3000 otherwise; onHidden
			// later resets it to 6000.
			if( highResCheckBox != null && highResCheckBox.isSelected()) {
				setMapSize( 9000);
			}
			else {
				setMapSize( 3000);
			}
			// The dialog is hidden before rendering, and if renderImage returns null the method
			// ends without printing.
			setVisible( false);

			BufferedImage image = renderImage();
			if( image == null) return;

			DocFlavor flavor = DocFlavor.BYTE_ARRAY.PNG;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				ImageIO.write( image, "PNG", baos);
			} catch( IOException exx) {
				exx.printStackTrace();
			}
			byte[] mapData = baos.toByteArray();
			SimpleDoc doc = new SimpleDoc( mapData, flavor, null);

			PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
			attr.add( new Copies( 1));
			// Landscape is requested only for images wider than tall, for example 3000 by 2000; a
			// square image keeps the default orientation.
			if( image.getWidth() > image.getHeight()) {
				attr.add( OrientationRequested.LANDSCAPE);
			}
			Logger.log( "### Print data info: bytes=" + mapData.length + " size=(" + image.getWidth() + "," + image.getHeight() + ")", 1);
			// イメージデータのリソース解放
			image.flush();

			// Only services that accept PNG bytes with these attributes are listed. The first one
			// is preselected in the dialog, which opens at screen position 50,50.
			PrintService[] services = PrintServiceLookup.lookupPrintServices( flavor, attr);
			if( services.length <= 0) {
				Logger.showError( "No print service found.", "Error");
				return;
			}
			PrintService dest = ServiceUI.printDialog( null, 50, 50, services, services[0], flavor, attr);
			if( dest == null)
				return;

			DocPrintJob  job = dest.createPrintJob();
			String errMsg = null;
			// High quality is added only after the service lookup and the dialog, so it does not
			// filter which printers are offered.
			attr.add( PrintQuality.HIGH);
			try 	{
				job.print( doc, attr);
			}
			catch( PrintException exx) {
				exx.printStackTrace();
				errMsg = exx.getLocalizedMessage();
			} catch( OutOfMemoryError eox) {
				errMsg = eox.getLocalizedMessage();
				GuiUtils.showMessage( this, "メモリが足りません。高画質指定の場合は、解除して再試行してください。", "印刷エラー");
				Logger.showError( String.format( settings.getString( "メモリが足りません(%s)", "Messages/Errors/LowMemoryError/Message"), errMsg), settings.getString( "印刷エラー", "Messages/Errors/LowMemoryError/Title"));
			}
			// errMsg is set by either catch above, so both a PrintException and an
			// OutOfMemoryError are reported here.
			if( errMsg != null) {
				Logger.showError( errMsg, settings.getString( "印刷エラー", "Messages/Errors/LowMemoryError/Title"));
			}
		} catch( Exception ex) {
			ex.printStackTrace();
		} catch( OutOfMemoryError oox) {
			String errMsg = oox.getLocalizedMessage();
			Logger.showError( String.format( settings.getString( "メモリが足りません(%s)", "Messages/Errors/LowMemoryError/Message"), errMsg), settings.getString( "印刷エラー", "Messages/Errors/LowMemoryError/Title"));
			oox.printStackTrace();
			memoryError = true;
			return;
		}
	}

	/**
	 * ウィンドウが閉じられる時の処理
	 */
	@Override
	public final void onHidden() {
		// Clearing the image and restoring the 6000 map size undoes the setMapSize call made
		// before printing.
		super.clearImage();
		super.setMapSize( 6000);
		repaint();		
	}
	
}
