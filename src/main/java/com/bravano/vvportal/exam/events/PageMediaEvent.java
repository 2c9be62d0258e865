package com.bravano.vvportal.exam.events;

/**
 * EventBus event: a course card page image and its back text are ready.
 */
public class PageMediaEvent {
    public int imageIndex;
    public String imagePath;
    public String backTextPath;

    /**
     * The paths are stored unchecked; imageIndex ties them to a card page.
     */
    public PageMediaEvent(int imageIndex, String imagePath, String backTextPath) {
        this.imageIndex = imageIndex;
        this.imagePath = imagePath;
        this.backTextPath = backTextPath;
    }
}
