/*
 * Lists BookEntry messages, or a single placeholder row when there are none. With no messages,
 * getItemCount reports 1 and getItemViewType reports 0, which onCreateViewHolder maps to a
 * NoPurchaseHolder. With messages present, every row is type 1 and a MessageHolder. setMessages
 * replaces the contents and sets hasData, which the placeholder receives together with a fixed
 * first argument of 1. The message image size is read from dimensions once and given to each
 * MessageHolder.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.model.BookEntry;
import com.bravano.vvportal.recyclerview.viewholder.MessageHolder;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private MessageHolder.MessageListener messageListener;
    private NoPurchaseHolder.NoPurchaseListener purchaseListener;

    private ArrayList<BookEntry> messages;
    private final int imageWidth;
    private final int imageHeight;
    private boolean hasData;

    public MessageAdapter(Context context, MessageHolder.MessageListener messageListener, NoPurchaseHolder.NoPurchaseListener purchaseListener) {
        this.inflater = LayoutInflater.from(context);
        this.messageListener = messageListener;
        this.purchaseListener = purchaseListener;
        this.messages = new ArrayList<>();
        this.hasData = true; // 默认有数据
        Resources resources = context.getResources();
        imageWidth = resources.getDimensionPixelSize(R.dimen.iv_msg_width);
        imageHeight = resources.getDimensionPixelSize(R.dimen.iv_msg_height);
    }

    /**
     * position must index a real message; with no messages, the single placeholder row has no
     * backing entry and get would throw. Only that one row is rebound after its status becomes 2.
     */
    public void markItemDone(int position) {
        messages.get(position).status = 2;
        notifyItemChanged(position);
    }

    public void setMessages(ArrayList<BookEntry> messageList) {
        // 先重置数据状态
        hasData = false;
        messages.clear();

        // For null or empty input, hasData stays false, so the placeholder is bound with false.
        // Before the first setMessages call it is bound with true.
        if (messageList != null && !messageList.isEmpty()) {
            hasData = true;
            messages.addAll(messageList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // 没有消息时返回 1，用于显示 NoPurchaseHolder
        int count = messages.size();
        return count == 0 ? 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // 没有消息时使用 NoPurchaseHolder
        if (messages.size() == 0) {
            return 0;
        }
        // The type depends only on whether the list is empty, never on position.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageHolder) {
            // Only reached when messages is non-empty, since MessageHolder rows exist only for
            // type 1.
            BookEntry messageRecord = messages.get(position);
            ((MessageHolder) holder).bind(messageRecord, position);
        } else if (holder instanceof NoPurchaseHolder) {
            ((NoPurchaseHolder) holder).bind(1, hasData);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            // 没有消息时显示 NoPurchaseHolder
            View view = inflater.inflate(R.layout.holder_no_purchase, parent, false);
            holder = new NoPurchaseHolder(view, purchaseListener);
        } else {
            View view = inflater.inflate(R.layout.holder_message, parent, false);
            holder = new MessageHolder(view, messageListener, imageWidth, imageHeight);
        }

        return holder;
    }
}
