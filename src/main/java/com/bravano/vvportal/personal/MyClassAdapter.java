/*
 * List adapter that inflates one layout per TeachClassBean and fills in its training name and time
 * text.
 */
package com.bravano.vvportal.personal;

import cn.touchv.aGM4nb2.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravano.vvportal.training.datasource.TeachClassBean;

import java.util.List;

public class MyClassAdapter extends BaseQuickAdapter<TeachClassBean, BaseViewHolder> {

    public MyClassAdapter(List<TeachClassBean> data) {
        super(R.layout.layout_teach_bean, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TeachClassBean item) {
        // convert runs for each bound row and overwrites both texts, so recycled rows never keep
        // stale values.
        helper.setText(R.id.tv_teach_class_name, item.getTrainingName());
        helper.setText(R.id.tv_teach_class_time, item.getTimeText());
    }
}
