/*
 * Bridges JavaFX file drag and drop into the DOM of the page shown in a WebView. attach keeps the
 * view and a base URI, turns JavaScript on and registers two handlers. While files are dragged
 * over the view, the page gets synthetic dragover events on the element under the pointer. It also
 * gets a dragleave on the previous element whenever that element changes, tracked in
 * window.lastInjectedEvent. On drop, file paths are made relative to the base URI where possible,
 * escaped into a JavaScript array, passed to the page's setDropped function and sent in a
 * synthetic drop event.
 */
package jp.or.solnonia.common.ui.swing.dialog.web;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.web.WebView;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;

/**
 * WebViewへのdrag&drop処理をハンドリング。 エリア外への移動時はdragleaveイベントを発火して、HTMLに通知する。
 * エリア外であるかを判断するために、直前のdragover通知点が属するHTML Elementを動的に判断して、内外判定。
 */
public final class DragDropHandler {

  private WebView webView = null;
  /**
   * When null or not absolute, dropped files keep their absolute paths.
   */
  private String baseUri = null;  // 変換時のベースディレクトリ(URI)

  /**
   * 指定WebViewにdrag&dropリスナを追加する。
   *
   * @param webView
   */
  public final void attach(final WebView webView, String uri) {
    this.webView = webView;
    this.baseUri = uri;
    // Both handlers work only by running scripts in the page, so JavaScript must be on.
    this.webView.getEngine().setJavaScriptEnabled(true);

    this.webView.setOnDragOver(event -> onDragOver(event));
    this.webView.setOnDragDropped(event -> onDragDropped(event));
  }

  /**
   * WebViewにdrag oeverイベントを通知する。
   */
  private void onDragOver(DragEvent event) {
    final Dragboard dragboard = event.getDragboard();

    if (dragboard.hasFiles()) {
      // Accepting COPY on dragover is what allows a later drop event on the view.
      event.acceptTransferModes(TransferMode.COPY);

      // The two %d take the pointer position, the first %s the dragleave expression and the second
      // %s the dragover expression. Each expression sets dataTransfer.types to Files so page
      // handlers see a file drag.
      runScript(joinLines(
          "",
          "{",
          "  var newElement=document.elementFromPoint(%d,%d);",
          "  if (window.lastInjectedEvent && window.lastInjectedEvent != newElement) {",
          "     //fire dragout",
          "     window.lastInjectedEvent.dispatchEvent(%s)",
          "  }",
          "  window.lastInjectedEvent = newElement",
          // 現在位置の要素へdragoverを発火する
          "  newElement.dispatchEvent(%s);",
          "}"
          ),
          new Object[] {
              (int)event.getX(),
              (int)event.getY(),
              joinLines(
                  "",
                  "function() {",
                  "  var e = new Event('dragleave');",
                  "  e.dataTransfer={ types: ['Files']};",
                  "  return e;",
                  "}()"
                  ),
              joinLines(
                  "",
                  "function() {",
                  "  var e = new Event('dragover');",
                  "  e.dataTransfer={ types: ['Files']};",
                  "  return e;",
                  "}()"
                  ),
          });
    } else {
      // With no files no transfer mode is accepted, so the view refuses the drop.
      event.consume();
    }
  }

  /**
   * 複数行のスクリプトを一括して文字列化。
   */
  private static String joinLines(final String...strings) {
    // Callers pass an empty first string, so the joined script starts with a newline.
    return String.join("\n", Arrays.asList(strings));
  }

  /**
   * 指定javascriptをWebViewで実行する。
   * @param format
   * @param args
   */
  private void runScript(final String format, final Object...args) {
    // The pointer coordinates arrive truncated by the int casts, e.g. 12.7 becomes 12.
    webView.getEngine().executeScript(String.format(format, args));
  }

  /**
   * JavaScriptの単一引用符文字列リテラルに埋め込めるようにエスケープする。
   */
  private static String escapeJsString(final String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are doubled first so the backslashes added for quotes are not doubled again:
    // C:\a'b becomes C:\\a\'b.
    return value.replace("\\", "\\\\").replace("'", "\\'")
        .replace("\n", "\\n").replace("\r", "\\r");
  }

  private void onDragDropped(final DragEvent event) {
    boolean success = false;

    final Dragboard dragboard = event.getDragboard();
    if (dragboard.hasFiles()) {
      success = true;

      final String files = dragboard.getFiles().stream().map(File::getAbsolutePath).map(absPath -> {
        // Relative conversion happens only when the base URI is usable.
        if (absPath != null && this.baseUri != null && FileHelper.isAbsolutePath(this.baseUri)) {
          String path = FileHelper.toFileUri(absPath);
          String relPath = null;
          // When no relative path can be built, the absolute path is kept.
          if ((relPath=FileHelper.getRelativePath(this.baseUri, path)) != null) {
            relPath = FileHelper.toForwardSlashes(relPath);
          }
          AppEnvironment.logDebug("Resolve: baseURI:" + this.baseUri + "\n absPath=" + path + "\n relPath=" + relPath, 1);

          if (relPath != null) {
            absPath = relPath;
          }
        } else {
          AppEnvironment.logDebug("absPath=" + absPath, 1);
        }
        // Each file becomes { name: '...'}, and two files join to [{ name: 'a.txt'},{ name:
        // 'b/c.txt'}].
        return "{ "
            + "name: '" + escapeJsString(absPath) + "'"
            + "}";
      }).collect(Collectors.joining(",", "[", "]"));
      AppEnvironment.logDebug("Dragged Files: [" + files + "]", 1);

      runScript(
          joinLines(
              "",
              "{",
              "  var newElement=document.elementFromPoint(%d,%d);",
              "  newElement.dispatchEvent(%s);",
              "}"),
          new Object[]{
              (int)event.getX(),
              (int)event.getY(),
              String.format(
                      joinLines(
                          "",
                          "function() {",
                          " setDropped(%s);",
                          "  var e = new Event('drop');",
                          " e.dataTransfer={ files: %s};",
                          "  return e;",
                          "}()"
                      ),
                      files, files
                  )
          });
    }

    // Reports success only when files were dropped, and consuming stops further handling of the
    // event.
    event.setDropCompleted(success);
    event.consume();
  }
}
