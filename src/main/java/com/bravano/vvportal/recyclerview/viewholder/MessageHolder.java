/*
 * Binds one message row. The constructor fixes the image size once, and each bind writes the title
 * and text, dims the row for status 2, loads the banner's cover and reports the tap with the row's
 * position.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookEntry;

/** One message of MessageAdapter: its content's cover, its title and its text; read messages (status 2) are dimmed. */
public class MessageHolder extends RecyclerView.ViewHolder {

    public interface MessageListener {
        void onMessageClick(BookEntry message, int position);
    }

    private final ImageView ivImage;
    private final TextView tvTitle;
    private final TextView tvSubtitle;
    private final MessageListener listener;

    public MessageHolder(View itemView, MessageListener listener, int imageWidth, int imageHeight) {
        super(itemView);
        this.listener = listener;
        ivImage = itemView.findViewById(R.id.iv_message);
        tvTitle = itemView.findViewById(R.id.tv_message_title);
        tvSubtitle = itemView.findViewById(R.id.tv_message_subtitle);
        // Set once per holder, so every message bound to it gets the same image box.
        ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
        lp.width = imageWidth;
        lp.height = imageHeight;
        ivImage.setLayoutParams(lp);
    }

    public void bind(BookEntry message, int position) {
        // the parser keeps a message's title in the entry's cover and its text in title
        tvTitle.setText(message.cover);
        tvSubtitle.setText(message.title);
        // Alpha is set on every bind, both ways, so a recycled row that was dimmed turns opaque
        // again for a message whose status is not 2.
        itemView.setAlpha(message.status == 2 ? 0.5f : 1f);
        // Without a banner, the loader is called with a null URL.
        ImageLoader2.loadImage(ivImage, ivImage, message.banner != null ? message.banner.coverUrl : null);
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMessageClick(message, position);
            }
        });
    }
}
