package com.bravano.vvportal.classroom.events;

/**
 * EventBus event: a course card page image is ready (its index and file).
 */
public class PageContentEvent {
    public int imageIndex;
    /**
     * The image file of the card page at imageIndex.
     */
    public String imagePath;

    public PageContentEvent(int imageIndex, String imagePath) {
        this.imageIndex = imageIndex;
        this.imagePath = imagePath;
    }
}
