package com.bravano.vvportal.recyclerview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.ItemClickCallback;
import com.bravano.vvportal.model.BookMeta;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.CategoryGroup;

/**
 * A category shown as a list (category display type 1): its name over one row per child
 * category. A tap on a child hands on the child's id and name, the group's id and the channel.
 */
public class CategoryListHolder extends RecyclerView.ViewHolder {

    private final TextView tvName;
    private final ViewGroup container;
    private final LayoutInflater inflater;
    private final ItemClickCallback clickCallback;

    public CategoryListHolder(View itemView, LayoutInflater inflater, ItemClickCallback clickCallback) {
        super(itemView);
        this.inflater = inflater;
        this.clickCallback = clickCallback;
        tvName = itemView.findViewById(R.id.tv_category_list_name);
        container = itemView.findViewById(R.id.container_category_list_children);
    }

    public void bindData(CategoryGroup group, CategoryChannel channel) {
        tvName.setText(group.name);
        // Clearing first matters because the holder is recycled. Without it, the rows of the group
        // bound before would stay above this group's rows.
        container.removeAllViews();
        // A group with null children shows only its name. An empty list ends the same way through
        // the loop.
        if (group.children == null) {
            return;
        }
        for (BookMeta child : group.children) {
            // the child layout is the name's TextView alone
            TextView row = (TextView) inflater.inflate(R.layout.holder_category_child, container, false);
            row.setText(child.name);
            // Each lambda captures its own child, so a tap reports that child's order type, id and
            // keyword. The ids are passed as text, together with the group's id and the channel.
            row.setOnClickListener(v -> {
                if (clickCallback != null) {
                    clickCallback.onItemClick(child.orderType, String.valueOf(child.categoryId), channel.type,
                            String.valueOf(group.categoryId), channel.id, child.keyword, channel);
                }
            });
            container.addView(row);
        }
    }
}
