/*
 * Binds one category group to a picture cell. The constructor looks up the views once, and each
 * bindData call rewrites the name, asks ImageLoader2 to load the group's cover into the image
 * view, and replaces the click handler on the recycled row. That handler reports the channel and
 * the group together through the pair callback.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.ItemPairCallback;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.CategoryGroup;
import com.bravano.vvportal.screen.ItemClickListener;

/** A category shown as a picture with its name (category display type 2); a tap selects it. */
public class CategoryImgHolder extends RecyclerView.ViewHolder {

    private final ImageView ivCover;
    private final TextView tvName;
    /**
     * May be null; a tap then does nothing.
     */
    private final ItemPairCallback pairCallback;

    public CategoryImgHolder(View itemView, ItemClickListener listener, ItemPairCallback pairCallback) {
        super(itemView);
        this.pairCallback = pairCallback;
        ivCover = itemView.findViewById(R.id.iv_category_img);
        tvName = itemView.findViewById(R.id.tv_category_img_name);
    }

    public void bindData(int position, CategoryGroup group, CategoryChannel channel) {
        tvName.setText(group.name);
        ImageLoader2.loadImage(ivCover, ivCover, group.cover);
        itemView.setOnClickListener(v -> {
            if (pairCallback != null) {
                pairCallback.onItemPairSelected(channel, group);
            }
        });
    }
}
