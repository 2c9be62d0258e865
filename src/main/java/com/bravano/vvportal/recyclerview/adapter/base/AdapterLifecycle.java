/*
 * Maps each CategoryChannel in channels to one of four banner holder kinds. getItemViewType reads
 * the channel's displayType and clamps it, onCreateViewHolder inflates the layout for that type,
 * and onBindViewHolder picks the bind call by the holder's class, so each view type and its holder
 * class must stay paired. Listeners, the org mode flag and training data arrive through setters
 * after construction. The lifecycle methods only flip the started flag, and release empties
 * channels and itemCache, so getItemCount drops to 0.
 */
package com.bravano.vvportal.recyclerview.adapter.base;

import android.app.Activity;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import cn.touchv.aGM4nb2.R;

import com.bravano.vvportal.callback.BannerSelectCallback;
import com.bravano.vvportal.callback.CoursePageCallback;
import com.bravano.vvportal.callback.CourseSelectCallback;
import com.bravano.vvportal.callback.ItemClickCallback;
import com.bravano.vvportal.callback.ItemPairCallback;
import com.bravano.vvportal.callback.RankCallback;
import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.recyclerview.viewholder.BannerBox4Holder;
import com.bravano.vvportal.recyclerview.viewholder.BannerCourseImageHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerRecRankListHolder;
import com.bravano.vvportal.recyclerview.viewholder.BannerSmallImgCardHolder;
import com.bravano.vvportal.recyclerview.viewholder.ChannelHolder;
import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel page's adapter base: one row per channel in {@link #channels}, drawn by the banner
 * holder of the channel's display type (1 course-image grid, 2 small-image cards, 3 ranking list,
 * 4 banner box; any other type the course-image grid). Subclasses fill channels and itemCache;
 * the host drives start/stop/pause/resume/release from its own lifecycle, and the adapter is tied
 * to the activity's Lifecycle so that release also drops that tie.
 */
public abstract class AdapterLifecycle extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position i in this list is adapter position i; getItemCount and getRealCount both return its
     * size.
     */
    protected final List<CategoryChannel> channels = new ArrayList<>();
    /** Items the rows computed for a channel, keyed by channel id; cleared with the data. */
    protected final SparseArray<Object> itemCache = new SparseArray<>();

    protected final Lifecycle lifecycle;
    protected final Activity activity;
    protected final RankCallback rankListener;
    protected final CoursePageCallback courseListener;
    protected final BannerSelectCallback bannerListener;
    protected final ItemPairCallback pairCallback;
    /**
     * Shared with the host that created it; the reference is kept as given.
     */
    protected final SparseIntArray positionCache;
    protected final int pageType;

    /**
     * Null until setHolderListener is called.
     */
    protected ChannelHolder.Listener holderListener;
    protected ItemClickCallback itemListener;
    protected CourseSelectCallback courseSelectListener;

    protected boolean orgMode;
    protected List<UserGradeTrainingWithLessons> userGradeTrainings;
    /**
     * True after start or resume, false after pause, stop or release; subclasses can read it to
     * know whether the host is running.
     */
    protected boolean started;

    /**
     * The channel list starts empty, so the adapter shows no rows until a subclass fills channels.
     */
    public AdapterLifecycle(Lifecycle lifecycle, Activity activity, RankCallback rankListener, CoursePageCallback courseListener,
                            BannerSelectCallback bannerListener, ItemPairCallback pairCallback, SparseIntArray positionCache,
                            int pageType, int companyId, String companyIdentifier, String keyword, boolean editMode) {
        this.lifecycle = lifecycle;
        this.activity = activity;
        this.rankListener = rankListener;
        this.courseListener = courseListener;
        this.bannerListener = bannerListener;
        this.pairCallback = pairCallback;
        this.positionCache = positionCache;
        this.pageType = pageType;
    }

    public void setHolderListener(ChannelHolder.Listener holderListener) {
        this.holderListener = holderListener;
    }

    public void setItemListeners(ItemClickCallback itemListener, CourseSelectCallback courseSelectListener) {
        this.itemListener = itemListener;
        this.courseSelectListener = courseSelectListener;
    }

    public void setOrgMode(boolean orgMode) {
        this.orgMode = orgMode;
    }

    public void setUserGradeTrainings(List<UserGradeTrainingWithLessons> trainings) {
        this.userGradeTrainings = trainings;
    }

    /** New training data: kept, and the rows on screen (first..last) redrawn. */
    public void updateTrainings(List<UserGradeTrainingWithLessons> trainings, int first, int last) {
        this.userGradeTrainings = trainings;
        // A negative first, or a last before first, redraws nothing; otherwise the count is
        // inclusive, e.g. first 2 and last 5 redraw rows 2 to 5, a count of 4.
        if (first >= 0 && last >= first) {
            notifyItemRangeChanged(first, last - first + 1);
        }
    }

    /** The number of channels (the rows that hold data). */
    public int getRealCount() {
        return channels.size();
    }

    /**
     * start and resume both set the flag and pause and stop both clear it, so calling any of them
     * twice in a row changes nothing.
     */
    public void start() {
        started = true;
    }

    public void resume() {
        started = true;
    }

    public void pause() {
        started = false;
    }

    public void stop() {
        started = false;
    }

    /** Drops the channels and cached items; the adapter is not used after this. */
    public void release() {
        // started goes false first, so a subclass reading it sees the adapter as stopped once its
        // data is gone.
        started = false;
        channels.clear();
        itemCache.clear();
        userGradeTrainings = null;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A type outside 1..4, e.g. 0 or 7, becomes 1, so onCreateViewHolder's default branch
        // builds the course-image holder for it.
        int type = channels.get(position).displayType;
        return type >= 1 && type <= 4 ? type : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Because getItemViewType clamps, viewType here is 1 to 4, and 1 is handled by default.
        switch (viewType) {
            case 2:
                return new BannerSmallImgCardHolder(inflater.inflate(R.layout.holder_banner_small_img_card, parent, false));
            case 3:
                return new BannerRecRankListHolder(inflater.inflate(R.layout.holder_banner_rec_rank_list, parent, false));
            case 4:
                View v = inflater.inflate(R.layout.holder_banner_box_4, parent, false);
                // the row's position is not known when the holder is built
                return new BannerBox4Holder(v, RecyclerView.NO_POSITION);
            default:
                return new BannerCourseImageHolder(inflater.inflate(R.layout.holder_banner_course_img, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryChannel channel = channels.get(position);
        // The holder's class chooses the bind call; a holder that matches none of the four checks
        // is left unbound.
        if (holder instanceof BannerSmallImgCardHolder) {
            ((BannerSmallImgCardHolder) holder).bindChannel(position, channel);
        } else if (holder instanceof BannerRecRankListHolder) {
            ((BannerRecRankListHolder) holder).bindChannel(position, channel);
        } else if (holder instanceof BannerBox4Holder) {
            ((BannerBox4Holder) holder).bindChannel(position, channel);
        } else if (holder instanceof BannerCourseImageHolder) {
            ((BannerCourseImageHolder) holder).bindChannel(position, channel);
        }
    }
}
