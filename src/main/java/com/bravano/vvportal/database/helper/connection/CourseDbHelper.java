/*
 * Creates the course and download database's whole schema the first time the file is opened, as
 * one fixed list of CREATE TABLE statements. SQLiteOpenHelper runs onCreate inside a transaction,
 * so if one statement fails, none of the tables are kept and the next open tries again. No table
 * declares a primary key or unique constraint, so one row per book, course or lesson holds only as
 * long as the code writing the rows keeps it that way.
 */
package com.bravano.vvportal.database.helper.connection;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The course/download database: the course DAOs' tables (menus, lessons, templates, book kinds,
 * media chapters and progress) and the download tables: each book's download state (download), the
 * download queue (download_task), lesson downloads (lesson_download), a book's resource and its
 * paths (resource), media downloads (media_download) and the files of each download
 * (download_item); and the question bank (questions, answers and their state).
 */
public class CourseDbHelper extends SQLiteOpenHelper {
    /**
     * The file is separate from the main database's vvportal.db, so the two schemas are created
     * and versioned independently.
     */
    public static final String DB_NAME = "vvportal_course.db";
    /**
     * SQLiteOpenHelper stores this number in the file; raising it makes the next open call
     * onUpgrade with the stored number and the new one.
     */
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
                + " title TEXT, url TEXT, duration INTEGER, size INTEGER, sort_value INTEGER, type INTEGER, alias TEXT)");
        db.execSQL("CREATE TABLE course_template(course_id INTEGER, id INTEGER, type INTEGER, title TEXT,"
                + " start_pos INTEGER, end_pos INTEGER, state INTEGER, path TEXT)");
        db.execSQL("CREATE TABLE media_progress(course_id INTEGER, media_id INTEGER, progress INTEGER)");
        db.execSQL("CREATE TABLE media_chapter(course_id INTEGER, id INTEGER, parent_id INTEGER, name TEXT,"
                + " level INTEGER, position INTEGER, item_type INTEGER, lesson_id INTEGER, lesson_position INTEGER,"
                + " category_type INTEGER, name_display INTEGER, show_status INTEGER)");
        db.execSQL("CREATE TABLE media_book(course_id INTEGER, type INTEGER, name TEXT, author TEXT, cover TEXT,"
                + " intro TEXT, update_time INTEGER, current_lesson INTEGER, lesson_count INTEGER)");
        // status, progress and batch default to 0, so a row inserted with only book_id and sub_id
        // starts with all three at 0.
        db.execSQL("CREATE TABLE download(book_id INTEGER, sub_id INTEGER, status INTEGER DEFAULT 0,"
                + " progress INTEGER DEFAULT 0, batch INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE download_task(id INTEGER, type INTEGER, book_id INTEGER, waiting INTEGER,"
                + " from_viewer INTEGER, read INTEGER, add_time INTEGER)");
        db.execSQL("CREATE TABLE lesson_download(course_id INTEGER, lesson_id INTEGER, status INTEGER DEFAULT 0,"
                + " progress INTEGER DEFAULT 0)");
        // The path and file name columns have no default and stay NULL until written, while the
        // counts, sizes, offsets and flags start at 0.
        db.execSQL("CREATE TABLE resource(book_id INTEGER, folder_name TEXT, data_path TEXT, auth_path TEXT,"
                + " page_path TEXT, text_path TEXT, key_folder_path TEXT, key_file_name TEXT, pkey_file_name TEXT,"
                + " full_page_count INTEGER DEFAULT 0, trial_page_count INTEGER DEFAULT 0, size INTEGER DEFAULT 0,"
                + " progress INTEGER DEFAULT 0, offset INTEGER DEFAULT 0, first_offset INTEGER DEFAULT 0,"
                + " auth_time INTEGER DEFAULT 0, need_buy INTEGER DEFAULT 0, changed INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE media_download(id INTEGER, type INTEGER, parent_id INTEGER,"
                + " size INTEGER DEFAULT 0, progress INTEGER DEFAULT 0)");
        // media_id is TEXT while the other ids are INTEGER, so lookups by it compare text; done
        // and deleted start at 0 when an insert leaves them out.
        db.execSQL("CREATE TABLE download_item(book_id INTEGER, company_id INTEGER, file_type INTEGER, file_id INTEGER,"
                + " file_size INTEGER, lesson_id INTEGER, unit_id INTEGER, module_id INTEGER, group_id INTEGER,"
                + " media_id TEXT, file_name TEXT, url TEXT, format TEXT, page_no INTEGER, item_index INTEGER,"
                + " done INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE book_page_size(book_id INTEGER, width INTEGER, height INTEGER)");
        // Its columns line up one to one with CourseExpand's courseId, teacherQrStatus and
        // teacherQrUrl.
        db.execSQL("CREATE TABLE course_expand(course_id INTEGER, teacher_qr_status INTEGER, teacher_qr_url TEXT)");
        // the question bank: questions with their options (JSON), the user's answers, pages answered right
        db.execSQL("CREATE TABLE question(source_id INTEGER, page_id INTEGER, type INTEGER, answers TEXT)");
        db.execSQL("CREATE TABLE user_answer(source_id INTEGER, page_id INTEGER, user_id INTEGER, text TEXT,"
                + " checked INTEGER, answer_index INTEGER, resolved INTEGER)");
        db.execSQL("CREATE TABLE question_answer_state(source_id INTEGER, page_id INTEGER, user_id INTEGER, checked INTEGER)");
    }

    /**
     * With DB_VERSION at 1, no stored file is older than the helper, so this is never called;
     * raising DB_VERSION without adding steps here would stamp existing files with the new number
     * and leave their tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
