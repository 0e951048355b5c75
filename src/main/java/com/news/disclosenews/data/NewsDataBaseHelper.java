/*
 * Opens the local news.db database at schema version 3 and creates the channel, news and comment
 * tables on first use. An upgrade drops the three tables and builds them again, so their stored
 * rows are lost.
 */
package com.news.disclosenews.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsDataBaseHelper extends SQLiteOpenHelper{


    static int version = 3;
    static String name = "news.db";

    public NewsDataBaseHelper(Context context) {
        super(context,name, null, version);

    }

    public NewsDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                              int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TableCoumns.createChannel());//频道(栏目)表

        db.execSQL(TableCoumns.createNewsTabel());	//新闻信息表

        db.execSQL(TableCoumns.createComment()); //评论表
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old tables are dropped before onCreate recreates them. "if exists" keeps a missing
        // table from making the upgrade fail.
        db.execSQL("drop table if exists tb_newstype");
        db.execSQL("drop table if exists tb_newsinfo");
        db.execSQL("drop table if exists tb_comment");
        onCreate(db);

    }
}
