/*
 * Writes output to a given path and returns a result string, which chooseAndExport passes back.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.io.IOException;

import javax.xml.stream.XMLStreamException;

public interface Exporter {
  String export(String path) throws IOException, XMLStreamException;
}
