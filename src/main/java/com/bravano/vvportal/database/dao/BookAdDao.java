package com.bravano.vvportal.database.dao;

import java.util.List;

/**
 * Access to the stored book ads by id.
 */
public interface BookAdDao {
    List<com.bravano.vvportal.database.entity.AdItem> findByIds(List<Integer> ids);

    void insertAll(List<com.bravano.vvportal.database.entity.AdItem> newAds);
}
