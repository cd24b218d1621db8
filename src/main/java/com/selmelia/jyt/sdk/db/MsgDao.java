/*
 * Reads and writes content_msg rows for one owner at a time and turns them into MsgDetail chat
 * messages. Queries map rows through MSG_MAPPER into ContentMsg; convertAll and convert then take
 * the direction from is_out and the send status from audit_type of outgoing rows, and parse
 * ext_json by msgType to pick the content and type-specific fields. The paged, "later" and by-type
 * reads all filter on owner, chat id and chat type through CHAT_WHERE. getMsgListByTags selects
 * through content_msg_tag and attaches each message's tag codes.
 */
package com.selmelia.jyt.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jyt.sdk.entity.ContentMsg;
import com.selmelia.jyt.sdk.entity.MsgDetail;
import com.selmelia.jyt.sdk.enums.MsgType;
import com.selmelia.jyt.tool.db.MsgBasicDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps content_msg rows per owner_id: pushed messages (is_out 0) and chat messages this user
 * sent (is_out 1). For a sent message audit_type holds the send status (1 sending, 0 sent,
 * 2 failed); for a received one it is 1 once the user has played its voice.
 */
public class MsgDao extends MsgBasicDao {

    private static final String FIND_MSG = "SELECT * FROM content_msg";
    /**
     * Shared filter for chat reads; its three placeholders take the first three arguments, in the
     * order owner, chat id, chat type.
     */
    private static final String CHAT_WHERE = " WHERE owner_id = ? AND chat_id = ? AND chat_type = ?";

    /**
     * Inserts the message; false, with nothing written, when the owner already has it.
     */
    public synchronized boolean add(String ownerId, ContentMsg msg) {
        // A null message or empty owner writes nothing and reports false, the same as a duplicate.
        if (Validators.isEmpty(ownerId) || msg == null) {
            return false;
        }
        // The lookup and the insert are two separate steps; the synchronized method keeps two add
        // calls on this DAO from both passing the check and inserting the same message.
        if (getMsgSingle(ownerId, msg.getMsgId()) != null) {
            return false;
        }
        insert("content_msg", null, msg.toContentValues());
        return true;
    }

    public void modifyMsg(String ownerId, String msgId, ContentValues values) {
        // Matches on owner and message id only, so the change applies in whichever chat the
        // message sits; modifyMsgById also narrows by chat id and chat type.
        update("content_msg", values, "owner_id = ? AND msg_id = ?", new String[] { ownerId, msgId });
    }

    public void modifyMsgById(String ownerId, String chatId, int chatType, String msgId, ContentValues values) {
        update("content_msg", values, "owner_id = ? AND chat_id = ? AND chat_type = ? AND msg_id = ?",
                new String[] { ownerId, chatId, String.valueOf(chatType), msgId });
    }

