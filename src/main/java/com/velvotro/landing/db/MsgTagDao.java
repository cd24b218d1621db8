/*
 * Writes message-to-tag links into content_msg_tag, the table MsgDao joins to filter messages by
 * tag code. addMsgTagBatch turns each ContentMsgTag into ContentValues and inserts the list in one
 * batch call. The row mappers read msg_id and tag_code back into ContentMsgTag, with the
 * single-row mapper reusing the list mapper.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvotro.landing.entity.ContentMsgTag;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MsgTagDao extends BasicDao2 {

    public void addMsgTagBatch(List<ContentMsgTag> msgTagList) {
        if (Validators.isEmpty(msgTagList)) {
            return ;
        }
        List<ContentValues> tagList = new ArrayList<>();
        for (ContentMsgTag msgTag : msgTagList) {
            tagList.add(msgTag.toContentValues());
        }
        insertBatch("content_msg_tag", null, tagList);
    }

    private class MMultiRowMapper implements MultiRowMapper<ContentMsgTag> {

        @Override
        public ContentMsgTag mapRow(Cursor cursor, int rowNum) throws SQLException {
            ContentMsgTag tag = new ContentMsgTag();
            tag.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
            tag.setTagCode(cursor.getString(cursor.getColumnIndex("tag_code")));
            return tag;
        }
    }

    private class SSingleRowMapper implements SingleRowMapper<ContentMsgTag> {

        @Override
        public ContentMsgTag mapRow(Cursor cursor) throws SQLException {
            return new MMultiRowMapper().mapRow(cursor, 0);
        }
    }
}
