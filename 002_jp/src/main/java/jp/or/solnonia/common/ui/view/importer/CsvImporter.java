/*
 * Imports CSV files as nodes and keeps file-link checkers shared between map node views. validate
 * reads the first line as SJIS, and if that line names a field CsvTaskReader knows, it loads the
 * tasks into a new DataDirNode and opens it with the "tvm" type; otherwise it opens the file as a
 * plain path. registerFileLink attaches one CsvCell per linked path, reusing one the FileWatcher
 * already holds and counting each user through incrementDepth.
 */
package jp.or.solnonia.common.ui.view.importer;

import java.io.IOException;

import jp.or.solnonia.common.errors.DefaultException;
import jp.or.solnonia.common.errors.StateException;
import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.file.FileWatcher;
import jp.or.solnonia.common.ui.LayoutContainer;
import jp.or.solnonia.common.ui.view.MapNodeView;
import jp.or.solnonia.common.ui.style.StyleSet;
import jp.or.solnonia.common.util.CsvCell;
import jp.or.solnonia.common.util.TextUtils;
import jp.or.solnonia.common.util.csv.CsvTaskReader;
import jp.or.solnonia.common.util.node.DataDirNode;
import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;
import jp.or.solnonia.common.validation.Validator;

/**********************************************************
 * CSVインポート処理を実行します。
 *
 **********************************************************/
public class CsvImporter implements Validator
{
	/**
	 * getNames returns this array itself, so every caller shares it.
	 */
	private String[] extensions = new String[]{"csv"};
	/**********************************************************
	 * ノードのファイルリンクに対する更新チェッカを登録します。
	 *
	 * @param it
	 **********************************************************/
	public final static synchronized void registerFileLink(final MapNodeView it, StyleSet owner)
	{
		// The node data must implement NodeLinkApi, and when it has properties it must also be a
		// DataDirNode, or the casts below throw ClassCastException.
		final NodeLinkApi n = (NodeLinkApi) it.getNodeData();
		if (n == null)
		{
			return;
		}
		if(n.hasProperties())
		{
			if (it.isLinkEnabled())
			{
				String file = ((DataDirNode) n).getProperty("System.Link", "FileLink");
				if(file == null)
				{
					return;
				}
				CsvCell dep = it.getFileChecker();
				// An active checker for another path is released here. When it already watches this path,
				// nothing new is registered.
				if (dep != null && dep.isActive())
				{
					if (file.equals(dep.getPath()))
					{
						return;
					}
					dep.release();
				}
				// owner.owner must be a LayoutContainer whose environment supplies the FileWatcher
				// that holds checkers by path.
				final FileWatcher reg = ((LayoutContainer)owner.owner).environment.getFileWatcher();
				dep = reg.find(file);
				// Reusing the registered checker keeps one CsvCell per path, and incrementDepth
				// counts this view as one more user.
				if (dep != null)
				{
					it.setFileChecker(dep);
					dep.incrementDepth();
					return;
				}
				// Because the method is synchronized on the class, the find above and this
				// registration cannot interleave with another call, so two calls cannot register
				// separate checkers for one path.
				dep = new CsvCell();
				dep.setLabel(file);
				reg.registerEntry(file, dep);
				dep.incrementDepth();
				AppEnvironment.logDebugAt("ファイル更新チェッカ登録：["+file+"]", 1);
				it.setFileChecker(dep);
			}
		}
	}
	/**********************************************************
	 * CSVファイルを読み込んでインポートします。
	 *
	 * @param path_
	 * @return 処理に失敗した場合はfalse
	 **********************************************************/
	@Override
	public boolean validate(final String path_)
	{
		AppEnvironment.logDebugAt("CSV reading...", 1);
		final CsvTaskReader ctr = new CsvTaskReader();
		ctr.setEncoding("SJIS");
		// Only the first line is checked; a null first line takes the plain-open branch.
		final String top = FileUtils.readFirstLine(path_, "SJIS");
		if (top != null && TextUtils.containsAny(top,  ctr.getKnownFields(), false))
		{
			final DataDirNode data = new DataDirNode("CSVからインポートされたノード");
			try
			{
				ctr.loadTasks(path_, data, null);
			}
			catch (StateException | DefaultException | IOException e)
			{
				// A failed load still opens the file as a plain path, but returns false whether or
				// not that open succeeds.
				e.printStackTrace();
				try
				{
					FileOpener.openPath(path_, true);
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				return false;
			}
			try
			{
				FileOpener.openObject(data, "tvm");
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
			AppEnvironment.logDebugAt("CSV Import finished successfully.", 1);
		}
		else
		{
			// An unrecognised header is not an error: the file is opened as it is, and false comes
			// only from a failed open.
			try
			{
				FileOpener.openPath(path_, true);
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				return false;
			}
			return true;
		}
		return true;
	}
	/**********************************************************
	 * 何もしません。
	 *
	 * @param data
	 * @param node
	 **********************************************************/
	@Override
	public void process(final DataDirNode data, final Object node)
	{
	}
	/**********************************************************
	 * 対応する拡張子を返します。
	 *
	 * @return 拡張子の配列
	 **********************************************************/
	@Override
	public String[] getNames() {
		return extensions;
	}

}
