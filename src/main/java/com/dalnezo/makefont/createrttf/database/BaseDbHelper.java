/*
 * Opens makefont.db at schema version 1 through the application context and exposes the base
 * class's query and count helpers under other names. onCreate runs only when the file is first
 * created, so its CREATE TABLE IF NOT EXISTS statements do not reach a database that already
 * exists.
 */
package com.dalnezo.makefont.createrttf.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.commutil.BaseDatabaseHelper;

/**
 * One database file for the character, page and local-font tables. onCreate makes the master
 * tables that the per-font tables are copied from (same columns, same order).
 */
public class BaseDbHelper extends BaseDatabaseHelper {
    private static final String DB_NAME = "makefont.db";

    public BaseDbHelper() {
        super(MainApplication.getInstance(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows here get an auto-incremented index_num, and code may repeat. In
        // tb_usercreatedfontcharsinfo, by contrast, code is the primary key, so a second row with
        // the same code is rejected.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_ttf_chars_info (index_num integer PRIMARY KEY AUTOINCREMENT, code TEXT not null, "
                + "fontchar TEXT not null, pinyin TEXT not null, shengdiao TEXT not null, category integer, written integer, "
                + "status integer, page_num integer, img_url TEXT, update_time long)");
        // The page tables have no key, so duplicate page rows are accepted.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_ttf_page_info (page_index TEXT not null, img_path TEXT, category integer, "
                + "chars TEXT not null, status integer, date TEXT not null)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_usercreatedfontcharsinfo (code TEXT not null, fontchar TEXT not null, "
                + "pinyin TEXT not null, shengdiao TEXT not null, category integer, written integer, status integer, "
                + "page_num integer, img_url TEXT, update_time long, primary key (code))");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_usercreatedfont_page_info (page_index TEXT not null, img_path TEXT, "
                + "category integer, chars TEXT not null, status integer, date TEXT not null)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_font_local (id integer PRIMARY KEY AUTOINCREMENT, download_user_id TEXT not null, "
                + "create_user_id TEXT not null, font_id TEXT not null, font_name_image_url TEXT, font_local_path TEXT, "
                + "font_download_time long not null, font_zip_url TEXT, font_zip_size long, font_file_url TEXT, font_file_size long, "
                + "font_update_time long, create_user_name TEXT, font_level_state TEXT, font_doc_id TEXT, font_act_id integer, "
                + "font_act_name TEXT, font_name TEXT)");
    }

    /**
     * Not called while the version passed to the constructor stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * These overloads only forward to the base helper. The five-argument form adds orderBy, and
     * queryGrouped adds groupBy and having.
     */
    public Cursor query(String table, String[] columns, String where, String[] whereArgs) {
        return query2(table, columns, where, whereArgs);
    }

    public Cursor query(String table, String[] columns, String where, String[] whereArgs, String orderBy) {
        return queryOrdered(table, columns, where, whereArgs, orderBy);
    }

    public Cursor queryGrouped(String table, String[] columns, String where, String[] whereArgs, String groupBy,
            String having, String orderBy) {
        return queryFull(table, columns, where, whereArgs, groupBy, having, orderBy);
    }

    public long countRows(String table, String where, String[] whereArgs) {
        return count2(table, where, whereArgs);
    }
}
