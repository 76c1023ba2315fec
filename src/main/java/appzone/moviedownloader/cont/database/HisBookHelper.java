/*
 * Stores browser history and bookmarks in one SQLite table, telling them apart by a 0/1 bookmark
 * flag. getInstance hands out a single shared helper. The read methods build URLItem lists from
 * the title and URL columns. insert looks for an existing row with the same URL and flag before
 * writing, so a URL can appear at most once per list but can be in both lists. Deletes remove
 * either one URL from one list or every history row.
 */
package appzone.moviedownloader.cont.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import appzone.moviedownloader.moder.URLItem;

import java.util.ArrayList;

public class HisBookHelper extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "HisBook.db";
    private static final int SCHEMA_VERSION = 1;
    private static final String TABLE_NAME = "tbl_hisbook";

    private static final String TITLE = "title";
    private static final String URL = "url";
    private static final String BOOKMARK = "bookmark";

    /**
     * Created lazily on the first getInstance call, and the helper keeps the Context passed in
     * that first call.
     */
    private static HisBookHelper instance=null;

    private HisBookHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    /**
     * Synchronized so two threads calling at the same moment cannot build two helpers over the
     * same database file.
     */
    public static synchronized HisBookHelper getInstance(Context context){
        if(instance==null){
            instance = new HisBookHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key (url, bookmark) lets one URL have both a history row and a bookmark
        // row, but rejects a second row in the same list.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + TITLE + " TEXT,"
                + URL + " TEXT NOT NULL,"
                + BOOKMARK + " INTEGER NOT NULL,"
                + " PRIMARY KEY ("
                + URL + ", "
                + BOOKMARK
                + "));");
    }

    public ArrayList<URLItem> getBookmarks() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + BOOKMARK +"=1", null);
        ArrayList<URLItem> bookmarkList = new ArrayList<>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            // Column 0 is the title and column 1 is the url, following the column order in the
            // CREATE TABLE statement.
            bookmarkList.add(new URLItem(cursor.getString(0), cursor.getString(1), 1));
            cursor.moveToNext();
        }
        cursor.close();
        return bookmarkList;
    }

    public ArrayList<URLItem> getHistory() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + BOOKMARK +"=0", null);
        ArrayList<URLItem> historyList=new ArrayList<>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            historyList.add(new URLItem(cursor.getString(0), cursor.getString(1), 0));
            cursor.moveToNext();
        }
        cursor.close();
        return historyList;
    }

    public long insert(URLItem item) {
        long result = -1;
        SQLiteDatabase db = getReadableDatabase();
        String mSql;
        if (item.isBookmark()) {
            mSql="SELECT * "+" FROM " + TABLE_NAME +" WHERE " + URL + "=? and " +BOOKMARK +"='1'";
        } else {
            mSql="SELECT * "+" FROM " + TABLE_NAME +" WHERE " + URL + "=? and " +BOOKMARK +"='0'";
        }
        Cursor cursor = db.rawQuery(mSql, new String[]{item.getUrl()});
        // A matching row means the item is already in that list, so nothing is written and -1 is
        // returned. Otherwise the row id from db.insert is returned.
        if (cursor.getCount() > 0) {
            result = -1;
        } else {
            db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(TITLE, item.getTitle());
            cv.put(URL, item.getUrl());
            if (item.isBookmark()) {
                cv.put(BOOKMARK, 1);
            } else {
                cv.put(BOOKMARK, 0);
            }
            result = db.insert(TABLE_NAME, null, cv);
        }
        cursor.close();
        return result;
    }

    public boolean delete(URLItem item) {
        SQLiteDatabase db = getWritableDatabase();
        // This matches on URL and bookmark flag, so the other list's row for that URL stays.
        return db.delete(TABLE_NAME, URL + "=? and " + BOOKMARK + "=?",
                new String[]{item.getUrl(), item.isBookmark() ? "1" : "0"}) > 0;
    }

    public int deleteAllHistory(){
        SQLiteDatabase db = getWritableDatabase();
        // Returns the number of history rows removed, and bookmark rows, flagged 1, are kept.
        return db.delete(TABLE_NAME,  BOOKMARK + "=?", new String[]{"0"});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema version change drops every stored history and bookmark row before the table
        // is recreated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
