// Stand-in for the maker's framework com.selmelia.andframe.bigapple (not served); written from its callers.
package com.selmelia.andframe.bigapple.db.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds "base WHERE a AND b ORDER BY c" with its ? arguments in order. The boolean of the
 * constructor says whether the base SQL already holds a WHERE clause.
 */
public class SqlCreator {

    private final StringBuilder sql;
    private boolean hasWhere;
    private final StringBuilder orderBy = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public SqlCreator(String baseSql, boolean hasWhere) {
        this.sql = new StringBuilder(baseSql);
        this.hasWhere = hasWhere;
    }

    /** Adds the condition and its argument when include is true. */
    public void and(String condition, String arg, boolean include) {
        if (include) {
            and(condition, true);
            args.add(arg);
        }
    }

    /** Adds a condition without argument when include is true. */
    public void and(String condition, boolean include) {
        if (include) {
            sql.append(hasWhere ? " AND " : " WHERE ").append(condition);
            hasWhere = true;
        }
    }

    public void orderBy(String column) {
        orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append(column);
    }

    public void orderByDesc(String column) {
        orderBy(column + " DESC");
    }

    public String getSQL() {
        return sql.toString() + orderBy;
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }
}
