package com.bravano.vvportal.personal;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravano.vvportal.model.BookItem;

/** The read record rows: the book's name and author, with a delete button (a child click). */
public class ReadRecordAdapter extends BaseQuickAdapter<BookItem, BaseViewHolder> {

    public ReadRecordAdapter() {
        super(R.layout.holder_read_record);
        // A tap on the delete button comes to the adapter's child-click listener, separate from a
        // tap on the row.
        addChildClickViewIds(R.id.btn_read_record_delete);
    }

    @Override
    protected void convert(BaseViewHolder helper, BookItem item) {
        helper.setText(R.id.tv_read_record_name, item.name);
        helper.setText(R.id.tv_read_record_author, item.author);
    }
}
