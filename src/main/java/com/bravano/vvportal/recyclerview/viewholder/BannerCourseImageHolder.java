/*
 * Shows the first series of a channel as a grid of book covers, two per row, each with the book's
 * name. At most showCount times two books are shown, and the title bar's more button appears when
 * the series has more than that. Tapping a cover posts a BookClickEvent with the BookItem stored
 * in the button's tag. Tapping "more" posts a ChannelMoreClickEvent for the channel. Each
 * bindChannel clears the container and rebuilds every row, so a recycled holder keeps nothing from
 * an earlier channel.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.touchv.aGM4nb2.R;

import com.ruffian.library.widget.RImageView;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.event.BookClickEvent;
import com.bravano.vvportal.event.ChannelMoreClickEvent;
import com.bravano.vvportal.qr.BookPageHelper;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.Series;

import org.greenrobot.eventbus.EventBus;

public class BannerCourseImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.ctb_banner_course_img)
    ChannelTitleBar ctb;
    @BindView(R.id.container_course_img)
    ViewGroup container;
    private final View rootView;

    public BannerCourseImageHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        ButterKnife.bind(this, itemView);
    }

    public void bindChannel(final int position, final CategoryChannel channel) {
        rootView.setBackgroundColor(channel.bgColor);
        ctb.setStyle(true);

        BookPageHelper.setChannelTitle(channel.title, channel.id, channel.titleStyle, ctb, false);

        BookPageHelper.applyChannelLayout(rootView, channel);
        // The listener is replaced on every bind, so the event always carries the channel bound
        // last.
        ctb.setChannelTitleMoreClickListener(() -> EventBus.getDefault().post(new ChannelMoreClickEvent(channel, true)));

        container.removeAllViews();

        // With no series the container stays empty and the more button is not shown.
        if (!channel.seriesList.isEmpty()) {
            Series series = channel.seriesList.get(0);

            int num = series.books.size();
            // For example, showCount 3 allows 6 books: 7 books give real 6 and show more, and 4
            // books give real 4 with no more button.
            int allow = channel.showCount * 2;
            int real = Math.min(allow, num);
            if (num > real) {
                // setChannelTitle above hid it, so a recycled holder does not keep it.
                ctb.showMoreButton();
            }

            // Two books per row.
            int row = real / 2 + (real % 2 == 0 ? 0 : 1);
            LayoutInflater inflater = LayoutInflater.from(BaseApplication.instance);
            for (int i = 0; i < row; i++) {
                int posLeft = i * 2;
                int posRight = posLeft + 1;
                // posLeft is always below real, because row is real/2 rounded up, so only the
                // right slot needs a bound check.
                BookItem leftBook = series.books.get(posLeft);
                String artLeft = ImageLoader2.getCoverUrl(leftBook);

                // With real 5 and i 2, posRight 5 is not less than 5, so the last row has only a
                // left book.
                BookItem rightBook = posRight >= real ? null : series.books.get(posRight);
                String artRight = posRight >= real ? null : ImageLoader2.getCoverUrl(rightBook);

                View view = inflater.inflate(R.layout.layout_banner_course_img_item, container, false);

                RImageView ivLeft = view.findViewById(R.id.iv_banner_course_img_left);
                TextView tvLeft = view.findViewById(R.id.tv_banner_course_img_left_name);
                View btnLeft = view.findViewById(R.id.btn_banner_course_img_left);

                RImageView ivRight = view.findViewById(R.id.iv_banner_course_img_right);
                TextView tvRight = view.findViewById(R.id.tv_banner_course_img_right_name);
                View btnRight = view.findViewById(R.id.btn_banner_course_img_right);

                // Clicks go through the button view, not the image, and the button's tag is what
                // onClick reads.
                btnLeft.setOnClickListener(this);
                btnLeft.setTag(leftBook);
                // Cover corners come from the app-wide config, not from the channel.
                ivLeft.setCorner(BaseApplication.instance.appConfig.coverCorner);
                ImageLoader2.loadImage(ivLeft, ivLeft, artLeft);
                tvLeft.setText(leftBook.name);
                if (rightBook != null) {
                    ivRight.setVisibility(View.VISIBLE);
                    tvRight.setVisibility(View.VISIBLE);
                    btnRight.setVisibility(View.VISIBLE);

                    btnRight.setOnClickListener(this);
                    btnRight.setTag(rightBook);
                    ivRight.setCorner(BaseApplication.instance.appConfig.coverCorner);
                    ImageLoader2.loadImage(ivRight, ivRight, artRight);
                    tvRight.setText(rightBook.name);

                } else {
                    // All three right-hand views are hidden together; INVISIBLE keeps their space
                    // so the left book keeps its place in the row.
                    ivRight.setVisibility(View.INVISIBLE);
                    tvRight.setVisibility(View.INVISIBLE);
                    btnRight.setVisibility(View.INVISIBLE);
                }

                container.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons get this listener, and each has a BookItem tag, so the cast holds.
        BookItem book = (BookItem) v.getTag();
        EventBus.getDefault().post(new BookClickEvent(book));
    }
}
