/*
 * Hosts a search bar above two child fragments that share one container: a start page with
 * keywords and recent searches, and a result page. It switches between them with hide and show
 * transactions, finding each child by "frag_search_prim" or "frag_search_result" plus the numeric
 * tag. curFrag records which page is visible, and textChanged records whether the input was edited
 * since the last search; both are saved and restored, along with any keyword not yet used. The
 * search button's text is also its mode: in cancel mode a click goes back, and in search mode it
 * runs a search. The IME search action, the button and a keyword picked on the start page all go
 * through search(), which checks the input and the network before showing results.
 */
package com.bravano.vvportal.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment2;
import com.bravano.vvportal.activity.HostActivity2;
import com.bravano.vvportal.callback.CoursePlayCallback;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.util.BookTitleFormatter;
import com.bravano.vvportal.util.ClickUtils;
import com.bravano.vvportal.util.FragmentUtil;

public class SearchFragment extends BaseFragment2 implements View.OnClickListener, EditText.OnEditorActionListener, TextWatcher, SearchPrimaryFragment.OnKeywordListener {

    private HostActivity2 host;
    private EditText searchInput;
    private TextView searchButton;
    private View deleteButton;

    /**
     * Comes from the KEY_TAG argument, or from the current time when there are no arguments. It is
     * the suffix of both child fragment tags and is passed to the children, so each child builds
     * its own request and broadcast tag from it.
     */
    private long tag;
    /**
     * Initial keyword to search for at once. initFragments uses it only when it first builds the
     * children, then sets it to null, so it is saved as null from then on.
     */
    private String keyword;
    // 0: primary (keywords and records) page, 1: search result page
    private int curFrag;
    /**
     * True once the user has edited the input since the last search. afterTextChanged uses it to
     * keep the button in search mode while the result page is showing.
     */
    private boolean textChanged;

    /**
     * Passed to the result fragment when it is created, and again when a restored one is found.
     * The field is not saved in the bundle, so it must be set before the view is built.
     */
    private CoursePlayCallback resultListener;
    private int companyId;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        searchButton = v.findViewById(R.id.btn_search_search);
        searchInput = v.findViewById(R.id.et_search_search);
        deleteButton = v.findViewById(R.id.btn_search_delete);
        bindListeners();

        // Here bundle is the saved instance state. A fresh fragment starts on the start page with
        // the flag false.
        if (bundle != null) {
            curFrag = bundle.getInt("KEY_CUR_FRAG");
            textChanged = bundle.getBoolean("KEY_TEXT_FLAG");
        } else curFrag = 0;

        // Runs after curFrag is restored so it knows which child to show.
        initFragments();
        showKeyboardIfNeeded(bundle);
        // An empty click listener makes the root view clickable, so taps on empty space stop here
        // and do not reach views behind the fragment.
        v.setOnClickListener(v1 -> {
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // After recreation the saved keyword is used instead of the argument. Because
            // initFragments sets the field to null once used, a restored fragment does not search
            // again for the initial keyword.
            keyword = savedInstanceState != null ? savedInstanceState.getString("KEY_WORD") : bundle.getString("KEY_WORD");
            tag = bundle.getLong("KEY_TAG");
            bundle.getString("FRAG_TAG");
            companyId = bundle.getInt("KEY_COMPANY_ID");
        } else tag = System.currentTimeMillis();
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("KEY_CUR_FRAG", curFrag);
        savedInstanceState.putBoolean("KEY_TEXT_FLAG", textChanged);
        savedInstanceState.putString("KEY_WORD", keyword);
    }

