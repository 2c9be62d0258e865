/*
 * Mutable holder that pairs an AccessInfo item with a chosen quantity and a selected flag, all
 * kept in public fields.
 */
package com.bravano.vvportal.goods.item;

import com.bravano.vvportal.model.AccessInfo;

public class GoodsSelection {
    public boolean selected;
    public AccessInfo goods;
    public int quantity;

    public GoodsSelection(AccessInfo goods, int quantity, boolean selected) {
        this.selected = selected;
        this.goods = goods;
        this.quantity = quantity;
    }
}
