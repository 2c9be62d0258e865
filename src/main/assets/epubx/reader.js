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
// Marks the chapter's saved highlights again when the page is shown: [{id, text}], the first
// occurrence of each text within one text node.
function epubxMark(notes) {
    notes.forEach(function (n) {
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
        for (var node = walker.nextNode(); node; node = walker.nextNode()) {
            var at = node.data.indexOf(n.text);
            if (at >= 0) {
                var range = document.createRange();
                range.setStart(node, at);
                range.setEnd(node, at + n.text.length);
                var span = document.createElement('span');
                span.className = 'epubx-note';
                span.setAttribute('data-uuid', n.id);
                span.style.backgroundColor = '#b9d6f6';
                range.surroundContents(span);
                return;
            }
        }
    });
}
// Takes a deleted highlight's mark away, keeping its text.
function epubxUnmark(id) {
    var el = document.querySelector('span.epubx-note[data-uuid="' + id + '"]');
    if (el) el.outerHTML = el.innerHTML;
}
