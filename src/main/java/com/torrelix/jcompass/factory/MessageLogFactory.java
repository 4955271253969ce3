/*
 * Persists MessageLog records in the message_log table. saveMessage inserts when the id is 0 and
 * writes the new id back, otherwise it updates that row. The two pending queries are fixed filters
 * over getMessageByFilter, which returns rows newest first. Direction is stored as its enum
 * ordinal and read back with values()[ordinal], so reordering the Direction constants changes what
 * existing rows mean.
 */
package com.torrelix.jcompass.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torrelix.jcompass.entity.MessageLog;

import java.util.ArrayList;
import java.util.List;

public class MessageLogFactory extends BaseFactory {

    public MessageLogFactory(Context context) {
        super(context);
    }

    /**
     * The row id returned by insert is copied into messageLog so a later save updates the same
     * row. processed and approved are booleans that ContentValues stores as 1 or 0.
     */
    public long saveMessage( MessageLog messageLog) {

        long messageId = messageLog.getId();

        ContentValues values = new ContentValues();
        values.put("contact", messageLog.getContact());
        values.put("direction", messageLog.getDirection().ordinal());
        values.put("message", messageLog.getMessage());
        values.put("processed", messageLog.getProcessed());
        values.put("approved", messageLog.getApproved());
        values.put("datetime", messageLog.getDateTime());
        values.put("type", messageLog.getType());

        if (messageId == 0) {
            // New message
            messageId = database.insert("message_log", null, values);
            messageLog.setId(messageId);
        } else {
            database.update("message_log", values, "_id=" + messageId, null);
        }

        return messageId;
    }


    /**
     * Returns true only when a row with that id was removed.
     */
    public boolean delete(long messageId) {
        return database.delete("message_log", "_id=" + messageId, null) > 0;
    }


    /**
     * Unprocessed, unapproved messages whose direction ordinal is not 1.
     */
    public List<MessageLog> getPendingApproval() {
        return getMessageByFilter("processed = 0 AND approved = 0 AND direction != 1");
    }

    /**
     * Messages already approved but not yet processed, excluding direction ordinal 1.
     */
    public List<MessageLog> getPendingProcessing() {
        return getMessageByFilter("processed = 0 AND approved = 1 AND direction != 1");

    }

    /**
     * filterCriteria is inserted as a raw where clause with no bound arguments, and null returns
     * every row, ordered by datetime with the latest first.
     */
    public List<MessageLog> getMessageByFilter(String filterCriteria) {

        List<MessageLog> messageLogList = new ArrayList<>();

        Cursor cursor = database.query(
                "message_log",
                new String[]{"_id",
                        "contact",
                        "direction",
                        "message",
                        "processed",
                        "approved",
                        "datetime",
                        "type"
                },
                filterCriteria, null, null, null,
                "datetime DESC");

        final int count = cursor.getCount();
        cursor.moveToFirst();

        for (int i = 0; i < count; i++) {

            MessageLog messageLog =  new MessageLog();
            messageLog.setId(cursor.getInt(0));
            messageLog.setContact(cursor.getString(1));
            // A stored ordinal outside Direction.values() throws ArrayIndexOutOfBoundsException
            // here.
            messageLog.setDirection(MessageLog.Direction.values()[cursor.getInt(2)]);
            messageLog.setMessage(cursor.getString(3));
            messageLog.setProcessed(cursor.getInt(4) == 1);
            messageLog.setApproved(cursor.getInt(5) == 1);
            messageLog.setDateTime(cursor.getLong(6));
            messageLog.setType(cursor.getString(7));

            messageLogList.add(messageLog);
            cursor.moveToNext();
        }
        cursor.close();

        return messageLogList;
    }

}
