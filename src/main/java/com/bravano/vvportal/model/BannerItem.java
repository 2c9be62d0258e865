/*
 * Holds one shelf or banner item, which is a book or a series, as a serializable set of public
 * fields. Subclasses fill it through the id-and-type constructor and other callers through the
 * long one. Trial mode is the only derived state: the long constructor passes its trial flag to
 * updateTrial. updateTrial can force the flag on, based on the item type, the BookItem subclass
 * and the current user's membership, and isTrial reads the result.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.qr.ItemTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

public class BannerItem implements Serializable {

    public AccessInfo accessInfo;

    public ArrayList<AccessInfo> accessInfos;
    public BuyInfo buyInfo;

    public Set<String> tags;
    public String title;

    public int id;
    public int type;
    public String name;
    public int status;
    public String subtitle;
    public String coverUrl;
    public String summary;
    public double originalPrice;
    public String thumbUrl;
    public long time;

    private boolean trial;
    public int pageCount;
    public int sortOrder;
    public double price;
    /** Shelf download state (0 none, 1 downloading, 2 paused, 3 waiting, 4 done) and its percent. */
    public int state;
    public int progress;
    public int purchaseState;
    public boolean resetWhole;
    public Set<String> selectedItems;
    /** The bought period of the item and when the purchase expires. */
    public int periodId;
    public long expireTime;
    /** Bought as part of a bought series. */
    private boolean seriesBought;
    /** Shown inside its series (a series' own item) rather than on its own. */
    private boolean inner;

    /**
     * For subclasses: only id and type are set, so every other field keeps its default and trial
     * stays false until updateTrial is called.
     */
    protected BannerItem(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public BannerItem(
            int id,
            String name,
            int status,
            String subtitle,
            String coverUrl,
            String summary,
            double price,
            double originalPrice,
            int pageCount,
            int sortOrder,
            long time,
            ArrayList<AccessInfo> accessInfos,
            int type,
            boolean trial,
            String thumbUrl,
            String title) {
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.id = id;
        this.type = type;
        this.name = name;
        this.status = status;
        this.subtitle = subtitle;
        this.coverUrl = coverUrl;
        this.summary = summary;
        this.price = price;
        this.originalPrice = originalPrice;
        this.pageCount = pageCount;
        this.sortOrder = sortOrder;
        this.time = time;
        this.accessInfos = accessInfos;
        // Runs last because updateTrial reads type, which must already be assigned. Passing trial
        // through updateTrial instead of storing it directly lets the forcing rule apply.
        updateTrial(trial);
    }

    public boolean isSeries() {
        // True for Series and for any subclass of it, since instanceof matches subtypes.
        return this instanceof Series;
    }

    /** Downloaded in full. */
    public boolean isAvailable() {
        return state == 4;
    }

    public boolean isPurchased() {
        return purchaseState == 1;
    }

    /**
     * Takes a boxed Boolean, so null must not be passed: unboxing it into the primitive field
     * throws NullPointerException.
     */
    public void setResetWhole(Boolean resetWhole) {
        this.resetWhole = resetWhole;
    }

    public void setSeriesBought(boolean seriesBought) {
        this.seriesBought = seriesBought;
    }

    public void setInner(boolean inner) {
        this.inner = inner;
    }

    public boolean isTrial() {
        return trial;
    }

    public void updateTrial(boolean trial) {
        // Qualifying book items are forced into trial mode for an active current user
        if (!trial && ItemTypes.isType1(type) && ((BookItem) this).supportsTrial() && BaseApplication.instance.getCurrentUser().isActive()) {
            this.trial = true;
        } else {
            // Reached when trial is already true or any check fails. A true argument
            // short-circuits the condition, so no cast is made and the current user is not read. A
            // false argument for an inactive user stays false.
            this.trial = trial;
        }
    }
}
