/*
 * Keeps a local SQLite record of downloaded fonts in the table tb_font_local and converts between
 * its rows and FontDetailItem objects. Callers get the shared instance through getInstance, which
 * lazily creates it. A row is identified by the pair download_user_id and font_id: hasFont,
 * updateFont, getFont and deleteFont all select on that pair. The three list readers share one
 * row-to-item mapping and order rows newest download first. Table and row work goes through
 * inherited helpers (query, insert, update, delete, countRows) and through readable or writable
 * database handles.
 */
package com.dalnezo.makefont.createrttf.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.commbean.FontDetailItem;

import java.util.ArrayList;

public class LocalFontDao extends BaseDbHelper {
    /**
     * Set once by getInstance and reused for every later call.
     */
    private static LocalFontDao instance;

    /**
     * Private so getInstance is the only way to create an instance.
     */
    private LocalFontDao() {
    }

    public static LocalFontDao getInstance() {
        // The lock is the interned string literal, so concurrent first calls serialize here and
        // only one LocalFontDao is ever constructed.
        synchronized ("DbFontTool") {
            if (instance == null) {
                instance = new LocalFontDao();
            }
            return instance;
        }
    }

    /**
     * Returns true when sqlite_master lists a table with the given name. A null name returns false
     * without touching the database.
     */
    public boolean tableExists(String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        } else {
            Cursor cursor = null;

            try {
                String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
                SQLiteDatabase db = this.getReadableDatabase();
                // The name is trimmed before binding, so "tb_font_local " matches the table
                // tb_font_local.
                cursor = db.rawQuery(sql, new String[]{tableName.trim()});
                // count(*) always yields one row, so moveToNext only fails on an empty cursor. A
                // count of 0 leaves result false.
                if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                    result = true;
                }
            } catch (Exception e) {
                // Any query failure is logged and reported as false, the same as a missing table.
                Logger.logError("", e.getMessage());
            } finally {
                // Closing in finally releases the cursor on both the success and the exception
                // paths.
                if (cursor != null) {
                    cursor.close();
                }

            }

