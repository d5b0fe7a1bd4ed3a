/*
 * Saves chat messages in a single SQLite table of title, count and time, and reads them back in
 * pages of ten, newest first.
 */
package com.priviren.call.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priviren.call.model.CallRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton over the saved chat messages.
 */
public class MessageStore extends SQLiteOpenHelper {

    /**
     * Null until the first getInstance call; AppTestBase resets it to null through reflection so
     * each test opens a new helper.
     */
    private static MessageStore instance = null;

    private MessageStore(Context context) {
        super(context, "messages.db", null, 1);
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an activity; synchronized so concurrent first calls create only one instance.
     */
    public synchronized static MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (title TEXT, count INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Safe to call from background threads: SQLiteDatabase serializes the writes.
     */
    public void saveMessage(CallRecord message) {
        ContentValues values = new ContentValues();
        values.put("title", message.getTitle());
        values.put("count", message.getCount());
        values.put("time", message.getTime());
        getWritableDatabase().insert("message", null, values);
    }

    /**
     * The next page of 10 saved messages, newest first, skipping the startId newest. For example,
     * 25 saved and startId 20 gives the 5 oldest.
     */
    public List<CallRecord> getMessages(int startId) {
        List<CallRecord> messages = new ArrayList<>();
        // The offset is bound as a string argument; columns 0, 1 and 2 follow the order in the
        // SELECT, which the reads below depend on.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT title, count, time FROM message ORDER BY time DESC LIMIT 10 OFFSET ?",
                new String[]{String.valueOf(startId)});
        while (cursor.moveToNext()) {
            CallRecord message = new CallRecord(cursor.getString(0), cursor.getInt(1));
            message.setTime(cursor.getLong(2));
            messages.add(message);
        }
        // Closed only after every row is copied into the list, so the returned records outlive the
        // cursor.
        cursor.close();
        return messages;
    }
}
