/*
 * Handles dragging tree elements out of a TWMTreeViewComponent and checking drops into a
 * component. createTransferable takes the focused element and stamps it with the map's bound file
 * path. It then wraps the element in a TreeNodeTransferable together with an optional file path.
 * That path is either the node's file link resolved against the map's folder, or a temporary map
 * file written from the node. Only copy is offered as a source action. After the drag, exportDone
 * re-enables navigation and scrolls back to the selection. importData accepts a transfer only when
 * it yields the element through the shared local-object flavor.
 */
package jp.or.solnonia.common.ui.swing.transfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;

public final class TreeNodeTransferHandler extends TransferHandler
{
	// ----------------------------------
	// フィールド
	// ----------------------------------
	private static final long serialVersionUID = 7632713896780162340L;

    /**
     * Built from TreeNodeTransferable.getMimeType, so it equals that class's element flavor; it
     * stays null if construction throws.
     */
    private static DataFlavor nodeFlavor = null; 	// データフレーバ
	
	// ----------------------------------
	// スタティックイニシャライザ
	// ----------------------------------
    static
    {
        try
        {
        	nodeFlavor = new DataFlavor( TreeNodeTransferable.getMimeType() );
        }
        catch ( ClassNotFoundException e )
        {
            e.printStackTrace();
        }
    }    
	
	// ----------------------------------
	// メソッド
	// ----------------------------------
	// コンストラクタ
	public TreeNodeTransferHandler()
	{
	}

	/**
	 * 指定されたデータフレーバを受け入れ可能かどうか問い合わせるメソッド
	 * @param c
	 * @param flavors
	 * @return 受け入れ可能な場合 true
	 */
    @Override
    public final boolean canImport( final JComponent c, final DataFlavor[] flavors ) 
    {
    	AppEnvironment.logDebug(" ", 1);

        // A null component rejects every flavor; a null flavors array would throw in the loop
        // below.
        if ( c == null )
        {
        	return false;
        }

        // Accepts as soon as any flavor is the element flavor, or is the flavor that
        // selectBestTextFlavor picks from the whole array; an empty array returns false.
        for ( DataFlavor flavor : flavors )
        {
        	if ( flavor.equals( nodeFlavor ) )
        	{
        		return true;
        	}
        	else if ( flavor.equals( DataFlavor.selectBestTextFlavor( flavors ) ) )
        	{
        		return true;
        	}
        }

        return false;
    }

