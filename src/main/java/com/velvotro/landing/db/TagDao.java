/*
 * Stores and reads content tags in the content_tag table, scoped by an owner id and a user type.
 * Writes go through deleteAndInsertBatch, which clears that owner's rows through deleteTags before
 * inserting the new set, so afterwards the pair holds only the rows just inserted. Reads filter on
 * the same two columns and turn rows into ContentTag objects with MMultiRowMapper, or into a map
 * from tag code to tag value.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvotro.landing.entity.ContentTag;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TagDao extends BasicDao2{
	private static final String FIND_TAG = "SELECT * FROM content_tag";
	/**
	 * Conditions for owner and user type are appended to this bare statement in deleteTags.
	 */
	private static final String DELETE_CHANNEL = "DELETE FROM content_tag";
	
	public void deleteAndInsertBatch(String ownerId, int userType, HashSet<ContentTag> tags) {
		// An empty set returns before the delete, so calling with no tags leaves the stored tags
		// untouched rather than clearing them.
		if (Validators.isEmpty(ownerId) || Validators.isEmpty(tags)) {
			return;
		}
		deleteTags(ownerId, userType);
		
		List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		// Rows come from each tag's own values, so the owner and type written are whatever the
		// tags carry, not the method arguments.
		for(ContentTag contentTag : tags) {
			contentValuesList.add(contentTag.toContentValues());
		}
		insertBatch("content_tag", null, contentValuesList);
	}
	
	public ContentTag getTagSingle(String ownerId, int userType, String tagCode) {
		ContentTag contentTag = null;
		if (Validators.isEmpty(ownerId) || Validators.isEmpty(tagCode)) {
			return contentTag;
		}
		SqlCreator sqlCreator = new SqlCreator(FIND_TAG, false);
		sqlCreator.and("owner_id = ?", ownerId, true);
		sqlCreator.and("user_type = ?", String.valueOf(userType), true);
		sqlCreator.and("tag_code = ?", tagCode, true);
		contentTag = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SSingleRowMapper());
		return contentTag;
	}
	
	public List<ContentTag> getTags(String ownerId, int userType, List<String> tagCodeList) {
		// Empty input yields an immutable empty list without running a query.
		List<ContentTag> contentTagList = Collections.emptyList();
		if (Validators.isEmpty(tagCodeList)) {
			return contentTagList;
		}
		// The statement stops at IN; the tag codes go in a separate array, apart from the owner
		// and type arguments.
		String sqlHead = FIND_TAG + " WHERE owner_id = ? AND user_type = ? AND tag_code IN ";
		contentTagList = queryForInSQL(sqlHead, new String[] {ownerId, String.valueOf(userType)}, tagCodeList.toArray(new String[tagCodeList.size()]), null, new MMultiRowMapper());
		return contentTagList;
	}
	
	public Map<String, String> getTagMap(String ownerId, int userType) {
		Map<String, String> tagMap = Collections.emptyMap();
		if (Validators.isEmpty(ownerId)) {
			return tagMap;
		}
		SqlCreator sqlCreator = new SqlCreator(FIND_TAG, false);
		sqlCreator.and("owner_id = ?", ownerId, true);
		sqlCreator.and("user_type = ?", String.valueOf(userType), true);
		// Each row contributes one entry, its tag_code column as key and its tag_value column as
		// value.
		tagMap = query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MapRowMapper<String, String>() {
			@Override
			public String mapRowKey(Cursor rs, int row) throws SQLException {
				return rs.getString(rs.getColumnIndex("tag_code"));
			}

			@Override
			public String mapRowValue(Cursor rs, int row) throws SQLException {
				return rs.getString(rs.getColumnIndex("tag_value"));
			}
		});
		return tagMap;
	}
	
	public void deleteTags(String ownerId, int userType) {
		if (Validators.isEmpty(ownerId)) {
			return;
		}
		SqlCreator sqlCreator = new SqlCreator(DELETE_CHANNEL, false);
		sqlCreator.and("owner_id = ?", ownerId, true);
		sqlCreator.and("user_type = ?", String.valueOf(userType), true);
		update(sqlCreator.getSQL(), sqlCreator.getArgs());
	}
	
	/**
	 * Reuses the multi-row mapping for a single row; the 0 passed as row index is ignored by
	 * MMultiRowMapper.
	 */
	private class SSingleRowMapper implements SingleRowMapper<ContentTag> {
		@Override
		public ContentTag mapRow(Cursor rs) throws SQLException {
			MMultiRowMapper mapper = new MMultiRowMapper();
			return mapper.mapRow(rs, 0);
		}
	}
	
	private class MMultiRowMapper implements MultiRowMapper<ContentTag> {
		@Override
		public ContentTag mapRow(Cursor rs, int row) throws SQLException {
			// Columns are looked up by name, so the column order returned by SELECT * does not
			// matter.
			ContentTag contentTag = new ContentTag();
			contentTag.setOwnerId(rs.getString(rs.getColumnIndex("owner_id")));
			contentTag.setUserType(rs.getInt(rs.getColumnIndex("user_type")));
			contentTag.setTagCode(rs.getString(rs.getColumnIndex("tag_code")));
			contentTag.setTagValue(rs.getString(rs.getColumnIndex("tag_value")));
			return contentTag;
		}
	}
}
