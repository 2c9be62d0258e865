/*
 * Reports one selection as a CategoryChannel together with a CategoryGroup.
 */
package com.bravano.vvportal.callback;

import com.bravano.vvportal.model.CategoryChannel;
import com.bravano.vvportal.model.CategoryGroup;

public interface ItemPairCallback {
    void onItemPairSelected(CategoryChannel ci, CategoryGroup cg);
}
