/*
 * Holds the category channel's selection and list query as one mutable object, read and changed
 * through getters and setters; every value can be replaced later except the category type, which
 * is fixed when the state is built.
 */
package com.bravano.vvportal.channel.category;

/**
 * What the category channel shows: the selected group and child (positions), the query the book
 * list is loaded with (category type and id, order type, keyword, whether a child category is
 * queried) and the page loaded last.
 */
public class CategoryPageState {

    private int parentPosition;
    private int childPosition;
    /**
     * Final and without a setter, so switching to another category type means building a new state
     * rather than changing this one.
     */
    private final int categoryType;
    private int categoryId;
    private int orderType;
    private String keyword;
    private int page;
    private boolean isCategory;

    /**
     * Stores each argument as given with no range or null check, so a null keyword or a negative
     * position stays as passed until a setter replaces it.
     */
    public CategoryPageState(int parentPosition, int childPosition, int categoryType, int categoryId, int orderType,
                             String keyword, int page, boolean isCategory) {
        this.parentPosition = parentPosition;
        this.childPosition = childPosition;
        this.categoryType = categoryType;
        this.categoryId = categoryId;
        this.orderType = orderType;
        this.keyword = keyword;
        this.page = page;
        this.isCategory = isCategory;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPage() {
        return page;
    }

    /**
     * Only stores the number; nothing here loads that page or compares it with the previous one.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public boolean isCategory() {
        return isCategory;
    }

    public void setIsCategory(boolean isCategory) {
        this.isCategory = isCategory;
    }
}
