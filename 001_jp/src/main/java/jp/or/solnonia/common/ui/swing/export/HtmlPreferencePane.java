/*
 * A Swing panel for HTML export settings. It offers a choice between simple mode (a style sheet
 * path, with an option to embed it) and template mode (a template path plus the TOC and body
 * replacement strings), and below a separator, a thumbnail size threshold and a starting heading
 * level. Each field has its own listener attached. The two "参照" buttons go through chooseFile,
 * which fills the matching path field. readSettings makes sure the /MediaSpecific/HTML preference
 * nodes exist and then queues an HtmlPrefsLoader on the event thread to fill the controls.
 * writeSettings copies the controls back into the same nodes only when the modified flag is set.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.shell.Shell;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.exception.PreferenceException;
import jp.or.solnonia.common.exception.ResolveException;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.util.prefs.PreferenceDocument;

public final class HtmlPreferencePane extends AbstractPreferencePane {

	private static final long serialVersionUID = 4458933085070205347L;

	JTextField 				styleSheetPath;
	/**
	 * The constructor replaces this text with the localized label from the bundle.
	 */
	JCheckBox 				embedStyle = new JCheckBox("スタイルシートをHTMLに埋め込む");

	JCheckBox		 			thumbnailToggle = null;
	JSpinner					thumbnailSize = null;
	
	JSpinner					headingLevel = null;
	
	JTextField 				templatePath;
	JTextField				tocReplacement;
	JTextField				bodyReplacement;
	
	Box 							templateBox = null;
	Box							replacementBox = null;
	Box							styleSheetBox = null;
	JRadioButton 			simpleModeButton = null;
	JRadioButton			templateModeButton = null;
	/**
	 * Grouping the two mode radio buttons means only one of them can be selected at a time.
	 */
	private ButtonGroup modeGroup = new ButtonGroup();

	JCheckBox 			headingOption = null;

	private final MessageBundle messages = Logger.getInstance().getCatalog()
			.getBundle("/Main/Desktop/MenuBar/Tools/Export/HTML");
	
	// Constructor
	
	public HtmlPreferencePane () {
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		this.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

		Box lbHTMLSettings = Box.createHorizontalBox();
		this.add(lbHTMLSettings);
		
		JLabel label =  new JLabel (this.messages.getString("HTML出力の設定", "Dialogs/PreferencePane/lbHTMLSettings"));
		lbHTMLSettings.add(label);		

		label.setFont(new Font("MS UI Gothic", Font.PLAIN, 14));

		// Mode group
		{
			this.modeGroup.add(this.simpleModeButton);
	
			Box modeBox = Box.createHorizontalBox();
			this.add(modeBox);
	
			// simple Mode button
			this.simpleModeButton = new JRadioButton(
					this.messages.getString("簡易HTML", "Dialogs/PreferencePane/Mode/RbSimple"));
	
			this.modeGroup.add(this.simpleModeButton);
			modeBox.add(this.simpleModeButton);
	
			// Template Mode button
			this.templateModeButton = new JRadioButton(
					this.messages.getString("テンプレートHTMLを使う", "Dialogs/PreferencePane/Mode/RbUseTemplate"));
					
			modeBox.add(this.templateModeButton);
			this.modeGroup.add(this.templateModeButton);
	
			// Mode changes are reported through a change listener on the template button only.
			this.templateModeButton.addChangeListener(new TemplateModeListener(this));
		}

		// Rest
		{
			Box modeConfigBox = Box.createVerticalBox();
			
			this.add(modeConfigBox);
		
			// Simple Mode options
			{
				// Style sheet path
				this.styleSheetBox = Box.createHorizontalBox();
				modeConfigBox.add(this.styleSheetBox);
				JLabel label_1 = new JLabel(messages.getString("スタイルシートの場所",
				 													 "Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath"));
				this.styleSheetBox.add (label_1);		
				this.styleSheetPath = new JTextField ();
				// A document listener fires on every insertion or removal, so each keystroke in
				// the path is reported.
				this.styleSheetPath.getDocument().addDocumentListener(new StyleSheetPathListener(this));
				this.styleSheetBox.add(this.styleSheetPath);
				this.styleSheetPath.setColumns(20);
				// file chooser
				JButton styleSheetChooser = new JButton (
						this.messages.getString("参照", 
														 "Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose"));
				styleSheetChooser.addActionListener(new StyleSheetBrowseListener(this));
				this.styleSheetBox.add(styleSheetChooser);
				// An option to embed style sheet in html
				this.embedStyle.setText(
						this.messages.getString("スタイルシートをHTMLに埋め込む", 
														"Dialogs/PreferencePane/Mode/RbSimple/CkbEmbedStyleIntoHTML"));
				modeConfigBox.add(this.embedStyle);
				this.embedStyle.addChangeListener(new EmbedStyleListener(this));
				this.embedStyle.setHorizontalAlignment(SwingConstants.LEFT);
			}
	
			{
				this.templateBox = Box.createHorizontalBox();
				modeConfigBox.add(this.templateBox);
				// template Path
				JLabel lbTemplatePath  = new JLabel(
						this.messages.getString("テンプレートの場所", 
														"Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath"));
	
				this.templateBox.add(lbTemplatePath);
				this.templatePath = new JTextField();
				this.templatePath.getDocument().addDocumentListener(new TemplatePathListener(this));
				this.templatePath.setColumns(20);
	
				this.templateBox.add(this.templatePath);
				// file chooser
				JButton templateChooser = new JButton (
						this.messages.getString("参照", "Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose"));
				templateChooser.addActionListener(new TemplateBrowseListener(this));
				this.templateBox.add(templateChooser);
				// config Document Chapter, Body text
				this.replacementBox = Box.createHorizontalBox ();
				modeConfigBox.add(this.replacementBox);
				// toc
				JLabel lbTocString = new JLabel(
						this.messages.getString(
								"もくじ置換文字列", "Dialogs/PreferencePane/Mode/RbUseTemplate/lbStringForTOCReplacement"));
							
				// toc Text
				this.replacementBox.add(lbTocString);
				this.tocReplacement = new JTextField ();
				this.replacementBox.add (this.tocReplacement);
				this.tocReplacement.setColumns (10);
				this.tocReplacement.getDocument().addDocumentListener(new TocReplacementListener(this));
				// body
				JLabel lbBodyString = new JLabel(
						this.messages.getString(
								"本文置換文字列", "Dialogs/PreferencePane/Mode/RbUseTemplate/lbStringForBodyReplacement"));
				
				// body Text
				this.replacementBox.add(lbBodyString);
				this.bodyReplacement = new JTextField ();
				this.bodyReplacement.setColumns (10);
				this.bodyReplacement.getDocument().addDocumentListener(new BodyReplacementListener(this));			
				this.replacementBox.add (this.bodyReplacement);
			}
			
		}
		// Horizontal bar
		this.add (new JSeparator ());

		// Rest
		{
			// thumbnailize Panel
			Box thumbnailizeBox = Box.createHorizontalBox();
			this.add (thumbnailizeBox);
	
			// CheckBox
			this.thumbnailToggle = new JCheckBox(this.messages.getString(
					"幅", "Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb1"));
			this.thumbnailToggle.addChangeListener(new ThumbnailToggleListener(this));
			thumbnailizeBox.add (this.thumbnailToggle);
			// integer Spinner
			this.thumbnailSize = new JSpinner ();
			this.thumbnailSize.addChangeListener(new ThumbnailSizeListener(this));
			// The threshold is an integer from 0 to 2000 in steps of 1, starting at 0.
			this.thumbnailSize.setModel (new SpinnerNumberModel (0, 0, 2000, 1));
			thumbnailizeBox.add (this.thumbnailSize);
			// Tail text
			thumbnailizeBox.add (
					new JLabel(this.messages.getString("ピクセル以上の画像をサムネイル表示にする", 
																		 "Dialogs/PreferencePane/Options/Pictures/Thumbnailize/lb2")));
			thumbnailizeBox.add (Box.createHorizontalGlue());
			
			// Head fontsize config Panel
	
			Box headFontSizeBox = Box.createHorizontalBox();
			this.add (headFontSizeBox);
			
			// Check Box
			this.headingOption = new JCheckBox(this.messages.getString("見出レベル", 
																												 "Dialogs/PreferencePane/Options/Pictures/HTMLHeadSizeStartWith/lb1"));
			this.headingOption.addChangeListener(new HeadingOptionListener(this));
			headFontSizeBox.add (this.headingOption);
			// integer Spinner
			this.headingLevel = new JSpinner ();
			this.headingLevel.addChangeListener(new HeadingLevelListener(this));
			
			// The heading level is limited to 1 through 5, starting at 1.
			this.headingLevel.setModel (new SpinnerNumberModel (1, 1, 5, 1));
			
			headFontSizeBox.add (this.headingLevel);
			// Tail text
			headFontSizeBox.add(new JLabel (
					this.messages.getString("から開始する", "Dialogs/PreferencePane/Options/Pictures/HTMLHeadSizeStartWith/lb2")));
			headFontSizeBox.add (Box.createHorizontalGlue());
		}

	}

	// jfileChooserの起動
	public final void chooseFile (String mode) {
		// mode must be "Style" or "Template". For any other value, the filter below is built with
		// a null description and a null extension list.
		String[] forExtension = null;
		String fileType = null;
		String description = null;

		switch (mode) {
		case "Style":
			fileType = this.messages.getString(
					"css", "Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose/SelectionDialog/FileType");
			// The comma-separated type list becomes the filter extensions, so "html,htm" becomes
			// {"html", "htm"}, and the first entry is later used as the default extension.
			forExtension = fileType.split(",");

			description = this.messages.getString(
					"css-file", "Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose/SelectionDialog/FileExp");
			break;

		case "Template":
			fileType = this.messages.getString(
					"html,htm", "Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose/SelectionDialog/FileType");
			forExtension = fileType.split(",");

			description = messages.getString(
					"HTML", "Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose/SelectionDialog/FileExp");
			break;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter (new FileNameExtensionFilter (description, forExtension));
		// ファイル選択で filePathを初期化.
		switch (mode) {
		case "Style":
			if (this.styleSheetPath != null) {
				String styleSheet = this.styleSheetPath.getText();
				chooser.setDialogTitle(messages.getString(
						"Choose StyleSheet", "Dialogs/PreferencePane/Mode/RbSimple/lbStyleSheetPath/BtnChoose/SelectionDialog/Title"));
				// The chooser opens on whatever path is currently typed in the field, which may be
				// empty or may not exist.
				chooser.setSelectedFile (new File (styleSheet));
			}
			break;

		case "Template":
			if (this.templatePath != null) {
				String template = this.templatePath.getText();
				chooser.setDialogTitle(messages.getString(
						"Choose Template", "Dialogs/PreferencePane/Mode/RbUseTemplate/lbTemplatePath/BtnChoose/SelectionDialog/Title"));
				chooser.setSelectedFile (new File (template));
			}
			break;
		}		
		
		// The approve button is labelled "OK". Cancelling or closing the chooser leaves both path
		// fields unchanged.
		if (chooser.showDialog(this, "OK") == JFileChooser.APPROVE_OPTION) {
			String filePath = chooser.getSelectedFile().getPath();
		
			// 拡張子がなければ最初の拡張子を付ける
			if (PathUtil.getExtension (filePath) == null) filePath = filePath + "." + forExtension[0];

			switch (mode) {
				case "Style": if (this.styleSheetPath != null) this.styleSheetPath.setText(filePath);
											break;
				case "Template": if (this.templatePath != null) this.templatePath.setText(filePath);
											break;
			}
		}
	}

	// Accessor Implementations
	@Override
	public final void init () {
		// The first call creates a PreferenceDocument and attaches this pane to it, and later
		// calls reload the existing document instead.
		if (this.getDocument() == null) {
			this.setDocument(new PreferenceDocument());
			this.getDocument().attach(this);
		}
		else {
			this.getDocument().reload();
		}
	}

	@Override
	public final void save () throws FileNotFoundException {
		// Saving is delegated to the document, and FileNotFoundException reaches the caller.
		this.getDocument().save();
	}

	@Override
	public final void readSettings(final Shell shell){
		// 親ペインの rePageRow を隠す
		((ExportPreferencePane)this.getParent()).rePageRow.setVisible(false);	
		// With a null shell, no nodes are prepared and no loader is queued, so the controls keep
		// their current values.
		if(shell != null){
			try {
				shell.changeDirectory("/");
				// This is recorded before the tryResolveDir calls, so it reflects whether the HTML
				// node existed on entry.
				boolean htmlExists = shell.exists("/MediaSpecific/HTML");
				shell.tryResolveDir("/MediaSpecific/HTML/TemplatePath");
				shell.tryResolveDir("/MediaSpecific/HTML/TemplatePath/ToBeReplacedToIndexStr");
				shell.tryResolveDir("/MediaSpecific/HTML/TemplatePath/ToBeReplacedToBodyStr");
				shell.tryResolveDir("/MediaSpecific/HTML/Heading");
				// StyleSheetPath is resolved only when the HTML node was absent on entry, and a
				// ResolveException here is ignored.
				if(!htmlExists){
					try {
						shell.resolvePath("/MediaSpecific/HTML/StyleSheetPath", true);
					} catch (ResolveException e) { }
				}
				// The IMG node gets its defaults (thumbnails on, threshold "400") only when it is
				// missing, so stored values are not overwritten.
				if(!shell.exists("/MediaSpecific/HTML/IMG")){
					try {
						shell.resolvePath("/MediaSpecific/HTML/IMG", true);
						shell.setBoolean("/MediaSpecific/HTML/IMG", "EmbedImageThumb", true);
						shell.setAttribute("/MediaSpecific/HTML/IMG", "CreateImgThumbMinTh", "400");
					} catch (ResolveException e) { }
				}
			} catch (PreferenceException e) {
				// A PreferenceException ends node preparation early, but the loader below is still
				// queued.
				e.printStackTrace();
			}
			//かならず最後。
			SwingUtilities.invokeLater(new HtmlPrefsLoader(this, shell));
		}		
	}
	
	@Override
	public final void writeSettings(final Shell shell){
		// When modified is false, nothing is written and the shell is not used at all.
		if(this.modified){
			try {
				// The "." and "./..." paths below are relative to the directory set by the latest
				// changeDirectory, so the order of these calls matters.
				shell.changeDirectory("/MediaSpecific/HTML");
				shell.setBoolean(".", "EmbedStyleSheet", this.embedStyle.isSelected());
				// Simple mode is stored as UseTemplate false, because only the template button's
				// state is saved.
				shell.setBoolean(".", "UseTemplate", this.templateModeButton.isSelected());				
				shell.setValue("./StyleSheetPath", this.styleSheetPath.getText());
				shell.setValue("./TemplatePath", this.templatePath.getText());
				shell.setValue("./TemplatePath/ToBeReplacedToIndexStr", this.tocReplacement.getText());
				shell.setValue("./TemplatePath/ToBeReplacedToBodyStr", this.bodyReplacement.getText());
				shell.changeDirectory("/MediaSpecific/HTML/IMG");
				shell.setBoolean(".", "EmbedImageThumb", this.thumbnailToggle.isSelected());
				// The cast holds because a SpinnerNumberModel built from int arguments holds
				// Integer values.
				shell.setInt(".", "CreateImgThumbMinTh", (Integer) this.thumbnailSize.getValue());
				shell.changeDirectory("/MediaSpecific/HTML/Heading");
				shell.setBoolean(".", "HeadingOption", this.headingOption.isSelected());
				shell.setInt(".", "HeadingLevelStartsFrom", (Integer)this.headingLevel.getValue());
			} catch (PreferenceException e) {
				// A PreferenceException stops the writes at the failing call, and settings already
				// written stay written.
				e.printStackTrace();
			}
		}
	}
	
}
