/*
 * Stores channel-tag pairs in the content_channel_tag table, with rows grouped by owner id and
 * user type. deleteAndInsertBatch replaces one group's pairs in bulk. The two lookups run in
 * opposite directions: the tag codes of a channel, and the channel ids carrying a tag. Both return
 * plain strings read from a single selected column. Empty arguments give an empty list or a no-op.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvotro.landing.entity.ContentChannelTag;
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
 * 频道tag数据访问层
 */
public class ChannelTagDao extends BasicDao2 {

	public static final String FIND_TAG_CODE = "SELECT tag_code FROM content_channel_tag";

	public static final String FIND_CHANNEL = "SELECT channel_id FROM content_channel_tag";

	/**
	 * 频道tag数据处理
	 *
	 * @param channelTagList
	 */
	public void deleteAndInsertBatch(String ownerId, int userType, List<ContentChannelTag> channelTagList) {
		if (!Validators.isEmpty(ownerId) && !Validators.isEmpty(channelTagList)) {
			// Only the first element is compared with the arguments. On a mismatch the method
			// returns before deleting anything, so the stored pairs stay as they were. For
			// example, with ownerId "7" and userType 1, a list whose first item has user type 2
			// changes nothing.
			if (!channelTagList.get(0).getOwnerId().equals(ownerId)
					|| channelTagList.get(0).getUserType() != userType) {
				return;
			}

			// Clears the group before inserting, so pairs dropped from the new list do not remain.
			deleteChannelTags(ownerId, userType);
			List<ContentValues> values = new ArrayList<ContentValues>();
			for (ContentChannelTag channelTag : channelTagList) {
				values.add(channelTag.toContentValues());
			}

			insertBatch("content_channel_tag", null, values);
		}
	}

	/**
	 * 根据查询结果的每一个字段值 转成bean
	 * @param ownerId
	 * @param channelId
	 * @return
	 */
	public List<String> getTagsByChannelId(String ownerId, int userType, String channelId) {
		List<String> tagCodes;
		if (!Validators.isEmpty(ownerId) && !Validators.isEmpty(channelId)) {
			SqlCreator sqlCreator = new SqlCreator(FIND_TAG_CODE, false);
			sqlCreator.and("owner_id = ?", ownerId, true);
			sqlCreator.and("user_type = ?", String.valueOf(userType), true);
			sqlCreator.and("channel_id = ?", channelId, true);
			// The query selects only tag_code, so the mapper reads that single column.
			tagCodes = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<String>() {
				@Override
				public String mapRow(Cursor cursor, int rowNum) throws SQLException {
					return cursor.getString(cursor.getColumnIndex("tag_code"));
				}
			});
		} else {
			// Returns an empty list without querying when the owner or channel is missing.
			tagCodes = Collections.emptyList();
		}
		return tagCodes;
	}

	/**
	 * 根据查询结果的每一个字段值 转成bean
	 *
	 * @param ownerId
	 * @param tagCode
	 * @return
	 */
	public List<String> getChannelsByTagCode(String ownerId, int userType, String tagCode) {
		List<String> channelIds;
		if (!Validators.isEmpty(ownerId) && !Validators.isEmpty(tagCode)) {
			SqlCreator sqlCreator = new SqlCreator(FIND_CHANNEL, false);
			sqlCreator.and("owner_id = ?", ownerId, true);
			sqlCreator.and("user_type = ?", String.valueOf(userType), true);
			sqlCreator.and("tag_code = ?", tagCode, true);
			// The query selects only channel_id; it is returned as a string, while the entity
			// stores it as a long.
			channelIds = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<String>() {
				@Override
				public String mapRow(Cursor cursor, int rowNum) throws SQLException {
					return cursor.getString(cursor.getColumnIndex("channel_id"));
				}
			});
		} else {
			// Returns an empty list without querying when the owner or tag is missing.
			channelIds = Collections.emptyList();
		}
		return channelIds;
	}

	public void deleteChannelTags(String ownerId, int userType) {
		if (!Validators.isEmpty(ownerId)) {
			// Deletes with a bound where clause on owner and type; other owners' pairs are kept.
			delete("content_channel_tag", "owner_id = ? AND user_type = ?", new String[]{ownerId, String.valueOf(userType)});
		}
	}

	private class SSingleRowMapper implements SingleRowMapper<ContentChannelTag> {
		@Override
		public ContentChannelTag mapRow(Cursor cursor) throws SQLException {
			return new MMultiRowMapper().mapRow(cursor, 0);
		}
	}

	private class MMultiRowMapper implements MultiRowMapper<ContentChannelTag> {
		@Override
		public ContentChannelTag mapRow(Cursor cursor, int rowNum) throws SQLException {
			ContentChannelTag channel = new ContentChannelTag();
			channel.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
			channel.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
			channel.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
			channel.setTagCode(cursor.getString(cursor.getColumnIndex("tag_code")));
			return channel;
		}
	}
}
