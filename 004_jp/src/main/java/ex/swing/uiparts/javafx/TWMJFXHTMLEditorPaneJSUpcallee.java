/*
 * Connects a page loaded in a JavaFX WebEngine to the Swing-side editor pane. Methods called from
 * page script queue their work onto the Swing event thread: the modified flag and log text.
 * hookClickListener walks the loaded document's anchors on the JavaFX thread and attaches one of
 * two click listeners to each anchor. Both listeners feed _onClickLinkListenerBody, which skips
 * span targets and sign-and-digit link text, then opens the href through the pane in viewer mode
 * or when forced. init must have captured the engine before hookClickListener runs.
 */
package ex.swing.uiparts.javafx;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.system.AppEnvironment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class TWMJFXHTMLEditorPaneJSUpcallee {

	// WebEngine参照
	WebEngine webEngine = null;
	// 本体 TWMJFXHTMLEditorPane 参照
	TWMJFXHTMLEditorPane targetPane = null;

	// Listener Body
	EventListener listenerForLinkClick = new EventListener() {
		// Passes forceOpen=false, so the href is opened only while the pane reports viewer mode.
		public void handleEvent(Event event) {
			boolean forceOpen = false;
			_onClickLinkListenerBody(event, forceOpen);
		}
	};

	EventListener listenerForLinkClickAlwaysOpen = new EventListener() {
		// Attached to anchors that had no href attribute when they were hooked; forceOpen=true
		// lets the open step run whatever the viewer mode is.
		public void handleEvent(Event event) {
			boolean forceOpen = true;
			_onClickLinkListenerBody(event, forceOpen);
		}
	};

	public TWMJFXHTMLEditorPaneJSUpcallee(TWMJFXHTMLEditorPane target) {
		init(target);
	}

	/**
	 * The engine is read from the pane once here; if getWebEngine later returns a different
	 * engine, init has to be called again or hookClickListener keeps reading the old document.
	 */
	public void init(TWMJFXHTMLEditorPane target) {
		this.targetPane = target;
		this.webEngine = target.getWebEngine();
	}

	/*
	 * JavaScriptからの通知用メソッド、およびその他
	 */
	// 更新通知
	public void setModified(boolean mode) {
		final boolean modFlg = mode;
		// Page script upcalls arrive on the JavaFX thread, so the pane update is posted to the
		// Swing event thread rather than run directly.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				targetPane.setModified(modFlg);
				AppEnvironment.logDebug("JFXPane/ JS: Content modified:" + modFlg, 1);
			}
		});
	}

	public void log(String msg) {
		final String xMsg = msg;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Uses print, not println, so the page has to supply its own line breaks.
				System.out.print(xMsg);
			}
		});
	}

	/**
	 * Returns false when the click is ignored, otherwise the openURI result, or true when nothing
	 * was opened.
	 */
	final boolean _onClickLinkListenerBody(Event evt, boolean forceOpen) {
		Node tgt = (Node) evt.getTarget();
		String tgtTxt = tgt.getTextContent();
		boolean handled = true;

		AppEnvironment.logDebug("Click event detected :" + tgt.getNodeName() + ", " + tgt.getTextContent(), 1);
		// スパンの場合か"-+"と数値のみのリンクは無視
		if (tgt.getNodeName().equals("SPAN") || (tgtTxt != null && tgtTxt.matches("^(\\s|-|\\+)+\\d+$"))) {
			// Ignore
			return false;
		}

		if (tgt.hasAttributes()) {
			NamedNodeMap na;
			na = tgt.getAttributes();
			// tgt now refers to the href attribute node, and is null when the clicked node has
			// attributes but no href.
			tgt = na.getNamedItem("href");
			if (tgt != null) {
				String href = tgt.getNodeValue();
				AppEnvironment.logDebug("Clicked href=" + href, 1);
			}
			// 必要ならURIオープン
			if (targetPane.isViewerMode() || forceOpen) {
				if (tgt != null) {
					String uri = tgt.getNodeValue();
					if (null != targetPane.getOnBeforeOpenLink()) {
						handled = targetPane.openURI(uri);
					} else {
						handled = targetPane.openURI(uri);
					}
				}
			}
		}

		return handled;
	}

	public synchronized void hookClickListener() {
		Platform.runLater(new Runnable() {
			public void run() {
				// DOM access is done inside Platform.runLater because the WebEngine document
				// belongs to the JavaFX thread; before any page is loaded the call does nothing.
				Document doc = webEngine.getDocument();
				if (doc == null)
					return;
				NodeList anchors = doc.getElementsByTagName("a");
				Node nd;

				int chgCount = 0;
				for (int i = 0; i < anchors.getLength(); i++) {
					// Anchors with no attributes at all get no listener and are not counted.
					if ((nd = anchors.item(i)).hasAttributes()) {
						NamedNodeMap na;
						na = nd.getAttributes();
						na.getNamedItem("twmdone");
						if ((nd = na.getNamedItem("href")) == null) {
							((EventTarget) anchors.item(i)).addEventListener("click", listenerForLinkClickAlwaysOpen, false);
							((Element) anchors.item(i)).setAttribute("twmdone", "true");
							// Every anchor that has attributes is counted, including anchors
							// already hooked by an earlier call.
							chgCount++;
						} else {
							((EventTarget) anchors.item(i)).addEventListener("click", listenerForLinkClick, false);
							((Element) anchors.item(i)).setAttribute("twmdone", "true");
							chgCount++;

						}
					}
				}
				// For example, 5 anchors where one has no attributes logs "4/5".
				AppEnvironment.logDebug("Hooked / Total: " + chgCount + "/" + anchors.getLength(), 1);
			}
		});
	}

}
