/*
 * Abstract export target that loads a style template into a serializer and exports text through
 * it. newPage prefers the user template, then the default one, and otherwise builds a minimal
 * style, handing it to the serializer and scheduling a Swing task; endParagraph saves a modified
 * style to the user template path. save feeds config contents, export path and trailer through the
 * serializer, resolves them against a registry and writes to the path set by writeText. Registered
 * synchronizers see the style after the fallback loads and during each save.
 */
package jp.or.solnonia.common.util.template;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.exception.DirectoryException;
import jp.or.solnonia.common.ui.model.ConfigFile;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.ConfigSynchronizer;
import jp.or.solnonia.common.util.export.ExportTarget;
import jp.or.solnonia.common.util.format.TwmXmlCodec;
import jp.or.solnonia.common.util.node.TwmDataDirNode;
import jp.or.solnonia.common.util.node.view.Labeled;
import jp.or.solnonia.common.util.serializers.handler.ContentHandler;

public abstract class TemplateManager implements ExportTarget {
	private ConfigFile configFile = null;
	private String exportPath = null;
	private Labeled loadedTree = null;
	private ConfigSource uiRegistry = null;
	/**
	 * Set by subclasses; endParagraph and notifySynchronizersLoaded call getStyle on it directly,
	 * so it must be set before they run.
	 */
	protected ContentHandler serializer = null;
	// その他設定
	// styleテンプレート
	private String defaultTemplatePath = null;
	private String userTemplatePath = null;
	private String userTemplateSuffix = "UserDefault";
	private String cachedName = null;
	//
	private Set synchronizers = null;
	protected boolean skipWrite = false;

	@Override
	public final ContentHandler getSerializer(){
		return serializer;
	}

	@Override
	public void start(){
		// Do Nothing.
	}

	/**
	 * The config home is concatenated with no separator added, so a home of "H/" and name "html"
	 * give "H/templates/html"; a null home or name returns null.
	 */
	public static String templatePathFor(String cacheName){
		String path = null;
		if ((path = AppEnv.getSystemConfigHome()) == null || cacheName == null){
			AppEnv.logAtLevel(" !! Can't get system config home dir. Abort." , 1);
			return null;
		}
		return path + "templates/" + cacheName;
	}

