/*
 * Reports the text the reader selects in a transcript page to the app. The app adds a
 * JavaScript interface named AndroidSelection (WebSelectHelper); once the selection has stopped
 * changing for a moment, its text is passed to AndroidSelection.onSelected(text). The same text is
 * not reported twice in a row, and an empty selection is not reported.
 */
(function () {
    'use strict';

    var DELAY_MS = 500;
    var lastText = '';
    var timer = null;

    function selectedText() {
        var selection = window.getSelection ? window.getSelection() : null;
        if (!selection) {
            return '';
        }
        return selection.toString().replace(/\s+/g, ' ').replace(/^ | $/g, '');
    }

    function report() {
        timer = null;
        var text = selectedText();
        if (text === lastText) {
            return;
        }
        lastText = text;
        if (text.length > 0 && window.AndroidSelection) {
            window.AndroidSelection.onSelected(text);
        }
    }

    function schedule() {
        if (timer !== null) {
            clearTimeout(timer);
        }
        timer = setTimeout(report, DELAY_MS);
    }

    document.addEventListener('selectionchange', schedule, false);
    document.addEventListener('touchend', schedule, false);
    document.addEventListener('mouseup', schedule, false);
})();