            return result;
        }
    }

    /**
     * Drops and rebuilds tb_font_local, so every stored font row is lost. Returns true only if
     * both statements ran without an exception.
     */
    public boolean recreateTable() {
        boolean isSuccess = false;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Dropping first makes the CREATE below apply the current column list even when an
            // older table exists. Without it, IF NOT EXISTS would leave an old schema in place.
            db.execSQL("DROP TABLE IF EXISTS tb_font_local");
            // download_user_id, create_user_id, font_id and font_download_time are NOT NULL, so
            // inserts lacking any of them fail. id is assigned by SQLite and is never read back by
            // this class.
            String sql = "CREATE TABLE IF NOT EXISTS " + "tb_font_local" + " (" + "id" + " integer PRIMARY KEY AUTOINCREMENT, " + "download_user_id" + " TEXT not null, " + "create_user_id" + " TEXT not null, " + "font_id" + " TEXT not null, " + "font_name_image_url" + " TEXT, " + "font_local_path" + " TEXT, " + "font_download_time" + " long not null, " + "font_zip_url" + " TEXT, " + "font_zip_size" + " long, " + "font_file_url" + " TEXT, " + "font_file_size" + " long, " + "font_update_time" + " long, " + "create_user_name" + " TEXT, " + "font_level_state" + " TEXT, " + "font_doc_id" + " TEXT, " + "font_act_id" + " integer, " + "font_act_name" + " TEXT, " + "font_name" + "  TEXT); ";
            db.execSQL(sql);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    public boolean hasFont(FontDetailItem item) {
        // font_id is bound as text built from the integer id, so an id of 42 is matched as "42".
        // True when at least one row has that user and font.
        return this.countRows("tb_font_local", "download_user_id = ? and font_id = ?", new String[]{item.getDownloadUserId(), "" + item.getZiku_id()}) > 0L;
    }

    /**
     * Adds a new row without checking for an existing one with the same user and font, so calling
     * it twice stores duplicates. hasFont tests that key first. The inherited insert's return
     * value is passed through.
     */
    public long insertFont(FontDetailItem item) {
        ContentValues values = new ContentValues();
        values.put("download_user_id", item.getDownloadUserId());
        values.put("create_user_id", item.getCreateUserId());
        values.put("font_id", item.getZiku_id());
        values.put("font_name_image_url", item.getFontNameImageUrl());
        values.put("font_local_path", item.getFontLocalPath());
        values.put("font_download_time", item.getFontDownloadTime());
        // Item field names differ from column names here and below: ttfurl goes to font_zip_url,
        // date to font_update_time, owner_name to create_user_name, ziku_state to font_level_state
        // and ziku_name to font_name. The readers reverse exactly this mapping.
        values.put("font_zip_url", item.getTtfurl());
        values.put("font_zip_size", item.getFontZipSize());
        values.put("font_file_url", item.getFontFileUrl());
        values.put("font_file_size", item.getFontFileSize());
        values.put("font_update_time", item.getDate());
        values.put("create_user_name", item.getOwner_name());
        values.put("font_level_state", item.getZiku_state());
        values.put("font_doc_id", item.getDoc_id());
        values.put("font_act_id", item.getAct_id());
        values.put("font_act_name", item.getAct_name());
        values.put("font_name", item.getZiku_name());
        return this.insert("tb_font_local", values);
    }

    /**
     * Overwrites every column of the rows matching the item's download user and font id. The two
     * key columns are rewritten with the same values they were matched on, so the row keeps its
     * identity.
     */
    public long updateFont(FontDetailItem item) {
        ContentValues values = new ContentValues();
        values.put("download_user_id", item.getDownloadUserId());
        values.put("create_user_id", item.getCreateUserId());
        values.put("font_id", item.getZiku_id());
        values.put("font_name_image_url", item.getFontNameImageUrl());
        values.put("font_local_path", item.getFontLocalPath());
        values.put("font_download_time", item.getFontDownloadTime());
        values.put("font_zip_url", item.getTtfurl());
        values.put("font_zip_size", item.getFontZipSize());
        values.put("font_file_url", item.getFontFileUrl());
        values.put("font_file_size", item.getFontFileSize());
        values.put("font_update_time", item.getDate());
        values.put("create_user_name", item.getOwner_name());
        values.put("font_level_state", item.getZiku_state());
        values.put("font_doc_id", item.getDoc_id());
        values.put("font_act_id", item.getAct_id());
        values.put("font_act_name", item.getAct_name());
        values.put("font_name", item.getZiku_name());
        // The where clause and arguments are identical to those in hasFont, so a font that hasFont
        // reports present is the one updated here.
        return this.update("tb_font_local", values, "download_user_id = ? and font_id = ?", new String[]{item.getDownloadUserId(), "" + item.getZiku_id()});
    }

    /**
     * Returns the fonts that userId both downloaded and created, newest download first. The result
     * is an empty list, never null, when nothing matches or the query fails.
     */
    public ArrayList<FontDetailItem> getFontsByUser(String userId) {
        ArrayList<FontDetailItem> items = new ArrayList();
        Cursor cursor = null;

        try {
            // The same userId is bound to both placeholders. A null columns argument requests all
            // columns, which the getColumnIndex lookups below rely on.
            cursor = this.query("tb_font_local", (String[]) null, "download_user_id = ? and create_user_id = ?", new String[]{userId, userId}, "font_download_time DESC");
            // moveToFirst returns false on an empty result, which skips the loop and leaves the
            // list empty.
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); ++i) {
                    // Each row is visited by absolute position, so row i of the ordered result
                    // becomes element i of the list.
                    cursor.moveToPosition(i);
                    FontDetailItem item = new FontDetailItem();
                    item.setDownloadUserId(cursor.getString(cursor.getColumnIndex("download_user_id")));
                    item.setCreateUserId(cursor.getString(cursor.getColumnIndex("create_user_id")));
                    // font_id is stored as text but read back with getInt, turning "42" back into
                    // the integer id 42.
                    item.setZiku_id(cursor.getInt(cursor.getColumnIndex("font_id")));
                    item.setFontNameImageUrl(cursor.getString(cursor.getColumnIndex("font_name_image_url")));
                    item.setFontLocalPath(cursor.getString(cursor.getColumnIndex("font_local_path")));
                    item.setFontDownloadTime(cursor.getLong(cursor.getColumnIndex("font_download_time")));
                    item.setTtfurl(cursor.getString(cursor.getColumnIndex("font_zip_url")));
                    item.setFontZipSize(cursor.getLong(cursor.getColumnIndex("font_zip_size")));
                    item.setFontFileUrl(cursor.getString(cursor.getColumnIndex("font_file_url")));
                    item.setFontFileSize(cursor.getLong(cursor.getColumnIndex("font_file_size")));
                    item.setDate(cursor.getLong(cursor.getColumnIndex("font_update_time")));
                    item.setOwner_name(cursor.getString(cursor.getColumnIndex("create_user_name")));
                    item.setZiku_state(cursor.getString(cursor.getColumnIndex("font_level_state")));
                    item.setDoc_id(cursor.getString(cursor.getColumnIndex("font_doc_id")));
                    item.setAct_id(cursor.getInt(cursor.getColumnIndex("font_act_id")));
                    item.setAct_name(cursor.getString(cursor.getColumnIndex("font_act_name")));
                    item.setZiku_name(cursor.getString(cursor.getColumnIndex("font_name")));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            // An exception midway keeps the items already added, so a partial list can be
            // returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return items;
    }

    /**
     * Looks up one font by downloader and font id and returns null when no row matches or the
     * query fails.
     */
    public FontDetailItem getFont(String userId, String fontId) {
        Cursor cursor = null;
        FontDetailItem item = null;

        try {
            // "" + fontId turns a null fontId into the string "null", which matches no numeric
            // font id, so the method returns null.
            cursor = this.query("tb_font_local", (String[]) null, "download_user_id = ? and font_id = ?", new String[]{userId, "" + fontId}, "font_download_time DESC");
            // If duplicates exist, only the first row is read, which is the most recent download
            // because of the DESC ordering.
            if (cursor.moveToFirst()) {
                item = new FontDetailItem();
                item.setDownloadUserId(cursor.getString(cursor.getColumnIndex("download_user_id")));
                item.setCreateUserId(cursor.getString(cursor.getColumnIndex("create_user_id")));
                item.setZiku_id(cursor.getInt(cursor.getColumnIndex("font_id")));
                item.setFontNameImageUrl(cursor.getString(cursor.getColumnIndex("font_name_image_url")));
                item.setFontLocalPath(cursor.getString(cursor.getColumnIndex("font_local_path")));
                item.setFontDownloadTime(cursor.getLong(cursor.getColumnIndex("font_download_time")));
                item.setTtfurl(cursor.getString(cursor.getColumnIndex("font_zip_url")));
                item.setFontZipSize(cursor.getLong(cursor.getColumnIndex("font_zip_size")));
                item.setFontFileUrl(cursor.getString(cursor.getColumnIndex("font_file_url")));
                item.setFontFileSize(cursor.getLong(cursor.getColumnIndex("font_file_size")));
                item.setDate(cursor.getLong(cursor.getColumnIndex("font_update_time")));
                item.setOwner_name(cursor.getString(cursor.getColumnIndex("create_user_name")));
                item.setZiku_state(cursor.getString(cursor.getColumnIndex("font_level_state")));
                item.setDoc_id(cursor.getString(cursor.getColumnIndex("font_doc_id")));
                item.setAct_id(cursor.getInt(cursor.getColumnIndex("font_act_id")));
                item.setAct_name(cursor.getString(cursor.getColumnIndex("font_act_name")));
                item.setZiku_name(cursor.getString(cursor.getColumnIndex("font_name")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return item;
    }

    /**
     * Returns every stored font regardless of user, newest download first, and an empty list on no
     * rows or on failure.
     */
    public ArrayList<FontDetailItem> getAllFonts() {
        ArrayList<FontDetailItem> items = new ArrayList();
        Cursor cursor = null;

        try {
            // Null selection and arguments mean no where clause is applied.
            cursor = this.query("tb_font_local", (String[])null, null, null, "font_download_time DESC");
            if(cursor.moveToFirst()) {
                for(int i = 0; i < cursor.getCount(); ++i) {
                    cursor.moveToPosition(i);
                    FontDetailItem item = new FontDetailItem();
                    item.setDownloadUserId(cursor.getString(cursor.getColumnIndex("download_user_id")));
                    item.setCreateUserId(cursor.getString(cursor.getColumnIndex("create_user_id")));
                    item.setZiku_id(cursor.getInt(cursor.getColumnIndex("font_id")));
                    item.setFontNameImageUrl(cursor.getString(cursor.getColumnIndex("font_name_image_url")));
                    item.setFontLocalPath(cursor.getString(cursor.getColumnIndex("font_local_path")));
                    item.setFontDownloadTime(cursor.getLong(cursor.getColumnIndex("font_download_time")));
                    item.setTtfurl(cursor.getString(cursor.getColumnIndex("font_zip_url")));
                    item.setFontZipSize(cursor.getLong(cursor.getColumnIndex("font_zip_size")));
                    item.setFontFileUrl(cursor.getString(cursor.getColumnIndex("font_file_url")));
                    item.setFontFileSize(cursor.getLong(cursor.getColumnIndex("font_file_size")));
                    item.setDate(cursor.getLong(cursor.getColumnIndex("font_update_time")));
                    item.setOwner_name(cursor.getString(cursor.getColumnIndex("create_user_name")));
                    item.setZiku_state(cursor.getString(cursor.getColumnIndex("font_level_state")));
                    item.setDoc_id(cursor.getString(cursor.getColumnIndex("font_doc_id")));
                    item.setAct_id(cursor.getInt(cursor.getColumnIndex("font_act_id")));
                    item.setAct_name(cursor.getString(cursor.getColumnIndex("font_act_name")));
                    item.setZiku_name(cursor.getString(cursor.getColumnIndex("font_name")));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }

        }

        return items;
    }

    /**
     * Returns fonts that userId downloaded but someone else created, the complement of
     * getFontsByUser within that user's downloads.
     */
    public ArrayList<FontDetailItem> getOtherUsersFonts(String userId) {
        ArrayList<FontDetailItem> items = new ArrayList();
        Cursor cursor = null;

        try {
            // create_user_id is NOT NULL in the schema, so the != comparison never has to handle
            // null values. Every downloaded row of this user falls into exactly one of the two
            // lists.
            cursor = this.query("tb_font_local", (String[]) null, "download_user_id = ? and create_user_id != ?", new String[]{userId, userId}, "font_download_time DESC");
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); ++i) {
                    cursor.moveToPosition(i);
                    FontDetailItem item = new FontDetailItem();
                    item.setDownloadUserId(cursor.getString(cursor.getColumnIndex("download_user_id")));
                    item.setCreateUserId(cursor.getString(cursor.getColumnIndex("create_user_id")));
                    item.setZiku_id(cursor.getInt(cursor.getColumnIndex("font_id")));
                    item.setFontNameImageUrl(cursor.getString(cursor.getColumnIndex("font_name_image_url")));
                    item.setFontLocalPath(cursor.getString(cursor.getColumnIndex("font_local_path")));
                    item.setFontDownloadTime(cursor.getLong(cursor.getColumnIndex("font_download_time")));
                    item.setTtfurl(cursor.getString(cursor.getColumnIndex("font_zip_url")));
                    item.setFontZipSize(cursor.getLong(cursor.getColumnIndex("font_zip_size")));
                    item.setFontFileUrl(cursor.getString(cursor.getColumnIndex("font_file_url")));
                    item.setFontFileSize(cursor.getLong(cursor.getColumnIndex("font_file_size")));
                    item.setDate(cursor.getLong(cursor.getColumnIndex("font_update_time")));
                    item.setOwner_name(cursor.getString(cursor.getColumnIndex("create_user_name")));
                    item.setZiku_state(cursor.getString(cursor.getColumnIndex("font_level_state")));
                    item.setDoc_id(cursor.getString(cursor.getColumnIndex("font_doc_id")));
                    item.setAct_id(cursor.getInt(cursor.getColumnIndex("font_act_id")));
                    item.setAct_name(cursor.getString(cursor.getColumnIndex("font_act_name")));
                    item.setZiku_name(cursor.getString(cursor.getColumnIndex("font_name")));
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return items;
    }

    /**
     * The downloader key comes from the userId argument, not from the item's own download user id.
     * Only the item's font id is read.
     */
    public void deleteFont(String userId, FontDetailItem item) {
        // The font id is converted with String.valueOf to match the text form used by hasFont and
        // updateFont. A -1 return is logged and not reported to the caller.
        if (this.delete("tb_font_local", "download_user_id =? and font_id=?", new String[]{userId, String.valueOf(item.getZiku_id())}) == -1) {
            Logger.logError("", "deleteLocalFont error");
        }

    }
}
