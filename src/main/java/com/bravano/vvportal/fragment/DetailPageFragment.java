/*
 * Shows the book's introduction. The detail may arrive before or after the view exists, so both
 * onCreateView and setBookDetail call showDetail. It writes only once both the text view and the
 * detail are present, which means whichever of the two comes last fills the text.
 */
package com.bravano.vvportal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.BookDetail;

/** The content part of a book's detail page: the book's introduction, given by its detail page. */
public class DetailPageFragment extends Fragment {

    private BookDetail bookDetail;
    private TextView introText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_detail_page, container, false);
        introText = root.findViewById(R.id.tv_detail_page_intro);
        showDetail();
        return root;
    }

    public void setBookDetail(BookDetail bookDetail) {
        this.bookDetail = bookDetail;
        showDetail();
    }

    /**
     * Does nothing while either the text view or the detail is still null; the later of the two
     * calls fills the text.
     */
    private void showDetail() {
        if (introText != null && bookDetail != null) {
            introText.setText(bookDetail.intro);
        }
    }
}
