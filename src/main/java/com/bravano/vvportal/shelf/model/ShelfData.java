/*
 * Pairs a list of shelf items with a list of classroom book items; both list references are fixed
 * at construction.
 */
package com.bravano.vvportal.shelf.model;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.ShelfItem;

import java.util.ArrayList;

public class ShelfData {
    public final ArrayList<ShelfItem> items;
    public final ArrayList<BookItem> classrooms;

    public ShelfData(boolean success, ArrayList<ShelfItem> items, ArrayList<BookItem> classrooms) {
        this.items = items;
        this.classrooms = classrooms;
    }
}
