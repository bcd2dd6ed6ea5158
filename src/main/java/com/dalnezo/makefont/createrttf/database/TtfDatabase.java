/*
 * Tracks per-font handwriting progress in SQLite. A base character table and a base page table are
 * filled once from bundled data. createCharsTable and createPageInfoTable then copy them into
 * tables whose names end in "_type_subType", and every other per-font method reads or updates
 * those copies. So the create calls must run for a type/subType pair before anything else touches
 * it, or queries hit a missing table and fall back to defaults. Character rows move through
 * numeric status values (0, 1, 2, 3) while the methods below record writing, finishing and
 * syncing. Nearly every method catches its exceptions, prints them and returns a default value.
 */
package com.dalnezo.makefont.createrttf.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.dalnezo.makefont.AppConfig;
import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.MainApplication;
import com.dalnezo.makefont.commutil.FileUtil;
import com.dalnezo.makefont.commutil.FileUtil.CharEntry;
import com.dalnezo.makefont.createrttf.camera.model.CameraPageItem;
import com.dalnezo.makefont.createrttf.camera.model.CharItem;
import com.dalnezo.makefont.upload.UploadQueue;
import com.dalnezo.makefont.upload.UploadTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Process-wide singleton over the shared helper. All font pairs share one database and differ only
 * by table-name suffix.
 */
public class TtfDatabase extends BaseDbHelper {
    private static TtfDatabase instance = null;
    /**
     * Monitor object for getInstance, so concurrent first calls cannot create two instances.
     */
    private static String LOCK = ""; // 锁

    private TtfDatabase() {

    }