    @Override
    protected final Transferable createTransferable( JComponent c )
    {
    	AppEnvironment.logDebug("*** ", 1);

    	// ドラッグ要求されたエレメントを取得
    	TWMUIViewTreeElemIntf elem = null;

		// TreeViewフレーム対応
    	if ( ( c instanceof TWMTreeViewComponent ) )
    	{
    		TWMTreeViewComponent compo = ((TWMTreeViewComponent)c);

    		// Only the focused element of the component's map controller can be dragged; for any
    		// other kind of component, elem stays null and the drag is cancelled below.
    		elem = compo.mapController.selection.getFocused();

			// エレメントごとの設定項目
    		if ( ( elem != null ) )
    		{
    			// マップが未保存の場合
    			String parentPath = FileHelper.getParentPath( compo.bindedFilePath );

    			// Returning null here stops the drag before any transferable exists; a null
    			// parentPath skips this check and still sets the base path.
    			if ( ( parentPath != null ) && parentPath.equals( "" ) )
    			{

    				AppEnvironment.showError(
    						"マップが未保存の場合はドラッグできません。",
    						"ドラッグ失敗" );

    				return null;
    			}
    			else
    			{
    				// バインドされたファイルパスを設定
    				elem.setBasePath( compo.bindedFilePath );
    			}

    			AppEnvironment.logDebug(" binded UIViewTreeElemIntf Object. ", 1);
    		}
    	}
    	// With no element to drag, returning null cancels the drag.
    	if ( elem == null )
    	{
    		return null;
    	}

    	// 転送インスタンスを作成
		TreeNodeTransferable nodeTf = new TreeNodeTransferable( elem );

		// ---------------------------------------
		// 転送データを構築
		// ---------------------------------------
		// エレメントにノードがある場合
		TWMNode nodeParam = (TWMNode)elem.getUserObject();
		// Without a user object, the transferable carries only the element and no file path, so it
		// does not offer the file-list flavor.
		if ( nodeParam != null )
		{
			// 画面表示されるキャプションとテキストを取得
			String orgCaption = nodeParam.getName();
			String orgText    = nodeParam.getText();

			// ------------------------
			// テキストは、キャプション + テキスト
			// ------------------------
			StringBuilder exportText = new StringBuilder();

			// For example, caption "Plan" and text "Notes" give "Plan\nNotes", a caption alone
			// gives "Plan", and two empty values give an empty string.
			if ( ( orgCaption != null ) && ( !orgCaption.equals( "" ) ) )
			{
				exportText.append( orgCaption );
			}

			// テキストが両方ある場合は、間に改行を挿入
			if ( ( orgCaption != null ) && ( !orgCaption.equals( "" ) ) && ( orgText != null ) && ( !orgText.equals( "" ) ) )
			{
				exportText.append( '\n' );
			}

			if ( ( orgText != null ) && ( ! orgText.equals( "" ) ))
			{
				exportText.append( orgText );
			}

			String text = exportText.toString();

			AppEnvironment.logDebug( "exportingText:" + text, 1 );

			// -------------------------
			// キャプション・テキストに対するファイル
			// -------------------------
			// ファイルをドラッグしようとした場合は、拡張データとしてファイルをセットする。
			if ( nodeParam.isDirectory() )	// A map node offers its linked file, or else itself saved as a map.
			{
				// A non-null link is resolved against the folder of the bound map file, and a file
				// path is set only when the resolved file exists.
				String fileLink = DataDirNode.getFileLink( nodeParam );

				if ( fileLink != null )
				{
					String filePath = null;

					// 相対パスの解決
					TWMTreeViewComponent compo = ((TWMTreeViewComponent)c);

					// With no bound map path, the link is left unresolved and the transferable
					// gets no file path.
					if ( compo.bindedFilePath != null )
					{
						// データ整理
						String bindedFile = FileHelper.toForwardSlashes( compo.bindedFilePath );

						// マップの親パスが取得できなかった場合は、ルートパスを使う
						String mapParentPath = FileHelper.getParentPath( bindedFile );

						if ( mapParentPath.equals( "" ) )
						{
							mapParentPath = FileHelper.getParentDirectory();
						}

						// 相対パスに対して、UNIXフォーマットに変換した結果を代入
						filePath = FileHelper.resolvePath( mapParentPath, fileLink );

						// 存在可否判定
						boolean result = FileHelper.fileExists( filePath );

						// A missing link target cancels the whole drag, not only the file flavor.
						if ( ! result )
						{
							AppEnvironment.showError(
									"ドラッグ元のファイルが存在しません。",
									"ドラッグ失敗" );

							return null;
						}

						// パスを設定
						nodeTf.setFilePath( filePath );

						AppEnvironment.logDebug( "set filepath for creating fileflavor:" + filePath, 1 );
					}
				}
				else // リンクが無い場合は、ノードをマップファイルとして一時保存する
				{
					// 一時保存先の基点はユーザーホーム
					String tempPath = AppEnvironment.getUserHome();

					TWMTreeViewComponent compo = ((TWMTreeViewComponent)c);

					// ファイル名を計算
					String bindedFile = FileHelper.toForwardSlashes( compo.bindedFilePath );
					String fileName = FileHelper.getFileName( bindedFile );

					try
					{
						// The parent directory is the user home string with ".s4s" appended.
						// Files.createTempDirectory places a new directory whose name starts with
						// "tmp" inside it, and throws if that parent does not exist.
						Path absolutePath = Paths.get( tempPath + ".s4s" );

						// 一時ディレクトリの作成
						Path tempDirPath = Files.createTempDirectory( absolutePath, "tmp" );

						// マップを保存
						String tempDirNamePath = ( FileHelper.normalizePath( tempDirPath.toString() ) );
						// The temporary map file reuses the bound map's file name, so a drop
						// target sees the same name as the open map.
						String mapFilePath = tempDirNamePath + fileName;

						TreeXmlFile.writeFile( mapFilePath, nodeParam );

						// パスを設定
						nodeTf.setFilePath( mapFilePath );

						// ファイル削除フラグ付与
						File tempFile = new File( mapFilePath );
						File tempFileDir = new File( tempDirPath.toString() );
						// deleteOnExit removes files in reverse order of registration, so the map
						// file is deleted first and the then-empty directory after it.
						tempFileDir.deleteOnExit();
						tempFile.deleteOnExit();

						AppEnvironment.logDebug( "set map-filepath for creating fileflavor:" + mapFilePath, 1 );
					}
					catch ( Exception e )
					{
						// On any failure the stack trace is printed and the transferable is still
						// returned, but without a file path.
						e.printStackTrace();
					}
				}
			}
		}

		return nodeTf;
	}

    // ドラッグによるエクスポートを開始する
    @Override
    public final void exportAsDrag( JComponent c, InputEvent e, int action )
    {
    	AppEnvironment.logDebug(" ", 1);

    	super.exportAsDrag( c, e, action );
    }

    @Override
    public final int getSourceActions( JComponent c )
    {
        // Only COPY is reported as a source action, so drop targets are never offered a move of
        // the element.
        return TransferHandler.COPY;
    }

    /**
     * エクスポート後に呼ばれるメソッド
     * ナビゲーションを有効に戻し、エレメントを再選択する。
     * @param c
     * @return なし
     */
    @Override
    protected final void exportDone( JComponent c, Transferable tf, int action )
    {
    	AppEnvironment.logDebug(" ", 1);

    	// Swing calls this after the drag ends, whether the drop succeeded or was cancelled, so
    	// navigation is restored and the selected element is scrolled back into view.
    	if ( c instanceof TWMTreeViewComponent )
    	{
    		TWMTreeViewComponent compo = ((TWMTreeViewComponent)c);
    		compo.setNavigationEnabled( true );

    		TWMUIViewTreeElemIntf elem = compo.getSelectedElement();

    		if ( elem != null )
    		{
    			compo.scrollIntoView( elem );
    		}
    	}
    }
    
	/**
	 * 転送データがツリーエレメントかどうかを確認するメソッド
	 * 
	 * @param comp
	 * @return ツリーエレメントの場合 true
	 */
	@Override
	public final boolean importData( JComponent comp, Transferable t )
	{
		AppEnvironment.logDebug(" ", 1);

		// Reuses canImport's flavor test, then only confirms that the element flavor yields a
		// TWMUIViewTreeElemIntf; nothing is inserted here.
		if ( ! this.canImport( comp, t.getTransferDataFlavors() ))
		{
			return false;
		}

		try
		{
			// 転送されたオブジェクト
			Object obj = t.getTransferData( nodeFlavor );

			// A Transferable that does not offer nodeFlavor throws UnsupportedFlavorException by
			// the Transferable contract, so a text-only drop ends in false.
			if ( obj == null ) return false;

			if ( !( obj instanceof TWMUIViewTreeElemIntf ) )
			{
				return false;
			}
		}
		catch ( UnsupportedFlavorException e )
		{
			return false;
		}
		catch ( IOException e )
		{
			return false;
		}
		return true;
	}
}
