/*
 * Holds one channel's style: name, type and mode codes, size and radius, and colours given as hex
 * strings. The constructor stores the strings and then converts them through ClickUtils.parseColor
 * into the int colour fields. Reassigning a hex field later does not update its int.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.util.ClickUtils;

import java.io.Serializable;

public class ChannelConfig implements Serializable {
    public String name;
    public int type;
    public int mode;
    public String startColorHex;
    public String endColorHex;
    public String borderColorHex;
    public String textColorHex;
    public int startColor;
    public int borderColor;
    public int textColor;
    public int width;
    public int height;
    public int radius;

    public ChannelConfig(
            String startColorHex,
            String endColorHex,
            String name,
            int type,
            int mode,
            String borderColorHex,
            String textColorHex,
            int width,
            int height,
            int radius) {
        this.name = name;
        this.type = type;
        this.mode = mode;
        this.startColorHex = startColorHex;
        this.endColorHex = endColorHex;
        this.borderColorHex = borderColorHex;
        this.textColorHex = textColorHex;
        this.width = width;
        this.height = height;
        this.radius = radius;
        init();
        // Must come after the assignments above, because parsing reads the hex fields just set.
        parseColors();
    }

    private void init() {
    }

    private void parseColors() {
        startColor = ClickUtils.parseColor(startColorHex);
        ClickUtils.parseColor(endColorHex);
        borderColor = ClickUtils.parseColor(borderColorHex);
        textColor = ClickUtils.parseColor(textColorHex);
    }

    public boolean isTypeTwo() {
        return type == 2;
    }

    public boolean isModeTwo() {
        return mode == 2;
    }
}
