/*
 * Callbacks that CustomWebView's JavaScript bridge forwards page events to: copy or share of a
 * range, a line or note on a selection, and a tap on an existing note.
 */
package com.bravano.vvportal.epubx.activity.view;

public interface ActionSelectListener {
    void onCopyOrShare(String startPoint, String endPoint);

    void onLineOrNote(String url, String uuid, String id, String oriIndex, String pageIndex, String color, String selectedText, String startPoint, String endPoint);

    void onClickNote(String url, String noteBody, String noteTitle, String noteUuid, String noteText, String noteHtmlId, String oriIndex, String pageIndex);
}
