package com.bravano.vvportal.database.helper.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The course/download database: the course DAOs' tables (menus, lessons, templates, book kinds,
 * media chapters and progress); the download tables are not in this program yet.
 */
public class CourseDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "vvportal_course.db";
    public static final int DB_VERSION = 1;

    public CourseDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book_kind(book_id INTEGER, book_kind INTEGER, play_rule_type INTEGER)");
        db.execSQL("CREATE TABLE course_menu(book_id INTEGER, id INTEGER, parent_id INTEGER, name TEXT, level INTEGER, position INTEGER,"
                + " item_type INTEGER, lesson_id INTEGER, lesson_position INTEGER, category_type INTEGER,"
                + " cover TEXT, name_display INTEGER, show_status INTEGER, start_time INTEGER)");
        db.execSQL("CREATE TABLE course_media(course_id INTEGER, is_exam INTEGER, id INTEGER, parent_id INTEGER,"
                + " title TEXT, url TEXT, duration INTEGER, size INTEGER, sort_value INTEGER)");
        db.execSQL("CREATE TABLE course_template(course_id INTEGER, id INTEGER, type INTEGER, title TEXT,"
                + " start_pos INTEGER, end_pos INTEGER, state INTEGER, path TEXT)");
        db.execSQL("CREATE TABLE media_progress(course_id INTEGER, media_id INTEGER, progress INTEGER)");
        db.execSQL("CREATE TABLE media_chapter(course_id INTEGER, id INTEGER, parent_id INTEGER, name TEXT,"
                + " level INTEGER, position INTEGER)");
        db.execSQL("CREATE TABLE media_book(course_id INTEGER, type INTEGER, name TEXT, author TEXT, cover TEXT,"
                + " intro TEXT, update_time INTEGER, current_lesson INTEGER, lesson_count INTEGER)");
        db.execSQL("CREATE TABLE book_page_size(book_id INTEGER, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE course_expand(course_id INTEGER, teacher_qr_status INTEGER, teacher_qr_url TEXT)");
        // the question bank: questions with their options (JSON), the user's answers, pages answered right
        db.execSQL("CREATE TABLE question(source_id INTEGER, page_id INTEGER, type INTEGER, answers TEXT)");
        db.execSQL("CREATE TABLE user_answer(source_id INTEGER, page_id INTEGER, user_id INTEGER, text TEXT,"
                + " checked INTEGER, answer_index INTEGER, resolved INTEGER)");
        db.execSQL("CREATE TABLE question_answer_state(source_id INTEGER, page_id INTEGER, user_id INTEGER, checked INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
