package jp.or.solnonia.common.ui.swing.util;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

/**
 * An interface of exporting action for the file.
 */
public interface FileExporter {
	/**
	 * このオブジェクトに対して、ファイルをエクスポートする.
	 * @param expFilePath 上書きするかどうかの確認後、保存ダイアログで指定されたパス.
	 * @return  エクスポート結果として生成されたファイル.
	 * @throws IOException
	 * @throws XMLStreamException
	 */
	public String saveTo(String expFilePath) throws IOException, XMLStreamException;
}
