/*
 * Stores characters, their codes and pinyin, and page records in SQLite through one shared
 * instance built on BaseDbHelper. saveCodePages turns code pages into a per-model page table
 * (tb_active_page_info_<model>) and char table (tb_acitve_<model>). It creates each table on first
 * use through tableExists and the create methods. The backup methods copy those two tables into
 * named copies. The other methods read and update per-font tables named
 * tb_font_acitve_<model>_<font>_<category> and tb_font_active_page_info_<model>_<font>_<category>,
 * tracking which chars are written, their status and image URLs, and each page's image path and
 * status. Most methods catch exceptions, print them and return a default (false, 0, null or an
 * empty list) instead of throwing.
 */
package com.dalnezo.makefont.createrttf.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.dalnezo.makefont.FontConfig;
import com.dalnezo.makefont.commbean.FontSingleBean;
import com.dalnezo.makefont.commbean.MovableCodePage;
import com.dalnezo.makefont.createrttf.camera.model.CameraPageItem;
import com.dalnezo.makefont.createrttf.camera.model.CharItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Table names are built by joining a fixed prefix with the integer ids, so every method that names
 * the same table must use the same prefix and id order.
 */
public class FontDbManager extends BaseDbHelper {

    /**
     * Monitor held while getInstance checks for and creates the single instance.
     */
    private static String lock = "DbModelTool";
    private static FontDbManager instance;

    private FontDbManager() {

    }

