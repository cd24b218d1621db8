/*
 * Stores channels in the content_channel table, with rows grouped by owner id and user type.
 * deleteAndInsertBatch replaces one group: it clears that group, then inserts the given channels.
 * getChannels reads a group ordered by display_order, and getChannelSingle reads a single channel
 * by id. Both row mappers fill a ContentChannel from the same columns. An empty owner id makes
 * every method a no-op or return an empty result.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvotro.landing.entity.ContentChannel;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 频道数据访问层
 */
public class ChannelDao extends BasicDao2 {

	private static final String DELETE_CHANNEL = "DELETE FROM content_channel";
	private static final String FIND_CHANNELS = "SELECT * FROM content_channel";

	/**
	 * 频道数据处理
	 *
	 * @param channelList
	 */
	public void deleteAndInsertBatch(String ownerId, int userType, List<ContentChannel> channelList) {
		// An empty list leaves the existing rows untouched; it does not clear the group.
		if (!Validators.isEmpty(ownerId) && !Validators.isEmpty(channelList)) {
			// The delete is limited by the arguments. Each inserted row, however, takes its owner
			// and type from its own channel's toContentValues, so the list should belong to the
			// same owner and type as the arguments.
			deleteChannels(ownerId, userType);
			List<ContentValues> values = new ArrayList<ContentValues>();
			for (ContentChannel channel : channelList) {
				values.add(channel.toContentValues());
			}
			insertBatch("content_channel", null, values);
		}
	}

	/**
	 * 根据查询结果的每一个字段值 转成bean
	 * @param ownerId
	 * @param channelId
	 * @return
	 */
	public ContentChannel getChannelSingle(String ownerId, int userType, String channelId) {
		if (!Validators.isEmpty(ownerId) && !Validators.isEmpty(channelId)) {
			SqlCreator sqlCreator = new SqlCreator(FIND_CHANNELS, false);
			sqlCreator.and("owner_id = ?", ownerId, true);
			// userType is bound as its decimal string, like the other arguments.
			sqlCreator.and("user_type = ?", String.valueOf(userType), true);
			sqlCreator.and("channel_id = ?", channelId, true);
			return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SSingleRowMapper());
		}
		return null;
	}

	/**
	 * 根据查询结果的每一个字段值 转成bean
	 * @param ownerId
	 * @return
	 */
	public List<ContentChannel> getChannels(String ownerId, int userType) {
		// Returns an empty list without querying when no owner is given.
		if (Validators.isEmpty(ownerId)) {
			return Collections.emptyList();
		}

		SqlCreator sqlCreator = new SqlCreator(FIND_CHANNELS, false);
		sqlCreator.and("owner_id = ?", ownerId, true);
		sqlCreator.and("user_type = ?", String.valueOf(userType), true);
		// Sorting by display_order gives the channels in their display sequence.
		sqlCreator.orderBy("display_order");
		return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MMultiRowMapper());
	}

	public void deleteChannels(String ownerId, int userType) {
		if (!Validators.isEmpty(ownerId)) {
			SqlCreator sqlCreator = new SqlCreator(DELETE_CHANNEL, false);
			sqlCreator.and("owner_id = ?", ownerId, true);
			sqlCreator.and("user_type = ?", String.valueOf(userType), true);
			update(sqlCreator.getSQL(), sqlCreator.getArgs());
		}
	}

	/**
	 * Delegates to the multi-row mapper with row number 0, which that mapper ignores, so single
	 * and list queries build identical objects.
	 */
	private class SSingleRowMapper implements SingleRowMapper<ContentChannel> {
		@Override
		public ContentChannel mapRow(Cursor cursor) throws SQLException {
			return new MMultiRowMapper().mapRow(cursor, 0);
		}
	}

	private class MMultiRowMapper implements MultiRowMapper<ContentChannel> {
		@Override
		public ContentChannel mapRow(Cursor cursor, int rowNum) throws SQLException {
			ContentChannel channel = new ContentChannel();
			// Columns are looked up by name from SELECT *. channel_id is read as a long.
			channel.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
			channel.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
			channel.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
			channel.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("display_order")));
			channel.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
			return channel;
		}
	}
}
