// The reader's page script: highlights, notes and copying report to the app's "JSInterface" bridge.
function rangeChangeColorAndroid(color) {
    var sel = window.getSelection();
    if (!sel || sel.rangeCount === 0 || sel.isCollapsed) return;
    var text = sel.toString();
    var uuid = 'n' + Date.now();
    var span = document.createElement('span');
    span.className = 'epubx-note';
    span.setAttribute('data-uuid', uuid);
    span.style.backgroundColor = color;
    try { sel.getRangeAt(0).surroundContents(span); } catch (e) { return; }
    sel.removeAllRanges();
    JSInterface.onLineOrNote(location.href, uuid, '', '', '', color, text, '', '');
}
function copySelectedText(flag) {
    JSInterface.onCopyOrShare('', '');
}
document.addEventListener('click', function (e) {
    var el = e.target.closest ? e.target.closest('span.epubx-note') : null;
    if (el) {
        JSInterface.onClickNote(location.href, '', '', el.getAttribute('data-uuid'), el.textContent, '', '', '');
    }
});
