/*
 * Immutable wrapper that holds a single Series in its book field.
 */
package com.bravano.vvportal.shelf.model;

import com.bravano.vvportal.model.Series;

public class ShelfBookHolder {
    public final Series book;

    public ShelfBookHolder(Series book) {
        this.book = book;
    }
}
