package com.bravano.vvportal.exam.events;

import com.bravano.vvportal.course.datasource.local.StrokePageData;

/**
 * Pairs a drawing with an index; neither value is checked and both are fixed once the object is
 * built.
 */
public class PageDrawingEvent {
    /**
     * There are no setters, but the drawing object itself stays changeable by any subscriber.
     */
    private StrokePageData drawing;
    private int index;

    public PageDrawingEvent(StrokePageData drawing, int index) {
        this.drawing = drawing;
        this.index = index;
    }

    public StrokePageData getDrawing() {
        return drawing;
    }

    public int getIndex() {
        return index;
    }
}
