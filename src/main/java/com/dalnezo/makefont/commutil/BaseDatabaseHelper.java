/*
 * Wraps SQLiteOpenHelper with calls that insert, update, delete, count and query rows by table
 * name. Each write method takes the writable database and runs its single statement inside its own
 * transaction. Each write is synchronized on the helper instance, so writes through one helper
 * never interleave. Exceptions in writes and in counting are printed and swallowed, and the method
 * returns 0. The query methods catch nothing and hand an open Cursor to the caller, who must close
 * it.
 */
package com.dalnezo.makefont.commutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * The constructor only forwards to SQLiteOpenHelper, so subclasses still have to supply onCreate
 * and onUpgrade.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

	public BaseDatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * If the insert throws, setTransactionSuccessful is skipped, endTransaction rolls the
	 * transaction back, and the method returns 0 instead of a row ID.
	 */
	private synchronized long
	insertInTransaction(String table, ContentValues values, int conflictAlgorithm) {
		long result = 0;
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		try {
			sqLiteDatabase.beginTransaction();
			result = sqLiteDatabase.insertWithOnConflict(table, null, values,
				conflictAlgorithm);
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
		}
		return result;
	}

	public long insert(String table, ContentValues values) {
		// A conflicting row, for example one with a duplicate unique key, is ignored instead of
		// failing the call.
		return insertInTransaction(table, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public synchronized int update(String table, ContentValues values,
			String where, String[] whereArgs) {
		int count = 0;
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		try {
			sqLiteDatabase.beginTransaction();
			// count stays 0 when the statement throws, because the assignment never happens.
			count = sqLiteDatabase.update(table, values, where, whereArgs);
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
		}

		return count;
	}

	public synchronized int delete(String table, String where, String[] whereArgs) {
		int count = 0;
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		try {
			sqLiteDatabase.beginTransaction();
			count = sqLiteDatabase.delete(table, where, whereArgs);
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
		}

		return count;
	}

	/**
	 * The SQL is built by concatenation: table and where go straight into the text, and whereValue
	 * binds to any ? placeholders in where. For table t, where "id=?" and whereValue {"7"}, it
	 * runs select count(*) from t where id=?. A null or empty where counts every row.
	 */
	public long count2(String table, String where, String[] whereValue) {
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		long cnt = 0;
		try {
			cnt = DatabaseUtils.longForQuery(sqLiteDatabase, "select count(*) from "
				+ table + (TextUtils.isEmpty(where) ? "" : (" where " + where)), whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cnt;
	}

	/**
	 * Runs the query with no grouping, having or ordering. queryOrdered adds only an order, and
	 * queryFull passes all three through.
	 */
	public Cursor query2(String table, String[] columns, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(table, columns, whereClause,
				whereArgs, null, null, null);
		return cursor;
	}

	public Cursor queryFull(String table, String[] columns, String whereClause,
			String[] whereArgs, String groupBy, String having, String orderBy) {
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(table, columns, whereClause,
				whereArgs, groupBy, having, orderBy);
		return cursor;
	}

	public Cursor queryOrdered(String table, String[] columns,
			String whereClause, String[] whereArgs, String orderBy) {
		SQLiteDatabase sqLiteDatabase = getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(table, columns, whereClause,
				whereArgs, null, null, orderBy);
		return cursor;
	}

}
