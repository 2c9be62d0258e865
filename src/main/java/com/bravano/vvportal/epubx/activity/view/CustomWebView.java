/*
 * A WebView that replaces the platform text-selection menu with the app's own menu, and highlights
 * or copies text by running JavaScript functions in the loaded page. Page script calls back
 * through the JSInterface bridge, which forwards each call to the ActionSelectListener.
 * startSelection opens a second menu for an existing mark; instead of running script, that menu
 * posts HighlightEvent, NoteEvent or CopyTextEvent on the default EventBus. actionMode,
 * actionModeActive and actionDismissed are shared by all the menu paths. attachJsBridge must run
 * before page script can call back.
 */
package com.bravano.vvportal.epubx.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.epubreader.event.CopyTextEvent;
import com.bravano.vvportal.epubreader.event.HighlightEvent;
import com.bravano.vvportal.epubreader.event.NoteEvent;

import org.greenrobot.eventbus.EventBus;

public class CustomWebView extends WebView {
    /**
     * The action mode now shown, or null. finishActionMode finishes it and clears it.
     */
    ActionMode actionMode = null;
    public boolean actionModeActive = false;
    /**
     * True only after dismissActionMode(true) has closed an active menu. Opening any menu, or
     * closing one through a menu item, resets it to false.
     */
    public boolean actionDismissed = false;
    /**
     * Page index, selected text and note text from the latest startSelection. The menu callbacks
     * read these when an item is clicked, not when the menu opens.
     */
    int pageIndex = 1;
    String selectedText = "";
    String noteText = "";

    ActionSelectListener actionSelectListener;

    /**
     * Page script sees these methods under the name JSInterface. WebView calls them on a
     * background thread, not the UI thread, so each method reads the listener field once into a
     * local; the null check and the call then use the same object.
     */
    private class JsBridge {
        @JavascriptInterface
        public void onLineOrNote(String url, String uuid, String id, String oriIndex, String pageIndex, String color, String selectedText, String startPoint, String endPoint) {
            ActionSelectListener listener = actionSelectListener;
            if (listener != null) {
                listener.onLineOrNote(url, uuid, id, oriIndex, pageIndex, color, selectedText, startPoint, endPoint);
            }
        }

        @JavascriptInterface
        public void onCopyOrShare(String startPoint, String endPoint) {
            ActionSelectListener listener = actionSelectListener;
            if (listener != null) {
                listener.onCopyOrShare(startPoint, endPoint);
            }
        }

        @JavascriptInterface
        public void onClickNote(String url, String noteBody, String noteTitle, String noteUuid, String noteText, String noteHtmlId, String oriIndex, String pageIndex) {
            ActionSelectListener listener = actionSelectListener;
            if (listener != null) {
                listener.onClickNote(url, noteBody, noteTitle, noteUuid, noteText, noteHtmlId, oriIndex, pageIndex);
            }
        }
    }

