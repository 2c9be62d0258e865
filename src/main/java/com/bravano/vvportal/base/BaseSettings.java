package com.bravano.vvportal.base;

import java.io.Serializable;

/** Settings objects that are saved whole with the state they belong to. */
public abstract class BaseSettings implements Serializable {
    // the book or course the state belongs to, and the signed-in user's province
    public int bookId;
    public int provinceCode;
    /**
     * These objects are serialized without a fixed serialVersionUID, so renaming or retyping
     * fields stops saved states from reading back.
     */
    public boolean autoPlay;
    public boolean showToolbar;
    public boolean isPlaying;
    public boolean startPlay;
    public boolean isFullScreen;
    public boolean isLandscape;
    public boolean isEditing;
}