    /**
     * Creates the instance on the first call while holding the lock, so two threads calling at the
     * same time cannot build two; every later call returns the same object.
     */
    public static FontDbManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new FontDbManager();
            }
        }
        return instance;
    }

    /**
     * 判断某张table是否存在
     */
    public boolean tableExists(String tableName) {
        if (tableName == null) {
            return false;
        }
        boolean retValue = false;
        try {
            SQLiteDatabase sqliteDatabase = getReadableDatabase();
            // Counts sqlite_master rows of type 'table' with this name; the name is bound as a
            // parameter after trimming, so ' tb_x ' checks 'tb_x'.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            Cursor cursor = sqliteDatabase.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    retValue = true;
                }
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        // Any failure leaves the result false, which insertFontChars and insertPageInfo read as
        // "create the table".
        return retValue;
    }

    /**
     * Stops at the first page whose page row or chars fail to save and returns false. Pages
     * handled before that stay in the database, because each insert commits its own transaction. A
     * null or empty list also gives false.
     */
    public boolean saveCodePages(List<MovableCodePage> codePages) {
        if (codePages == null || codePages.size() <= 0) {
            return false;
        }
        for (int i = 0; i < codePages.size(); i++) {
            MovableCodePage codePage = codePages.get(i);
            int pageNum = codePage.page;
            String pageWords = codePage.content;
            int modelId = codePage.model_id;
            // The page row is written before its chars, so a page row can remain without chars if
            // the char insert then fails.
            boolean pageDone = FontDbManager.getInstance().insertPageInfo(modelId, pageNum, pageWords);
            if (!pageDone) {
                return false;
            }
            List<FontSingleBean> fontSingleBeans = new ArrayList<FontSingleBean>();
            // unicode and pinyin are '_'-joined lists aligned by position with the chars of
            // content: content "天地" with unicode "5929_5730" and pinyin "tian_di" gives two beans,
            // (天, 5929, tian) and (地, 5730, di). Each list needs at least as many parts as content
            // has chars; otherwise the indexing below throws, and this method does not catch it.
            String[] unicodes = codePage.unicode.split("_");
            String[] pinyins = codePage.pinyin.split("_");
            char[] contents = codePage.content.toCharArray();
            for (int j = 0; j < contents.length; j++) {
                FontSingleBean mFontSingleBean = new FontSingleBean();
                mFontSingleBean.fontchar = contents[j] + "";
                // Every new char starts with written 0 and status 0, and carries category 3 and
                // shengdiao 1; insertPageInfo stores the same category value on the page row.
                mFontSingleBean.category = 3;
                mFontSingleBean.code = unicodes[j];
                mFontSingleBean.page_num = pageNum;
                mFontSingleBean.shengdiao = 1;
                mFontSingleBean.written = 0;
                mFontSingleBean.status = 0;
                mFontSingleBean.pinyin = pinyins[j];
                // Epoch milliseconds stored as a decimal string, matching the TEXT update_time
                // column.
                mFontSingleBean.update_time = System.currentTimeMillis() + "";
                fontSingleBeans.add(mFontSingleBean);
            }
            boolean charsDown = FontDbManager.getInstance().insertFontChars(fontSingleBeans, modelId);
            if (!charsDown) {
                return false;
            }
        }
        return true;
    }

    /**
     * 若字库表不存在则先创建，再插入字数据，返回是否成功
     */
    private boolean insertFontChars(List<FontSingleBean> fontSingleBeans, int modelId) {
        // The char table prefix is tb_acitve_, the same prefix backupFontTable copies from; the
        // page table uses tb_active_page_info_.
        String tableName = "tb_acitve_" + modelId;
        if (!tableExists(tableName)) {
            boolean create = createFontTable(tableName);
            if (!create) {
                return false;
            }
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < fontSingleBeans.size(); i++) {
                FontSingleBean mFontSingleBean = fontSingleBeans.get(i);
                ContentValues values = new ContentValues();
                values.put("fontchar", mFontSingleBean.fontchar);
                values.put("code", mFontSingleBean.code);
                values.put("pinyin", mFontSingleBean.pinyin);
                values.put("shengdiao", mFontSingleBean.shengdiao);
                values.put("category", mFontSingleBean.category);
                values.put("written", mFontSingleBean.written);
                values.put("status", mFontSingleBean.status);
                values.put("page_num", mFontSingleBean.page_num);
                values.put("update_time", mFontSingleBean.update_time);
                // CONFLICT_IGNORE skips a row that breaks a constraint, such as a null fontchar,
                // code or pinyin under NOT NULL. The returned row id is not checked, so such rows
                // are dropped without the method returning false. No column other than index_num
                // is unique, so saving the same page twice stores its chars twice.
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // All chars of the page commit together; an exception skips this line, so
            // endTransaction rolls the whole batch back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 若页码表不存在则先创建，再插入一页的信息，返回是否成功
     *
     * @param pageNum   页码数
     * @param pageWords 页码上的内容
     */
    private boolean insertPageInfo(int modelId, int pageNum, String pageWords) {
        String tableName = "tb_active_page_info_" + modelId;
        if (!tableExists(tableName)) {
            boolean create = createPageTable(tableName);
            if (!create) {
                return false;
            }
        }
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // page_index is a TEXT column, so SQLite stores page 12 as the text '12'.
            values.put("page_index", pageNum);
            values.put("category", 3);
            values.put("chars", pageWords);
            values.put("date", System.currentTimeMillis() + "");
            // There is no unique column, so saving a page again adds a second row, and
            // getPageChars would then return that page's chars twice.
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    private boolean createFontTable(String tableName) {
        boolean result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Dropping first means the CREATE below always builds an empty table with this layout,
            // even when tableExists returned false only because its query threw.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            StringBuffer sql = new StringBuffer();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            // Column order matters: backupFontTable copies with select * and getAllFontChars reads
            // columns by position in this same order.
            sql.append("index_num").append(" integer PRIMARY KEY AUTOINCREMENT, ");
            sql.append("fontchar").append(" TEXT not null, ");
            sql.append("code").append(" TEXT not null, ");
            sql.append("pinyin").append(" TEXT not null, ");
            sql.append("fontId").append(" integer, ");
            sql.append("img_url").append(" TEXT, ");
            sql.append("shengdiao").append(" integer, ");
            sql.append("category").append(" integer, ");
            sql.append("written").append(" integer, ");
            sql.append("status").append(" integer, ");
            sql.append("page_num").append(" integer, ");
            sql.append("update_time").append(" TEXT); ");
            db.execSQL(sql.toString());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private boolean createPageTable(String tableName) {
        boolean result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            StringBuffer sql = new StringBuffer();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            // CameraPageItem is built by position from this order: page_index, img_path, category,
            // chars, status, date.
            sql.append("page_index").append(" TEXT not null, ");
            sql.append("img_path").append(" TEXT, ");
            sql.append("category").append(" integer, ");
            sql.append("chars").append(" TEXT not null, ");
            sql.append("status").append(" integer, ");
            sql.append("date").append(" TEXT ); ");
            db.execSQL(sql.toString());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /*
    *备份字库表
    * */
    public boolean backupFontTable(String tableName, int modelId) {
        boolean result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            // Uses the same column layout as createFontTable, and creates the table only if it is
            // absent.
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("index_num").append(" integer PRIMARY KEY AUTOINCREMENT , ");
            sql.append("fontchar").append(" TEXT not null, ");
            sql.append("code").append(" TEXT not null, ");
            sql.append("pinyin").append(" TEXT not null, ");
            sql.append("fontId").append(" integer, ");
            sql.append("img_url").append(" TEXT, ");
            sql.append("shengdiao").append(" integer, ");
            sql.append("category").append(" integer, ");
            sql.append("written").append(" integer, ");
            sql.append("status").append(" integer, ");
            sql.append("page_num").append(" integer, ");
            sql.append("update_time").append(" TEXT); ");
            db.execSQL(sql.toString());
            // select * requires identical column order. index_num is copied too, so a second
            // backup into the same table breaks the primary key: the statement is aborted with
            // none of its rows kept, and false is returned.
            db.execSQL(new StringBuffer("insert into " + tableName + " select * from tb_acitve_" + modelId).toString());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /*
    *备份页码表
    * */
    public boolean backupPageTable(String tableName, int modelId) {
        boolean result;
        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            sql.append("page_index").append(" TEXT not null, ");
            sql.append("img_path").append(" TEXT, ");
            sql.append("category").append(" integer, ");
            sql.append("chars").append(" TEXT not null, ");
            sql.append("status").append(" integer, ");
            sql.append("date").append(" TEXT  ); ");
            db.execSQL(sql.toString());
            // The page layout has no key, so a second backup into the same table appends every
            // page row again.
            db.execSQL(new StringBuffer("insert into " + tableName + " select * from tb_active_page_info_" + modelId).toString());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Sets img_path on the page whose number is encoded in each path's file name; null or empty
     * paths are skipped. Any exception, including a non-numeric or too-short name, stops the loop
     * and returns false, while earlier updates stay in place.
     */
    public boolean updatePageImagePaths(int modelId, int fontId, int categoryId, ArrayList<String> imagePaths) {
        try {
            String tableName = "tb_font_active_page_info_" + modelId + "_" + fontId + "_" + categoryId;
            for (int i = 0; i < imagePaths.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("img_path", imagePaths.get(i));
                if (imagePaths.get(i) != null && imagePaths.get(i).length() > 0) {
                    // the page index is the three characters after the last '/'
                    int i1 = imagePaths.get(i).lastIndexOf("/") + 1;
                    int i2 = i1 + 3;
                    if (i1 >= 0 && i2 >= 0) {
                        // For 'a/b/012.jpg', i1 points just after the last '/', substring(i1, i1 +
                        // 3) is '012', parseInt gives 12, and the update matches page_index =
                        // '12'. Parsing drops leading zeros, so the match uses the text form of
                        // the integer. A path with no '/' uses its first three characters.
                        int pageIndex = Integer.parseInt(imagePaths.get(i).substring(i1, i2));
                        String whereClause = "page_index = '" + pageIndex + "'";
                        update(tableName, values, whereClause, null);

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same path-to-page mapping as updatePageImagePaths, but each update writes both the given
     * status and the path.
     */
    public boolean updatePageStatus(int modelId, int fontId, int categoryId, int status, ArrayList<String> imagePaths) {
        try {
            String tableName = "tb_font_active_page_info_" + modelId + "_" + fontId + "_" + categoryId;
            for (int i = 0; i < imagePaths.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("status", status);
                values.put("img_path", imagePaths.get(i));
                if (imagePaths.get(i) != null && imagePaths.get(i).length() > 0) {
                    // the page index is the three characters after the last '/'
                    int i1 = imagePaths.get(i).lastIndexOf("/") + 1;
                    int i2 = i1 + 3;
                    if (i1 >= 0 && i2 >= 0) {
                        int pageIndex = Integer.parseInt(imagePaths.get(i).substring(i1, i2));
                        String whereClause = "page_index = '" + pageIndex + "'";
                        update(tableName, values, whereClause, null);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public CameraPageItem getPageInfo(int modelId, int fontId, int categoryId, String pageIndex) {
        CameraPageItem pageItem = null;
        int index = -1;
        String tableName = "tb_font_active_page_info_" + modelId + "_" + fontId + "_" + categoryId;
        Cursor cursor = null;
        try {
            // pageIndex is parsed and turned back into text, so '003' and '3' both query
            // page_index '3'. Returns null when no row matches, the text is not a number, or the
            // query fails. Only the first matching row is read.
            index = Integer.parseInt(pageIndex);
            cursor = query(tableName, null, "page_index=? ", new String[]{"" + index});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                pageItem = new CameraPageItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pageItem;
    }

    public int countWritten(int modelId, int fontId, int categoryId) {
        String tableName = "tb_font_acitve_" + modelId + "_" + fontId + "_" + categoryId;
        Cursor cursor = null;
        try {
            // Counts by fetching every written row and taking the cursor size; a missing table or
            // query error gives 0.
            cursor = query(tableName, null, "written =1 ", null);
            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount();
                return count;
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
     * Returns how many of the given codes have no row with written = 1: five codes with two found
     * written gives 3. Codes are matched exactly as passed, without the upper-casing the update
     * methods apply. If a query throws partway, the codes not yet checked count as unwritten.
     */
    public int countUnwritten(int modelId, int fontId, int categoryId, ArrayList<String> codes) {
        String tableName = "tb_font_acitve_" + modelId + "_" + fontId + "_" + categoryId;
        Cursor cursor = null;
        int written = 0;
        try {
            for (int i = 0; i < codes.size(); i++) {
                // Closing the previous cursor before each new query keeps at most one open;
                // finally closes the last.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = query(tableName, null, "written =? and code=?", new String[]{"1", codes.get(i)});
                if (cursor != null && cursor.getCount() > 0) {
                    written++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return codes.size() - written;
    }


    /**
     * Sets status on each code's row, and status 3 also marks the char written. Returns true in
     * every case; an exception is printed and ends the loop.
     */
    public boolean updateStatusByCodes(int modelId, int fontId, int categoryId, int status, ArrayList<String> codes) {
        String tableName = "tb_font_acitve_" + modelId + "_" + fontId + "_" + categoryId;

        try {
            for (int i = 0; i < codes.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("status", status);
                if (status == 3) {
                    values.put("written", "1");

                }
                // Codes are upper-cased with Locale.US, so hex such as '4e00' matches '4E00' as
                // %04X produces it on any device locale. sqlEscapeString quotes the value inside
                // the where clause.
                String whereClause = "code = " + DatabaseUtils.sqlEscapeString(codes.get(i).toUpperCase(Locale.US));
                update(tableName, values, whereClause, null);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Single-code form of updateStatusByCodes, with the same status-3 rule and matching; a null
     * code throws inside the try, and the method still returns true.
     */
    public boolean updateStatusByCode(int modelId, int fontId, int categoryId, int status, String code) {
        String tableName = "tb_font_acitve_" + modelId + "_" + fontId + "_" + categoryId;

        try {

            ContentValues values = new ContentValues();
            values.put("status", status);
            if (3 == status) {
                values.put("written", "1");

            }
            String whereClause = "code = " + DatabaseUtils.sqlEscapeString(code.toUpperCase(Locale.US));
            update(tableName, values, whereClause, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public int countWrittenCategory4(int modelId, int fontId, int categoryId) {
        String tableName = "tb_font_acitve_" + modelId + "_" + fontId + "_" + categoryId;
        Cursor cursor = null;
        try {
            // Counts rows with both written = 1 and category = 4; returns 0 when the query fails
            // or gives no cursor.
            cursor = query(tableName, null, "written=1 and category=4 ", null);
            if (cursor == null) {
                return 0;
            }
            int count = cursor.getCount();
            return count;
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
     * Reads every row of the per-font page table into CameraPageItems in query order; an error
     * keeps the items already read.
     */
    public ArrayList<CameraPageItem> getAllPages(int modelId, int fontId, int categoryId) {
        ArrayList<CameraPageItem> pageItems = new ArrayList<>();
        String tableName = "tb_font_active_page_info_" + modelId + "_" + fontId + "_" + categoryId;
        Cursor cursor = null;
        try {
            cursor = query(tableName, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The do-while runs only after getCount() > 0 and moveToFirst, so an empty table
                // gives an empty list instead of a read on a missing row.
                do {
                    pageItems.add(new CameraPageItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pageItems;
    }

    /**
     * Returns the chars column of each row in tb_active_page_info_<modelId>, which saveCodePages
     * fills with each page's content, one entry per row.
     */
    public ArrayList<String> getPageChars(int modelId) {
        ArrayList<String> pageChars = new ArrayList<>();
        String tableName = "tb_active_page_info_" + modelId;
        Cursor cursor = null;
        String data = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("select chars from " + tableName, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    data = cursor.getString(0);
                    pageChars.add(data);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pageChars;
    }

    public ArrayList<CharItem> getAllFontChars(int modelId, int fontId, int categoryId) {
        ArrayList<CharItem> fonts = new ArrayList<>();
        String tableName = "tb_font_acitve_" + modelId + "_" + fontId + "_" + categoryId;
        Cursor cursor = null;
        try {
            cursor = query(tableName, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // In the createFontTable layout, positions 2, 1, 4, 7, 8 and 9 are code,
                    // fontchar, fontId, category, written and status.
                    fonts.add(new CharItem(cursor.getString(2), cursor.getString(1), cursor.getString(4), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fonts;
    }

    /**
     * Treats urlString as the complete set of written chars. It first resets every char to
     * unwritten through updateWritten, then marks only the decoded codes written with status 3.
     * The reset must come first, or chars no longer in the list would stay marked.
     */
    public boolean updateWrittenCodes(int modelId, int fontId, int categoryId, ArrayList<String> urlString, String fontFamily) {
        try {
            ArrayList<String> codes = new ArrayList<>();
            ArrayList<String> urls = new ArrayList<>();
            for (int i = 0; i < urlString.size(); i++) {
                String code;
                if (urlString.get(i) != null && urlString.get(i).length() > 0) {
                    if (com.dalnezo.makefont.AppConfig.isInitialized) {
                        // When AppConfig.isInitialized is set, each entry is a URL whose file name
                        // is a decimal number: '.../19968.png?t=1' is cut at '?', the part between
                        // the last '/' and the last '.' is 19968, and %04X gives 4E00. A URL
                        // without '?' makes indexOf return -1, substring throws, and the method
                        // returns false before any update.
                        String tempUrlString = urlString.get(i).substring(0, urlString.get(i).indexOf("?"));
                        code = String.format("%04X", Integer.valueOf(tempUrlString.substring(tempUrlString.lastIndexOf("/") + 1, tempUrlString.lastIndexOf("."))));
                    } else {
                        // Otherwise the entry itself is the decimal number: '65' becomes '0041',
                        // because %04X pads to at least four uppercase hex digits.
                        code = String.format("%04X", Integer.valueOf(urlString.get(i)));
                    }
                    codes.add(code);
                    // urls grows in step with codes, so updateCharsWithImages can pair them by
                    // index.
                    urls.add(urlString.get(i));
                }

            }
            updateWritten(modelId, fontId, categoryId, 0);
            if (com.dalnezo.makefont.AppConfig.isInitialized) {
                updateCharsWithImages(modelId, fontId, categoryId, codes, 1, urls, null);
                FontConfig.getInstance().setCameraSmallPicUrlFailureTime(modelId, fontId, fontFamily);

            } else {
                // Without URLs, img_url on each row is left unchanged.
                updateCharsWithImages(modelId, fontId, categoryId, codes, 1, null, null);

            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Applies to every row of the table, since there is no where clause: written 0 sets status 0,
     * and any other value sets status 3.
     */
    public void updateWritten(int modelId, int fontId, int categoryId, int written) {
        String tableName = "tb_font_acitve_" + modelId + "_" + fontId + "_" + categoryId;
        try {
            ContentValues values = new ContentValues();
            values.put("written", written);
            if (written == 0) {
                values.put("status", 0);
            } else {
                values.put("status", 3);
            }
            update(tableName, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量更新字的书写状态、状态、图片地址和更新时间，并清除图片缓存
     */
    public void updateCharsWithImages(int modelId, int fontId, int categoryId, ArrayList<String> codes, int written, ArrayList<String> imgUrls, Handler mHandler) {
        String tableName = "tb_font_acitve_" + modelId + "_" + fontId + "_" + categoryId;

        // One ContentValues is reused for every code. When imgUrls is non-empty, it must hold at
        // least as many entries as codes, because it is indexed by i.
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < codes.size(); i++) {
                values.put("written", written);
                if (written == 0) {
                    values.put("status", 0);
                } else {
                    values.put("status", 3);

                }
                if (imgUrls != null && imgUrls.size() > 0) {
                    values.put("img_url", imgUrls.get(i));
                }
                // update_time is written as a long here, while saveCodePages stores it as text.
                values.put("update_time", System.currentTimeMillis());
                db.update(tableName, values, "code = ?", new String[]{codes.get(i).toUpperCase(Locale.US)});
            }
            // All per-code updates commit as one transaction; any exception skips this line and
            // rolls them all back.
            db.setTransactionSuccessful();
            // Both Universal Image Loader caches are cleared, so the images of updated chars
            // cannot be served from a cache.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiscCache();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 每页码，未写得字的统计
     */
    public ArrayList<Integer> getUnwrittenCountsPerPage(int modelId, int fontId, int pageCount) {
        // Gives one count per page. It counts the page table's rows to get N, then for j = 1..N
        // counts chars on page_num j whose written is not 1, so entry j-1 belongs to page j. Three
        // page rows with 4, 0 and 2 unwritten chars give [4, 0, 2]. Both table names are built
        // from pageCount.
        ArrayList<Integer> counts = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String charPageTable = "tb_active_page_info_" + pageCount;
        String charsTable = "tb_font_acitve_" + modelId + "_" + fontId + "_" + pageCount;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from " + charPageTable, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                for (int j = 1; j <= count; j++) {
                    // The cursor is closed before each reassignment; the last one is closed in
                    // finally.
                    cursor.close();
                    // Rows whose written is NULL are left out too, since NULL != 1 is not true in
                    // SQL.
                    cursor = db.rawQuery("select count(*) from " + charsTable + " where written!=1 and page_num =" + j, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        counts.add(cursor.getInt(0));
                    } else {
                        counts.add(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return counts;
    }

    /**
     * 更新页码表中某一页的状态
     */
    public boolean updatePageInfoStatus(int modelId, int fontId, int categoryId, int status, String pageIndex) {
        try {
            String tableName = "tb_font_active_page_info_" + modelId + "_" + fontId + "_" + categoryId;
            ContentValues values = new ContentValues();
            values.put("status", status);
            // pageIndex is matched as escaped text, unlike getPageInfo, which parses it first, so
            // it must be in stored form, such as '3' rather than '003'. Always returns true.
            String whereClause = "page_index = " + DatabaseUtils.sqlEscapeString(String.valueOf(pageIndex));
            update(tableName, values, whereClause, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Works like getUnwrittenCountsPerPage: entry j-1 holds page j's status from the per-font page
     * table, or 0 when that page has no row.
     */
    public List<Integer> getPageStatuses(int modelId, int fontId, int pageCount) {
        List<Integer> statuses = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String charPageTable = "tb_active_page_info_" + pageCount;
        String charsTable = "tb_font_active_page_info_" + modelId + "_" + fontId + "_" + pageCount;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from " + charPageTable, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                for (int j = 1; j <= count; j++) {
                    cursor.close();
                    cursor = db.rawQuery("select status from " + charsTable + " where page_index = '" + j + "'", null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        statuses.add(cursor.getInt(0));
                    } else {
                        statuses.add(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return statuses;
    }

    public boolean isCharWritten(int modelId, int fontId, int categoryId, String asc) {
        int written = 0;
        Cursor cursor = null;
        try {
            String tableName = "tb_font_acitve_" + modelId + "_" + fontId + "_" + categoryId;
            // Reads written from the first row with the upper-cased code; the result is true only
            // when that value is exactly 1, and false for no row or any error.
            cursor = query(tableName, null, "code=? ", new String[]{asc.toUpperCase(Locale.US)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                written = cursor.getInt(cursor.getColumnIndex("written"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (written == 1) {
            return true;
        } else {
            return false;
        }
    }

    public int getPageCount(int modelId, int fontId, int cateGoryId) {
        SQLiteDatabase db = getReadableDatabase();

        String tableName = "tb_font_active_page_info_" + modelId + "_" + cateGoryId + "_" + fontId;
        // Returned unchanged when the count query throws, for example when the table is missing;
        // otherwise it is replaced by the row count.
        int result = 3;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from " + tableName, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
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

}
