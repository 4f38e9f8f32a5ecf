/*
 * Contract for each export format. A caller gives it a tree view and an output path, may register
 * listeners and load a template into its serializer, and then calls export. In the base
 * implementation, export produces nothing until both setConfig and setExportPath have been called
 * with non-null values.
 */
package jp.or.solnonia.common.util.export.api;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.ui.tree.NodeListener;
import jp.or.solnonia.common.ui.tree.TreeView;
import jp.or.solnonia.common.util.serializers.output.TextSink;

/**
 *  エクスポートを行うクラスのインターフェース
 *
 */

public interface Exporter {

	//********************************************************************************************
	//
	//    Public methods
	//
	//********************************************************************************************

	/**
	 *[PUBLIC]
	 */
	public abstract void initialize();

	/**
	 * エクスポートを行う
	 *
	 */
	public abstract void export() throws FileNotFoundException;

	/**
	 * 対応するファイルの拡張子を返す。
	 *
	 */
	public abstract String getExtension();
	/**
	 * Human-readable format name, such as "CSVファイル". getExtension gives the short key that the
	 * base class uses in template paths.
	 */
	public abstract String getDisplayName();
	/**
	 * エクスポートに必要なConfig情報をセットする。
	 *
	 */
	public abstract void setConfig(TreeView config);

	/**
	 * エクスポートするファイル名をセットする。
	 *
	 */
	public abstract void setExportPath(String path);

	/**
	 *[PUBLIC]
	 */
	public abstract void loadTemplate();

	/**
	 *[PUBLIC]
	 */
	public abstract void saveTemplate();

	/**
	 *[PUBLIC]
	 */
	public abstract boolean addConfigSynchronizer(NodeListener synchronizer);

	/**
	 *[PUBLIC]
	 */
	public abstract TextSink getSerializer();

}
