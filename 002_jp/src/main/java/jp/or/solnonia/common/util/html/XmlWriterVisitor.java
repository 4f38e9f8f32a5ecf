/*
 * Mirrors a jsoup node tree into an XMLStreamWriter. head opens each element with all its
 * attributes and writes text nodes as characters, and tail closes the element, so start and end
 * calls stay paired. The document root is skipped, and comments and other non-text nodes are not
 * written.
 */
package jp.or.solnonia.common.util.html;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

final class XmlWriterVisitor implements NodeVisitor {
	private XMLStreamWriter writer;
	XmlWriterVisitor(final XMLStreamWriter w) {
		writer=w;
	}
	@Override
	public final void tail(final Node node, final int depth) {
		if(node instanceof Element) {
			if(node.nodeName().equals("#document")) return;
			try {
				writer.writeEndElement();
			} catch (XMLStreamException e) {
				// NodeVisitor methods cannot throw checked exceptions, so stream errors are
				// rethrown unchecked, which ends the traversal.
				throw new IllegalStateException(e);
			}
		}
	}
	@Override
	public final void head(final Node node, final int depth) {
		try {
			if(node instanceof Element) {
				if(node.nodeName().equals("#document")) return;
				writer.writeStartElement(node.nodeName());
				Attributes attributes = node.attributes();
				for (Attribute at : attributes) {
					writer.writeAttribute(at.getKey(), at.getValue());
				}
			} else if (node instanceof TextNode) {
				TextNode tn = (TextNode) node;
				String str = tn.getWholeText();
				// The writer escapes the text, so markup characters inside text come out as
				// entities.
				writer.writeCharacters(str);
			}
		} catch (XMLStreamException e) {
			throw new IllegalStateException(e);
		}
	}
}
