/*
 * Declares the operations an export format offers: reset, save, extension and description, setting
 * a viewer and output path, loading and saving serializer templates, registering config listeners,
 * and reading the serializer.
 */
package jp.or.solnonia.common.util.format.api;

import java.io.FileNotFoundException;

import jp.or.solnonia.common.ui.interfaces.TWMUIShellListenerIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.util.serializers.handler.TreeSerializerHandler;

public interface ExportFormat {
	void reset();
	void save() throws FileNotFoundException;
	String getExtension();
	String getDescription();
	void setViewer(TWMUIViewIntf viewer);
	void setOutputPath(String outputPath);
	void loadTemplate();
	void saveTemplate();
	boolean addSynchronizer(TWMUIShellListenerIntf listener);
	TreeSerializerHandler getSerializer();
}
