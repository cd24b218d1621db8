/*
 * Reads and replaces rows of the content_channel table for one owner, turning each cursor row into
 * a ContentChannel. Every query is built with SqlCreator from the shared SELECT or DELETE prefix
 * plus bound owner_id conditions. The public static row mapper is reused by ChannelTagDao when it
 * loads channels by tag. Replacing a channel set goes through deleteChannels first and then one
 * batch insert, so repeated calls replace rows rather than accumulate them.
 */
package com.selmelia.jyt.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.entity.ContentChannel;
import com.selmelia.jyt.tool.db.MsgBasicDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelDao extends MsgBasicDao {

    private static final String DELETE_CHANNEL = "DELETE FROM content_channel";
    private static final String FIND_CHANNELS = "SELECT * FROM content_channel";

    /**
     * Replaces the owner's whole channel set: old rows are deleted before the batch insert, so a
     * second call with the same list leaves one copy, not two. An empty list returns before the
     * delete, so it never clears existing channels; deleteChannels does that.
     */
    public void deleteAndInsertBatch(final String ownerId, final List<ContentChannel> channels) {
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(channels)) {
            return;
        }

        deleteChannels(ownerId);
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (ContentChannel channel : channels) {
            contentValuesList.add(channel.toContentValues());
        }
        insertBatch("content_channel", null, contentValuesList);
    }

    /**
     * A channelId of 0 is treated as no id and returns null without touching the database.
     */
    public ContentChannel getChannelById(String ownerId, long channelId) {
        if (Validators.isEmpty(ownerId) || channelId == 0) {
            return null;
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_CHANNELS, false);
        sqlCreator.and("owner_id = ?", ownerId, true);
        sqlCreator.and("channel_id = ?", String.valueOf(channelId), true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SSingleRowMapper());
    }

    /**
     * There is no range check on channelCode; it is bound as its decimal string, e.g. 12 becomes
     * "12".
     */
    public ContentChannel getChannelByCode(String ownerId, int channelCode) {
        if (Validators.isEmpty(ownerId)) {
            return null;
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_CHANNELS, false);
        sqlCreator.and("owner_id = ?", ownerId, true);
        sqlCreator.and("channel_code = ?", String.valueOf(channelCode), true);
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SSingleRowMapper());
    }

    /**
     * Channels come back in ascending display_order. An empty owner id yields an immutable empty
     * list, so callers must not add to it.
     */
    public List<ContentChannel> getChannels(String ownerId) {
        if (Validators.isEmpty(ownerId)) {
            return Collections.<ContentChannel> emptyList();
        }
        SqlCreator sqlCreator = new SqlCreator(FIND_CHANNELS, false);
        sqlCreator.and("owner_id = ?", ownerId, true);
        sqlCreator.orderBy("display_order");
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MMultiRowMapper());
    }

    public void deleteChannels(String ownerId) {
        if (Validators.isEmpty(ownerId)) {
            return;
        }
        SqlCreator sqlCreator = new SqlCreator(DELETE_CHANNEL, false);
        sqlCreator.and("owner_id = ?", ownerId, true);
        update(sqlCreator.getSQL(), sqlCreator.getArgs());
    }

    /**
     * Single-row form that delegates to MMultiRowMapper with row number 0, keeping one column
     * mapping for both query kinds.
     */
    private class SSingleRowMapper implements SingleRowMapper<ContentChannel> {

        @Override
        public ContentChannel mapRow(Cursor cursor) throws SQLException {
            return new MMultiRowMapper().mapRow(cursor, 0);
        }
    }

    /**
     * Public and static so other DAOs, such as ChannelTagDao.getChannelListByTags, can map
     * content_channel rows without a ChannelDao instance.
     */
    public static class MMultiRowMapper implements MultiRowMapper<ContentChannel> {

        @Override
        public ContentChannel mapRow(Cursor cursor, int rowNum) throws SQLException {
            ContentChannel contentChannel = new ContentChannel();
            contentChannel.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
            contentChannel.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
            contentChannel.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("display_order")));
            contentChannel.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
            // channel_code is read as an int and stored on the entity as text, e.g. a stored 5
            // becomes "5".
            contentChannel.setChannelCode(String.valueOf(cursor.getInt(cursor.getColumnIndex("channel_code"))));
            contentChannel.setChannelIcon(cursor.getString(cursor.getColumnIndex("channel_icon")));
            return contentChannel;
        }
    }
}
