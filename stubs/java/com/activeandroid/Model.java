// Stand-in for ActiveAndroid's Model: a row of the table its @Table names; save() inserts or updates it by id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Model {
    private Long id;

    public Model() {
    }

    public final Long getId() {
        return id;
    }

    final void setId(Long id) {
        this.id = id;
    }

    /**
     * Inserts the row when it has no id yet (and takes the new id), else updates the row with its
     * id. An insert that clashes with a unique column updates the row holding that value instead.
     */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = info.database();
        ContentValues values = toValues(info);
        if (id == null) {
            try {
                id = db.insertOrThrow(info.getTableName(), null, values);
                return id;
            } catch (SQLiteConstraintException e) {
                Long existing = findByUniqueColumn(info, db, values);
                if (existing == null) {
                    throw e;
                }
                id = existing;
            }
        }
        db.update(info.getTableName(), values, info.getIdName() + " = ?", new String[] {String.valueOf(id)});
        return id;
    }

    private ContentValues toValues(TableInfo info) {
        ContentValues values = new ContentValues();
        try {
            for (String column : info.getColumnNames()) {
                Object value = info.getField(column).get(this);
                if (value instanceof Model) {
                    value = ((Model) value).getId();
                }
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static Long findByUniqueColumn(TableInfo info, SQLiteDatabase db, ContentValues values) {
        for (String column : info.getUniqueColumns()) {
            String value = values.getAsString(column);
            if (value == null) {
                continue;
            }
            Cursor cursor = db.rawQuery("SELECT " + info.getIdName() + " FROM " + info.getTableName()
                    + " WHERE " + column + " = ? LIMIT 1", new String[] {value});
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /** The rows of type whose foreignKey column refers to this row. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }

    /** The row of type with the given id, or null. */
    static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(TableInfo.of(type).getIdName() + " = ?", id).executeSingle();
    }

    @Override
    public String toString() {
        return TableInfo.of(getClass()).getTableName() + "@" + id;
    }
}