    public ContentMsg getMsgSingle(String ownerId, String msgId) {
        // Without both ids there is nothing to look up, so null is returned before any query runs.
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(msgId)) {
            return null;
        }
        return query(FIND_MSG + " WHERE owner_id = ? AND msg_id = ?", new String[] { ownerId, msgId },
                new SingleRowMapper<ContentMsg>() {
                    @Override
                    public ContentMsg mapRow(Cursor cursor) throws SQLException {
                        return MSG_MAPPER.mapRow(cursor, 0);
                    }
                });
    }

    /**
     * One page of a chat, oldest first; page 1 holds the newest size messages.
     */
    public List<MsgDetail> getChatMsg(String ownerId, String chatId, int chatType, int page, int size) {
        // Pages count from 1 and the offset is (page - 1) * size: page 1 with size 20 reads the 20
        // newest rows at offset 0, and page 2 reads the next 20 at offset 20.
        List<ContentMsg> msgs = query(FIND_MSG + CHAT_WHERE + " ORDER BY send_time DESC LIMIT ? OFFSET ?",
                new String[] { ownerId, chatId, String.valueOf(chatType), String.valueOf(size), String.valueOf((page - 1) * size) },
                MSG_MAPPER);
        List<MsgDetail> details = convertAll(ownerId, chatId, msgs);
        // The query sorts newest first so it can take the right slice; reversing puts the page in
        // display order with the oldest message on top.
        Collections.reverse(details);
        return details;
    }

    /** The first message of the chat sent after time; null when there is none. */
    public MsgDetail getMsgDetailLater(String ownerId, String chatId, int chatType, long time) {
        // Ascending order with LIMIT 1 picks the earliest message strictly after time; a message
        // sent exactly at time is not returned.
        List<ContentMsg> msgs = query(FIND_MSG + CHAT_WHERE + " AND send_time > ? ORDER BY send_time LIMIT 1",
                new String[] { ownerId, chatId, String.valueOf(chatType), String.valueOf(time) }, MSG_MAPPER);
        List<MsgDetail> details = convertAll(ownerId, chatId, msgs);
        return details.isEmpty() ? null : details.get(0);
    }

    /** The chat's messages of one type, oldest first. */
    public List<MsgDetail> getChatMsgByType(String ownerId, String chatId, int chatType, int msgType) {
        // msgType lives inside ext_json and has no column, so the type filter runs in Java after
        // every message of the chat has been loaded and converted.
        List<ContentMsg> msgs = query(FIND_MSG + CHAT_WHERE + " ORDER BY send_time",
                new String[] { ownerId, chatId, String.valueOf(chatType) }, MSG_MAPPER);
        List<MsgDetail> details = new ArrayList<MsgDetail>();
        for (MsgDetail detail : convertAll(ownerId, chatId, msgs)) {
            if (detail.getMsgType() == msgType) {
                details.add(detail);
            }
        }
        return details;
    }

    /**
     * The owner's messages carrying any of the tags, newest first, each with its tag list.
     */
    public List<ContentMsg> getMsgListByTags(String ownerId, List<String> tags) {
        // A missing owner or an empty tag list returns the shared empty list, which callers must
        // not modify.
        if (Validators.isEmpty(ownerId) || Validators.isEmpty(tags)) {
            return Collections.emptyList();
        }
        StringBuilder in = new StringBuilder();
        // The owner id fills two placeholders, one in the outer query and one in the subquery,
        // then each tag takes one; tags [a, b] give args [owner, owner, a, b] and the IN list
        // "?,?".
        String[] args = new String[tags.size() + 2];
        args[0] = ownerId;
        args[1] = ownerId;
        for (int i = 0; i < tags.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i + 2] = tags.get(i);
        }
        List<ContentMsg> msgs = query(FIND_MSG + " WHERE owner_id = ? AND msg_id IN (SELECT msg_id FROM content_msg_tag"
                + " WHERE owner_id = ? AND tag_code IN (" + in + ")) ORDER BY send_time DESC", args, MSG_MAPPER);
        final Map<String, List<String>> tagMap = new HashMap<String, List<String>>();
        // Loads every tag row of the owner, not only those of the matched messages, and groups tag
        // codes by msg_id in tagMap; the mapper returns null because only its side effect is used.
        query("SELECT msg_id, tag_code FROM content_msg_tag WHERE owner_id = ?", new String[] { ownerId },
                new MultiRowMapper<Object>() {
                    @Override
                    public Object mapRow(Cursor cursor, int rowNum) throws SQLException {
                        String msgId = cursor.getString(0);
                        if (!tagMap.containsKey(msgId)) {
                            tagMap.put(msgId, new ArrayList<String>());
                        }
                        tagMap.get(msgId).add(cursor.getString(1));
                        return null;
                    }
                });
        for (ContentMsg msg : msgs) {
            // Every returned message matched a tag row of the same owner in the subquery, so its
            // list holds at least that tag.
            msg.setTagList(tagMap.get(msg.getMsgId()));
        }
        return msgs;
    }

    /**
     * The chat message of a row. out and sendStatus are the direction and send status the caller
     * knows; a received message's audit_type is its isClick.
     */
    public MsgDetail convert(String ownerId, String chatId, ContentMsg msg, boolean out, int sendStatus) {
        MsgDetail detail = new MsgDetail();
        detail.setOwnerId(ownerId);
        detail.setChatId(chatId);
        detail.setChatType(msg.getChatType());
        detail.setMsgId(msg.getMsgId());
        detail.setSequence(msg.getExternalMsgId());
        detail.setOut(out);
        detail.setSendStatus(sendStatus);
        // Outgoing messages always report isClick 1; for received ones the stored audit_type is
        // passed through as the played flag.
        detail.setIsClick(out ? 1 : msg.getAuditType());
        detail.setReceiveTime(msg.getSendTime());
        detail.setFromJytUserId(msg.getSendObjId());
        JSONObject extJson = null;
        try {
            // If parsing throws or yields nothing, an empty object is used instead, so msgType
            // reads as 0 and content ends up empty, and one bad row does not fail the whole page.
            extJson = JSON.parseObject(msg.getExtJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (extJson == null) {
            extJson = new JSONObject();
        }
        int msgType = extJson.getIntValue("msgType");
        detail.setMsgType(msgType);
        String content;
        if (MsgType.IMAGE.getValue() == msgType) {
            content = extJson.getString("pic");
            detail.setPicTip(extJson.getString("picTips"));
        } else if (MsgType.VOICE.getValue() == msgType) {
            content = extJson.getString("sound");
            // The stored duration is scaled by 1000, so a value of 5 becomes 5000.
            detail.setDuration(extJson.getLongValue("duration") * 1000);
        } else if (MsgType.FILE.getValue() == msgType) {
            content = extJson.getString("fileUrl");
            detail.setFileName(extJson.getString("fileName"));
            detail.setFileSize(extJson.getString("fileSize"));
            detail.setFileType(extJson.getString("fileType"));
        } else {
            // Every other type, including unknown ones, takes its text from msgText.
            content = extJson.getString("msgText");
        }
        // A null content becomes an empty string, so callers never receive null content.
        detail.setContent(content == null ? "" : content);
        return detail;
    }

    private List<MsgDetail> convertAll(String ownerId, String chatId, List<ContentMsg> msgs) {
        List<MsgDetail> details = new ArrayList<MsgDetail>();
        for (ContentMsg msg : msgs) {
            // is_out 1 marks an outgoing message whose audit_type is its send status; a received
            // message always gets status 0.
            boolean out = msg.getIsOut() == 1;
            details.add(convert(ownerId, chatId, msg, out, out ? msg.getAuditType() : 0));
        }
        return details;
    }

    /**
     * Looks columns up by name, so the column order of the result doesn't matter, but each listed
     * column must be present or getColumnIndex returns -1 and the read fails.
     */
    private static final MultiRowMapper<ContentMsg> MSG_MAPPER = new MultiRowMapper<ContentMsg>() {

        @Override
        public ContentMsg mapRow(Cursor cursor, int rowNum) throws SQLException {
            ContentMsg msg = new ContentMsg();
            msg.setOwnerId(cursor.getString(cursor.getColumnIndex("owner_id")));
            msg.setMsgId(cursor.getString(cursor.getColumnIndex("msg_id")));
            msg.setExternalMsgId(cursor.getString(cursor.getColumnIndex("external_msg_id")));
            msg.setSendObjId(cursor.getString(cursor.getColumnIndex("send_obj_id")));
            msg.setSendObjType(cursor.getInt(cursor.getColumnIndex("send_obj_type")));
            msg.setReceiveId(cursor.getString(cursor.getColumnIndex("receive_id")));
            msg.setSendName(cursor.getString(cursor.getColumnIndex("send_name")));
            msg.setSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));
            msg.setAuditType(cursor.getInt(cursor.getColumnIndex("audit_type")));
            msg.setAuditStatus(cursor.getInt(cursor.getColumnIndex("audit_status")));
            msg.setChatId(cursor.getString(cursor.getColumnIndex("chat_id")));
            msg.setIsOut(cursor.getInt(cursor.getColumnIndex("is_out")));
            msg.setExtJson(cursor.getString(cursor.getColumnIndex("ext_json")));
            msg.setChatType(cursor.getInt(cursor.getColumnIndex("chat_type")));
            return msg;
        }
    };
}
