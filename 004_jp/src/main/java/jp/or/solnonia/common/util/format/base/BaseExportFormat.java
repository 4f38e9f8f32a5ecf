/*
 * Holds the export flow the formats share: a subclass supplies the serializer and extension,
 * callers set a viewer, an output path and listeners, and save serializes from the viewer's
 * focused or top element. Templates sit under the system config home in templates/<extension>/.
 * loadTemplate prefers the user file, then the default file, then a bare settings tree, and on
 * success queues attachShell for each listener on the Swing event thread. Before each save,
 * listeners detach from the serializer's config shell and the settings are reloaded.
 */
package jp.or.solnonia.common.util.format.base;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.DuplicateNodeException;
import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.shell.basic.Shell;
import jp.or.solnonia.common.ui.interfaces.TWMUIShellListenerIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewIntf;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.util.format.api.ExportFormat;
import jp.or.solnonia.common.util.treemodel.DataDirNode;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;
import jp.or.solnonia.common.util.xml.TreeXmlFile;
import jp.or.solnonia.common.util.serializers.handler.TreeSerializerHandler;

public abstract class BaseExportFormat implements ExportFormat {
	/**
	 * Source of the tree for save; while null, save returns at once.
	 */
	private TWMUIViewIntf viewer = null;
	/**
	 * While null, save returns after resetting the serializer and detaching listeners, without
	 * serializing.
	 */
	private String outputPath = null;

	/**
	 * saveTemplate and notifySynchronizers read this without a null check, so they expect a
	 * subclass reset to have set it.
	 */
	protected TreeSerializerHandler serializer = null;

	/**
	 * This and userTemplate are filled only by loadTemplate; until then saveTemplate has no path
	 * to write to.
	 */
	private String defaultTemplate = null;
	private String userTemplate = null;
	/**
	 * Suffix placed before .s4s in the user template file name.
	 */
	private String userTemplateName = "UserDefault";

	/**
	 * Untyped set of TWMUIShellListenerIntf listeners; null means none have been added.
	 */
	private Set synchronizers = null;

	/**
	 * When true, save still runs the serializer but does not write its returned string to
	 * outputPath.
	 */
	protected boolean selfWriting = false;

	public BaseExportFormat() {
	}

	@Override
	public final TreeSerializerHandler getSerializer() {
		return serializer;
	}

	@Override
	public void reset() {
	}

	/**
	 * Same as buildTemplatePath with no subtype.
	 */
	public static String getTemplatePath(String templateFileName) {
		return buildTemplatePath(templateFileName, null);
	}

	/**
	 * Concatenates the config home, templates/ and the name, plus an underscore and the subtype
	 * when given, so csv with tree gives <home>templates/csv_tree; returns null if the home or the
	 * name is null.
	 */
	private static String buildTemplatePath(String templateFileName, String subType) {
		String templateDir = null;
		templateDir = AppEnvironment.getSystemConfigHome();
		if (templateDir == null || templateFileName == null) {
			AppEnvironment.logDebug(" !! Can't get system config home dir. Abort.", 1);
			return null;
		}
		templateDir += "templates/";

		String templatePath = templateDir + templateFileName;

		if (subType != null) {
			templatePath += "_" + subType;
		}
		return templatePath;
	}