	@Override
	public final void newPage() {
		String path = null;
		if ((path = AppEnv.getSystemConfigHome()) == null){
			AppEnv.logAtLevel(" !! Can't get system config home dir. Abort." , 1);
			return;
		}
		defaultTemplatePath = path + "templates/" + getFileName() + "/serializeTemplate_default.s4s";
		// 既定テンプレートのパスの最後の"_"より前を接頭辞にする
		int lastIndex;
		// Example: ".../templates/html/serializeTemplate_default.s4s" is cut at its last
		// underscore to ".../templates/html/serializeTemplate", then "_UserDefault.s4s" is
		// appended.
		userTemplatePath = (defaultTemplatePath != null && (lastIndex = defaultTemplatePath.lastIndexOf("_")) != -1
				&& defaultTemplatePath.length() > lastIndex ? defaultTemplatePath.substring(0, lastIndex) : null)
				+ "_" + userTemplateSuffix + ".s4s";
		AppEnv.logAtLevel("default template = " + defaultTemplatePath, 1);
		AppEnv.logAtLevel("user template = " + userTemplatePath, 1);
		AppEnv.logAtLevel("template path prefix= " + defaultTemplatePath, 1);
		// A user template wins over the default one; only this branch resets the serializer before
		// handing it the tree.
		if (FileUtils.exists2(userTemplatePath)) {
			Labeled node = null;
			try {
				node = TwmXmlCodec.read(userTemplatePath);
				if (serializer != null) {
					serializer.reset();
					serializer.accepts(node);
					AppEnv.logAtLevel("Loaded user template. (" + userTemplatePath + ")", 1);
					// Returning here skips notifySynchronizersLoaded, which only the built-in
					// fallback below reaches.
					SwingUtilities.invokeLater(new LoadUserTemplateTask(this));
					return;
				}
				// Reached when the serializer is null; after a read error the code likewise falls
				// through to the built-in fallback below.
				AppEnv.logAtLevel("!! Failed loading user template. (" + userTemplatePath + ")", 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (FileUtils.exists2(defaultTemplatePath)) {
			Labeled node = null;
			try {
				node = TwmXmlCodec.read(defaultTemplatePath);
				if (serializer != null) {
					serializer.accepts(node);
					AppEnv.logAtLevel("Loaded default template. (" + defaultTemplatePath + ")", 1);
					SwingUtilities.invokeLater(new LoadDefaultTemplateTask(this));
					return;
				}
				AppEnv.logAtLevel("!! Failed loading default template. (" + defaultTemplatePath + ")", 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AppEnv.logAtLevel("!! Failed loading default/user template. (" + defaultTemplatePath + ")", 1);
		}
		// Builds the fallback style: a root with a /General directory holding TemplateName=Default
		// and a /MediaSpecific directory.
		if (serializer != null) {
			TwmDataDirNode node = null;
			node = new TwmDataDirNode("SelializeTemplate");
			Shell style = new Shell();
			style.setRoot(node);
			style.reset();
			try {
				style.resolveDirectory("/General");
				style.setString("TemplateName", "Default");
				style.resolveDirectory("/MediaSpecific");
			} catch (ConfigException e) {
				e.printStackTrace();
			}catch (DirectoryException e) {
				e.printStackTrace();
			}
			serializer.accepts(node);
			AppEnv.logAtLevel("Loaded default template. (" + defaultTemplatePath + ")", 1);
			SwingUtilities.invokeLater(new CreateDefaultTemplateTask(this));
		} else {
			AppEnv.logAtLevel("!! Failed loading default template. (" + defaultTemplatePath + ")", 1);
			return;
		}
		notifySynchronizersLoaded();
	}

	@Override
	public final void endParagraph() {
		String path = null;
		// Creates the template directory for this subclass if it is missing, then saves the style
		// to the user template path only if it was modified and newPage has set that path.
		if ((path = templatePathFor(getFileName())) != null){
			if (!FileUtils.exists2(path)){
				if (FileUtils.mkdirs(path)){
					AppEnv.logAtLevel("## Created " + getFileName() + " template directory.", 1);
				}
			}
		}
		Shell style = serializer.getStyle();
		if (style != null && style.isModified()){
			if (userTemplatePath != null){
				style.saveToFile(userTemplatePath);
			}
		}
	}

	public final void notifySynchronizersLoaded(){
		Shell style = serializer.getStyle();
		if (synchronizers != null && !synchronizers.isEmpty()){
			AppEnv.logAtLevel(" ## call ConfigSynchronizer::onFinishLoadingConfig(shell)" , 1);
			// Each synchronizer receives the serializer's current style; HashSet order is
			// unspecified, so they run in no fixed order.
			for (ConfigSynchronizer sync : (Set<ConfigSynchronizer>) synchronizers){
				sync.onFinishLoadingConfig(style);
			}
		}
	}

	@Override
	public void save() throws FileNotFoundException {
		// Any missing config file, registry, serializer or export path ends the export silently;
		// the registry falls back to the config file's default registry.
		if (configFile == null){
			return;
		}
		ConfigSource registry = configFile.getRegistry();
		if (registry == null){
			registry = configFile.getDefaultRegistry();
		}
		if (registry == null){
			return;
		}

		if (serializer == null){
			return;
		}

		// Order matters: the serializer is reset, given the config contents, lets synchronizers
		// adjust the style, then gets the export path and trailer before resolveUrl renders the
		// text against the registry.
		serializer.reset();

		String contents = null;
		contents = configFile.getContents();
		serializer.addText(contents);
		Shell style = serializer.getStyle();
		if (synchronizers != null && !synchronizers.isEmpty()){
			AppEnv.logAtLevel(" ## call ConfigSynchronizer::onBeforeUseConfig(shell)" , 1);
			for (ConfigSynchronizer sync : (Set<ConfigSynchronizer>) synchronizers){
				sync.onBeforeUseConfig(style);
			}
			serializer.isEnabled();
		}
		//
		AppEnv.logAtLevel("serializing..." , 1);
		if (exportPath == null){
			AppEnv.logAtLevel("export path is NULL." , 1);
			return;
		}
		serializer.addLink(exportPath);
		serializer.addText(configFile.getTrailer());

		String buff = serializer.resolveUrl(registry);
		//
		AppEnv.logAtLevel("exporting :" + exportPath, 1);
		if (!skipWrite){
			FileUtils.writeFile(exportPath, buff);
		}
		AppEnv.logAtLevel("Done.:" + exportPath, 1);
	}

	@Override
	public abstract String getFileName();

	@Override
	public final void setStyle(ConfigFile configFile) {
		this.configFile = configFile;
	}

	@Override
	public final void writeText(String filePath){
		this.exportPath = filePath;
	}

	@Override
	public final boolean addSynchronizer(ConfigSynchronizer synchronizer){
		if (synchronizers == null){
			synchronizers = new HashSet();
		}
		boolean added = synchronizers.add(synchronizer);
		AppEnv.logAtLevel("** add config synchronizer." , 1);
		return added;
	}

}
