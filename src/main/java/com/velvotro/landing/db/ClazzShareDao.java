/*
 * Keeps a local copy of class-circle share posts in the clazz_share table, using BasicDao2's
 * insert, update, delete and query helpers. Rows are identified by owner, user type, p_id, class
 * and share id, and share_type and tab_type narrow some statements. The single-row mutators do
 * nothing unless owner, p_id and class are nonzero. addShare replaces one owner/class/tab listing:
 * it reads the current rows through getClazzByOwnerId, removes them through deleteShare, then
 * batch-inserts the new list. The other writers upsert, delete, or patch the sign, praise and
 * comment fields of one share. Reads turn each row into a ClazzShare through shareMul, and
 * getClazzItemByOwnerId converts those into adapter items.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvotro.landing.activity.classcircle.ClassCircleHelper;
import com.velvotro.landing.adapter.classcircleadapter.ClassCircleItem;
import com.velvotro.landing.entity.ClazzShare;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClazzShareDao extends BasicDao2 {

    //班级圈列表
    public static final String FIND_SHARE = "SELECT * FROM clazz_share";
    //根据标签查询班级圈列表
    private static final String FIND_CLAZZ_MESSAGE_BY_TABTYPE = "SELECT * FROM clazz_share WHERE owner_id = ? AND user_type = ? AND class_id = ? AND tab_type = ? ORDER BY creation_time desc";

    /**
     * Builds one ClazzShare per cursor row, reading every column by name; the row index argument
     * is not used, so shareSingle can pass 0. Every listed column must be present in the result
     * set, because getColumnIndex gives -1 for an absent name. The queries here use SELECT *, so a
     * new stored field is only loaded once a matching line is added here.
     */
    private MultiRowMapper<ClazzShare> shareMul = new MultiRowMapper<ClazzShare>() {
        @Override
        public ClazzShare mapRow(Cursor cursor, int index) throws SQLException {
            ClazzShare clazzShare = new ClazzShare();
            // Every object produced by this mapper is flagged as coming from the local table.
            clazzShare.setLocalData(true);
            clazzShare.setShareId(cursor.getLong(cursor.getColumnIndex("share_id")));
            clazzShare.setClassId(cursor.getLong(cursor.getColumnIndex("class_id")));
            clazzShare.setOwnerId(cursor.getLong(cursor.getColumnIndex("owner_id")));
            clazzShare.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
            clazzShare.setpId(cursor.getLong(cursor.getColumnIndex("p_id")));
            clazzShare.setId(cursor.getLong(cursor.getColumnIndex("id")));
            clazzShare.setTabType(cursor.getInt(cursor.getColumnIndex("tab_type")));
            clazzShare.setShareType(cursor.getInt(cursor.getColumnIndex("share_type")));
            clazzShare.setFromId(cursor.getLong(cursor.getColumnIndex("from_id")));
            clazzShare.setFromName(cursor.getString(cursor.getColumnIndex("from_name")));
            clazzShare.setFromIcon(cursor.getString(cursor.getColumnIndex("from_icon")));
            clazzShare.setFromRole(cursor.getString(cursor.getColumnIndex("from_role")));
            clazzShare.setCreationTime(cursor.getLong(cursor.getColumnIndex("creation_time")));
            clazzShare.setAllowComment(cursor.getInt(cursor.getColumnIndex("allow_comment")));
            clazzShare.setCommentNum(cursor.getInt(cursor.getColumnIndex("comment_num")));
            clazzShare.setContent(cursor.getString(cursor.getColumnIndex("content")));
            clazzShare.setIsSign(cursor.getInt(cursor.getColumnIndex("is_sign")));
            clazzShare.setIsZan(cursor.getInt(cursor.getColumnIndex("is_zan")));
            clazzShare.setPicSize(cursor.getString(cursor.getColumnIndex("pic_size")));
            clazzShare.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
            clazzShare.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            clazzShare.setUnRead(cursor.getInt(cursor.getColumnIndex("unread")));
            clazzShare.setVoiceSecond(cursor.getInt(cursor.getColumnIndex("voice_second")));
            clazzShare.setVoice(cursor.getString(cursor.getColumnIndex("voice")));
            clazzShare.setZanNum(cursor.getInt(cursor.getColumnIndex("zan_num")));
            clazzShare.setMsgState(cursor.getInt(cursor.getColumnIndex("msg_state")));
            clazzShare.setExamNum(cursor.getInt(cursor.getColumnIndex("exam_num")));
            clazzShare.setExamTime(cursor.getLong(cursor.getColumnIndex("exam_time")));
            clazzShare.setExpressionType(cursor.getInt(cursor.getColumnIndex("expression_type")));
            clazzShare.setScore(cursor.getString(cursor.getColumnIndex("score")));
            clazzShare.setStudentNames(cursor.getString(cursor.getColumnIndex("student_names")));
            return clazzShare;
        }
    };

    /**
     * Reuses shareMul for single-row queries, so both mappers always fill the same fields.
     */
    private SingleRowMapper<ClazzShare> shareSingle = new SingleRowMapper<ClazzShare>() {
        @Override
        public ClazzShare mapRow(Cursor cursor) throws SQLException {
            return ClazzShareDao.this.shareMul.mapRow(cursor, 0);
        }
    };

    /**
     * 批量添加
     */
    public void addShare(long ownerId, int userType, long classId, int tabType, List<ClazzShare> list) {
        // Reads the rows already stored for this owner, user type, class and tab so they can be
        // removed first. If userType is 0 this read returns nothing, so old rows stay while the
        // new ones are still inserted.
        List<ClazzShare> clazzShares = this.getClazzByOwnerId(ownerId, userType, classId, tabType);
        List<String[]> arg = new ArrayList<String[]>();
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        if (!Validators.isEmpty(clazzShares)) {
            for (ClazzShare clazzShare : clazzShares) {
                // The seven values must follow the placeholder order of deleteShare's where
                // clause: owner, user type, p_id, class, share id, share type, tab type.
                String[] s = {String.valueOf(clazzShare.getOwnerId()), String.valueOf(clazzShare.getUserType()), String.valueOf(clazzShare.getpId()), String.valueOf(clazzShare.getClassId())
                        , String.valueOf(clazzShare.getShareId()), String.valueOf(clazzShare.getShareType()), String.valueOf(clazzShare.getTabType())};
                arg.add(s);
            }
            // Deletion happens before insertion, so a null or empty list leaves the tab with no
            // stored rows. Example: 3 stored rows and an empty list give 3 deletes and no insert.
            deleteShare(arg);
        }
        if (!Validators.isEmpty(list)) {
            for(ClazzShare clazzShare:list){
                // Each share's values are copied into a fresh ContentValues before joining the
                // batch.
                ContentValues contentValues = new ContentValues(clazzShare.toContentValues());
                contentValuesList.add(contentValues);
            }
            insertBatch("clazz_share", null, contentValuesList);
        }
    }

    /**
     * Each array in the list drives one delete and must hold seven values in the where clause
     * order; a null or empty list does nothing.
     */
    public void deleteShare(List<String[]> list) {
        if(!Validators.isEmpty(list)){
            String where = "owner_id = ? AND user_type = ? AND p_id = ? AND class_id = ? AND share_id = ? AND share_type = ? AND tab_type = ?";
            deleteBatch("clazz_share", where, list);
        }

    }

    /**
     * 标记签到
     */
    public void changeSignIn(ClazzShare clazzShare) {
        // pId must be nonzero to pass this guard, even though the where clause below does not use
        // it.
        if (null != clazzShare && clazzShare.getOwnerId() != 0 && clazzShare.getpId() != 0 && clazzShare.getClassId() != 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_sign", 1);
            // Only rows whose share_type is '2' are marked. tab_type is not in the clause, so the
            // share's row under every tab is updated.
            update("clazz_share", contentValues
                    , "owner_id = ? AND user_type = ? AND class_id = ? AND share_id = ? AND share_type = '2' "
                    , new String[]{String.valueOf(clazzShare.getOwnerId()), String.valueOf(clazzShare.getUserType()), String.valueOf(clazzShare.getClassId()), String.valueOf(clazzShare.getShareId())});
        }
    }

    /**
     * 切换点赞状态并更新点赞数
     */
    public void changePraise(ClazzShare clazzShare) {
        if (null != clazzShare && clazzShare.getOwnerId() != 0 && clazzShare.getpId() != 0 && clazzShare.getClassId() != 0) {
            ContentValues contentValues = new ContentValues();
            // The new state comes from the object passed in, not from the stored row. Example:
            // isZan 0 with zanNum 5 writes is_zan 1 and zan_num 6; isZan 1 with zanNum 6 writes 0
            // and 5. The passed object is not changed, so a second call with it writes the same
            // values again.
            contentValues.put("is_zan", clazzShare.getIsZan() == 0 ? 1 : 0);
            contentValues.put("zan_num", clazzShare.getIsZan() == 0 ? clazzShare.getZanNum() + 1 : clazzShare.getZanNum() - 1);
            update("clazz_share", contentValues
                    , "owner_id = ? AND user_type = ? AND class_id = ? AND share_id = ?"
                    , new String[]{String.valueOf(clazzShare.getOwnerId()), String.valueOf(clazzShare.getUserType()), String.valueOf(clazzShare.getClassId()), String.valueOf(clazzShare.getShareId())});
        }

    }

    /**
     * 更新评论数
     */
    public void changeComment(ClazzShare clazzShare, int commentNumber) {
        if (null != clazzShare && clazzShare.getOwnerId() != 0 && clazzShare.getpId() != 0 && clazzShare.getClassId() != 0) {
            ContentValues contentValues = new ContentValues();
            // commentNumber is stored as the whole count, replacing the old value rather than
            // adding to it.
            contentValues.put("comment_num",commentNumber);
            update("clazz_share", contentValues
                    , "owner_id = ? AND user_type = ? AND class_id = ? AND share_id = ?"
                    , new String[]{String.valueOf(clazzShare.getOwnerId()), String.valueOf(clazzShare.getUserType()), String.valueOf(clazzShare.getClassId()), String.valueOf(clazzShare.getShareId())});
        }
    }



    /**
     * Single添加
     */
    public void addShareSingle(ClazzShare clazzShare) {
        if (null != clazzShare && clazzShare.getOwnerId() != 0 && clazzShare.getpId() != 0 && clazzShare.getClassId() != 0) {
            // Upsert keyed by owner, user type, p_id, class and share id. A shareId of 0 always
            // makes isShareExist return false, so such a share is inserted.
            boolean isExist = isShareExist(clazzShare.getOwnerId(), clazzShare.getUserType(), clazzShare.getpId(), clazzShare.getClassId(), clazzShare.getShareId());
            if(isExist){
                ContentValues contentValues = new ContentValues(clazzShare.toContentValues());
                // The five key columns are dropped so the update rewrites only non-key fields; the
                // same five values then select the row in the where clause.
                contentValues.remove("owner_id");
                contentValues.remove("user_type");
                contentValues.remove("p_id");
                contentValues.remove("class_id");
                contentValues.remove("share_id");
                update("clazz_share", contentValues
                        , "owner_id = ? AND user_type = ? AND p_id = ? AND class_id = ? AND share_id = ?"
                        , new String[]{String.valueOf(clazzShare.getOwnerId()), String.valueOf(clazzShare.getUserType()), String.valueOf(clazzShare.getpId()), String.valueOf(clazzShare.getClassId()), String.valueOf(clazzShare.getShareId())});
            }else{
                insert("clazz_share", null, clazzShare.toContentValues());
            }
        }
    }

    /**
     * Single删除
     */
    public void deleteShareSingle(ClazzShare clazzShare) {
        if (null != clazzShare && clazzShare.getOwnerId() != 0 && clazzShare.getpId() != 0 && clazzShare.getClassId() != 0) {
            // share_type is matched but tab_type is not, so the share's rows under every tab are
            // deleted.
            String where = "owner_id = ? AND user_type = ? AND p_id = ? AND class_id = ? AND share_id = ? AND share_type = ?";
            String[] args = new String[]{String.valueOf(clazzShare.getOwnerId()), String.valueOf(clazzShare.getUserType()), String.valueOf(clazzShare.getpId()), String.valueOf(clazzShare.getClassId()), String.valueOf(clazzShare.getShareId()), String.valueOf(clazzShare.getShareType())};
            delete("clazz_share", where, args);
        }
    }

    /**
     * Returns false without querying when owner, class or share id is 0; unlike the callers'
     * guards, a pId of 0 is accepted here.
     */
    public boolean isShareExist(long ownerId, int userType, long pId, long classId, long shareId) {
        if (ownerId != 0 && classId != 0 && shareId != 0) {
            SqlCreator sqlCreator = new SqlCreator(FIND_SHARE,false);
            sqlCreator.and("owner_id = ?", String.valueOf(ownerId),true);
            sqlCreator.and("user_type = ?", String.valueOf(userType),true);
            sqlCreator.and("p_id = ?",String.valueOf(pId),true);
            sqlCreator.and("class_id = ?",String.valueOf(classId),true);
            sqlCreator.and("share_id = ?",String.valueOf(shareId),true);
            // Reads share_id from the first matching row; a null result and a stored share_id of 0
            // both count as not existing.
            Long localId = super.query(sqlCreator.getSQL(), sqlCreator.getArgs(), new SingleRowMapper<Long>() {
                @Override
                public Long mapRow(Cursor cursor) throws SQLException {
                    return cursor.getLong(cursor.getColumnIndex("share_id"));
                }
            });
            return (null != localId && localId != 0);
        }
        return false;
    }

    /**
     * 根据ID返回班级圈信息集合
     */
    public List<ClazzShare> getClazzByOwnerId(long ownerId, int userType, long classId, int tabType) {
        // A zero ownerId, userType or classId yields an immutable empty list without a query, so
        // callers must not add to it; a tabType of 0 is accepted and matched as given.
        if (ownerId != 0 && userType != 0 && classId != 0) {
            return query(FIND_CLAZZ_MESSAGE_BY_TABTYPE, new String[]{String.valueOf(ownerId), String.valueOf(userType), String.valueOf(classId), String.valueOf(tabType)}, this.shareMul);
        } else {
            return Collections.emptyList();
        }
    }

    public List<ClassCircleItem> getClazzItemByOwnerId(long ownerId, int userType, long classId, int tabType) {
        List<ClassCircleItem> classCircleItems = null;
        // Requires the same nonzero ids as getClazzByOwnerId plus at least one stored row; the
        // rows reach ClassCircleHelper newest first, as the query orders them.
        if (ownerId != 0 && userType != 0 && classId != 0 && !Validators.isEmpty(this.getClazzByOwnerId(ownerId, userType, classId, tabType))) {
            List<ClazzShare> list = this.getClazzByOwnerId(ownerId, userType, classId, tabType);
            classCircleItems = ClassCircleHelper.getClassCircleItemList(list);
        } else {
            // Without ids or stored rows the result is an immutable empty list rather than null.
            classCircleItems = Collections.emptyList();
        }
        return classCircleItems;
    }


}