	@Override
	public final void loadTemplate() {

		String templateDir = AppEnvironment.getSystemConfigHome();
		if (templateDir == null) {
			AppEnvironment.logDebug(" !! Can't get system config home dir. Abort.", 1);
			return;
		}
		templateDir += "templates/";

		// For the csv format this is <home>templates/csv/serializeTemplate_default.s4s.
		defaultTemplate = templateDir + getExtension() + "/serializeTemplate_default.s4s";
		String templatePrefix = defaultTemplate;
		if (templatePrefix != null) {
			// The last underscore falls in _default.s4s, so the cut leaves
			// <home>templates/csv/serializeTemplate and the user file becomes
			// serializeTemplate_UserDefault.s4s in the same folder.
			int index = templatePrefix.lastIndexOf("_");
			if (index != -1 && templatePrefix.length() > index) {
				templatePrefix = templatePrefix.substring(0, index);
			} else {
				templatePrefix = null;
			}
		}
		userTemplate = templatePrefix + "_" + userTemplateName + ".s4s";

		AppEnvironment.logDebug("default template = " + defaultTemplate, 1);
		AppEnvironment.logDebug("user template = " + userTemplate, 1);
		AppEnvironment.logDebug("template path prefix= " + defaultTemplate, 1);

		TWMNode node = null;
		// The user template wins. If it exists but fails to load, the default file is tried next.
		if (FileHelper.fileExists(userTemplate)) {
			try {
				node = TreeXmlFile.readFile(userTemplate);
				if (serializer != null) {
					// Clears earlier settings before the user file is applied; the default branch
					// below loads without this reset.
					serializer.reset();
					serializer.loadSettings(node);
					AppEnvironment.logDebug("Loaded user template. (" + userTemplate + ")", 1);
					// Notification is queued on the Swing event thread, so listeners attach only
					// after this method has returned.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							notifySynchronizers();
						}
					});
					// Returning here keeps the default file and the fallback from replacing the
					// user settings.
					return;
				}
				// Reached only when serializer is null; control then moves on to the default file.
				AppEnvironment.logDebug("!! Failed loading user template. (" + userTemplate + ")", 1);
			} catch (Exception ef) {
				// A read or load error is printed and the default file is tried next.
				ef.printStackTrace();
			}
		}
		if (FileHelper.fileExists(defaultTemplate)) {
			try {
				node = TreeXmlFile.readFile(defaultTemplate);
				if (serializer != null) {
					serializer.loadSettings(node);
					AppEnvironment.logDebug("Loaded default template. (" + defaultTemplate + ")", 1);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							notifySynchronizers();
						}
					});
					return;
				}
				AppEnvironment.logDebug("!! Failed loading default template. (" + defaultTemplate + ")", 1);
			} catch (Exception ef) {
				// A read or load error is printed and the built-in fallback below runs.
				ef.printStackTrace();
			}
		} else {
			AppEnvironment.logDebug("!! Failed loading default/user template. (" + defaultTemplate + ")", 1);
		}

		// Fail to load template
		// create a default template from scratch
		if (serializer != null) {
			// Builds a minimal settings tree through a shell: /General, a TemplateName of Default
			// and /MediaSpecific.
			DataDirNode base = new DataDirNode("SelializeTemplate");
			Shell shell = new Shell();
			shell.setRoot(base);
			shell.reset();
			try {
				shell.getDirectory("/General");
				shell.setString("TemplateName", "Default");
				shell.getDirectory("/MediaSpecific");
			} catch (ConfigException e) {
				e.printStackTrace();
			} catch (DuplicateNodeException e) {
				e.printStackTrace();
			}
			// Errors from the shell calls above are only printed, so whatever tree was built is
			// still applied.
			serializer.loadSettings(base);
			AppEnvironment.logDebug("Loaded default template. (" + defaultTemplate + ")", 1);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					notifySynchronizers();
				}
			});
		} else {
			AppEnvironment.logDebug("!! Failed loading default template. (" + defaultTemplate + ")", 1);
		}
	}

	@Override
	public final void saveTemplate() {
		// Despite the variable name this is the full path <home>templates/<extension>, created as
		// a directory if missing; a null config home skips the step.
		String templateDir = buildTemplatePath(this.getExtension(), null);
		if (templateDir != null) {
			if (!FileHelper.fileExists(templateDir)) {
				if (FileHelper.createDirectories(templateDir)) {
					AppEnvironment.logDebug("## Created " + this.getExtension() + " template directory.", 1);
				}
			}
		}
		// Writes only when the config shell reports changes, and only to the user template path
		// loadTemplate computed; the default file is not written here.
		Shell style = serializer.getConfig();
		if (style != null) {
			if (style.isModified()) {
				if (userTemplate != null) {
					style.saveToFile(userTemplate);
				}
			}
		}
	}

	public final void notifySynchronizers() {
		// Every listener receives the same config shell instance.
		Shell shell = serializer.getConfig();
		if (synchronizers != null && !synchronizers.isEmpty()) {
			AppEnvironment.logDebug(" ## call ConfigSynchronizer::onFinishLoadingConfig(shell)", 1);
			Iterator synchronizerIterator = synchronizers.iterator();
			while (synchronizerIterator.hasNext()) {
				TWMUIShellListenerIntf listener = (TWMUIShellListenerIntf) synchronizerIterator.next();
				listener.attachShell(shell);
			}
		}
	}

	@Override
	public void save() throws FileNotFoundException {
		if (viewer == null) {
			return;
		}

		// Export starts at the focused element and falls back to the tree's top; with neither,
		// nothing is exported.
		TWMUIViewTreeElemIntf exportStartElem = viewer.getFocusedElement();
		if (exportStartElem == null) {
			exportStartElem = viewer.getTopElem();
		}
		if (exportStartElem == null) {
			return;
		}

		if (serializer == null) {
			return;
		}

		// Each save starts from a cleared serializer and takes the file path currently bound to
		// the viewer as its source.
		serializer.reset();
		serializer.setSourcePath(viewer.getBindedFilePath());

		Shell style = serializer.getConfig();

		// Listeners detach before the style is re-read (isEnabled); with no listeners it is never re-read.
		if (synchronizers != null && !synchronizers.isEmpty()) {
			AppEnvironment.logDebug(" ## call ConfigSynchronizer::onBeforeUseConfig(shell)", 1);
			Iterator synchronizerIterator = synchronizers.iterator();
			while (synchronizerIterator.hasNext()) {
				TWMUIShellListenerIntf listener = (TWMUIShellListenerIntf) synchronizerIterator.next();
				listener.detachShell(style);
			}
			serializer.reloadSettings();
		}

		AppEnvironment.logDebug("serializing...", 1);
		// This check comes after the reset and the listener detach, so both have already happened
		// when a null path stops the save.
		if (outputPath == null) {
			AppEnvironment.logDebug("export path is NULL.", 1);
			return;
		}
		serializer.setOutputPath(outputPath);
		// The viewer's map controller is handed to the serializer as context before serializing.
		serializer.setContext(viewer.getMapController());
		// The string returned here is what gets written below when selfWriting is false.
		String serialized = serializer.nameOf(exportStartElem);

		AppEnvironment.logDebug("exporting :" + outputPath, 1);
		if (!selfWriting) {
			// OUTPUT to outputPath
			FileHelper.writeFile(outputPath, serialized);
		}
		AppEnvironment.logDebug("Done.:" + outputPath, 1);
	}

	@Override
	public abstract String getExtension();

	/**
	 * Null unless overridden; the tree HTML format returns tree.
	 */
	public String getSubType() {
		return null;
	}

	@Override
	public final void setViewer(TWMUIViewIntf viewer) {
		this.viewer = viewer;
	}

	@Override
	public final void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	@Override
	public final boolean addSynchronizer(TWMUIShellListenerIntf listener) {
		// The set is created on first use; adding the same listener again returns false and keeps
		// a single entry.
		if (synchronizers == null) {
			synchronizers = new HashSet();
		}
		boolean ret = false;
		ret = synchronizers.add(listener);
		AppEnvironment.logDebug("** add config synchronizer.", 1);
		return ret;
	}



}
