/*
 * Caches the class subject list in the ld_subject table as a full replacement. addSubjects clears
 * the table and then batch-inserts the new rows. getSubjectList reads every row back through
 * subjectMultiRowMapper as id and name pairs.
 */
package com.velvotro.landing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.velvotro.landing.entity.ClazzSubject;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

//班级科目
public class SubjectDao extends BasicDao2 {

    private static final String FIND_SUBJECT = "SELECT * FROM ld_subject";

    private static final String DELETE_SUBJECT = "DELETE FROM ld_subject";

    public List<ClazzSubject> getSubjectList() {
        return query(FIND_SUBJECT, new String[]{}, subjectMultiRowMapper);
    }

    /**
     * A null or empty list returns before the delete, so the stored subjects stay; otherwise old
     * rows go first, then the non-null entries are inserted.
     */
    public void addSubjects(List<ClazzSubject> subjectList) {
        if (Validators.isEmpty(subjectList)) {
            return;
        }
        deleteSubjects();
        List<ContentValues> subjects = new ArrayList<>();
        for (ClazzSubject subject : subjectList) {
            if (subject != null) {
                subjects.add(subject.toContentValues());
            }
        }
        insertBatch("ld_subject", null, subjects);
    }

    /**
     * No conditions are added to the SqlCreator, so the DELETE clears every row; it runs through
     * update with the creator's arguments.
     */
    private void deleteSubjects() {
        SqlCreator sc = new SqlCreator(DELETE_SUBJECT, false);
        update(sc.getSQL(), sc.getArgs());
    }

    private MultiRowMapper<ClazzSubject> subjectMultiRowMapper = new MultiRowMapper<ClazzSubject>() {
        @Override
        public ClazzSubject mapRow(Cursor cursor, int i) throws SQLException {
            ClazzSubject subject = new ClazzSubject();
            subject.setId(cursor.getString(cursor.getColumnIndex("id")));
            subject.setName(cursor.getString(cursor.getColumnIndex("name")));
            return subject;
        }
    };
}
