/* MathJax option (include): pasted into htmlview.html's script at $TVOPT_INCLUDES$.
   MathJax itself is NOT shipped with the program. This loads a local copy from
   <libs/ajax>/MathJax/tex-chtml.js when one is put there (no network); when it is absent
   the script simply fails to load and nothing else happens. */
window.MathJax = { tex: { inlineMath: [["$", "$"], ["\\(", "\\)"]] }, startup: { typeset: false } };
(function () {
  var s = document.createElement("script");
  s.src = tvLibDir + "/MathJax/tex-chtml.js";
  s.onload = function () { if (window.onUpdate) onUpdate(); };
  s.onerror = function () { tvLog("MathJax not found: " + s.src); };
  document.head.appendChild(s);
})();
