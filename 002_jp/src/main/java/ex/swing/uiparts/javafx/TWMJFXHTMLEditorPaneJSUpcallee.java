/*
 * Bridges clicks and edit notifications from a JavaFX WebEngine page back to its
 * TWMJFXHTMLEditorPane. hookClickListener walks the loaded document on the JavaFX thread and
 * attaches one of two shared click listeners to each anchor. Both listeners delegate to
 * _onClickLinkListenerBody, whose result decides whether the browser's default handling is
 * cancelled. setModified and log are public entry points that hand their work to the Swing event
 * thread. init must run before hooking, since it takes the engine from the pane.
 */
package ex.swing.uiparts.javafx;

import javafx.application.Platform;
import javafx.scene.web.WebEngine;

import javax.swing.SwingUtilities;

import jp.or.solnonia.common.core.AppEnvironment;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventListener;

public class TWMJFXHTMLEditorPaneJSUpcallee {

  WebEngine webEngine = null;
  TWMJFXHTMLEditorPane targetPane = null;
  /**
   * Shared by every anchor that has an href, where a link opens only in viewer mode. A true result
   * both cancels the default navigation and stops the event from reaching enclosing elements.
   */
  EventListener listenerForLinkClick = new EventListener() {
    @Override
    public void handleEvent(org.w3c.dom.events.Event evt) {
      if(_onClickLinkListenerBody(evt, false)){
        evt.preventDefault();
        evt.stopPropagation();      
      }
    }
  };
  /**
   * Used for anchors without an href attribute; it passes alwaysOpen so the viewer-mode check is
   * bypassed.
   */
  EventListener listenerForLinkClickAlwaysOpen = new EventListener() {
    @Override
    public void handleEvent(org.w3c.dom.events.Event evt) {
      if(_onClickLinkListenerBody(evt, true)){
        evt.preventDefault();
        evt.stopPropagation();      
      }
    }
  };

  public TWMJFXHTMLEditorPaneJSUpcallee(TWMJFXHTMLEditorPane targetPane) {
    init(targetPane);
  }
  
  public void init(TWMJFXHTMLEditorPane targetPane) {
    this.targetPane = targetPane;
    this.webEngine = targetPane.getWebEngine();
  }

  public void setModified(boolean state) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        targetPane.setModified(state);
        AppEnvironment.logDebugAt("JFXPane/ JS: Content modified:"+state,1);
      }
    });
  }

  public void log(String msg) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        System.out.print(msg);
      }
    });
  }

  /**
   * Returns true when the click should be swallowed. Clicks on SPAN elements return false and
   * proceed normally, and so do clicks on text made of one or more whitespace, minus or plus
   * characters followed by digits, e.g. " -12" or "+3". When an href exists and the pane is in
   * viewer mode or alwaysOpen is set, openURI's result decides. Every other case returns true, so
   * in edit mode a link click does not navigate.
   */
  final boolean _onClickLinkListenerBody(org.w3c.dom.events.Event evt, boolean alwaysOpen) {
    org.w3c.dom.events.EventTarget target = evt.getTarget();
    Node targetNode = (Node)target;
    String nodeVal = targetNode.getTextContent();

    AppEnvironment.logDebugAt("Click event detected :"+targetNode.getNodeName()+", "+targetNode.getTextContent(),1);
    
    if((targetNode.getNodeName().equals("SPAN")) 
        || (nodeVal !=null && nodeVal.matches("^(\\s|-|\\+)+\\d+$"))){
      return false;
    }
    
    // リンクがクリックされた場合の処理
    if(targetNode.hasAttributes()) {
      NamedNodeMap nodeMap = targetNode.getAttributes();
      Node node = null;
      node = nodeMap.getNamedItem("href");
      if(node!=null) {
        AppEnvironment.logDebugAt("Clicked href="+node.getNodeValue(),1);
      }

      if((targetPane.isViewerMode() || alwaysOpen) && node!=null) {
        // ビューアーモード時は処理を横取りしてブラウザに飛ばす
        String linkUrl = node.getNodeValue();
        if(targetPane.getOnBeforeOpenLink()==null)
          return targetPane.openURI(linkUrl);
        else 
          return targetPane.openURI(linkUrl);
      }
    }
    return true;
  }
  
  /**
   * The DOM may only be touched on the JavaFX application thread, hence runLater; if no document
   * is loaded yet the call does nothing. Anchors without any attributes are not hooked, and each
   * hooked anchor is tagged twmdone="true".
   */
  public synchronized void hookClickListener() {
    Platform.runLater(new Runnable() {
      @Override
      public void run() {

        org.w3c.dom.Document doc = webEngine.getDocument();
        if(doc == null) return;
      
        // ドキュメント内のすべての<a>要素を取得
        NodeList allLinkNodes = doc.getElementsByTagName("a");
        org.w3c.dom.events.EventTarget target;
      
        // 各<a>要素にイベントリスナーを登録します
        int hookedCount = 0;
        for (int i = 0; i < allLinkNodes.getLength(); ++i) {
          Node node = allLinkNodes.item(i);
          if (node.hasAttributes()) {
            NamedNodeMap atts = node.getAttributes();
            Node hrefAtt = atts.getNamedItem("twmdone");
            hrefAtt = atts.getNamedItem("href");
            target = (org.w3c.dom.events.EventTarget)node;
            if(hrefAtt==null) {
              target.addEventListener("click", listenerForLinkClickAlwaysOpen, false);
              ((Element)node).setAttribute("twmdone","true");
              hookedCount++;
            }else {
              // 処理を横取りするリンク
              target.addEventListener("click", listenerForLinkClick, false);
              ((Element)node).setAttribute("twmdone","true");
              hookedCount++;
            }
          }
        }
        AppEnvironment.logDebugAt("Hooked / Total: "+hookedCount+"/"+allLinkNodes.getLength(),1);
      }
    });
  }
}
