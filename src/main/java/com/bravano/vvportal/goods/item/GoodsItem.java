package com.bravano.vvportal.goods.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A choosable goods entry of an access entry: the item ids it covers, whether the user selected
 * it, and whether buying it resets the whole item.
 */
public class GoodsItem implements Serializable {
    /**
     * It starts empty, never null, so ids can be added at once.
     */
    public List<String> itemIds = new ArrayList<>();
    public boolean selected;
    public boolean resetWhole;

    public boolean isResetWhole() {
        return resetWhole;
    }
}
