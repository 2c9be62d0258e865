package com.bravano.vvportal.database.dao;

import com.bravano.vvportal.database.entity.AdItem;

import java.util.List;

/**
 * Access to the stored book ads by id.
 */
public interface BookAdDao {
    /**
     * Looks up the stored ads whose ids are in the given list.
     */
    List<AdItem> findByIds(List<Integer> ids);

    /**
     * Stores the given ads.
     */
    void insertAll(List<AdItem> newAds);
}
