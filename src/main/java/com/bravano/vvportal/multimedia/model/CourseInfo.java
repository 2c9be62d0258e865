/*
 * Holds one course as the player screens read it. The constructor stores each value as given,
 * lists included, so the lesson list and menu stay the caller's own objects and later changes to
 * either show through here.
 */
package com.bravano.vvportal.multimedia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A course or media book as the player and its playlist see it: its lessons ({@link #mediaList})
 * and its table of contents ({@link #menuItems}).
 */
public class CourseInfo {
    public int courseId;
    public int type;
    public String name;
    public String author;
    public String cover;
    public String intro;
    public long time;
    public int currentLesson;
    public int lessonCount;
    public long playPosition;
    /**
     * May be null: the player's lesson tap finds a lesson with indexOf in this list and does
     * nothing when the list is absent.
     */
    public List<MediaItem> mediaList;
    public ArrayList<CourseMenuItem> menuItems;
    public int downloadCount;
    public int validCount;
    public String baseUrl;
    public String extra;

    public CourseInfo(int courseId, int type, String name, String author, String cover, String intro, long time,
                      int currentLesson, int lessonCount, long playPosition, List<MediaItem> mediaList,
                      ArrayList<CourseMenuItem> menuItems, int downloadCount, int validCount, String baseUrl,
                      String extra) {
        this.courseId = courseId;
        this.type = type;
        this.name = name;
        this.author = author;
        this.cover = cover;
        this.intro = intro;
        this.time = time;
        this.currentLesson = currentLesson;
        this.lessonCount = lessonCount;
        this.playPosition = playPosition;
        this.mediaList = mediaList;
        this.menuItems = menuItems;
        this.downloadCount = downloadCount;
        this.validCount = validCount;
        this.baseUrl = baseUrl;
        this.extra = extra;
    }
}
