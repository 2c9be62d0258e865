package com.bravano.vvportal.vip;

import com.bravano.vvportal.model.AccessInfo;
import java.util.ArrayList;

/**
 * A VIP card of the VIP page: its name, description and subtitle, its category and the goods that
 * sell it.
 */
public class VipCard {
    public int id;
    public String name;
    public String description;
    public String subtitle;
    public int categoryId;
    public ArrayList<AccessInfo> goodsList;

    public VipCard(int id, String name, String description, String subtitle, int categoryId, ArrayList<AccessInfo> goodsList) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.subtitle = subtitle;
        this.categoryId = categoryId;
        this.goodsList = goodsList;
    }
}
