/*
 * Keeps handwritten-font progress in SQLite. A shared template table of characters and one of
 * pages are filled once from files, then copied into per-user, per-font tables named with the user
 * id and font id. Callers run createCharsInfoTable and createPageInfoTable before the other
 * per-font methods read or update those copies. Characters carry a category, a written flag, a
 * status, a page number and an image URL; pages carry an image path, a status and their
 * characters. batchUpdateChars marks captured characters inside one transaction, reports progress
 * through a Handler and then stores a progress threshold. Most methods catch exceptions, print
 * them and return a default.
 */
package com.dalnezo.makefont.createrttf.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.Logger;
import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.api.UserInfo;
import com.dalnezo.makefont.commbean.NoteInfoBean;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.createrttf.camera.model.CameraPageItem;
import com.dalnezo.makefont.createrttf.camera.model.CharItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Singleton data-access class; all tables are reached through the connection that BaseDbHelper
 * provides.
 */
public class FontCharDatabase extends BaseDbHelper {
    /**
     * Monitor used only to guard the lazy creation in getInstance.
     */
    private static String instanceLock = "";
    private static FontCharDatabase instance;

    private FontCharDatabase() {
    }

    /**
     * Creates the single instance under the lock, so two threads calling this first still get the
     * same object.
     */
    public static FontCharDatabase getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new FontCharDatabase();
            }
            return instance;
        }
    }

    /**
     * Counts sqlite_master rows of type 'table' whose name equals the trimmed argument. A null
     * name, no result row, or any exception (logged) yields false.
     */
    public boolean isTableExist(String tableName) {
        if (tableName == null) {
            return false;
        }
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase localSQLiteDatabase = this.getReadableDatabase();
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = localSQLiteDatabase.rawQuery(sql, new String[]{tableName.trim()});
            if (!cursor.moveToNext()) {
                return false;
            }
            count = cursor.getInt(0);
        } catch (Exception e) {
            Logger.logError("DbTool", "IsTabbleExist e:" + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * Counts written rows of category 1 by fetching every matching row and taking the cursor's
     * size. For example, userid 7 and fontId 3 read tb_usercreatedfontcharsinfo_7_3. A null cursor
     * gives 0, and an exception leaves count at 0.
     */
    public int countWrittenCategory1(int userid, int fontId) {
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        int count = 0;
        Cursor cursor = null;
        try {
            String where = "written=1 and " + "category" + "=" + 1 + " ";
            cursor = super.query(tabName, null, where, null);
            if (cursor == null) {
                return 0;
            }
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Same counting as countWrittenCategory1, for category 2 rows.
     */
    public int countWrittenCategory2(int userid, int fontId) {
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        int count = 0;
        Cursor cursor = null;
        try {
            String where = "written=1 and " + "category" + "=" + 2 + " ";
            cursor = super.query(tabName, null, where, null);
            if (cursor == null) {
                return 0;
            }
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Same counting as countWrittenCategory1, for category 0 rows.
     */
    public int countWrittenCategory0(int userid, int fontId) {
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        int count = 0;
        Cursor cursor = null;
        try {
            String where = "written=1 and " + "category" + "=" + 0 + " ";
            cursor = super.query(tabName, null, where, null);
            if (cursor == null) {
                return 0;
            }
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Counts written rows in every category of the per-font table; an empty result, a null cursor
     * or an exception all give 0.
     */
    public int countWritten(int userid, int fontId) {
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = super.query(tabName, null, "written" + " =1 ", null);
            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
                return count;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * The page number is concatenated into the WHERE clause, so only the written rows on that
     * page_num are counted.
     */
    public int countWrittenOnPage(int userid, int fontId, int page) {
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        int count = 0;
        Cursor cursor = null;
        try {
            String where = "written =1 and page_num = " + page;
            cursor = super.query(tabName, null, where, null);
            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
                return count;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the shared template table, not a per-font copy, and binds the page as a string
     * argument.
     */
    public int countCharsOnPage(String page) {
        Cursor cursor = null;
        try {
            cursor = super.query("tb_usercreatedfontcharsinfo", null, "page_num = ?", new String[]{page});
            if (cursor != null && cursor.getCount() > 0) {
                return cursor.getCount();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * One count per page_num group of the template, in the order SQLite returns the groups, with
     * no ORDER BY. When there are no rows the list holds a single 0, so callers never get an empty
     * list from the query path. getReadableDatabase is called outside the try, so a failure there
     * propagates.
     */
    public ArrayList<Integer> getPageCharCounts() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        SQLiteDatabase db = getReadableDatabase();
        String sqlInternal = "select " + "count(*)" + " from " + "tb_usercreatedfontcharsinfo" + " group by " + "page_num";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sqlInternal, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    result.add(cursor.getInt(0));
                }
            } else {
                // Placeholder entry for an empty template table.
                result.add(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Row count of the template character table. Callers use a result of 0 to decide that
     * populateCharsInfo must run.
     */
    private int getCharsInfoCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = super.query("tb_usercreatedfontcharsinfo", null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns the number of note rows. If the note table does not exist yet, it creates the table
     * and returns 0, so the caller's "<= 0" check then fills it.
     */
    int getNoteInfoCount() {
        int count = 0;
        Cursor cursor = null;
        if (isTableExist("fontchars_note_info")) {
            try {
                cursor = super.query("fontchars_note_info", null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    count = cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        } else {
            // index_num is an INTEGER column and the sole primary key, so SQLite assigns it
            // automatically when populateNoteInfo inserts rows without it.
            String strSQL = new StringBuffer().append("CREATE TABLE IF NOT EXISTS " + "fontchars_note_info" + " (").append("index_num" + " integer").append(", ").append("category" + " TEXT not null").append(", ").append("fontchar" + " TEXT not null").append(", ").append("pinyin" + " TEXT not null").append(", ").append("note" + " TEXT not null").append(", primary key (").append("index_num").append(")); ").toString();
            getWritableDatabase().execSQL(strSQL);
        }
        return count;
    }

    /**
     * Row count of the template page table. A result of 0 triggers populatePageInfo.
     */
    private int getPageInfoCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = super.query("tb_usercreatedfont_page_info", null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Order matters here. First the template and note tables are filled if empty. Then the
     * per-font table is dropped and rebuilt, which discards any earlier progress for this user and
     * font. Then every template row is copied in, and finally update_time is stamped. SQLException
     * is caught, so a failed step leaves the later ones undone.
     */
    public void createCharsInfoTable(int userid, int fontId) {
        try {
            if (getCharsInfoCount() <= 0) {
                populateCharsInfo();
            }
            if (getNoteInfoCount() <= 0) {
                populateNoteInfo();
            }
            String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
            String dropSql = "DROP TABLE IF EXISTS " + tabName;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(dropSql);
            // Ten columns with code as the primary key. getCharInfos reads them by position (0
            // code, 1 fontchar, 5 written, 6 status, 7 page_num, 8 img_url), so reordering them
            // breaks that reader.
            String sql = new StringBuffer().append("CREATE TABLE IF NOT EXISTS " + tabName + " (").append("code" + " TEXT not null").append(", ").append("fontchar" + " TEXT not null").append(", ").append("pinyin" + " TEXT not null").append(", ").append("shengdiao" + " TEXT not null").append(", ").append("category" + " integer").append(", ").append("written" + " integer").append(", ").append("status" + " integer").append(", ").append("page_num" + " integer").append(", ").append("img_url" + " TEXT").append(", ").append("update_time" + " long").append(", primary key (").append("code" + "))").append("; ").toString();
            db.execSQL(sql);
            StringBuffer sqlTmp = new StringBuffer();
            // "insert … select *" copies by column position, so the template table must have the
            // same ten columns in this order.
            sqlTmp.append("insert into " + tabName + " select * from " + "tb_usercreatedfontcharsinfo");
            db.execSQL(sqlTmp.toString());
            // populateCharsInfo never sets update_time, so every copied row gets the current time
            // here.
            updateTimestamp(userid, fontId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same drop, recreate and copy sequence as createCharsInfoTable, for page records. No
     * update_time is stamped here.
     */
    public void createPageInfoTable(int userid, int fontId) {
        try {
            if (getPageInfoCount() <= 0) {
                populatePageInfo();
            }
            String tabName = "tb_usercreatedfont_page_info_" + userid + "_" + fontId;
            String dropSql = "DROP TABLE IF EXISTS " + tabName;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(dropSql);
            // Six columns with no primary key. getPageInfos and getPageInfo read indexes 0–5 in
            // this order, and the template must match it for the "select *" copy.
            String sql = new StringBuffer().append("CREATE TABLE IF NOT EXISTS " + tabName + " (").append("page_index" + " TEXT not null").append(", ").append("img_path" + " TEXT").append(", ").append("category" + " integer").append(", ").append("chars" + " TEXT not null").append(", ").append("status" + " integer").append(", ").append("date" + " TEXT not null").append(" ); ").toString();
            db.execSQL(sql);
            StringBuffer sqlTmp = new StringBuffer();
            sqlTmp.append("insert into " + tabName + " select * from " + "tb_usercreatedfont_page_info");
            db.execSQL(sqlTmp.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null WHERE clause updates every row of the per-font table to the same millisecond
     * timestamp.
     */
    private void updateTimestamp(int userid, int fontId) {
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        try {
            ContentValues values = new ContentValues();
            values.put("update_time", System.currentTimeMillis());// 更新时间
            super.update(tabName, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies to every character of the font. A written value of 0 resets status to 0; any other
     * value sets status 3. importCharImages uses the 0 case to clear all marks before re-marking
     * the imported codes.
     */
    public void setWritten(int userid, int fontId, int written) {
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        try {
            ContentValues values = new ContentValues();
            values.put("written", written);// 写过
            if (0 == written) {
                values.put("status", 0);
            } else {
                values.put("status", 3);
            }
            super.update(tabName, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the template from FileUtil.loadCharEntries. Each row's category and page_num come from
     * its position in the list, not from the file. The whole load is one transaction. An exception
     * inside the loop skips setTransactionSuccessful, so endTransaction rolls everything back and
     * the template stays empty.
     */
    private void populateCharsInfo() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ArrayList<FileUtil.CharEntry> chartsFromFile = FileUtil.loadCharEntries();
            if (chartsFromFile.size() > 0) {
                try {
                    int category;
                    db.beginTransaction();
                    for (int i = 0; i < chartsFromFile.size(); i++) {
                        FileUtil.CharEntry charEntry = chartsFromFile.get(i);
                        ContentValues values = new ContentValues();
                        values.put("code", charEntry.code);// 内码
                        values.put("fontchar", charEntry.fontChar);// 字符
                        values.put("pinyin", charEntry.pinyin);// 拼音
                        values.put("shengdiao", charEntry.shengdiao);// 声调
                        // Position bands: indexes 0–897 are category 1, 898–1850 are category 2,
                        // and the rest are category 0. For example, i = 897 gives 1, i = 898 gives
                        // 2 and i = 1851 gives 0.
                        if (i < 898) {
                            category = 1;
                        } else if (i < 1851) {
                            category = 2;
                        } else {
                            category = 0;
                        }
                        values.put("category", category);// 分类
                        values.put("written", 0);// 是否写过
                        values.put("status", 0);// 状态
                        values.put("page_num", getPageNumber(i));// 页面号
                        // CONFLICT_IGNORE drops a row that would break a table constraint instead
                        // of aborting the transaction.
                        db.insertWithOnConflict("tb_usercreatedfontcharsinfo", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads note rows from FileUtil.loadNoteInfos in one transaction. The same rollback on failure
     * and skipping of conflicting rows apply as in populateCharsInfo.
     */
    void populateNoteInfo() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ArrayList<NoteInfoBean> infosFromFile = FileUtil.loadNoteInfos();
            if (infosFromFile.size() > 0) {
                try {
                    db.beginTransaction();
                    for (int i = 0; i < infosFromFile.size(); i++) {
                        NoteInfoBean noteInfo = infosFromFile.get(i);
                        ContentValues values = new ContentValues();
                        values.put("category", noteInfo.mCategory);
                        values.put("fontchar", noteInfo.mFontChar);
                        values.put("pinyin", noteInfo.mPinYin);
                        values.put("note", noteInfo.mNote);
                        db.insertWithOnConflict("fontchars_note_info", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps a character index to its page number (16 characters per page)
    private int getPageNumber(int i) {
        // Indexes outside 0–6885 map to page 0. Four bands map to pages 1–57, 58–117 and 118–432,
        // matching the page categories in populatePageInfo.
        if (i < 0 || i >= 6886) {
            return 0;
        }
        if (i < 775) {
            // For example, i = 0 gives page 1 and i = 774 gives 774/16 + 1 = 49.
            return (i / 16) + 1;
        } else if (i < 898) {
            // This band restarts at index 775. For example, i = 775 gives 0 + 50 = page 50, and i
            // = 897 gives 122/16 + 50 = page 57.
            return (i - 768 - 7) / 16 + 49 + 1;
        } else if (i < 1851) {
            // For example, i = 898 gives page 58, and i = 1850 gives 952/16 + 58 = page 117.
            return (i - 898) / 16 + 57 + 1;
        } else if (i < 6886) {
            // For example, i = 1851 gives page 118, and i = 6885 gives 5034/16 + 118 = page 432.
            return (i - 1851) / 16 + 117 + 1;
        } else {
            return 0;
        }
    }

    /**
     * Builds 432 template page rows from info.cfg split on CRLF, where line i-1 holds the
     * characters of page i. If the file has fewer than 432 lines, the array index exception rolls
     * back the whole transaction. A failure while reading the asset is swallowed, which leaves the
     * table empty.
     */
    private void populatePageInfo() {
        try {
            String info = FileUtil.readAssetText(MainApplication.getInstance().getApplicationContext(), "info.cfg");
            String[] lines = info.split("\r\n");
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                for (int i = 1; i <= 432; i++) {
                    ContentValues values = new ContentValues();
                    // Zero-padded to three digits, so page 7 gets the index "007".
                    // updatePageImagePaths later relies on this width.
                    values.put("page_index", String.format("%03d", i));
                    values.put("img_path", "");
                    // 默认创建时间
                    values.put("date", "0");
                    // 字符
                    if (i != 0) {
                        values.put("chars", lines[i - 1]);
                    }
                    // 状态
                    values.put("status", 0);
                    // 类别
                    if (i <= 57) {
                        values.put("category", 1);
                    } else if (i <= 117) {
                        values.put("category", 2);
                    } else {
                        values.put("category", 0);
                    }
                    db.insertWithOnConflict("tb_usercreatedfont_page_info", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Status 2 stores written as "1". Any other status is copied into written unchanged, so status
     * 0 gives 0 and status 3 gives 3. update_time is refreshed for the one row whose code matches.
     */
    public void updateCharStatus(int userid, int fontId, String code, int status) {
        try {
            String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
            ContentValues values = new ContentValues();
            if (2 == status) {
                values.put("written", "1");
            } else {
                values.put("written", status);
            }
            values.put("status", status);// 状态
            values.put("update_time", System.currentTimeMillis());// 更新时间
            // Locale.US keeps the uppercasing independent of the device language.
            super.update(tabName, values, "code = ?", new String[]{code.toUpperCase(Locale.US)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks each code in one transaction, reusing a single ContentValues for every row. When urls
     * is non-empty it is read in parallel with codes, so it must be at least as long. After
     * success it clears the image caches and recomputes the progress threshold. With an empty
     * codes list the loop never runs, so the division below is never reached.
     */
    public void batchUpdateChars(int userid, int fontId, ArrayList<String> codes, int written, ArrayList<String> urls, Handler handler) {
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < codes.size(); i++) {
                values.put("written", written);// 已写
                if (0 == written) {
                    values.put("status", 0);
                } else {
                    values.put("status", 3);
                }
                if (urls != null && urls.size() > 0) {
                    values.put("img_url", urls.get(i));
                }
                values.put("update_time", System.currentTimeMillis());// 更新时间
                db.update(tabName, values, "code = ?", new String[]{codes.get(i).toUpperCase(Locale.US)});
                if (handler != null) {
                    Message message = new Message();
                    message.what = 1;
                    // Progress runs from just above 5 up to 100. For example, with 4 codes the
                    // first row gives 5 + 95/4 = 28 and the last gives 5 + 95 = 100.
                    message.arg1 = 5 + (i + 1) * 95 / codes.size();
                    handler.sendMessage(message);
                }
            }
            // Marked before the cache clearing and counting, so an exception in those later steps
            // still lets endTransaction commit the updates.
            db.setTransactionSuccessful();
            // 清空缓存
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearMemoryCache();
            // 刷新进度
            int writtenCat1 = countWrittenCategory1(UserInfo.getInstance().getUserId(), fontId);
            int writtenCat2 = FontCharDatabase.getInstance().countWrittenCategory2(UserInfo.getInstance().getUserId(), fontId);
            int writtenCat0 = FontCharDatabase.getInstance().countWrittenCategory0(UserInfo.getInstance().getUserId(), fontId);
            int userID = UserInfo.getInstance().getUserId();
            int threshold = 0;
            // The threshold is the band boundary (898, 1851, 6886) reached so far. For example,
            // cat1 = 898 with no other writes gives 898; cat1 = 898, cat2 = 10 and cat0 = 0 gives
            // 898; any category-0 write with fewer than 6886 in total gives 1851.
            if (writtenCat2 == 0 && writtenCat0 == 0) {
                if (writtenCat1 == 898) {
                    threshold = 898;
                } else {
                    threshold = 0;
                }
            } else if (writtenCat0 == 0) {
                if ((writtenCat1 + writtenCat2) == 1851) {
                    threshold = 1851;
                } else {
                    threshold = 898;
                }
            } else if ((writtenCat1 + writtenCat2 + writtenCat0) == 6886) {
                threshold = 6886;
            } else {
                threshold = 1851;
            }
            FontConfig.getInstance().setFontCreateCurrentThreshold(userID, fontId, threshold);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    // Adds the code of each character to result; returns the first character without a code, or "" if all were found
    public String convertCharsToCodes(String fontChars, ArrayList<String> result) {
        // 是否初始化
        if (getCharsInfoCount() <= 0) {
            // Fills the template on first use, because lookups run against the template rather
            // than a per-font table.
            populateCharsInfo();
        }
        if (null == result) {
            // A new local list is invisible to the caller, so passing null only yields the
            // returned character.
            result = new ArrayList<String>();
        }
        Cursor cursor = null;
        for (int i = 0; i < fontChars.length(); i++) {
            char fontChar = fontChars.charAt(i);
            try {
                // One query per UTF-16 char. On a miss, that character is returned at once, and
                // the codes already added stay in result. An exception for one character prints it
                // and moves on without adding a code.
                cursor = super.query("tb_usercreatedfontcharsinfo", new String[]{"fontchar", "code"}, "fontchar = ?", new String[]{String.valueOf(fontChar)});
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToNext();
                    // Takes the code from the first matching row.
                    result.add(cursor.getString(cursor.getColumnIndex("code")));
                    cursor.close();
                    cursor = null;
                } else {
                    return fontChar + "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return "";
    }

    /**
     * charsperpage is used as the LIMIT, so it caps how many page rows come back. For example, 432
     * builds "limit 0,432". No ORDER BY is given, so rows come in SQLite's storage order. Errors
     * return whatever was collected so far.
     */
    public ArrayList<CameraPageItem> getPageInfos(int userid, int fontId, int charsperpage) {
        ArrayList<CameraPageItem> pageInfos = new ArrayList<CameraPageItem>();
        String tabName = "tb_usercreatedfont_page_info_" + userid + "_" + fontId;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select * from " + tabName + " limit 0," + charsperpage, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Columns by position are page_index, img_path, category, chars, status and
                    // date, as created in createPageInfoTable.
                    CameraPageItem item = new CameraPageItem(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getInt(2),
                            cursor.getString(3),
                            cursor.getInt(4),
                            cursor.getString(5)
                    );
                    pageInfos.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return pageInfos;
    }

    /**
     * Reads up to charsperpage character rows, in storage order, as CharItem objects.
     */
    public ArrayList<CharItem> getCharInfos(int userid, int fontId, int charsperpage) {
        ArrayList<CharItem> pageInfos = new ArrayList<CharItem>();
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select * from " + tabName + " limit 0," + charsperpage, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // Positions 0, 1, 8, 5, 6 and 7 are code, fontchar, img_url, written, status
                    // and page_num. pinyin, shengdiao, category and update_time are not read.
                    CharItem item = new CharItem(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(8),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7)
                    );
                    pageInfos.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return pageInfos;
    }

    /**
     * Returns the first row with that page_index, or null when there is none or the query fails.
     * Uppercasing leaves digit indexes like "012" unchanged.
     */
    public CameraPageItem getPageInfo(int userid, int fontId, String pageindex) {
        CameraPageItem pageInfo = null;
        String tabName = "tb_usercreatedfont_page_info_" + userid + "_" + fontId;
        Cursor cursor = null;
        try {
            String where = "page_index" + "=? ";
            cursor = super.query(tabName, null, where, new String[]{pageindex.toUpperCase(Locale.US)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                pageInfo = new CameraPageItem(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getString(3),
                        cursor.getInt(4),
                        cursor.getString(5)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return pageInfo;
    }

    // 更新完成状态
    public boolean updateStatusForCodes(int fontid, int charsPerPage, int status,
                                        ArrayList<String> codes) {
        try {
            String tabName = "tb_usercreatedfontcharsinfo_" + fontid + "_" + charsPerPage;
            for (int i = 0; i < codes.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("status", status);
                if (3 == status) {
                    values.put("written", "1");
                }
                super.update(tabName, values, "code = ?", new String[]{codes.get(i).toUpperCase(Locale.US)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Single-code form of updateStatusForCodes, with the same status-3 rule and the same constant
     * true result.
     */
    public boolean updateStatusForCode(int fontid, int charsPerPage, int status, String code) {
        try {
            String tabName = "tb_usercreatedfontcharsinfo_" + fontid + "_" + charsPerPage;
            ContentValues values = new ContentValues();
            values.put("status", status);
            if (3 == status) {
                values.put("written", "1");
            }
            super.update(tabName, values, "code = ?", new String[]{code.toUpperCase(Locale.US)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Stores each image path in the page row named by the path's file-name prefix. For example,
     * ".../012.jpg" updates page_index "012". Null or empty paths are skipped. A file name shorter
     * than three characters makes substring throw, which stops the remaining paths. Returns true
     * regardless.
     */
    public boolean updatePageImagePaths(int fontid, int charsPerPage, ArrayList<String> paths) {
        try {
            String tabName = "tb_usercreatedfont_page_info_" + fontid + "_" + charsPerPage;
            for (int i = 0; i < paths.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("img_path", paths.get(i));
                if (paths.get(i) != null && paths.get(i).length() > 0) {
                    // the page index is the 3 characters after the last '/'
                    int startIPath = paths.get(i).lastIndexOf('/') + 1;
                    int endIPath = startIPath + 3;
                    if (startIPath >= 0 && endIPath >= 0) {
                        // With no '/' in the path, lastIndexOf returns -1, so the index is read
                        // from the first three characters.
                        super.update(tabName, values, "page_index" + " = ?", new String[]{paths.get(i).substring(startIPath, endIPath)});
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Like updatePageImagePaths, but also sets each matched page's status to submited.
     */
    public boolean updatePageStatuses(int userid, int fontId, int submited, ArrayList<String> path) {
        try {
            String tabName = "tb_usercreatedfont_page_info_" + userid + "_" + fontId;
            for (int i = 0; i < path.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("status", submited);
                values.put("img_path", path.get(i));
                if (path.get(i) != null && path.get(i).length() > 0) {
                    int startIPath = path.get(i).lastIndexOf('/') + 1;
                    int endIPath = startIPath + 3;
                    if (startIPath >= 0 && endIPath >= 0) {
                        super.update(tabName, values, "page_index" + " = ?", new String[]{path.get(i).substring(startIPath, endIPath)});
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Sets the status of one page. Unlike getPageInfo, pageIndex is bound exactly as given,
     * without uppercasing.
     */
    public boolean updatePageStatus(int userid, int fontId, int submited, String pageIndex) {
        try {
            String tabName = "tb_usercreatedfont_page_info_" + userid + "_" + fontId;
            ContentValues values = new ContentValues();
            values.put("status", submited);
            super.update(tabName, values, "page_index" + " = ?", new String[]{pageIndex});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Turns image paths into four-digit uppercase hex codes, then clears every written mark and
     * marks those codes written with status 3. The codes and urls lists grow together, which keeps
     * the parallel indexing in batchUpdateChars aligned. Parsing happens before any database
     * change, so a bad path aborts the import with nothing altered. Returns true regardless.
     */
    public boolean importCharImages(int userid, int fontId,
                                    ArrayList<String> path,
                                    String fontChars) {
        try {
            ArrayList<String> codes = new ArrayList<String>();
            ArrayList<String> urls = new ArrayList<String>();
            for (int i = 0; i < path.size(); i++) {
                String codetmp = "";
                if (path.get(i) == null || path.get(i).length() <= 0) {
                    continue;
                }
                if (AppConfig.isInitialized) {
                    // URL form: the query string after '?' is cut off and the name between the
                    // last '/' and the last '.' is parsed as a decimal number. For example,
                    // ".../20013.png?v=1" gives 20013, formatted as "4E2D". A path without '?'
                    // makes substring throw.
                    String rawurl = path.get(i).substring(0, path.get(i).indexOf("?"));
                    codetmp = String.format("%04X", Integer.valueOf(rawurl.substring(rawurl.lastIndexOf("/") + 1, rawurl.lastIndexOf("."))));
                } else {
                    // Otherwise the whole path is the decimal number. For example, "65" becomes
                    // "0041".
                    codetmp = String.format("%04X", Integer.valueOf(path.get(i)));
                }
                codes.add(codetmp);
                urls.add(path.get(i));
            }
            FontCharDatabase.getInstance().setWritten(userid, fontId, 0);
            if (AppConfig.isInitialized) {
                FontCharDatabase.getInstance().batchUpdateChars(userid, fontId, codes, 1, urls, null);
                // Image URLs are stored only in this mode. The other branch passes null and leaves
                // img_url as it was.
                FontConfig.getInstance().setCameraSmallPicUrlFailureTime(userid, fontId, fontChars);
            } else {
                FontCharDatabase.getInstance().batchUpdateChars(userid, fontId, codes, 1, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // 没有写成的个数
    public int countUnwrittenCodes(int userid, int fontId, ArrayList<String> codes) {
        // Runs one query per code, checking for written=1 with that exact code; codes are not
        // uppercased here. The result is the list size minus the written matches. For example, 5
        // codes with 3 written give 2. An exception breaks the loop, so the unchecked codes count
        // as unwritten.
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        Cursor cursor = null;
        int count = 0;
        for (int i = 0; i < codes.size(); i++) {
            try {
                cursor = super.query(tabName, null, "written" + " =? and code=?", new String[]{"1", codes.get(i)});
                if (cursor != null && cursor.getCount() > 0) {
                    ++count;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return codes.size() - count;
    }

    // 取得字符对应的页面
    public int getPageNumOfChar(int userid, int fontId, String fontChar) {
        // Returns the page_num of the first row with that character, or -1 when there is none or
        // the query fails.
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        Cursor cursor = null;
        int pageNum = -1;
        try {
            cursor = super.query(tabName, null, "fontchar" + "=? ", new String[]{fontChar});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                pageNum = cursor.getInt(cursor.getColumnIndex("page_num"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pageNum;
    }

    /**
     * Runs one count query per page, 1 through 432, so index i-1 of the list holds page i. An
     * exception partway through returns the shorter list built so far.
     */
    public ArrayList<Integer> getWrittenCountsPerPage(int userid, int fontId) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        Cursor cursor = null;
        int pageNumber;
        String tabName = "tb_usercreatedfontcharsinfo_" + userid + "_" + fontId;
        SQLiteDatabase db = getReadableDatabase();
        String sqlInternal;
        try {
            // 遍历所有页
            pageNumber = 432;
            for (int i = 1; i <= pageNumber; i++) {
                sqlInternal = "select " + "count(*)" + " from " + tabName + " where " + "written" + "=1 and " + "page_num" + "=" + i;
                cursor = db.rawQuery(sqlInternal, null);
                // count(*) always yields one row, so the 0 fallback applies only to a null cursor.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result.add(new Integer(cursor.getInt(0)));
                } else {
                    result.add(new Integer(0));
                }
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // 获取第一个未完成的索引
    public String getFirstUnfinishedPageIndex(int userid, int fontId) {
        // Returns the page_index of the first row, in storage order, whose status is not 4. If
        // every page has status 4, or on error, the result is an empty string.
        Cursor cursor = null;
        String unFinishedIndex = "";
        String tabName = "tb_usercreatedfont_page_info_" + userid + "_" + fontId;
        String sqlInternal;
        try {
            SQLiteDatabase db = getReadableDatabase();
            sqlInternal = "select " + "page_index" + " from " + tabName + " where " + "status" + "!=" + 4 + " limit 0,1";
            cursor = db.rawQuery(sqlInternal, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                unFinishedIndex = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unFinishedIndex;
    }

    /**
     * getNoteInfoCount creates the note table if it is missing, so populateNoteInfo always has a
     * table to fill.
     */
    public NoteInfoBean getNoteInfo(String fontChar) {
        if (getNoteInfoCount() <= 0) {
            populateNoteInfo();
        }
        NoteInfoBean result = null;
        Cursor cursor = null;
        try {
            String where = "fontchar" + " = ?";
            cursor = super.query("fontchars_note_info", null, where, new String[]{fontChar});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Skips index_num at column 0 and reads category, fontchar, pinyin and note from
                // columns 1–4. Returns null when the character has no note or the query fails.
                result = new NoteInfoBean(cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                return result;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

}
