/*
 * Caches class rosters in the local clazz_member table and reads them back. Each row is keyed by
 * class_id, pid and user_type. The reader methods filter rows in SQL and turn each cursor row into
 * a ClazzMember through memberMulti, then return a list, a single member or a map grouped by class
 * or pid. Writes go through addBatch, which splits an incoming roster by user type and hands each
 * part to addBatchByType. That method compares the local pids with the new ones and deletes,
 * updates or inserts to match. Invalid ids or empty input return empty collections or null, and
 * never run a query.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvotro.landing.entity.ClazzMember;
import com.velvotro.landing.enums.UserType;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClazzMemberDao extends BasicDao2 {
    /**
     * Maps one cursor row to a ClazzMember, reading every column by name. The row index is
     * ignored, so memberSingle can reuse this mapper by passing 0. The query must return every
     * column read here, which is why callers of this mapper select `*`.
     */
    private MultiRowMapper<ClazzMember> memberMulti = new MultiRowMapper<ClazzMember>() {
        @Override
        public ClazzMember mapRow(Cursor cursor, int index) throws SQLException {
            ClazzMember member = new ClazzMember();
            member.setClassId(cursor.getLong(cursor.getColumnIndex("class_id")));
            member.setPid(cursor.getLong(cursor.getColumnIndex("pid")));

            member.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            member.setName(cursor.getString(cursor.getColumnIndex("name")));
            member.setPinyin(cursor.getString(cursor.getColumnIndex("pin_yin")));
            member.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
            member.setNum(cursor.getInt(cursor.getColumnIndex("num")));
            member.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
            member.setSpid(cursor.getLong(cursor.getColumnIndex("spid")));
            member.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
            member.setUid(cursor.getLong(cursor.getColumnIndex("uid")));
            member.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            return member;
        }
    };

    /**
     * Single-row variant for the query overload that returns one object. It delegates to
     * memberMulti so both mappers fill the same fields.
     */
    private SingleRowMapper<ClazzMember> memberSingle = new SingleRowMapper<ClazzMember>() {

        @Override
        public ClazzMember mapRow(Cursor cursor) throws SQLException {
            return memberMulti.mapRow(cursor, 0);
        }
    };

    /**
     * Base SELECT that SqlCreator extends with AND clauses, or that callers extend by string
     * concatenation with WHERE/IN/ORDER BY.
     */
    private static final String FIND_MEMBER = "SELECT * FROM clazz_member";

    /**
     * Matches on uid and user_type only, with no class_id. A rename therefore changes that user's
     * row in every class they belong to.
     */
    private static final String UPDATE_MEMBER_NAME = "UPDATE clazz_member SET name = ?, pin_yin = ? WHERE uid = ? AND user_type = ?";

    /**
     * Matches on uid alone, so the icon changes for every row of that uid across classes and user
     * types.
     */
    private static final String UPDATE_MEMBER_ICON = "UPDATE clazz_member SET icon = ? WHERE uid = ?";

    /**
     * 通过classid,pid,usertype精确查询
     *
     * @param cId
     * @param pId
     * @param userType
     * @return
     */
    public ClazzMember getMemberByIdsAndType(long cId, long pId, int userType) {
        // Stays null when any id is 0 or userType is below 1, so callers must handle null for both
        // invalid input and no matching row.
        ClazzMember member = null;

        if (cId != 0 && pId != 0 && userType >= 1) {
            SqlCreator sqlCreator = new SqlCreator(FIND_MEMBER, false);
            sqlCreator.and("class_id = ?", String.valueOf(cId), true);
            sqlCreator.and("pid = ?", String.valueOf(pId), true);
            sqlCreator.and("user_type = ?", String.valueOf(userType), true);

            // All three clauses bind parameters, so the lookup targets at most the row with that
            // class, pid and type. The single-row mapper returns the member for that match.
            member = this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), memberSingle);
        }

        return member;
    }

    /**
     * 根据classId和用户类型获取pid列表
     *
     * @param classId
     * @param userType
     * @return
     */
    private List<Long> getMemberIdsByCidAndType(long classId, int userType) {
        // Immutable empty list for invalid input. Callers must not add to it.
        List<Long> idList = Collections.emptyList();

        if (classId != 0 && userType >= 1) {
            String findSql = "SELECT pid FROM clazz_member";
            SqlCreator sqlCreator = new SqlCreator(findSql, false);
            sqlCreator.and("class_id = ?", String.valueOf(classId), true);
            sqlCreator.and("user_type = ?", String.valueOf(userType), true);

            // Selects only the pid column, so this mapper reads pid alone instead of reusing
            // memberMulti. addBatchByType uses the result to find which local rows to delete,
            // update or keep.
            idList = this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), new MultiRowMapper<Long>() {

                @Override
                public Long mapRow(Cursor cursor, int index) throws SQLException {
                    return cursor.getLong(cursor.getColumnIndex("pid"));
                }
            });
        }

        return idList;
    }

    /**
     * 根据classId和type获取成员列表
     *
     * @param classId
     * @param userType
     * @return
     */
    public List<ClazzMember> getMembersByCidAndType(long classId, int userType) {
        List<ClazzMember> memberList = Collections.emptyList();

        if (classId != 0 && userType >= 1) {
            SqlCreator sqlCreator = new SqlCreator(FIND_MEMBER, false);
            sqlCreator.and("class_id = ?", String.valueOf(classId), true);
            sqlCreator.and("user_type = ?", String.valueOf(userType), true);

            memberList = this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), memberMulti);
        }

        return memberList;
    }

    /**
     * 通过clazz种某一userType的，用pid为key
     *
     * @param classId
     * @param userType
     */
    public Map<Long, ClazzMember> getMembersByType(long classId, int userType) {
        // Invalid ids, or a class with no rows of this type, give an immutable empty map.
        Map<Long, ClazzMember> resultMap = Collections.emptyMap();

        if (classId != 0 && userType >= 1) {
            String sql = "SELECT * FROM clazz_member WHERE class_id = ? AND user_type = ?";
            List<ClazzMember> memberList = this.query(sql, new String[]{String.valueOf(classId),
                    String.valueOf(userType)}, memberMulti);

            if (Validators.isEmpty(memberList)) {
                resultMap = Collections.emptyMap();
            } else {
                resultMap = new HashMap<Long, ClazzMember>();

                // Keyed by pid, so if two rows share a pid the later one in the result replaces
                // the earlier one.
                for (ClazzMember member : memberList) {
                    if (member != null) {
                        resultMap.put(member.getPid(), member);
                    }
                }
            }
        }

        return resultMap;
    }

    /**
     * Like getMembersByCidAndType, but the SQL sorts rows by pin_yin so the list is in pinyin
     * order.
     */
    public List<ClazzMember> getMemberlistByType(long classId, int userType) {
        List<ClazzMember> memberList = Collections.emptyList();

        if (classId != 0 && userType >= 1) {
            String sql = "SELECT * FROM clazz_member WHERE class_id = ? AND user_type = ? ORDER BY pin_yin";
            memberList = this.query(sql,
                    new String[]{String.valueOf(classId), String.valueOf(userType)}, memberMulti);
            // Replaces an empty query result with the shared immutable empty list, so callers get
            // the same empty value as for invalid input.
            if (Validators.isEmpty(memberList)) {
                memberList = Collections.emptyList();
            }
        }
        return memberList;
    }

    /**
     * 根据班级id查询成员
     *
     * @param cId
     * @param includeParent 是否包括家长
     * @return
     */
    public List<ClazzMember> getMembersByCid(long cId, boolean includeParent) {
        List<ClazzMember> memberList = Collections.emptyList();

        if (cId != 0) {
            SqlCreator sqlCreator = new SqlCreator(FIND_MEMBER, false);
            sqlCreator.and("class_id = ?", String.valueOf(cId), true);
            // The flag is !includeParent. The parent-exclusion clause depends on it, so
            // includeParent=true returns every user type in the class.
            sqlCreator.and("user_type != ?", String.valueOf(UserType.PARENT.getValue()),
                    includeParent ? false : true);

            // Sorts by the pin_yin column so the roster comes back in pinyin order.
            sqlCreator.orderBy("pin_yin");

            memberList = this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), memberMulti);
        }

        return memberList;
    }

    /**
     * 根据关键字模糊查询成员列表
     *
     * @param cId
     * @param keyWords
     * @param includeParent
     * @return
     */
    public List<ClazzMember> searchMember(long cId, String keyWords, boolean includeParent) {
        List<ClazzMember> memberList = Collections.emptyList();

        // A null or empty keyword returns the empty list and skips the query, instead of matching
        // every name.
        if (cId != 0 && !Validators.isEmpty(keyWords)) {
            SqlCreator sqlCreator = new SqlCreator(FIND_MEMBER, false);
            sqlCreator.and("class_id = ?", String.valueOf(cId), true);
            // The keyword is wrapped in % on both sides, so "li" matches any name that contains
            // "li" anywhere.
            sqlCreator.and("name LIKE ?", "%" + keyWords + "%", true);
            // The parent type value is concatenated into the SQL text instead of bound, so this
            // clause adds no argument to getArgs().
            sqlCreator.and("user_type != " + UserType.PARENT.getValue(), includeParent ? false : true);

            memberList = this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), memberMulti);
        }

        return memberList;
    }

    /**
     * 根据pidMap中的班级id和includeParent返回通讯录，排除value对应的老师本人
     *
     * @param pidMap        key班级id,value老师id
     * @param includeParent
     * @return
     */
    public Map<Long, List<ClazzMember>> getOtherMembersMap(Map<Long, Long> pidMap,
                                                           boolean includeParent) {
        Map<Long, List<ClazzMember>> memberMap = Collections.emptyMap();

        if (pidMap != null && !pidMap.isEmpty()) {
            StringBuilder clazzIds = new StringBuilder();
            clazzIds.append("(");

            // Builds a literal IN list from the class ids, for example keys {3, 7} give "(3,7,".
            // The trailing comma is then removed. The map is checked to be non-empty first, so
            // there is always a comma to delete.
            for (Map.Entry<Long, Long> entry : pidMap.entrySet()) {
                long classId = entry.getKey();
                clazzIds.append(String.valueOf(classId));
                clazzIds.append(",");
            }

            clazzIds.deleteCharAt(clazzIds.length() - 1);
            clazzIds.append(")");

            String sql = FIND_MEMBER + " WHERE class_id IN " + clazzIds.toString();

            if (!includeParent) {
                sql += " AND user_type != " + UserType.PARENT.getValue();
            }

            // Ordering by class_id then pin_yin keeps each per-class list below in pinyin order,
            // because rows are appended in result order.
            sql += " ORDER BY class_id,pin_yin";

            // No bind arguments: every value is already inlined in the SQL string.
            List<ClazzMember> memberList = this.query(sql, null, memberMulti);

            if (Validators.isEmpty(memberList)) {
                memberMap = Collections.emptyMap();
            } else {
                memberMap = new HashMap<Long, List<ClazzMember>>();

                for (ClazzMember member : memberList) {
                    long cid = member.getClassId();
                    long pid = member.getPid();

                    // Skips a row only when it is both the teacher type and has the pid mapped to
                    // its class. For example, with pidMap {3→10}, the teacher with pid 10 in class
                    // 3 is dropped, but a student or parent with pid 10 is kept. Every cid here
                    // comes from the IN list, so pidMap.get(cid) returns a value and the unboxing
                    // does not see null.
                    if (pid != pidMap.get(cid) || member.getUserType() != UserType.TEACHER.getValue()) {
                        // Groups rows into one list per class, creating the list on first sight. A
                        // class whose only row was the skipped teacher gets no entry at all.
                        if (memberMap.containsKey(cid)) {
                            memberMap.get(cid).add(member);
                        } else {
                            List<ClazzMember> mList = new ArrayList<ClazzMember>();
                            mList.add(member);
                            memberMap.put(cid, mList);
                        }
                    }
                }
            }
        }

        return memberMap;
    }

    /**
     * 根据classIds和includeParent返回通讯录list
     *
     * @param classIds
     * @param includeParent
     * @return
     */
    public Map<Long, List<ClazzMember>> getAllMembersMap(List<Long> classIds,
                                                         boolean includeParent) {
        Map<Long, List<ClazzMember>> memberMap = Collections.emptyMap();

        if (Validators.isEmpty(classIds)) {
            memberMap = Collections.emptyMap();
        } else {
            // Removes duplicate ids first, so input [3, 3, 5] builds "(3,5)" instead of repeating
            // ids in the IN list.
            Set<Long> cSet = new HashSet<Long>(classIds);

            StringBuilder clazzIds = new StringBuilder();
            clazzIds.append("(");

            for (Long classId : cSet) {
                clazzIds.append(String.valueOf(classId));
                clazzIds.append(",");
            }

            clazzIds.deleteCharAt(clazzIds.length() - 1);
            clazzIds.append(")");

            String sql = FIND_MEMBER + " WHERE class_id IN " + clazzIds.toString();

            if (!includeParent) {
                sql += " AND user_type != " + UserType.PARENT.getValue();
            }

            sql += " ORDER BY class_id,pin_yin";

            List<ClazzMember> memberList = this.query(sql, null, memberMulti);

            if (Validators.isEmpty(memberList)) {
                memberMap = Collections.emptyMap();
            } else {
                memberMap = new HashMap<Long, List<ClazzMember>>();

                // Same grouping as getOtherMembersMap but with no exclusion. Classes with no
                // matching rows are absent from the map rather than mapped to an empty list.
                for (ClazzMember member : memberList) {
                    long cid = member.getClassId();

                    if (memberMap.containsKey(cid)) {
                        memberMap.get(cid).add(member);
                    } else {
                        List<ClazzMember> mList = new ArrayList<ClazzMember>();
                        mList.add(member);
                        memberMap.put(cid, mList);
                    }
                }
            }
        }

        return memberMap;
    }

    /**
     * 根据classId、userType和spid查询成员列表
     *
     * @param classId
     * @param userType
     * @return
     */
    public List<ClazzMember> getParentListByClassIdSPId(long classId, int userType, long spid) {
        // Unlike the other readers, userType is not range-checked here. Only classId and spid must
        // be non-zero for the query to run.
        List<ClazzMember> memberList = Collections.emptyList();

        if (classId != 0 && spid != 0) {
            SqlCreator sqlCreator = new SqlCreator(FIND_MEMBER, false);
            sqlCreator.and("class_id = ?", String.valueOf(classId), true);
            sqlCreator.and("user_type = ? ", String.valueOf(userType), true);
            sqlCreator.and("spid = ? ", String.valueOf(spid), true);
            memberList = this.query(sqlCreator.getSQL(), sqlCreator.getArgs(), memberMulti);
        }
        return memberList;
    }

    /**
     * 获取班级成员数量Map
     *
     * @param classIds
     * @param includeParent
     */
    public Map<Long, Integer> getClazzMemberCount(List<Long> classIds, boolean includeParent) {
        Map<Long, Integer> memberCountMap = Collections.emptyMap();

        if (Validators.isEmpty(classIds)) {
            memberCountMap = Collections.emptyMap();
        } else {
            // Counts by loading every member row and taking list sizes. It uses the same
            // includeParent filter as getAllMembersMap.
            Map<Long, List<ClazzMember>> memberMap = getAllMembersMap(classIds, includeParent);

            if (memberMap == null || memberMap.isEmpty()) {
                memberCountMap = Collections.emptyMap();
            } else {
                memberCountMap = new HashMap<Long, Integer>();

                // Only classes that have rows appear in the result. For input [3, 9] where class 9
                // has no members, the map holds just 3 and has no entry for 9.
                for (Map.Entry<Long, List<ClazzMember>> mEntry : memberMap.entrySet()) {
                    if (mEntry != null) {
                        memberCountMap.put(mEntry.getKey(),
                                Validators.isEmpty(mEntry.getValue()) ? 0 : mEntry.getValue().size());
                    }
                }
            }
        }

        return memberCountMap;
    }

    /**
     * 批量添加，覆盖
     *
     * @param memberList
     */
    public void addBatch(long classId, List<ClazzMember> memberList) {
        // Treats memberList as the complete new roster for the class. An empty or null list
        // deletes every local row of the class.
        if (classId != 0) {
            if (Validators.isEmpty(memberList)) {
                deleteByCid(classId);
            } else {
                List<ClazzMember> tList = new ArrayList<ClazzMember>(); // 老师
                List<ClazzMember> sList = new ArrayList<ClazzMember>(); // 学生
                List<ClazzMember> pList = new ArrayList<ClazzMember>(); // 家长

                // Splits by user type. Null members and members of any other type are dropped and
                // never written.
                for (ClazzMember member : memberList) {
                    if (member != null) {
                        if (member.getUserType() == UserType.TEACHER.getValue()) {
                            tList.add(member);
                        } else if (member.getUserType() == UserType.STUDENT.getValue()) {
                            sList.add(member);
                        } else if (member.getUserType() == UserType.PARENT.getValue()) {
                            pList.add(member);
                        }
                    }
                }

                // addBatchByType returns without doing anything for an empty list, so a type with
                // no incoming members must be cleared here. Otherwise stale rows of that type
                // would stay.
                if (Validators.isEmpty(tList)) {
                    deleteByCidAndType(classId, UserType.TEACHER.getValue());
                }

                if (Validators.isEmpty(sList)) {
                    deleteByCidAndType(classId, UserType.STUDENT.getValue());
                }

                if (Validators.isEmpty(pList)) {
                    deleteByCidAndType(classId, UserType.PARENT.getValue());
                }

                // Each type is synced on its own, so the delete/update/insert comparison never
                // matches a pid against rows of a different type.
                addBatchByType(classId, tList, UserType.TEACHER.getValue());
                addBatchByType(classId, sList, UserType.STUDENT.getValue());
                addBatchByType(classId, pList, UserType.PARENT.getValue());
            }
        }
    }

    /**
     * 通过classid获取Id列表，删除的删除，修改的修改，添加的添加,通过classID和usertype
     * 先删除本地比新数据list中多的数据，再对留下的本地数据做修改，再添加新数据list中比本地多的数据
     *
     * @param memberList
     */
    private void addBatchByType(long classId, List<ClazzMember> memberList, int userType) {
        // Runs only for a non-empty list. addBatch deletes the rows of types that have no incoming
        // members.
        if (classId != 0 && userType >= 1 && !Validators.isEmpty(memberList)) {
            List<Long> pIds = new ArrayList<Long>(); // 新数据list中的pid
            Map<Long, ClazzMember> memberMap = new HashMap<Long, ClazzMember>(); // 新数据list中的pid和对应成员的Map
            List<ContentValues> values = new ArrayList<ContentValues>(); // 新数据list中的cv

            // memberMap keeps the last member for a repeated pid, while values keeps one entry per
            // non-null member.
            for (ClazzMember member : memberList) {
                if (member != null) {
                    pIds.add(member.getPid());
                    memberMap.put(member.getPid(), member);
                    values.add(member.toContentValues());
                }
            }
            List<Long> localPids = getMemberIdsByCidAndType(classId, userType); // 本地的pid

            // With no local rows of this type, every new member is inserted from its own content
            // values. classId is not written here, so the rows carry the class id each member
            // already holds.
            if (Validators.isEmpty(localPids)) {
                this.insertBatch("clazz_member", null, values);
            } else {
                // Two copies are needed because removeAll and retainAll change their list in
                // place. Example: local [1,2,3], new [2,3,4]. localIdList becomes [1] and is
                // deleted. localPids becomes [2,3] and is updated. pIds minus the untouched copy
                // becomes [4] and is inserted.
                List<Long> localIdList = new ArrayList<Long>(localPids);
                List<Long> copyLocalIds = new ArrayList<Long>(localPids);

                localIdList.removeAll(pIds);

                // 删除
                deleteBatchByIdAndType(classId, userType, localIdList);

                localPids.retainAll(pIds); // 留下的部分为之后需要执行更新操作的

                // 更新
                updateBatchByIdAndType(classId, userType, localPids, memberMap);

                // Must subtract copyLocalIds, not localPids. By now localPids holds only the
                // shared pids, but in this example the result is the same because a new pid is
                // never local.
                pIds.removeAll(copyLocalIds);

                // 添加
                addBatchById(pIds, memberMap);
            }
        }
    }

    /**
     * 修改成员的名字
     *
     * @param uId
     * @param userType
     * @param name
     * @param pinyin
     */
    public void updateNameByIdAndType(long uId, int userType, String name, String pinyin) {
        if (uId != 0 && userType >= 1 && !Validators.isEmpty(name) && !Validators.isEmpty(pinyin)) {
            // Both name and pinyin must be non-empty. The arguments follow the SQL placeholder
            // order: name, pin_yin, uid, user_type.
            this.update(UPDATE_MEMBER_NAME, new Object[]{name, pinyin, uId, userType});
        }
    }

    /**
     * 修改成员的头像
     *
     * @param uId
     * @param icon
     */
    public void updateIconByIdAndType(long uId, String icon) {
        if (uId != 0 && !Validators.isEmpty(icon)) {
            // Does nothing for uid 0 or an empty icon. Otherwise it updates every row with this
            // uid through UPDATE_MEMBER_ICON.
            this.update(UPDATE_MEMBER_ICON, new Object[]{icon, uId});
        }
    }

    /**
     * 删除之外的本地数据更新修改
     *
     * @param ids
     * @param memberMap
     */
    public void updateBatchByIdAndType(long classId, int userType, List<Long> ids,
                                       Map<Long, ClazzMember> memberMap) {
        if (classId != 0 && !Validators.isEmpty(ids) && memberMap != null && !memberMap.isEmpty() && userType >= 1) {
            // Nine SET placeholders followed by three WHERE placeholders. Each argument array
            // built below must list its 12 values in exactly this order.
            final String sql = "UPDATE clazz_member SET name = ?, icon = ?, pin_yin = ?, subject = ?, num = ?, relation = ?, spid = ?, uid = ?,phone = ? WHERE class_id = ? AND pid = ? AND user_type = ?";

            List<Object[]> list = new ArrayList<Object[]>();

            // Only pids that have a member in memberMap produce an update. Unknown pids are
            // skipped silently.
            for (Long id : ids) {
                ClazzMember member = memberMap.get(id);

                if (member != null) {
                    // classId and userType come from the method arguments, not from the member. A
                    // row is matched only if it belongs to this class and type.
                    Object[] objects = new Object[]{member.getName(), member.getIcon(),
                            member.getPinyin(), member.getSubject(), member.getNum(),
                            member.getRelation(), member.getSpid(), member.getUid(),
                            member.getPhone(), classId, member.getPid(), userType};

                    list.add(objects);
                }
            }

            // Each Object[] is one execution of the same statement. Rows whose class, pid and type
            // match nothing are left unchanged.
            this.updateBatch(sql, list);
        }
    }

    /**
     * 按成员自身的userType批量更新
     *
     * @param classId
     * @param ids
     * @param memberMap
     */
    public void updateBatchByIdAndType2(long classId, List<Long> ids,
                                        Map<Long, ClazzMember> memberMap) {
        if (classId != 0 && !Validators.isEmpty(ids) && memberMap != null && !memberMap.isEmpty()) {
            // Same statement and argument order as updateBatchByIdAndType. Only the user_type
            // bound in the WHERE clause differs.
            final String sql = "UPDATE clazz_member SET name = ?, icon = ?, pin_yin = ?, subject = ?, num = ?, relation = ?, spid = ?, uid = ?,phone = ? WHERE class_id = ? AND pid = ? AND user_type = ?";

            List<Object[]> list = new ArrayList<Object[]>();

            for (Long id : ids) {
                ClazzMember member = memberMap.get(id);

                if (member != null) {
                    Object[] objects = new Object[]{member.getName(), member.getIcon(),
                            member.getPinyin(), member.getSubject(), member.getNum(),
                            member.getRelation(), member.getSpid(), member.getUid(),
                            member.getPhone(), classId, member.getPid(), member.getUserType()};

                    list.add(objects);
                }
            }

            this.updateBatch(sql, list);
        }
    }

    /**
     * 新数据list比本地数据多的部分增加
     *
     * @param ids
     * @param memberMap
     */
    private void addBatchById(List<Long> ids, Map<Long, ClazzMember> memberMap) {
        // Inserts the members for the given pids from memberMap. Pids with no entry in the map are
        // skipped.
        if (!Validators.isEmpty(ids) && memberMap != null && !memberMap.isEmpty()) {
            List<ContentValues> values = new ArrayList<ContentValues>();

            for (Long id : ids) {
                ClazzMember member = memberMap.get(id);
                if (member != null) {
                    values.add(member.toContentValues());
                }
            }

            // Plain inserts with no existence check. addBatchByType passes only pids that are not
            // already stored locally for this class and type.
            this.insertBatch("clazz_member", null, values);
        }
    }

    /**
     * 删除本地数据list中新数据list没有的数据
     *
     * @param classId
     * @param userType
     * @param ids
     */
    public void deleteBatchByIdAndType(long classId, int userType, List<Long> ids) {
        // userType must be at least 1 and the id list non-empty, or nothing is deleted.
        if (classId != 0 && !Validators.isEmpty(ids) && userType >= 1) {
            List<String[]> list = new ArrayList<String[]>();

            // Builds one argument triple per pid, so each delete removes at most the rows matching
            // that class, pid and type.
            for (Long id : ids) {
                String[] s = new String[]{String.valueOf(classId), String.valueOf(id),
                        String.valueOf(userType)};
                list.add(s);
            }

            this.deleteBatch("clazz_member", "class_id = ? AND pid = ? AND user_type = ?", list);
        }
    }

    /**
     * 删除一个班里的一种类型所有的用户信息
     *
     * @param classId
     * @param userType
     */
    private void deleteByCidAndType(long classId, int userType) {
        // Same guards as the other type-scoped methods: a zero class id or a type below 1 deletes
        // nothing.
        if (classId != 0 && userType >= 1) {
            this.delete("clazz_member", "class_id = ? AND user_type = ?",
                    new String[]{String.valueOf(classId), String.valueOf(userType)});
        }
    }

    /**
     * 删除一个班的所有用户
     *
     * @param classId
     */
    public void deleteByCid(long classId) {
        if (classId != 0) {
            // Removes every user type of the class. addBatch calls this when the incoming roster
            // is empty.
            this.delete("clazz_member", "class_id = ?",
                    new String[]{String.valueOf(classId)});
        }
    }

    /**
     * Inserts one member with no duplicate check, and ignores null. Calling it for a member that
     * is already stored adds a second row unless the table schema rejects it.
     */
    public void addSingleClazzMember(ClazzMember clazzMember) {
        if (clazzMember != null) {
            this.insert("clazz_member", null, clazzMember.toContentValues());
        }
    }

}
