/*
 * Writes message-tag rows in batches. Each batch first deletes any stored row with the same owner,
 * message and tag, then inserts the rows, so storing the same tags again leaves one row per tag.
 */
package com.selmelia.jyt.sdk.db;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.entity.ContentMsgTag;
import com.selmelia.jyt.tool.db.MsgBasicDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps content_msg_tag rows: the tag codes of each message.
 */
public class MsgTagDao extends MsgBasicDao {

    public void addMsgTagBatch(List<ContentMsgTag> msgTags) {
        // A null or empty list writes nothing.
        if (Validators.isEmpty(msgTags)) {
            return;
        }
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        List<String[]> keys = new ArrayList<String[]>();
        for (ContentMsgTag msgTag : msgTags) {
            ContentValues values = msgTag.toContentValues();
            contentValuesList.add(values);
            // The delete keys are read back from the ContentValues, so the delete matches exactly
            // the rows about to be inserted.
            keys.add(new String[] { values.getAsString("owner_id"), values.getAsString("msg_id"), values.getAsString("tag_code") });
        }
        // A message pushed again keeps one row per tag.
        deleteBatch("content_msg_tag", "owner_id = ? AND msg_id = ? AND tag_code = ?", keys);
        insertBatch("content_msg_tag", null, contentValuesList);
    }
}
