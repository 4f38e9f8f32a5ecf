/*
 * Offers one piece of text in both rich and plain form for clipboard or drag transfers. The static
 * flavor list announces plain and HTML text as String, Reader and InputStream. getTransferData
 * chooses the carrier object from the requested flavor's representation class, and extractText
 * chooses the content from its MIME base type. The plain form is plainText when it was given;
 * otherwise it is derived from text through CharTypes.toPlainText on each request.
 */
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

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.util.CharTypes;

public final class TextTransferable implements Transferable
{
	/**
	 * Shared by all instances and filled once by the static block; if one DataFlavor constructor
	 * throws, the flavors added before it stay and the later ones are missing.
	 */
	private static List flavors = new ArrayList(3);
	
	private String text = null;

	private String plainText = null;
	
	// --------------------------------------------
	// スタティックイニシャライザ
	// --------------------------------------------
	static
	{
		try
		{
			flavors.add( DataFlavor.stringFlavor );
			flavors.add( new DataFlavor( "text/plain;charset=unicode;class=java.lang.String" ) );
			flavors.add( new DataFlavor( "text/plain;charset=unicode;class=java.io.Reader" ) );
			flavors.add( new DataFlavor( "text/plain;charset=unicode;class=java.io.InputStream" ) );
			flavors.add( new DataFlavor( "text/html;class=java.lang.String" ) );
			flavors.add( new DataFlavor( "text/html;class=java.io.Reader" ) );
			flavors.add( new DataFlavor( "text/html;charset=unicode;class=java.io.InputStream" ) );
		}
		catch ( ClassNotFoundException cnfe )
		{
			cnfe.printStackTrace();
		}
	}
	
	// --------------------------------------------
	// メソッド
	// --------------------------------------------
	public TextTransferable( final String text, final String plainText )
	{
		this.text = text;
		this.plainText = plainText;
	}

	// 利用可能なデータタイプ
	@Override
	public final DataFlavor[] getTransferDataFlavors()
	{
		return (DataFlavor[])flavors.toArray( new DataFlavor[flavors.size()] );
	}

	@Override
	public final boolean isDataFlavorSupported( DataFlavor flavor )
	{
		// The answer comes only from the static list, so it matches the flavors that
		// getTransferDataFlavors reports.
		return flavors.contains( flavor ) ;
	}

	@Override
	public final Object getTransferData( DataFlavor flavor )
	throws UnsupportedFlavorException
	{
		Object data;

		// stringFlavor is tested first and is served as plain text by extractText before the
		// representation-class checks run.
		if( flavor.equals( DataFlavor.stringFlavor ))
		{
			data = extractText(flavor);
		}
		else if ( String.class.equals( flavor.getRepresentationClass() ))
		{
			data = extractText(flavor);
		}
		else if ( Reader.class.equals( flavor.getRepresentationClass() ))
		{
			data = new StringReader( extractText(flavor) );
		}
		else if ( InputStream.class.equals( flavor.getRepresentationClass() ))
		{
			// The UTF-16 encoder writes a byte-order mark followed by big-endian bytes, in line
			// with the charset=unicode that the declared stream flavors name.
			data = new ByteArrayInputStream( extractText(flavor).getBytes(StandardCharsets.UTF_16) );
		}
		else
		{
			throw new UnsupportedFlavorException(flavor);
		}

		return data;
	}

	// テキストを取り出す（フレーバーに応じて）
	private String extractText( DataFlavor flavor )
	{
		
		// stringFlavor has MIME type text/plain with class String, so returning the plain form
		// here agrees with the text/plain case below.
		if ( flavor.equals( DataFlavor.stringFlavor ))
		{
			return getPlainText();
		}
		
		// ----------------------------------------------
		// MIME Type から返却するテキストを決定
		// ----------------------------------------------
		String mimeType = flavor.getMimeType();
		
		if ( mimeType == null )
		{
			return text;
		}
		else
		{
			AppEnvironment.logDebug( "Mime: " + mimeType, 1 );

			// When CharTypes yields no base type, the flavor is treated as text/plain and gets the
			// plain form.
			String contentType = CharTypes.getBaseType( mimeType );
			
			if ( contentType == null )
			{
				contentType = "text/plain";
			}
			
			// For example, a flavor whose base type is text/html gets the rich text, which
			// getTransferData wraps in a StringReader for the Reader flavor.
			switch ( contentType )
			{
			case "text/plain" :
				String pt = getPlainText();
				AppEnvironment.logDebug( "Paste: text/plain: ", 1 );
				return pt;
				
			case "text/html" :
				AppEnvironment.logDebug( "Paste: text/html ", 1 );
				return text;
				
				// Any other base type also yields the rich text, so only text/plain gets the
				// converted form.
				default:
					return text;
			}
		}
	}
	
	// プレーンテキストを取得
	private String getPlainText()
	{
		// An explicit plainText takes priority; when it is null the conversion runs again on every
		// call, because the result is not stored.
		if ( plainText == null )
		{
			return CharTypes.toPlainText( text );
		}
		else
		{
			return plainText;
		}
	}
}
