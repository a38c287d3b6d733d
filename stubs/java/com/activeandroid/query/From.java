// Replacement for the ActiveAndroid library, written for this project.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

/**
 * A query on the table of one model class, built by Select.from.
 */
public final class From<T extends Model> {
    private final Class<T> mType;
    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;

    From(Class<T> type) {
        mType = type;
    }

    /**
     * SQL where clause; each "?" takes the next value (see TableInfo.toArg).
     */
    public From<T> where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArgs[i] = TableInfo.toArg(args[i]);
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public List<T> execute() {
        return TableInfo.query(mType, toSql(), mArgs);
    }

    /**
     * The first matching row, or null.
     */
    public T executeSingle() {
        List<T> rows = TableInfo.query(mType, toSql() + " LIMIT 1", mArgs);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Queries are always SELECT * with only where and orderBy, while ActiveAndroid's From also
     * offers joins, groupBy, having, limit and offset.
     */
    private String toSql() {
        String sql = "SELECT * FROM " + TableInfo.tableName(mType);
        if (mWhere != null) {
            sql += " WHERE " + mWhere;
        }
        if (mOrderBy != null) {
            sql += " ORDER BY " + mOrderBy;
        }
        return sql;
    }
}
