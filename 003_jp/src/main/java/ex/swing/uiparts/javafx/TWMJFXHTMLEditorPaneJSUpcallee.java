/*
 * Bridges a JavaFX WebEngine page and its Swing editor pane. JavaScript in the page calls
 * setModified and log, and both hand their work to the Swing event thread with invokeLater.
 * hookClickListener runs on the JavaFX thread and walks the anchor elements of the engine's
 * current document. It attaches one of two click listeners to each anchor and tags it with a
 * twmdone attribute. Both listeners share _onClickLinkListenerBody, whose result decides whether
 * the click's default action is cancelled or its propagation is stopped.
 */
package ex.swing.uiparts.javafx;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.core.AppEnv;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

// Receives calls from JavaScript running inside the HTML editor pane
public class TWMJFXHTMLEditorPaneJSUpcallee {
	/**
	 * Read from the pane once in init, and hookClickListener takes its document from this engine,
	 * so following a different engine needs a new init call.
	 */
	WebEngine webEngine = null;
	TWMJFXHTMLEditorPane targetPane = null;


	public TWMJFXHTMLEditorPaneJSUpcallee(TWMJFXHTMLEditorPane tp) {
		init(tp);
	}


	public void init(TWMJFXHTMLEditorPane tp) {
		this.targetPane = tp;
		webEngine = targetPane.getWebEngine();
	}


	/**
	 * targetPane is touched only on the Swing event thread, so this returns at once and the change
	 * lands later.
	 */
	public void setModified(final boolean modified) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				targetPane.setModified(modified);
				AppEnv.logAtLevel("JFXPane/ JS: Content modified:" + modified, 1);
			}
		});
	}


	public void log(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				AppEnv.logAtLevel("JFXPane/ JS: " + message, 1);
			}
		});
	}


	/**
	 * Used for anchors that carry an href, which open only in viewer mode. A false result cancels
	 * the default action, while true lets the default action run but stops propagation.
	 */
	EventListener listenerForLinkClick = new EventListener() {
		@Override
		public void handleEvent(Event ev) {
			if(false == _onClickLinkListenerBody(ev, false))
				ev.preventDefault();
			else
				ev.stopPropagation();
		}
	};


	/**
	 * Used for anchors with no href; forceOpen skips the viewer-mode check.
	 */
	EventListener listenerForLinkClickAlwaysOpen = new EventListener() {
		@Override
		public void handleEvent(Event ev) {
			if(false == _onClickLinkListenerBody(ev, true))
				ev.preventDefault();
			else
				ev.stopPropagation();
		}
	};


	/**
	 * Returns false to cancel the click, otherwise openURI's result or true. For example, text "
	 * -12" matches the pattern (one or more spaces, minus or plus signs, then digits) and gives
	 * false, while plain "12" has no leading sign character and passes on.
	 */
	final boolean _onClickLinkListenerBody(final Event ev, final boolean forceOpen) {
		Node n = (Node)ev.getTarget();
		String text = n.getTextContent();

		AppEnv.logAtLevel("Click event detected :" + n.getNodeName() + ", " + n.getTextContent(), 1);
		if(n.getNodeName().equals("SPAN") || (text != null && text.matches("^(\\s|-|\\+)+\\d+$"))) {	/* Reject spans and signed numbers */
			return false;
		}

		if ( n.hasAttributes()) {
			NamedNodeMap attrs = n.getAttributes();
			String hrefVal = null;
			Node foundAttr = null;

			if( (foundAttr = attrs.getNamedItem("href")) != null) {
				hrefVal = foundAttr.getNodeValue();
				AppEnv.logAtLevel("Clicked href=" + hrefVal, 1 );
			}

			// Outside viewer mode and without forceOpen, the href is only logged and true is
			// returned.
			if(targetPane.isViewerMode() || forceOpen) {
				if(foundAttr != null) {
					hrefVal = foundAttr.getNodeValue();
					if(targetPane.getOnBeforeOpenLink() == null) {
						return targetPane.openURI(hrefVal);
					} else {
						return targetPane.openURI(hrefVal);
					}
				}
			}
		}

		return true;

	}


	public synchronized void hookClickListener() {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				int cnt = 0;
				Document doc = webEngine.getDocument();

				if (doc == null) {
					return;
				}

				// Anchors with no attributes at all get no listener. Every other anchor gets the
				// href or the no-href listener.
				NodeList lists = doc.getElementsByTagName("a");
				Node n = null;

				for (int i = 0; i < lists.getLength(); i++) {
					if((n = lists.item(i)).hasAttributes()) {
						NamedNodeMap attrs = n.getAttributes();
						Node foundAttr = null;
						attrs.getNamedItem("twmdone");
						foundAttr = attrs.getNamedItem("href");

						EventTarget et = (EventTarget)n;
						if(foundAttr == null) {
							et.addEventListener("click", listenerForLinkClickAlwaysOpen, false);
							((Element)n).setAttribute("twmdone", "true");
							cnt++;
						} else {
							et.addEventListener("click", listenerForLinkClick, false);
							((Element)n).setAttribute("twmdone", "true");
							cnt++;
						}
					}
				}
				AppEnv.logAtLevel("Hooked / Total: " + cnt + "/" + lists.getLength(), 1);
			}
		});
	}

}
