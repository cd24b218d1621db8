/*
 * Keeps an owner's tag list in content_tag and replaces it as a whole. deleteAndInsertBatch clears
 * the owner's stored rows and inserts the given set. MMultiRowMapper turns a content_tag row back
 * into a ContentTag. Because ContentTag equality uses owner and tag code, the incoming Set already
 * holds at most one tag per code.
 */
package com.selmelia.jyt.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.entity.ContentTag;
import com.selmelia.jyt.tool.db.MsgBasicDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps content_tag rows per owner_id.
 */
public class TagDao extends MsgBasicDao {

    /**
     * Replaces all of an owner's tags. An empty ownerId or set leaves the stored rows.
     */
    public void deleteAndInsertBatch(String ownerId, Set<ContentTag> tags) {
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(tags)) {
            return;
        }
        // The delete uses the ownerId argument, while each inserted row carries its tag's own
        // ownerId; the replacement is complete only when callers set both to the same value.
        deleteTags(ownerId);
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (ContentTag tag : tags) {
            contentValuesList.add(tag.toContentValues());
        }
        insertBatch("content_tag", null, contentValuesList);
    }

    public void deleteTags(String ownerId) {
        if (Validators.isEmpty(ownerId)) {
            return;
        }
        delete("content_tag", "owner_id = ?", new String[] { ownerId });
    }

    /**
     * Public and static so ChannelTagDao can map content_tag rows with it.
     */
    public static class MMultiRowMapper implements MultiRowMapper<ContentTag> {

        @Override
        public ContentTag mapRow(Cursor cursor, int rowNum) throws SQLException {
            ContentTag tag = new ContentTag();
            // Columns are looked up by name, so any query handed this mapper must select owner_id,
            // tag_code, tag_value and display_order.
            tag.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
            tag.setTagCode(cursor.getString(cursor.getColumnIndex("tag_code")));
            tag.setTagValue(cursor.getString(cursor.getColumnIndex("tag_value")));
            tag.setDisplayOrder(cursor.getInt(cursor.getColumnIndex("display_order")));
            return tag;
        }
    }
}
