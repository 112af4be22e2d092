/*
 * Opens the SQLite file custom_sketch.db at schema version 14, holding one sketch_table. Each row
 * stores one letter and its code point, both unique, with three optional sketch variants, each
 * with a used flag. On any upgrade the table is dropped and rebuilt, so stored sketches do not
 * survive a version change.
 */
package com.brarolor.emojilettermaker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SketchDatabaseHelper extends SQLiteOpenHelper {

    public SketchDatabaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing databases.
        super(context, "custom_sketch.db", null, 14);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sketch_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, unicode INTEGER NOT NULL UNIQUE, " +
                "letter TEXT NOT NULL UNIQUE, language TEXT NOT NULL, large_thick_sketch TEXT, large_thick_used BOOLEAN " +
                "NOT NULL DEFAULT 'false', large_thin_sketch TEXT, large_thin_used BOOLEAN NOT NULL DEFAULT 'false', " +
                "small_thin_sketch TEXT, small_thin_used BOOLEAN NOT NULL DEFAULT 'false'); ");
    }

    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion){
        // Drops every row before recreating the table; no data is migrated.
        db.execSQL("DROP TABLE IF EXISTS sketch_table");
        onCreate(db);

    }
}
