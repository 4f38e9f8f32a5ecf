package jp.or.solnonia.common.ui.swing.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.util.TextUtils;

/**
 * This is an implement of java.awt.datatransfer.Transferable interface. It holds the same content as html and as plain text.
 * Application which support html clipboard will resolve html content from clipboard. Application which does not support this
 * format, plane-text content will be resolved.
 */
public final class StringTransferable implements Transferable {

    /**
     * Created flavor list in advance. This will be offered at {@link #getTransferDataFlavors()} and
     * {@link #isDataFlavorSupported(java.awt.datatransfer.DataFlavor)}.
     */
    private static List flavors = new ArrayList(3);
    static {
        // The order here is the order getTransferDataFlavors() offers: stringFlavor first, then
        // the unicode plain text forms, then html. If one constructor throws
        // ClassNotFoundException, the flavors added before it stay and the rest are skipped.
        try {
            flavors.add(DataFlavor.stringFlavor);
            flavors.add(new DataFlavor("text/plain;charset=unicode;class=java.lang.String"));
            flavors.add(new DataFlavor("text/plain;charset=unicode;class=java.io.Reader"));
            flavors.add(new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream"));
            flavors.add(new DataFlavor("text/html;class=java.lang.String"));
            flavors.add(new DataFlavor("text/html;class=java.io.Reader"));
            flavors.add(new DataFlavor("text/html;charset=unicode;class=java.io.InputStream"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Content text of this object.
     */
    private String content = null;
    /**
     * Plain text form of the content.
     */
    private String plainText = null;

    /**
     * This represent string containing clipboard. Internally it operate textual plainText and html formatted content on own.
     * 
     * @param content html formatted content which will be copied clip board.
     * @param plainText text formatted original content which will be resolved if html content can not be accepted on destination.
     */
    public StringTransferable(String content, String plainText) {
        this.content = content;
        this.plainText = plainText;
    }

    /**
     * Returns an array of DataFlavor objects indicating the flavors the data can be provided in.
     * 
     * @return an array of data flavors in which this data can be transferred
     * @see java.awt.datatransfer.DataFlavor
     */
    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        // A new array is built on each call, so a caller cannot change the shared static list
        // through it.
        return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
    }

    /**
     * Returns whether or not the specified data flavor is supported for this object.
     * 
     * @param flavor the requested flavor for the data
     * @return boolean indicating whether or not the data flavor is supported
     * @see java.awt.datatransfer.DataFlavor
     */
    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        // Matching uses DataFlavor.equals, so the MIME type and the representation class must both
        // match a listed flavor.
        return flavors.contains(flavor);
    }

    /**
     * Returns an object which represents the data to be transferred. The class of the object returned is defined by the
     * representation class of the flavor.
     * 
     * @param flavor the requested flavor for the data
     * @return an object which represents the data to be transferred.
     * @exception UnsupportedFlavorException if the requested data flavor is not supported.
     * @see java.awt.datatransfer.DataFlavor#getRepresentationClass
     */
    @Override
    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return resolveData(flavor);
        } else if (String.class.equals(flavor.getRepresentationClass())) {
            return resolveData(flavor);
        } else if (Reader.class.equals(flavor.getRepresentationClass())) {
            // The Reader and InputStream flavors wrap the same string that resolveData gives for
            // String requests. Any other representation class falls through to
            // UnsupportedFlavorException.
            return new StringReader(resolveData(flavor));
        } else if (InputStream.class.equals(flavor.getRepresentationClass())) {
            return new ByteArrayInputStream(resolveData(flavor).getBytes(StandardCharsets.UTF_16));
        }
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Resolve content-data for paste operation. Return plain text for string and text/plain flavor requests, otherwise return html
     * content.
     */
    private String resolveData(DataFlavor flavor) {
        // stringFlavor always yields plain text, even though its representation class is String
        // like the html flavors.
        if (flavor.equals(DataFlavor.stringFlavor)) {
            return getPlainText();
        }
        String mime = flavor.getMimeType();
        if (mime == null) {
            return content;
        }
        Logger.log("Mime: " + mime, 1);
        String tmp = TextUtils.extractPathToken(mime);
        // A MIME type with no token is served as plain text. Any token other than text/plain or
        // text/html gets the html content.
        if (tmp == null) {
            tmp = "text/plain";
        }
        switch (tmp) {
        case "text/plain":
            String data = getPlainText();
            Logger.log("Paste: text/plain: " , 1);
            return data;
        case "text/html":
            Logger.log("Paste: text/html ", 1);
            return content;
        default:
            return content;
        }
    }

    /**
     * With no plain text given, the html content is stripped on each request. A null plainText in
     * the constructor still answers text/plain requests.
     */
    private String getPlainText() {
        if (plainText == null) {
            return TextUtils.stripHtml(content);
        }
        return plainText;
    }
}