    /**
     * Creates the instance lazily inside the lock, then returns the same object on every call.
     */
    public static TtfDatabase getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new TtfDatabase();
            }
            return instance;
        }
    }

    /**
     * Reports whether a table with the trimmed name exists. It counts matching rows in
     * sqlite_master of type 'table'. Null input, an error or a zero count all give false.
     */
    public boolean tableExists(String tableName) {
        if (tableName == null)
            return false;
        boolean result = false;
        Cursor c = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            c = db.rawQuery(sql, new String[] { tableName.trim() });
            if (c.moveToNext()) {
                int count = c.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Fills the base character table from FileUtil.loadCharEntries inside one transaction. A row's
     * position in the list decides its category and page. Conflicting rows are ignored, so a rerun
     * does not duplicate existing ones. Any exception skips setTransactionSuccessful, and
     * endTransaction then rolls back every insert from this pass.
     */
    private void fillCharsInfo() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ArrayList<CharEntry> list = FileUtil.loadCharEntries();
            if (list.size() > 0) {
                try {
                    db.beginTransaction();
                    for (int i = 0; i < list.size(); i++) {
                        CharEntry entry = list.get(i);
                        ContentValues values = new ContentValues();
                        values.put("code", entry.code);
                        values.put("fontchar", entry.fontChar);
                        values.put("pinyin", entry.pinyin);
                        values.put("shengdiao", entry.tone);
                        // Positions 0–897 get category 1, 898–1850 category 2, and the rest
                        // category 0. These bands are the same ones pageNumberOf uses, and they
                        // line up with fillPageInfo, where pages 1–58 are category 1 and 59–118
                        // category 2.
                        if (i < 898) {
                            values.put("category", 1);
                        } else if (i < 1851) {
                            values.put("category", 2);
                        } else {
                            values.put("category", 0);
                        }
                        // Every base row starts unwritten with status 0. The per-font copies
                        // inherit these values.
                        values.put("written", 0);
                        values.put("status", 0);
                        values.put("page_num", pageNumberOf(i));
                        db.insertWithOnConflict("tb_ttf_chars_info", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a 0-based list position to a 1-based page of 16 characters. Each band restarts its own
     * paging at a fixed page offset, so a band's last page may be short. Examples: 0→1, 99→7,
     * 100→8, 299→20, 300→21, 897→58, 898→59, 1850→118, 1851→119, 6885→433. Any position outside
     * 0–6885 gives 0.
     */
    private int pageNumberOf(int i) {
        int pageNum = 0;
        if (i >= 0 && i < 6886) {
            if (i < 100) {
                pageNum = i / 16 + 0 + 1;
            } else if (i < 300) {
                pageNum = (i - 100) / 16 + 7 + 1;
            } else if (i < 500) {
                pageNum = (i - 300) / 16 + 20 + 1;
            } else if (i < 898) {
                pageNum = (i - 500) / 16 + 33 + 1;
            } else if (i < 1851) {
                pageNum = (i - 898) / 16 + 58 + 1;
            } else if (i < 6886) {
                // Example: i=6885 gives (6885−1851)/16 = 314, and 314+118+1 = 433, the last page
                // fillPageInfo creates.
                pageNum = (i - 1851) / 16 + 118 + 1;
            }
        }
        return pageNum;
    }

    /**
     * Counts rows in the base character table by fetching every row and reading the cursor count.
     * It returns 0 when the table is empty or the query fails, and that 0 makes createCharsTable
     * refill the table.
     */
    private int countCharsInfo() {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = query("tb_ttf_chars_info", null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = cursor.getCount();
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

    /**
     * Rebuilds the per-font character table from scratch. It first seeds the base tables and
     * FontCharDatabase's note data if they are empty. It then drops the suffixed table, recreates
     * it and copies all base rows. Any writing progress already stored for this type/subType is
     * discarded. Only SQLException is caught here.
     */
    public void createCharsTable(int type, int subType) {
        try {
            // fill the base tables if empty
            if (countCharsInfo() <= 0) {
                fillCharsInfo();
            }
            if (FontCharDatabase.getInstance().getNoteInfoCount() <= 0) {
                FontCharDatabase.getInstance().populateNoteInfo();
            }
            // Example: type 2 and subType 5 give tb_ttf_chars_info_2_5. Every per-font method
            // builds the name the same way.
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            String sql = "DROP TABLE IF EXISTS " + tableName;
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);

            StringBuffer createTabaleSQL = new StringBuffer();
            // The column order here is what the positional getters below depend on: 0 index_num, 1
            // code, 2 fontchar, 3 pinyin, 4 shengdiao, 5 category, 6 written, 7 status, 8
            // page_num, 9 img_url, 10 update_time.
            createTabaleSQL.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("index_num")
                    .append(" integer PRIMARY KEY AUTOINCREMENT, ").append("code").append(" TEXT not null, ")
                    .append("fontchar").append(" TEXT not null, ").append("pinyin").append(" TEXT not null, ")
                    .append("shengdiao").append(" TEXT not null, ").append("category").append(" integer, ")
                    .append("written").append(" integer, ").append("status").append(" integer, ").append("page_num")
                    .append(" integer, ").append("img_url").append(" TEXT, ").append("update_time").append(" long ); ");
            db.execSQL(createTabaleSQL.toString());

            // insert into table
            String insertTableSQL = "insert into " + tableName + " select * from tb_ttf_chars_info";
            db.execSQL(new StringBuffer(insertTableSQL).toString());

            // Runs after the copy so that every fresh row carries the creation time as
            // update_time.
            touchCharsTable(type, subType);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets update_time to the current millisecond time on every row of the per-font table, because
     * it passes a null where clause.
     */
    private void touchCharsTable(int type, int subType) {
        String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
        try {
            ContentValues values = new ContentValues();
            values.put("update_time", System.currentTimeMillis());
            update(tableName, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the per-font page table the same way createCharsTable does. It seeds the base page
     * table if it is empty, then drops, recreates and copies it, so page statuses and image paths
     * stored for this pair are lost.
     */
    public void createPageInfoTable(int type, int subType) {
        try {
            // fill the base table if empty
            if (countPageInfo() <= 0) {
                fillPageInfo();
            }
            String tableName = "tb_ttf_page_info_" + type + "_" + subType;
            String sql = "DROP TABLE IF EXISTS " + tableName;
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);

            StringBuffer createTabaleSQL = new StringBuffer();
            // Column order: 0 page_index, 1 img_path, 2 category, 3 chars, 4 status, 5 date.
            // listPageInfo and getPageInfo read the columns by these positions.
            createTabaleSQL.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append("page_index")
                    .append(" TEXT not null, ").append("img_path").append(" TEXT, ").append("category")
                    .append(" integer, ").append("chars").append(" TEXT not null, ").append("status")
                    .append(" integer, ").append("date").append(" TEXT not null ); ");
            db.execSQL(createTabaleSQL.toString());

            String insertTableSQL = "insert into " + tableName + " select * from tb_ttf_page_info";
            db.execSQL(new StringBuffer(insertTableSQL).toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts base page rows in the same way as countCharsInfo. A result of 0 or a failure triggers
     * fillPageInfo.
     */
    private int countPageInfo() {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = query("tb_ttf_page_info", null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = cursor.getCount();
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

    /**
     * Builds 433 base page rows from the asset text page.txt, taking one CRLF-separated line per
     * page. If the file has fewer than 433 lines, the array access throws and the inner catch
     * rolls back the whole transaction, so no page rows are kept.
     */
    private void fillPageInfo() {
        try {
            String resultStr = FileUtil.readText(MainApplication.getInstance().getApplicationContext(), "page.txt");
            String[] presetChars = resultStr.split("\r\n");
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                for (int i = 1; i <= 433; i++) {
                    ContentValues values = new ContentValues();
                    // Page indexes are zero-padded to three digits (7 → "007"). updatePageImages
                    // and updatePageStatus match on this form.
                    values.put("page_index", String.format("%03d", i));
                    values.put("img_path", "");
                    values.put("date", "0");
                    values.put("chars", presetChars[i - 1]);
                    values.put("status", 0);
                    // Pages 1-58 get category 1, pages 59-118 get category 2, and the rest get
                    // category 0.
                    if (i <= 58) {
                        values.put("category", 1);
                    } else if (i <= 118) {
                        values.put("category", 2);
                    } else {
                        values.put("category", 0);
                    }
                    db.insertWithOnConflict("tb_ttf_page_info", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first N per-font character rows, where N comes from the string index_num placed
     * after "limit 0,". The result is empty when the table has no rows or the query fails.
     */
    public ArrayList<CharEntry> queryCharsInfo(int type, int subType, String index_num) {
        ArrayList<CharEntry> charEntries = new ArrayList<CharEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            String sql = "select * from " + tableName + " limit 0," + index_num;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // The arguments come from the positions defined in createCharsTable. The
                    // eighth constructor argument is always null here, and status is read from
                    // column 7.
                    CharEntry e = new CharEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6), null,
                            cursor.getInt(7));
                    charEntries.add(e);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return charEntries;
    }

    /**
     * Lists rows marked written=1 whose index_num is at most maxIndex. maxIndex is pasted into the
     * SQL as is, so it must be a numeric literal.
     */
    public ArrayList<CharEntry> queryWrittenChars(int type, int subType, String maxIndex) {
        ArrayList<CharEntry> charEntries = new ArrayList<CharEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            String sql = "select * from " + tableName + " where written= 1 and index_num <= " + maxIndex;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                CharEntry e = null;
                do {
                    e = new CharEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getInt(5), cursor.getInt(6), null, cursor.getInt(7));
                    charEntries.add(e);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return charEntries;
    }

    // 判断已写字数
    public int countWrittenChars(String type, String subType, String indexNum) {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            String sql = "select * from " + tableName + " where written= 1 and index_num <= " + indexNum
                    + " group by code";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * The mirror of queryWrittenChars: it lists rows with written=0 and index_num at most
     * maxIndex.
     */
    public ArrayList<CharEntry> queryUnwrittenChars(int type, int subType, String maxIndex) {
        ArrayList<CharEntry> charEntries = new ArrayList<CharEntry>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            String sql = "select * from " + tableName + " where written= 0 and index_num <= " + maxIndex;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                CharEntry e = null;
                do {
                    e = new CharEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                            cursor.getString(4), cursor.getInt(5), cursor.getInt(6), null, cursor.getInt(7));
                    charEntries.add(e);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return charEntries;
    }

    /**
     * True only when the first row for the upper-cased code has status 2. A missing code, or a
     * query failure, leaves status at 0 and gives false.
     */
    public boolean isCharPending(int type, int subType, String code) {
        boolean ret = true;
        int status = 0;
        Cursor cursor = null;
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            cursor = query(tableName, null, "code=? ",
                    new String[] { code.toUpperCase(Locale.US) });

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                status = cursor.getInt(cursor.getColumnIndex("status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Example: status 1 or 3 gives false, and status 2 keeps the initial true.
        if (status != 2)
            ret = false;
        return ret;
    }

    /**
     * True when the first row for the code has status 0. A missing code or a failed query also
     * gives true, because status stays at its initial 0.
     */
    public boolean isCharUnprocessed(int type, int subType, String code) {
        boolean ret = true;
        int status = 0;
        Cursor cursor = null;
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            cursor = query(tableName, null, "code=? ",
                    new String[] { code.toUpperCase(Locale.US) });

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                status = cursor.getInt(cursor.getColumnIndex("status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (status != 0)
            ret = false;
        return ret;
    }

    /**
     * 把已完成(status = 1)的字合并为一个上传任务并加入上传队列
     * (UploadQueue.submitUpload: user id, font id, then the remote pic, config and handwriting keys
     * and the local pic, config and handwriting paths)
     *
     * @param requireMinimum 为true时,已完成的字不足10个则不上传
     */
    public void uploadFinishedChars(int fontType, int subType, String fontId, String fontName, String userId,
            String userToken, String fontDesc, String fontVersion, boolean requireMinimum) {
        String tableName = "tb_ttf_chars_info_" + fontType + "_" + subType;
        Cursor cursor = null;
        try {
            cursor = query(tableName, null, "status = 1", null);
            // getCount is read before the null check at 436. A null cursor therefore throws here
            // and ends up in the catch.
            if (requireMinimum && cursor.getCount() < 10) {
                return;
            }
            int codeIndex = cursor.getColumnIndex("code");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    UploadTask task = new UploadTask();
                    // Each method argument is copied into the task field at the same position, in
                    // the order that the doc comment above gives for submitUpload.
                    task.setType(0);
                    task.userId = fontType;
                    task.fontId = subType;
                    task.picKeyPrefix = fontId;
                    task.confKey = fontName;
                    task.handwritingKeyPrefix = userId;
                    task.picLocalPath = userToken;
                    task.confLocalPath = fontDesc;
                    task.handwritingLocalPath = fontVersion;
                    // Adds the codes currently in status 2, ordered by update_time, alongside the
                    // status-1 codes being uploaded.
                    task.charCodes = listCharsToSync(fontType, subType);
                    task.context = MainApplication.getInstance();
                    // 内层循环读完全部的字,字码由十六进制转为十进制
                    do {
                        // Codes are stored as hex text. For example, "4E00" parses to 19968 and is
                        // added as "19968". A code that is not valid hex throws, and no task is
                        // queued.
                        String code = "" + Integer.parseInt(cursor.getString(codeIndex), 16);
                        task.charNames.add(code);
                    } while (cursor.moveToNext());
                    UploadQueue.getInstance().addTask(task);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Always sets written to "1", whatever status is given, stores status and stamps update_time.
     * The code is inlined, upper-cased and quoted in the where clause.
     */
    public void markCharWritten(int type, int subType, String code, int status) {
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            ContentValues values = new ContentValues();
            values.put("written", "1");
            values.put("status", status);
            values.put("update_time", System.currentTimeMillis());
            update(tableName, values, "code = '" + code.toUpperCase(Locale.US) + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same value into both written and status. For example, 0 resets a character and 1
     * marks it written and finished.
     */
    public void setCharWrittenAndStatus(int type, int subType, String code, int status) {
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            ContentValues values = new ContentValues();
            values.put("written", status);
            values.put("status", status);
            values.put("update_time", System.currentTimeMillis());
            update(tableName, values, "code = '" + code.toUpperCase(Locale.US) + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts distinct codes with status 1. It returns 0 when none exist, and -1 only when the
     * cursor is null or the query throws.
     */
    public int countFinishedChars(int type, int subType) {
        Cursor cursor = null;
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            String condititon = "status=1";
            cursor = queryGrouped(tableName, null, condititon, null, "code", null, null);
            if (cursor != null && cursor.getCount() >= 0) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Returns status-1 codes in cursor order, each code once. Duplicates are filtered with a
     * linear contains check, so the cost grows quadratically with the number of rows.
     */
    public ArrayList<String> listFinishedCodes(int type, int subType) {
        String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
        ArrayList<String> picNumList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String condititon = "status=1";
            cursor = query(tableName, null, condititon, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    if (!picNumList.contains(cursor.getString(cursor.getColumnIndex("code")))) {
                        picNumList.add(cursor.getString(cursor.getColumnIndex("code")));
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return picNumList;
    }

    /**
     * Replaces the per-font written set with the given list. All rows are first reset to written 0
     * and status 0. The listed codes are then marked written=1 and status 2. It returns true even
     * when an exception stops the work partway.
     */
    public boolean updateCharsStatus(int fontType, int subType, ArrayList<String> codeList, String fontId) {
        try {
            ArrayList<String> charCodes = new ArrayList<String>();
            for (int i = 0; i < codeList.size(); i++) {
                if (codeList.get(i) != null && codeList.get(i).length() > 0) {
                    String item = null;
                    // When AppConfig.isInitialized is set, each entry is read as an image URL
                    // whose file name is a decimal code. Otherwise each entry is used as a code
                    // directly.
                    if (AppConfig.isInitialized) {
                        // Example: ".../19968.png?x=1" becomes ".../19968.png", then the name
                        // "19968", then the hex code "4E00". An entry without "?" makes substring
                        // throw, and the method exits before the reset at 555.
                        String tempPicUrl = codeList.get(i).substring(0, codeList.get(i).indexOf("?"));
                        item = String.format("%04X", Integer.valueOf(
                                tempPicUrl.substring(tempPicUrl.lastIndexOf("/") + 1, tempPicUrl.lastIndexOf("."))));
                    } else {
                        item = codeList.get(i);
                    }
                    charCodes.add(item);
                }
            }
            // The reset has to come first. Otherwise characters that are missing from the new list
            // would keep their earlier written state.
            TtfDatabase.getInstance().updateWrittenState(fontType, subType, 0);
            if (AppConfig.isInitialized) {
                TtfDatabase.getInstance().markCharsWritten(fontType, subType, charCodes, 1, codeList, null);
                // The URL form also records a timestamp through FontConfig for this font's writing
                // thumbnails.
                FontConfig.getInstance().setWritingSmallPicUrlFailureTime(fontType, subType, fontId);
            } else {
                TtfDatabase.getInstance().markCharsWritten(fontType, subType, charCodes, 1, null, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return true;
    }

    /**
     * Same reset-then-mark flow as updateCharsStatus, but here the list is URLs or decimal codes.
     * Without AppConfig.isInitialized each decimal entry is also converted to hex: "19968" becomes
     * "4E00".
     */
    public boolean importCharImages(int fontType, int subType, ArrayList<String> pidList, String fontId) {
        try {
            ArrayList<String> charCodeIds = new ArrayList<String>();
            ArrayList<String> urls = new ArrayList<String>();
            for (int i = 0; i < pidList.size(); i++) {
                if (pidList.get(i) != null && pidList.get(i).length() > 0) {
                    String item = null;
                    if (AppConfig.isInitialized) {
                        String tempPicUrl = pidList.get(i).substring(0, pidList.get(i).indexOf("?"));
                        item = String.format("%04X", Integer.valueOf(
                                tempPicUrl.substring(tempPicUrl.lastIndexOf("/") + 1, tempPicUrl.lastIndexOf("."))));
                    } else {
                        item = String.format("%04X", Integer.valueOf(pidList.get(i)));
                    }
                    charCodeIds.add(item);
                    // urls is built in step with charCodeIds. Only non-empty entries go into
                    // either list, so the two stay aligned by index for markCharsWritten.
                    urls.add(pidList.get(i));
                }
            }
            TtfDatabase.getInstance().updateWrittenState(fontType, subType, 0);
            if (AppConfig.isInitialized) {
                TtfDatabase.getInstance().markCharsWritten(fontType, subType, charCodeIds, 1, urls, null);
                // Records the camera-thumbnail timestamp instead of the writing one used by
                // updateCharsStatus.
                FontConfig.getInstance().setCameraSmallPicUrlFailureTime(fontType, subType, fontId);
            } else {
                TtfDatabase.getInstance().markCharsWritten(fontType, subType, charCodeIds, 1, null, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * 更新字的书写状态,并写入字图片URL到数据库
     * 
     * @param type        字体类型
     * @param subType     字体子类型
     * @param pidList     字对应的编码
     * @param writeStatus 字的状态
     * @param urlList     字图片URL
     * @param handler     未使用
     */
    public void markCharsWritten(int type, int subType, ArrayList<String> pidList, int writeStatus,
            ArrayList<String> urlList, Handler handler) {
        String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < pidList.size(); i++) {
                values.put("written", writeStatus);
                // A written value of 0 resets status to 0, and any other value sets status 2.
                // Status 2 is what isCharPending and listCharsToSync look for.
                if (writeStatus == 0) {
                    values.put("status", 0);
                } else {
                    values.put("status", 2);
                }
                if (urlList != null && urlList.size() > 0) {
                    values.put("img_url", urlList.get(i));
                }
                values.put("update_time", System.currentTimeMillis());
                db.update(tableName, values, "code = ?", new String[] { pidList.get(i).toUpperCase(Locale.US) });
            }
            db.setTransactionSuccessful();
            // The image caches are cleared only after a successful batch, so that images stored
            // under the updated URLs are fetched again.
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Applies one written value to every row of the per-font table. Passing 0 also resets status
     * to 0, and any other value sets status 3.
     */
    public void updateWrittenState(int type, int subType, int writeStatus) {
        String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
        try {
            ContentValues values = new ContentValues();
            values.put("written", writeStatus);
            if (writeStatus == 0)
                values.put("status", 0);
            else
                values.put("status", 3);
            this.update(tableName, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts distinct codes with written=1, grouping by code. It returns 0 on error.
     */
    public int countWrittenCharsInTable(int type, int subType) {
        int res = 0;
        Cursor cursor = null;
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            String condititon = "written =" + 1 + " ";
            cursor = queryGrouped(tableName, null, condititon, null, "code", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                res = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Stores each image path on the page named by the three characters after the last '/'. For
     * example, ".../012_front.jpg" updates page "012". Null or empty paths are skipped. A name
     * shorter than three characters throws and stops the remaining updates. It always returns
     * true.
     */
    public boolean updatePageImages(int type, int subType, ArrayList<String> imagePathList) {
        try {
            String tableName = "tb_ttf_page_info_" + type + "_" + subType;
            for (int i = 0; i < imagePathList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("img_path", imagePathList.get(i));
                if (imagePathList.get(i) != null && imagePathList.get(i).length() > 0) {
                    int begin = imagePathList.get(i).lastIndexOf('/') + 1;
                    int end = begin + 3;
                    // begin is lastIndexOf plus 1, so it is at least 0 and this test passes for
                    // every path. Only substring can fail.
                    if (begin >= 0 && end >= 0) {
                        update(tableName, values,
                                "page_index = '" + imagePathList.get(i).substring(begin, end) + "'", null);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return true;
    }

    /**
     * Same path-to-page matching as updatePageImages, but it also writes the given status on every
     * matched page.
     */
    public boolean updatePageStatusAndImages(int type, int subType, int status, ArrayList<String> imagePathList) {
        try {
            String tableName = "tb_ttf_page_info_" + type + "_" + subType;
            for (int i = 0; i < imagePathList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("status", status);
                values.put("img_path", imagePathList.get(i));
                if (imagePathList.get(i) != null && imagePathList.get(i).length() > 0) {
                    int begin = imagePathList.get(i).lastIndexOf('/') + 1;
                    int end = begin + 3;
                    if (begin >= 0 && end >= 0) {
                        update(tableName, values,
                                "page_index = '" + imagePathList.get(i).substring(begin, end) + "'", null);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Returns 433 counts of written characters, one per page. Index 0 holds page 1. A page with no
     * written rows yields no group row and contributes 0. It runs one query per page and closes
     * each cursor before the next query.
     */
    public ArrayList<Integer> listCharPageCounts(int type, int subType) {
        ArrayList<Integer> pageCountList = new ArrayList<Integer>();
        Cursor cursor = null;
        String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
        SQLiteDatabase db = getReadableDatabase();
        try {
            for (int i = 1; i <= 433; i++) {
                cursor = db.rawQuery(
                        "select count(*) from " + tableName + " where written=1 and page_num=" + i + " group by page_num",
                        null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    pageCountList.add(cursor.getInt(0));
                } else {
                    pageCountList.add(0);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pageCountList;
    }

    /**
     * Counts written characters on one page of the per-font table. pageIndex is parsed as a
     * decimal, so "012" becomes 12. A count(*) query without grouping always returns one row, so
     * the result is 0 rather than absent when nothing matches.
     */
    public Integer countCharsOnPage(int type, int subType, String pageIndex) {

        String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        Integer count = new Integer(0);
        try {
            cursor = db.rawQuery("select count(*) from " + tableName + " where written=1 and page_num="
                    + Integer.parseInt(pageIndex), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = new Integer(cursor.getInt(0));
            } else {
                count = new Integer(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Counts every base-table character on a page, written or not. It shows a page's capacity: 16
     * for full pages and fewer for the last page of a band, e.g. 4 for page 7.
     */
    public Integer countAllCharsOnPage(String pageIndex) {

        String tableName = "tb_ttf_chars_info";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        Integer count = new Integer(0);
        try {
            cursor = db
                    .rawQuery("select count(*) from " + tableName + " where page_num=" + Integer.parseInt(pageIndex), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = new Integer(cursor.getInt(0));
            } else {
                count = new Integer(0);
            }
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
     * Returns one character count per page_num group from the base table. A page without rows has
     * no entry at all. An empty table gives the single value [0].
     */
    public ArrayList<Integer> listAllPageCounts() {
        ArrayList<Integer> pageCountList = new ArrayList<Integer>();
        Cursor cursor = null;
        String tableName = "tb_ttf_chars_info";
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.rawQuery("select count(*) from " + tableName + " group by page_num", null);
            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts before its first row, so moveToNext alone visits every row.
                // moveToFirst is not needed here.
                while (cursor.moveToNext()) {
                    pageCountList.add(cursor.getInt(0));
                }
            } else {
                pageCountList.add(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pageCountList;
    }

    /**
     * Sets the status of one page, matched by its three-digit page_index. It always returns true.
     */
    public boolean updatePageStatus(int type, int subType, int status, String pageIndex) {
        try {
            String tableName = "tb_ttf_page_info_" + type + "_" + subType;
            ContentValues values = new ContentValues();
            values.put("status", status);
            update(tableName, values, "page_index = '" + pageIndex + "'", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the first limit rows of the per-font page table. Each row is mapped by column
     * position to a CameraPageItem.
     */
    public ArrayList<CameraPageItem> listPageInfo(int type, int subType, int limit) {
        ArrayList<CameraPageItem> cameraPageItems = new ArrayList<CameraPageItem>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String tableName = "tb_ttf_page_info_" + type + "_" + subType;
            String sql = "select * from " + tableName + " limit 0," + limit;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    CameraPageItem e = new CameraPageItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                            cursor.getString(3), cursor.getInt(4), cursor.getString(5));
                    cameraPageItems.add(e);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cameraPageItems;
    }

    public ArrayList<CharItem> listCharInfo(int type, int subType, int limit) {
        ArrayList<CharItem> cameraCharItems = new ArrayList<CharItem>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            String sql = "select * from " + tableName + " limit 0," + limit;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // This constructor takes img_url from column 9, then written (6), status (7)
                    // and page_num (8). The order differs from CharEntry's.
                    CharItem e = new CharItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(9), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8));
                    cameraCharItems.add(e);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cameraCharItems;
    }

    /**
     * True only when the first row for the code has written=1. Missing rows and query failures
     * give false.
     */
    public boolean isCharWritten(int type, int subType, String code) {
        boolean ret = true;
        int wrttien = 0;
        Cursor cursor = null;
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            cursor = query(tableName, null, "code=? ",
                    new String[] { code.toUpperCase(Locale.US) });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                wrttien = cursor.getInt(cursor.getColumnIndex("written"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (wrttien != 1)
            ret = false;
        return ret;
    }

    /**
     * Returns the fontchar of the first row with this code, or "" when the code is absent or the
     * query fails.
     */
    public String getCharFontChar(int type, int subType, String code) {
        Cursor cursor = null;
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            cursor = query(tableName, null, "code=? ",
                    new String[] { code.toUpperCase(Locale.US) });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String fonchar = cursor.getString(cursor.getColumnIndex("fontchar"));
                return fonchar;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Returns the index_num of the first row whose fontchar matches and whose index_num is at most
     * the given bound, or -1 when there is none. The bound is pasted into the SQL text.
     */
    public int findCharIndex(int type, int subType, String fontChar, String index_num) {
        Cursor cursor = null;
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            cursor = query(tableName, null, "fontchar=? and index_num <= " + index_num,
                    new String[] { fontChar });

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int index = cursor.getInt(cursor.getColumnIndex("index_num"));
                return index;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Returns the index_num for a code, or 0 when the code is absent or the lookup fails.
     */
    public int getCharIndexByCode(int type, int subType, String code) {
        Cursor cursor = null;
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            cursor = query(tableName, null, "code=? ",
                    new String[] { code.toUpperCase(Locale.US) });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex("index_num"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Loads one page by page_index into a CameraPageItem, or returns null when it is missing.
     * Upper-casing has no effect on three-digit indexes.
     */
    public CameraPageItem getPageInfo(int type, int subType, String pageIndex) {
        CameraPageItem cameraPageItem = null;
        Cursor cursor = null;
        try {
            String tableName = "tb_ttf_page_info_" + type + "_" + subType;
            cursor = query(tableName, null, "page_index=? ",
                    new String[] { pageIndex.toUpperCase(Locale.US) });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                cameraPageItem = new CameraPageItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getString(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cameraPageItem;
    }

    /**
     * Applies one status to each listed code in a separate update. Status 3 also forces written to
     * 1, as updateCharStatus does for a single code.
     */
    public boolean updateCharsStatusBatch(int type, int subType, int status, ArrayList<String> charIds) {
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            for (int i = 0; i < charIds.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("status", status);
                if (status == 3) {
                    values.put("written", "1");
                }
                update(tableName, values, "code = '" + charIds.get(i).toUpperCase(Locale.US) + "'", null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public boolean updateCharStatus(int type, int subType, int status, String charid) {
        try {
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            ContentValues values = new ContentValues();
            values.put("status", status);
            if (3 == status) {
                values.put("written", "1");
            }
            update(tableName, values, "code = '" + charid.toUpperCase(Locale.US) + "'", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * 更改汉字图片的状态和写入结果
     *
     * @param type        字体的类型序号
     * @param subType     字体的子类型序号
     * @param pid         待写入的written值,状态为2时固定为1
     * @param writeStatus 待更新的状态值
     * @param codeList    要更新的汉字的十进制编码列表
     */
    public boolean updateCharsWrittenStatus(int type, int subType, int pid, int writeStatus, ArrayList<String> codeList) {
        try {
            // Example: writeStatus 2 with pid 0 still stores written=1. Any other writeStatus
            // stores pid unchanged.
            if (writeStatus == 2)
                pid = 1;
            String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
            for (int i = 0; i < codeList.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("status", writeStatus);
                values.put("written", pid);
                // Each entry is converted from decimal to four-digit hex. For example, "19968"
                // becomes "4E00", which matches the stored code. A non-numeric entry throws and
                // skips the remaining codes.
                update(tableName, values,
                        "code = '" + String.format("%04X", Integer.valueOf(codeList.get(i))).toUpperCase(Locale.US)
                                + "'",
                        null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Lists status-2 codes in the order that the update_time argument asks of queryOrdered.
     * uploadFinishedChars attaches this list to each upload task.
     */
    public ArrayList<String> listCharsToSync(int fontType, int subType) {
        ArrayList<String> needPictureList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String tableName = "tb_ttf_chars_info_" + fontType + "_" + subType;
            cursor = queryOrdered(tableName, null, "status = 2", null, "update_time");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    needPictureList.add(cursor.getString(cursor.getColumnIndex("code")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return needPictureList;
    }

    /**
     * Returns the page_index of the first row, in query order, whose status is not 4. It returns
     * "" when every page has status 4, the table is empty or the query fails.
     */
    public String firstPendingPage(int type, int subType) {
        String lastId = "";
        String tableName = "tb_ttf_page_info_" + type + "_" + subType;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.rawQuery(
                    "select page_index from " + tableName + " where status!=4 limit 0,1",
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                lastId = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lastId;
    }

    /**
     * Counts the given codes that have no written=1 row. Each code is matched exactly, with no
     * upper-casing. If a query throws partway, codes not yet checked are counted as unwritten.
     */
    public int countUnwrittenCodes(int type, int subType, ArrayList<String> charPathList) {
        int finishedCharNum = 0;
        Cursor cursor = null;
        String tableName = "tb_ttf_chars_info_" + type + "_" + subType;
        try {
            SQLiteDatabase db = getReadableDatabase();
            for (int i = 0; i < charPathList.size(); i++) {
                cursor = db.rawQuery("select * from " + tableName + " where written=1 and code=?",
                        new String[] { String.valueOf(charPathList.get(i)) });
                if (cursor != null && cursor.getCount() > 0) {
                    finishedCharNum++;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return charPathList.size() - finishedCharNum;
    }

}
