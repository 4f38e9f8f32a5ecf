/*
 * Copies the text runs of each paragraph it is given into one target paragraph, carrying over the
 * text and its character formatting (font, size, spacing, style flags and colour); PptxExporter
 * uses it to reproduce a layout's footer text in a new shape.
 */
package jp.or.solnonia.common.util.serializers;

import java.util.Iterator;
import java.util.function.Consumer;

import jp.or.solnonia.common.system.AppEnvironment;

import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;

final class ParagraphCopier implements Consumer {
	private PptxExporter owner = null;

	/**
	 * Receives every copied run; runs from successive paragraphs are appended here one after
	 * another.
	 */
	private XSLFTextParagraph paragraph = null;

	ParagraphCopier(final PptxExporter owner, XSLFTextParagraph tp) {
		this.owner = owner;
		this.paragraph = tp;
	}

	@Override
	public final void accept(Object obj) {
		// The raw Consumer type means any argument that is not a text paragraph fails here with a
		// ClassCastException.
		XSLFTextParagraph tp = (XSLFTextParagraph) obj;
		AppEnvironment.logDebug("tp: [" + tp.getText() + "]", 1);
		final Iterator<XSLFTextRun> it = tp.iterator();
		while (it.hasNext()) {
			final XSLFTextRun txr = it.next();
			XSLFTextRun newTextRun = paragraph.addNewTextRun();
			newTextRun.setCharacterSpacing(txr.getCharacterSpacing());
			newTextRun.setFontFamily(txr.getFontFamily());
			newTextRun.setFontSize(txr.getFontSize());
			newTextRun.setText(txr.getRawText());
			newTextRun.setCharacterSpacing(txr.getCharacterSpacing());
			newTextRun.setItalic(txr.isItalic());
			newTextRun.setBold(txr.isBold());
			newTextRun.setStrikethrough(txr.isStrikethrough());
			newTextRun.setSuperscript(txr.isSuperscript());
			// Subscript is set only when the source run has it; otherwise the new run keeps its
			// default.
			if (txr.isSubscript()) {
				newTextRun.setSubscript(true);
			}
			newTextRun.setFontColor(txr.getFontColor());
		}
	}
}
