/*
 * Holds one CategoryChannel given at construction and hands it back through getTarget. There is no
 * setter, so the wrapped channel never changes for the life of the wrapper.
 */
package com.bravano.vvportal.training.event;

import com.bravano.vvportal.model.CategoryChannel;

public class TrainingWrapper {

    private CategoryChannel target;

    public TrainingWrapper(CategoryChannel target) {
        this.target = target;
    }

    public CategoryChannel getTarget() {
        return target;
    }
}
