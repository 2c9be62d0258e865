/*
 * Holds one drawn stroke: its color, thickness, pen type, the x and y coordinates of its points in
 * two index-paired lists, and an android Path built from those points.
 */
package com.bravano.vvportal.course.datasource.local;

import android.graphics.Path;

import java.util.List;

public class StrokeData {
    /**
     * transient keeps the Path out of Gson JSON, so a stroke read back from JSON has a null path
     * until setPath is called.
     */
    private transient Path path;
    private int color;
    private float thickness;
    /**
     * xPoints and yPoints are paired by index; point i is (xPoints[i], yPoints[i]).
     */
    private List<Float> xPoints;
    private List<Float> yPoints;
    private int penType;

    public StrokeData(Path path, int color, float thickness, List<Float> xPoints, List<Float> yPoints, int penType) {
        this.path = path;
        this.color = color;
        this.thickness = thickness;
        this.xPoints = xPoints;
        this.yPoints = yPoints;
        this.penType = penType;
    }

    public int getColor() {
        return color;
    }

    public int getPenType() {
        return penType;
    }

    public Path getPath() {
        return path;
    }

    public float getThickness() {
        return thickness;
    }

    public List<Float> getXPoints() {
        return xPoints;
    }

    public List<Float> getYPoints() {
        return yPoints;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
