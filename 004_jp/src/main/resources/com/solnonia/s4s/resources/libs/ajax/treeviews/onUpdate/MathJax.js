/* MathJax option (onUpdate): pasted into htmlview.html's onUpdate() at $TVOPT_ONUPDATES$, run
   after each setContent. MathJax itself is NOT shipped; without it this does nothing. */
if (window.MathJax && MathJax.typesetPromise) {
  MathJax.typesetPromise([content()]).catch(function (e) { tvLog("MathJax: " + e); });
}