    @Override
    protected void onContextAttached(@NonNull Context context) {
        // The cast requires the hosting activity to be a HostActivity2; any other activity throws
        // ClassCastException here.
        host = (HostActivity2) getActivity();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text on the start page always switches to search mode. On the result page it
        // does so only if the user already edited the text, or if the input is focused, meaning
        // they are typing now. Otherwise the text was set while the input was unfocused, for
        // example after search() cleared focus, and the button stays in cancel mode.
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            if (curFrag != 1) {
                setSearchButtonSearch();
                textChanged = true;
                return;
            } else {
                if (textChanged) {
                    setSearchButtonSearch();
                    return;
                } else {
                    // Focus separates typing by the user from text set by code after search() has
                    // cleared focus.
                    if (searchInput.isFocused()) {
                        setSearchButtonSearch();
                        textChanged = true;
                        return;
                    } else setSearchButtonCancel(true);
                }
            }
        } else {
            // Empty text, such as after the delete button, means cancel mode and a return to the
            // start page.
            setSearchButtonCancel(true);
            if (curFrag != 0) hideSearchResult();
        }
        // Reached only on the cancel-mode paths, so the edit flag is reset whenever the button
        // shows cancel.
        textChanged = false;
    }

    public void setResultListener(CoursePlayCallback resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Does nothing, and leaves curFrag as it is, when the start page fragment is missing. The
     * first search adds the result fragment with the word as its argument, and it searches when
     * its view is created. Later searches reuse that fragment: they clear its old results, swap
     * visibility and call its search(word).
     */
    private void showSearchResult(String word) {

        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentByTag("frag_search_prim" + tag);
        SearchResultFragment cf = (SearchResultFragment) fm.findFragmentByTag("frag_search_result" + tag);

        if (f != null) {
            FragmentTransaction ft = FragmentUtil.beginTransaction(fm);
            if (cf == null) {
                cf = SearchResultFragment.newInstance(word, tag, companyId);
                cf.setResultListener(resultListener);
                ft.add(R.id.search_container, cf, "frag_search_result" + tag);
                ft.hide(f);
                ft.commit();
            } else {
                // Cleared before it is shown so the previous keyword's results are not visible
                // while the new search loads.
                cf.clearResults();
                ft.hide(f);
                ft.show(cf);
                ft.commit();
                cf.search(word);
            }
            curFrag = 1;
        }
    }

    /**
     * Returns to the start page only when both children exist. requestRecords refreshes the
     * recent-search list, because a successful search adds its word to the search history.
     */
    private void hideSearchResult() {
        if (curFrag == 0) return;

        FragmentManager fm = getChildFragmentManager();
        SearchPrimaryFragment f = (SearchPrimaryFragment) fm.findFragmentByTag("frag_search_prim" + tag);
        Fragment cf = fm.findFragmentByTag("frag_search_result" + tag);

        if (f != null && cf != null) {
            FragmentTransaction ft = FragmentUtil.beginTransaction(fm);
            ft.show(f);
            ft.hide(cf);
            ft.commit();
            f.requestRecords();
            curFrag = 0;
        }
    }

    /**
     * There are three cases. First, a fresh start with no children: it adds the start page and, if
     * an initial keyword was given, also adds a hidden-start-page result view for it. Second, a
     * restored fragment on the start page: the fragment manager has re-added the children, so they
     * are only shown, hidden and given their listeners again. Third, a restored fragment on the
     * result page: the same, with the result page visible.
     */
    private void initFragments() {

        FragmentManager fm = getChildFragmentManager();
        SearchPrimaryFragment f = (SearchPrimaryFragment) fm.findFragmentByTag("frag_search_prim" + tag);
        SearchResultFragment cf = (SearchResultFragment) fm.findFragmentByTag("frag_search_result" + tag);
        FragmentTransaction ft = FragmentUtil.beginTransaction(fm);

        if (curFrag == 0) {
            if (f == null) {
                f = SearchPrimaryFragment.newInstance(tag, companyId);
                f.setKeywordListener(this);
                ft.add(R.id.search_container, f, "frag_search_prim" + tag);

                if (!TextUtils.isEmpty(keyword)) {
                    // The initial keyword fills the input, and the button is put in cancel mode as
                    // after a finished search.
                    BookTitleFormatter.setTextSafe(searchInput, keyword);
                    setSearchButtonCancel(true);

                    if (cf == null) {
                        cf = SearchResultFragment.newInstance(keyword, tag, companyId);
                        cf.setResultListener(resultListener);
                        ft.add(R.id.search_container, cf, "frag_search_result" + tag);
                        ft.hide(f);
                    }
                    // Together with the cancel mode above, this leaves the state as search()
                    // would: flag cleared, result page current, and the keyword used only once.
                    textChanged = false;
                    curFrag = 1;
                    keyword = null;
                }
                ft.commit();
            } else {
                if (cf != null) {
                    ft.show(f);
                    ft.hide(cf);
                    ft.commit();
                    // Listeners are plain fields, not saved state, so restored children need them
                    // set again.
                    cf.setResultListener(resultListener);
                }
                f.setKeywordListener(this);
            }
        } else {
            if (f != null && cf != null) {
                ft.hide(f);
                ft.show(cf);
                ft.commit();
                f.setKeywordListener(this);
                cf.setResultListener(resultListener);
            }
        }
    }

    private void showKeyboardIfNeeded(Bundle savedInstanceState) {
        // Focuses the input and shows the keyboard on first creation when the input is not already
        // focused, and on any creation while the start page is current. A restored result page
        // therefore keeps the keyboard down.
        if ((savedInstanceState == null && !searchInput.isFocused()) || curFrag == 0) {
            searchInput.requestFocus();
            searchInput.postDelayed(this::showSoftInput, 500);
        }
    }

    private void showSoftInput() {
        // Uses the application's input method service; the null check skips the call if the
        // service is unavailable.
        InputMethodManager imm = (InputMethodManager) BaseApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The keys written here are the ones onCreate reads back.
     */
    public static SearchFragment newInstance(String keyword, long tag, String fTag, int companyId) {
        SearchFragment cf = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_WORD", keyword);
        bundle.putInt("KEY_COMPANY_ID", companyId);
        bundle.putLong("KEY_TAG", tag);
        bundle.putString("FRAG_TAG", fTag);
        cf.setArguments(bundle);
        return cf;
    }

    /**
     * Clearing focus first matters: afterTextChanged then treats later text changes as made by
     * code, so the button stays in cancel mode. Callers pass trimmed text, so input made only of
     * whitespace counts as empty here.
     */
    private void search(String word) {
        searchInput.clearFocus();
        if (TextUtils.isEmpty(word)) {
            host.showToast(R.string.sts_19004);
            // Clearing fires afterTextChanged with empty text, which sets cancel mode and returns
            // to the start page.
            searchInput.getText().clear();
        } else {
            if (ApiRequests.isNetworkAvailable()) {
                showSearchResult(word);
                // The argument false keeps the delete button visible, so the user can still clear
                // the searched text.
                setSearchButtonCancel(false);
                textChanged = false;
            } else host.showNetworkError();
        }
    }

    private void goBack() {
        host.onBackPressed();
    }

    /**
     * hideDeleteButton is false only after a successful search; every other caller hides the
     * delete button as well.
     */
    private void setSearchButtonCancel(boolean hideDeleteButton) {
        BookTitleFormatter.setTextSafe(searchButton, getString(R.string.sts_14027));
        if (hideDeleteButton) deleteButton.setVisibility(View.INVISIBLE);
    }

    private void setSearchButtonSearch() {
        BookTitleFormatter.setTextSafe(searchButton, getString(R.string.sts_19008));
        deleteButton.setVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        searchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated clicks are dropped before any handling.
        if (ClickUtils.isFastClick()) return;

        int id = v.getId();
        if (id == R.id.btn_search_search) {
            String word = searchInput.getText().toString();
            String cancel = searchButton.getText().toString();
            String goSearch = word.trim();
            // Empty text or cancel text goes back. Search text runs a search with the trimmed
            // input. Any other text does nothing.
            if (TextUtils.isEmpty(cancel) || cancel.equals(getString(R.string.sts_14027))) goBack();
            else if (cancel.equals(getString(R.string.sts_19008))) search(goSearch);
        } else if (id == R.id.btn_search_delete) {
            searchInput.getText().clear();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden for every editor action. Only IME_ACTION_SEARCH is consumed;
        // other actions return false and keep their default handling.
        ClickUtils.hideSoftInput(host);
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(searchInput.getText().toString().trim());
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onKeywordSelected(String keyword) {
        if (ApiRequests.isNetworkAvailable()) {
            keyword = keyword.trim();
            BookTitleFormatter.setTextSafe(searchInput, keyword);
            search(keyword);
        } else host.showNetworkError();
    }
}
