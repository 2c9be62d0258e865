/*
 * Holds pen settings (size in pixels, color, mode, undo and redo flags) and stores them as a
 * single PPTPaint row, because id is always 1 and nothing changes it. The static helpers convert
 * between a pixel size and a 0..100 slider progress by way of dp, and PALETTE offers a fixed set
 * of colors.
 */
package com.bravano.vvportal.course.datasource.local;

import android.graphics.Color;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.blankj.utilcode.util.SizeUtils;

@Entity(tableName = "PPTPaint")
public class PPTPaint {

    /**
     * Default pen size, computed once when the class loads from 10 via SizeUtils.dp2px.
     */
    public static final int DEFAULT_SIZE_PX = SizeUtils.dp2px(10.0F);

    /**
     * Twelve colors, each parsed once from a hex string when the class loads.
     */
    public static final int[] PALETTE = new int[]{
            Color.parseColor("#FF0000"),
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#0300FF"),
            Color.parseColor("#94BD4B"),
            Color.parseColor("#000000"),
            Color.parseColor("#FFFF00"),
            Color.parseColor("#FFBBBB"),
            Color.parseColor("#853FFF"),
            Color.parseColor("#10D9E1"),
            Color.parseColor("#4DC100"),
            Color.parseColor("#FFA03F"),
            Color.parseColor("#FF5B5B")};

    // Maps a pen size of 5dp..20dp to a progress of 0..100 and back.
    public static int sizeToProgress(int size) {
        float sizeDp = SizeUtils.px2dp(size);
        // The cast truncates toward zero: 12.5dp gives 7.5 / 15 * 100 = 50, while 4dp gives -6.67,
        // which becomes -6, and sizes above 20dp go past 100, since nothing here clamps the
        // result.
        return (int) ((sizeDp - 5) / 15 * 100);
    }

    public static int progressToSize(int progress) {
        // Example: progress 50 gives 50 / 100 * 15 + 5 = 12.5dp before SizeUtils.dp2px. Progress 0 gives 5dp
        // and 100 gives 20dp.
        float sizeDp = progress / 100f * 15 + 5;
        return SizeUtils.dp2px(sizeDp);
    }

    @PrimaryKey
    @ColumnInfo(name = "_id")
    private int id = 1;
    private int size;
    private int color;
    private int mode;
    private boolean canUndo;
    private boolean canRedo;

    public PPTPaint(int size, int color, int mode, boolean canUndo, boolean canRedo) {
        this.size = size;
        this.color = color;
        this.mode = mode;
        this.canUndo = canUndo;
        this.canRedo = canRedo;
    }

    public int getColor() {
        return color;
    }

    public int getMode() {
        return mode;
    }

    public int getSize() {
        return size;
    }

    public int getId() {
        return id;
    }

    public boolean isCanRedo() {
        return canRedo;
    }

    public boolean isCanUndo() {
        return canUndo;
    }

    /**
     * Only mode 1 counts as the eraser; every other mode value does not.
     */
    public boolean isEraser() {
        return mode == 1;
    }

    public void setCanRedo(boolean canRedo) {
        this.canRedo = canRedo;
    }

    public void setCanUndo(boolean canUndo) {
        this.canUndo = canUndo;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
