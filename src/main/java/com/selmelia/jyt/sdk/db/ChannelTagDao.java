/*
 * Keeps the link table between channels and tag codes for one owner and answers lookups in both
 * directions. Single-table lookups use SqlCreator with bound conditions. The tag-to-channel and
 * channel-to-tag lookups run in two steps: first they collect codes or ids from
 * content_channel_tag, then they query content_tag or content_channel with an IN list built by
 * inPlaceholders and filled by ownerAndValues. Row mapping for the second step borrows the public
 * mappers of TagDao and ChannelDao.
 */
package com.selmelia.jyt.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.entity.ContentChannel;
import com.selmelia.jyt.sdk.entity.ContentChannelTag;
import com.selmelia.jyt.sdk.entity.ContentTag;
import com.selmelia.jyt.tool.db.MsgBasicDao;
import com.selmelia.jyt.tool.utils.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelTagDao extends MsgBasicDao {

    private static final String FIND_CHANNEL_ID = "SELECT channel_id FROM content_channel_tag";
    private static final String FIND_TAG_CODE = "SELECT tag_code FROM content_channel_tag";

    /**
     * Only the first element's owner is compared with ownerId. If it differs, nothing is deleted
     * or inserted, and later elements are never checked.
     */
    public void deleteAndInsertBatch(String ownerId, List<ContentChannelTag> channelTags) {
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(channelTags)) {
            return;
        }
        ContentChannelTag temp = channelTags.get(0);
        if (!temp.getOwnerId().equals(ownerId)) {
            return;
        }

        // Deleting before inserting makes the call a full replacement of this owner's links.
        deleteChannelTags(ownerId);

        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (ContentChannelTag channelTag : channelTags) {
            contentValuesList.add(channelTag.toContentValues());
        }

        insertBatch("content_channel_tag", null, contentValuesList);
    }

    public List<String> getTagsByChannelId(String ownerId, long channelId) {
        if (Validators.isEmpty(ownerId) || channelId == 0) {
            return Collections.emptyList();
        }

        SqlCreator sqlCreator = new SqlCreator(FIND_TAG_CODE, false);
        sqlCreator.and("owner_id = ?", ownerId, true);
        sqlCreator.and("channel_id = ?", String.valueOf(channelId), true);

        // No ORDER BY or DISTINCT is added, so codes come back unordered and repeat if the table
        // holds duplicate links.
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<String>() {

            @Override
            public String mapRow(Cursor cursor, int rowNum) throws SQLException {
                return cursor.getString(cursor.getColumnIndex("tag_code"));
            }
        });
    }

    /**
     * Resolves a channel's tags in two queries: tag codes from the link table, then the matching
     * content_tag rows in display_order. With codes ["a","b"] the SQL ends "tag_code IN (?,?)
     * ORDER BY display_order" and the args are [ownerId, "a", "b"].
     */
    public List<ContentTag> getTagsByCid(String ownerId, long channelId) {
        if (Validators.isEmpty(ownerId) || channelId == 0) {
            return Collections.emptyList();
        }

        List<String> tagCodes = getTagsByChannelId(ownerId, channelId);
        // Returning here skips the second query when the channel has no tag links.
        if (Validators.isEmpty(tagCodes)) {
            return Collections.emptyList();
        }
        return query("SELECT * FROM content_tag WHERE owner_id = ? AND tag_code IN " + inPlaceholders(tagCodes.size()) + " ORDER BY display_order",
                ownerAndValues(ownerId, tagCodes), new TagDao.MMultiRowMapper());
    }

    public List<String> getChannelsByTagCode(String ownerId, String tagCode) {
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(tagCode)) {
            return Collections.emptyList();
        }

        SqlCreator sqlCreator = new SqlCreator(FIND_CHANNEL_ID, false);
        sqlCreator.and("owner_id = ?", ownerId, true);
        sqlCreator.and("tag_code = ?", tagCode, true);

        // channel_id is read back with getString, so callers get ids as text rather than longs.
        return query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<String>() {

            @Override
            public String mapRow(Cursor cursor, int rowNum) throws SQLException {
                return cursor.getString(cursor.getColumnIndex("channel_id"));
            }

        });
    }

    /**
     * Collects channels linked to any of the given tags, not only those linked to all of them.
     */
    public List<String> getChannelsByTags(String ownerId, Set<String> tagCodes) {
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(tagCodes)) {
            return Collections.emptyList();
        }

        List<String> channelIds = query("SELECT channel_id FROM content_channel_tag WHERE owner_id = ? AND tag_code IN " + inPlaceholders(tagCodes.size()),
                ownerAndValues(ownerId, tagCodes), new MultiRowMapper<String>() {

                    @Override
                    public String mapRow(Cursor cursor, int rowNum) throws SQLException {
                        return cursor.getString(cursor.getColumnIndex("channel_id"));
                    };
                });

        if (Validators.isEmpty(channelIds)) {
            return Collections.emptyList();
        }
        // A channel linked to several of the tags appears once per matching link in the query
        // result. The HashSet drops the repeats, and the returned order is whatever HashSet
        // iteration gives.
        Set<String> channelIdSet = new HashSet<String>(channelIds);
        return new ArrayList<String>(channelIdSet);
    }

    public List<ContentChannel> getChannelListByTags(String ownerId, Set<String> tagCodes) {
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(tagCodes)) {
            return Collections.emptyList();
        }

        List<String> channelIds = getChannelsByTags(ownerId, tagCodes);
        if (Validators.isEmpty(channelIds)) {
            return Collections.emptyList();
        }

        // The string ids from getChannelsByTags are bound against channel_id. No ORDER BY is
        // added, so result order is not specified.
        return query("SELECT * FROM content_channel WHERE owner_id = ? AND channel_id IN " + inPlaceholders(channelIds.size()),
                ownerAndValues(ownerId, channelIds), new ChannelDao.MMultiRowMapper());
    }

    /**
     * Builds one "?" per value inside parentheses, e.g. count 3 gives "(?,?,?)". Count 0 gives
     * "()", which callers avoid by returning early on empty input.
     */
    private static String inPlaceholders(int count) {
        StringBuilder sBuilder = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sBuilder.append(",");
            }
            sBuilder.append("?");
        }
        sBuilder.append(")");
        return sBuilder.toString();
    }

    /**
     * Puts ownerId first to match the leading owner_id = ? placeholder, then the values in the
     * collection's iteration order, e.g. owner "o" with ["x","y"] gives ["o","x","y"]. The length
     * is always values.size() + 1, lining up with inPlaceholders(values.size()) plus the owner.
     */
    private static String[] ownerAndValues(String ownerId, Collection<String> values) {
        String[] args = new String[values.size() + 1];
        args[0] = ownerId;
        int i = 1;
        for (String value : values) {
            args[i++] = value;
        }
        return args;
    }

    public void deleteChannelTags(String ownerId) {
        if (Validators.isEmpty(ownerId)) {
            return;
        }
        delete("content_channel_tag", "owner_id = ?", new String[] { ownerId });
    }

    private class SSingleRowMapper implements SingleRowMapper<ContentChannelTag> {

        @Override
        public ContentChannelTag mapRow(Cursor cursor) throws SQLException {
            return new MMultiRowMapper().mapRow(cursor, 0);
        }
    }

    /**
     * Maps the three link columns to a ContentChannelTag; SSingleRowMapper delegates here with row
     * number 0.
     */
    private class MMultiRowMapper implements MultiRowMapper<ContentChannelTag> {

        @Override
        public ContentChannelTag mapRow(Cursor cursor, int rowNum) throws SQLException {
            ContentChannelTag channelTag = new ContentChannelTag();
            channelTag.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
            channelTag.setChannelId(cursor.getLong(cursor.getColumnIndex("channel_id")));
            channelTag.setTagCode(cursor.getString(cursor.getColumnIndex("tag_code")));
            return channelTag;
        }
    }

}
