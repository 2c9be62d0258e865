/*
 * Lists the user's organizations with logo, name and department, in two display states. Outside
 * select mode the selected organization gets a label and black text. In select mode every row
 * shows a check icon reflecting its selection, and all text is grey. Binding also records the
 * position of the selected item, which OrgInfoFragment reads to know what was picked.
 */
package com.bravano.vvportal.training;

import android.graphics.Color;
import android.widget.ImageView;

import cn.touchv.aGM4nb2.R;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bravano.vvportal.datasource.bean.OrgBean;
import com.bravano.vvportal.image.ImageLoader2;

public class OrgInfoAdapter extends BaseQuickAdapter<OrgBean, BaseViewHolder> {
    private final int greyColor;
    private final int blackColor;

    private boolean selectMode = false;
    /**
     * -1 means no selected item has been bound yet, and both binding and setSelectedPosition
     * overwrite it.
     */
    private int selectedPosition = -1;

    public OrgInfoAdapter(boolean selectMode) {
        super(R.layout.holder_org_info);
        this.selectMode = selectMode;
        greyColor = ColorUtils.string2Int("#6a6a6a");
        blackColor = Color.BLACK;
    }

    @Override
    protected void convert(BaseViewHolder holder, OrgBean bean) {
        int textColor;
        // Example: a selected organization in select mode takes the else branch, so it is grey and
        // has no label, and only its check icon shows the selection.
        if (bean.isSelected() && !selectMode) {
            holder.setVisible(R.id.iv_org_info_select_label, true);
            holder.setTextColor(R.id.tv_org_info_org, blackColor);
            textColor = blackColor;
        } else {
            holder.setVisible(R.id.iv_org_info_select_label, false);
            holder.setTextColor(R.id.tv_org_info_org, greyColor);
            textColor = greyColor;
        }
        holder.setTextColor(R.id.tv_org_info_dep, textColor);

        if (bean.isSelected()) {
            // This is updated as a side effect of binding, so it reflects only rows bound so far,
            // and when several beans are selected the last one bound wins.
            selectedPosition = holder.getAdapterPosition();
        }

        if (selectMode) {
            holder.setVisible(R.id.iv_org_info_select, true);
            holder.setImageResource(R.id.iv_org_info_select, bean.isSelected() ? R.mipmap.ic_org_select_en : R.mipmap.ic_org_select);
        } else {
            holder.setVisible(R.id.iv_org_info_select, false);
        }

        holder.setText(R.id.tv_org_info_org, bean.getOrgName());
        // Every occurrence of the literal token is replaced with a slash before display.
        holder.setText(R.id.tv_org_info_dep, bean.getDepartmentName().replace("&qiuheti&", "/"));

        ImageView ivLogo = holder.getView(R.id.iv_org_info_logo);
        ImageLoader2.loadLogo(R.mipmap.ic_org_select_logo, ivLogo, ivLogo, bean.getLogoUrl());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // A full rebind is needed because the colours, labels and icons of every row depend on the
        // mode.
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
