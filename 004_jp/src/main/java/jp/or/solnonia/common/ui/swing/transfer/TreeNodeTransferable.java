/*
 * Carries a dragged tree element through a transfer. The element itself is offered through a
 * JVM-local object flavor built by getMimeType, which TreeNodeTransferHandler also uses. A file
 * list holding filePath is added once setFilePath has been called. The best text flavor returns
 * the text field as bytes. getTransferDataFlavors and isDataFlavorSupported both add the file-list
 * flavor only when filePath is non-null.
 */
package jp.or.solnonia.common.ui.swing.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

public final class TreeNodeTransferable implements Transferable
{
	// -------------------------------
	// フィールド
	// -------------------------------
	private TWMUIViewTreeElemIntf element = null;

	private String text = null;			// 転送用テキストはバリュープロパティ

	private String filePath = null;		// 転送用ファイル（もしくは展開用ファイル）

	private static DataFlavor elementFlavor = null;	// エレメントのFlavor

	/**
	 * The platform's plain-text Unicode flavor, listed among the flavors this class announces.
	 */
	private static DataFlavor textFlavor = null;	// テキストのFlavor

    static
    {
        try
        {
        	elementFlavor = new DataFlavor( getMimeType() );
        	textFlavor = DataFlavor.getTextPlainUnicodeFlavor();
        }
        catch ( ClassNotFoundException e )
        {
            e.printStackTrace();
        }
    }    

	// -------------------------------
	// メソッド
	// -------------------------------
    // コンストラクタ
    public TreeNodeTransferable()
    {
    }

	// コンストラクタ
	public TreeNodeTransferable( TWMUIViewTreeElemIntf _element )
	{
		// instanceof is false for null, so a null argument leaves element null.
		if ( _element instanceof TWMUIViewTreeElemIntf )
		{
			this.element = _element;
		}
	}
	
	public final void setFilePath( String _path )
	{
		// The path is stored whether or not the file exists; any non-null value makes the
		// file-list flavor available.
		if ( FileHelper.fileExists( _path ))
		{
			this.filePath = _path;
		}
		else
		{
			this.filePath = _path;
		}
	}

	//--------------------------------------------------
	// ドロップ先が呼び出す
	//--------------------------------------------------

    // 出力データを取得
    @Override
    public final Object getTransferData( DataFlavor df )
    throws UnsupportedFlavorException
    {
        DataFlavor textFlavor = null;

        // getBestTextFlavorは、プラットフォームローカルなテキストフレーバ（いわゆるプレーンテキスト）
        // のなかで、もっともよい（最大の情報と表現を持つ）テキストフレーバを把握します。言い換えると、他のテキストフレバーへ変換する権利が最大となります。
        // 该当するフレーバなければnull。
        textFlavor = DataFlavor.selectBestTextFlavor( new DataFlavor[] { df } );

        if ( df.equals( elementFlavor ) )
        {
            return element;
        }
        else if ( df.equals( DataFlavor.javaFileListFlavor ) )
        {
        	ArrayList exinfos = new ArrayList( 1 );
        	// javaFileListFlavor data must be a java.util.List of File, so the single path is
        	// wrapped in a one-element list.
        	exinfos.add(  new File( filePath ) );

            return exinfos;
        }
        else if ( df.equals( textFlavor ) )
        {
			AppEnvironment.logDebug("bestTextFlavor:" + textFlavor.toString(), 1 );
			
        	// テキストを返却
        	if ( text == null )
        	{
        		return null;
        	}
        	else
        	{
        		// The text reaches the target as an InputStream of bytes in the JVM's default
        		// charset; a null text returns null instead of an empty stream.
        		return new ByteArrayInputStream( text.getBytes( Charset.defaultCharset() ) );
        	}
		}
		else
		{
			throw new UnsupportedFlavorException( df );
		}
	}

	/**
	 * 外部に転送される可能性のあるDataFlavorを応答するメソッド
	 * 
	 * @return 対応するデータフレーバの配列
	 */
	@Override
	public final DataFlavor[] getTransferDataFlavors()
	{
		// 対応するレプレゼンテーションクラスを追加
		DataFlavor[] flavors = null;

		if ( filePath != null )
		{
			// For example, after setFilePath the array holds three flavors (element, file list,
			// text); without a path it holds two.
			flavors = new DataFlavor[]{ elementFlavor, DataFlavor.javaFileListFlavor, textFlavor };
		}
		else
		{
			flavors = new DataFlavor[]{ elementFlavor, textFlavor };
		}

		return flavors;
	}
	
	// 利用可能なフレーバか判定
	@Override
	public final boolean isDataFlavorSupported( DataFlavor flavor )
	{
        // TWMUITreeElementオブジェクトのフレーバを受け付ける
        boolean check = false;

        if ( flavor.equals( elementFlavor ) )
        {
        	check = true;
        }
        else
        {
        	// getBestTextFlavorは、プラットフォームローカルなテキストフレーバ（いわゆるプレーンテキスト）
        	// のなかで、もっともよい（最大の情報と表現を持つ）テキストフレーバを把握します。言い換えると、他のテキストフレバーへ変換する権利が最大となります。
        	// 该当するフレーバなければnull。
        	DataFlavor textFlavor = DataFlavor.selectBestTextFlavor( new DataFlavor[] { flavor } );

        	// Uses the same single-flavor selectBestTextFlavor test as getTransferData, so any
        	// text flavor is reported as supported.
        	if ( flavor.equals( textFlavor ) )
        	{
        		return true;
        	}
        	else
        	{
        		// The file-list flavor is supported only once a file path has been set, matching
        		// getTransferDataFlavors.
        		if ( flavor.equals( DataFlavor.javaFileListFlavor ) && filePath != null )
        		{
        			check = true;
        		}
        	}
        }

        return check;
	}
	
	//--------------------------------------------------
	// このモジュール内のメソッド
	//--------------------------------------------------
    public static String getMimeType()
    {
		// The interface name becomes the representation class, so receivers get the element typed
		// as TWMUIViewTreeElemIntf.
		String clazz = TWMUIViewTreeElemIntf.class.getName();
		
    	AppEnvironment.logDebug( "TxHandler-class: " + clazz, 1 );

    	// The local-object type passes the reference without serializing it. The result reads
    	// "application/x-java-jvm-local-objectref;class=jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf".
    	String flavorInit =  DataFlavor.javaJVMLocalObjectMimeType + ";class=" + clazz;

    	AppEnvironment.logDebug( "TxHandler-DataFlavor initiator: " + flavorInit, 1 );

		return flavorInit;
    }
}
