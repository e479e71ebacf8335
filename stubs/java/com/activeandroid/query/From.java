// Stand-in for ActiveAndroid's From: a query's where clause with its arguments and limit, run against the model's table.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private String where;
    private final List<Object> arguments = new ArrayList<>();
    private Integer limit;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    /** Adds a clause (ANDed with an earlier one); a Model argument stands for its id. */
    public From where(String clause, Object... args) {
        where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        if (args != null) {
            for (Object arg : args) {
                arguments.add(arg);
            }
        }
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(type);
        List<String> bound = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(info.getTableName());
        if (where != null) {
            sql.append(" WHERE ").append(bindNulls(where, bound));
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit.intValue());
        }
        Cursor cursor = info.database().rawQuery(sql.toString(), bound.toArray(new String[0]));
        List<T> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                rows.add(info.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        limit = 1;
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Converts the arguments to the strings SQLite binds, filling bound; a null argument cannot be
     * bound, so "= ?" becomes "IS NULL", "!= ?" or "<> ?" becomes "IS NOT NULL", any other "?" NULL.
     */
    private String bindNulls(String clause, List<String> bound) {
        StringBuilder out = new StringBuilder();
        int argIndex = 0;
        boolean quoted = false;
        for (int i = 0; i < clause.length(); i++) {
            char c = clause.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c != '?' || quoted) {
                out.append(c);
                continue;
            }
            Object arg = argIndex < arguments.size() ? arguments.get(argIndex) : null;
            argIndex++;
            String value = toSqlString(arg);
            if (value != null) {
                bound.add(value);
                out.append('?');
                continue;
            }
            // ActiveAndroid makes no such rewrite; its null arguments reach the query unconverted
            // and make it fail.
            int end = out.length();
            while (end > 0 && Character.isWhitespace(out.charAt(end - 1))) {
                end--;
            }
            String before = out.substring(0, end);
            if (before.endsWith("!=") || before.endsWith("<>")) {
                out.setLength(end - 2);
                out.append(" IS NOT NULL");
            } else if (before.endsWith("==") ) {
                out.setLength(end - 2);
                out.append(" IS NULL");
            } else if (before.endsWith("=") && !before.endsWith("<=") && !before.endsWith(">=")) {
                out.setLength(end - 1);
                out.append(" IS NULL");
            } else {
                out.append("NULL");
            }
        }
        return out.toString();
    }

    private static String toSqlString(Object arg) {
        if (arg instanceof Model) {
            Long id = ((Model) arg).getId();
            return id == null ? null : id.toString();
        }
        if (arg instanceof Boolean) {
            return ((Boolean) arg) ? "1" : "0";
        }
        return arg == null ? null : arg.toString();
    }
}