    /**
     * Registers a new bridge on each call. Page script sees JSInterface only after the next page
     * load.
     */
    public void attachJsBridge() {
        addJavascriptInterface(new JsBridge(), "JSInterface");
    }

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the WebView on the application context, not on the context passed in.
     */
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
    }

    /**
     * Removes the items the platform put in the menu, inflates note_menu in their place and routes
     * every item to onMenuItemClicked. A null mode is returned unchanged and nothing is set.
     */
    private ActionMode setupActionMode(ActionMode mode) {
        if (mode != null) {
            actionMode = mode;
            MenuInflater inflater = actionMode.getMenuInflater();
            Menu menu = actionMode.getMenu();
            menu.clear();
            inflater.inflate(R.menu.note_menu, menu);

            int size = menu.size();
            for (int i = 0; i < size; ++i) {
                MenuItem item = menu.getItem(i);
                item.setOnMenuItemClickListener(this::onMenuItemClicked);
            }
        }
        return mode;
    }

    private boolean onMenuItemClicked(MenuItem item) {
        String js;
        // evaluateJavascript does not exist below API 19, so on those versions the script runs as
        // a javascript: URL through loadUrl.
        int sdkInt = Build.VERSION.SDK_INT;
        switch (item.getItemId()) {
            case R.id.menu_line:
                js = "javascript:rangeChangeColorAndroid('" + "#b9d6f6" + "')";
                if (sdkInt < 19) {
                    loadUrl(js);
                } else {
                    evaluateJavascript(js, null);
                }
                break;
            case R.id.menu_copy:
                js = "javascript:copySelectedText('1')";
                if (sdkInt < 19) {
                    loadUrl(js);
                } else {
                    evaluateJavascript(js, null);
                }
                break;
        }
        // Runs for every item, including ids not handled above, so any tap closes the menu and the
        // click counts as consumed.
        finishActionMode();
        return true;
    }

    /**
     * Runs the same scripts as the menu without touching the action mode. An unknown id returns
     * before any script runs.
     */
    public void runMenuAction(int id) {
        String js;
        switch (id) {
            case R.id.menu_line:
                js = "javascript:rangeChangeColorAndroid('" + "#b9d6f6" + "')";
                break;
            case R.id.menu_copy:
                js = "javascript:copySelectedText('1')";
                break;
            default:
                return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 19) {
            loadUrl(js);
        } else {
            evaluateJavascript(js, null);
        }
    }

    /**
     * Does nothing when no mode is held. Otherwise it finishes the mode and resets both flags, so
     * actionDismissed is false afterwards.
     */
    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
            actionModeActive = false;
            actionDismissed = false;
        }
    }

    /**
     * Acts only while a menu is active. actionDismissed is set after finishActionMode because that
     * call clears it; with dismiss true, the flag stays true until the next menu opens.
     */
    public void dismissActionMode(boolean dismiss) {
        if (actionModeActive) {
            finishActionMode();
            actionModeActive = false;
            actionDismissed = dismiss;
        }
    }

    /**
     * The floating callback captures top and left and offsets its content rect by them, so the
     * menu is placed relative to that point. This menu uses note_menu2 rather than note_menu.
     */
    public void startSelection(int pageIndex, String selectedText, String noteText, int top, int left) {
        this.pageIndex = pageIndex;
        this.selectedText = selectedText;
        this.noteText = noteText;
        // Floating action modes and Callback2 arrived in API 23. This branch calls the
        // superclass's two-argument startActionMode directly, so the override below does not
        // replace note_menu2 with note_menu.
        if (Build.VERSION.SDK_INT >= 23) {
            actionMode = super.startActionMode(new ActionMode.Callback2() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    Menu menu1 = mode.getMenu();
                    menu1.clear();
                    inflater.inflate(R.menu.note_menu2, menu1);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the platform the menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_line_del:
                            EventBus.getDefault().post(new HighlightEvent(CustomWebView.this.pageIndex, CustomWebView.this.selectedText, -1));
                            break;
                        case R.id.menu_note2:
                            // A note is posted only for non-empty text, and the text is then
                            // cleared, so a second tap cannot post the same note before the next
                            // startSelection.
                            if (!TextUtils.isEmpty(CustomWebView.this.selectedText)) {
                                EventBus.getDefault().post(new NoteEvent(CustomWebView.this.pageIndex, -1, CustomWebView.this.selectedText, 0, 0, "", ""));
                                CustomWebView.this.selectedText = "";
                            }
                            break;
                        case R.id.menu_copy2:
                            EventBus.getDefault().post(new CopyTextEvent(CustomWebView.this.noteText));
                            break;
                    }
                    finishActionMode();
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                    outRect.offset(left, top);
                }
            }, ActionMode.TYPE_FLOATING);
        } else {
            // Below API 23 a primary action mode is used, and no position is given.
            actionMode = super.startActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.note_menu2, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_line_del:
                            EventBus.getDefault().post(new HighlightEvent(CustomWebView.this.pageIndex, CustomWebView.this.selectedText, -1));
                            break;
                        case R.id.menu_note2:
                            if (!TextUtils.isEmpty(CustomWebView.this.selectedText)) {
                                EventBus.getDefault().post(new NoteEvent(CustomWebView.this.pageIndex, -1, CustomWebView.this.selectedText, 0, 0, "", ""));
                                CustomWebView.this.selectedText = "";
                            }
                            break;
                        case R.id.menu_copy2:
                            EventBus.getDefault().post(new CopyTextEvent(CustomWebView.this.noteText));
                            break;
                    }
                    finishActionMode();
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        }
        // These flags are set after the mode starts, so they are set even if the superclass
        // returned null.
        actionModeActive = true;
        this.actionDismissed = false;
    }

    public void setActionSelectListener(ActionSelectListener listener) {
        this.actionSelectListener = listener;
    }

    /**
     * Every selection menu the platform starts passes through here. The flags are set first, then
     * setupActionMode rebuilds the menu; a null result is returned as it is.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        actionModeActive = true;
        actionDismissed = false;
        ActionMode sel = super.startActionMode(callback, type);
        sel = setupActionMode(sel);
        return sel;
    }
}
