package com.bravano.vvportal.personal;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ShelfItem;

/**
 * The bookcase rows: a book's or a series' name (and a book's author), with a delete button (a
 * child click).
 */
public class BookcaseAdapter extends BaseQuickAdapter<ShelfItem, BaseViewHolder> {

    public BookcaseAdapter() {
        super(R.layout.holder_bookcase);
        // Taps on the delete button go to the adapter's child-click listener, not to its
        // item-click listener.
        addChildClickViewIds(R.id.btn_bookcase_delete);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShelfItem item) {
        helper.setText(R.id.tv_bookcase_name, item.content.name);
        // A series gets an empty author, so a reused row does not keep a previous book's author.
        helper.setText(R.id.tv_bookcase_author, item.content instanceof BookItem ? ((BookItem) item.content).author : "");
    }
}
