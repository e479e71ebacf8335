// Part of the ActiveAndroid stand-in: reads a Model class's @Table/@Column annotations and makes its table.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> INFOS = new ConcurrentHashMap<>();
    private static final Set<Class<?>> CREATED = Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());

    private final Class<? extends Model> type;
    private final String tableName;
    private final String idName;
    private final Map<String, Field> columns = new HashMap<>();
    private final List<String> columnOrder = new ArrayList<>();
    private final List<String> uniqueColumns = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        // A class without @Table is refused here, whereas ActiveAndroid takes the class's simple
        // name as its table name.
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        this.type = type;
        this.tableName = table.name();
        this.idName = table.id();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = column.name().isEmpty() ? field.getName() : column.name();
                field.setAccessible(true);
                columns.put(name, field);
                columnOrder.add(name);
                if (column.unique()) {
                    uniqueColumns.add(name);
                }
            }
        }
    }

    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info = INFOS.get(type);
        if (info == null) {
            info = new TableInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    static void clearCreated() {
        CREATED.clear();
    }

    /** The open database, with this model's table made if it is not there yet. */
    public SQLiteDatabase database() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        // No lock is held while the statement waits for the connection, which another thread's
        // transaction may hold; CREATE TABLE IF NOT EXISTS may safely run twice. A table made inside
        // a transaction counts as made only outside one, as a rollback takes it away again.
        if (!CREATED.contains(type)) {
            db.execSQL(createSql());
            if (!db.inTransaction()) {
                CREATED.add(type);
            }
        }
        return db;
    }

    private String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String name : columnOrder) {
            sql.append(", ").append(name).append(' ').append(sqlType(columns.get(name).getType()));
            if (uniqueColumns.contains(name)) {
                sql.append(" UNIQUE");
            }
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == String.class) {
            return "TEXT";
        }
        // Only String and Model-typed fields get a column type here, whereas ActiveAndroid also
        // maps numbers, booleans, dates and other types through its type map.
        throw new IllegalArgumentException("Column type not handled by this stand-in: " + type.getName());
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdName() {
        return idName;
    }

    public List<String> getColumnNames() {
        return Collections.unmodifiableList(columnOrder);
    }

    public List<String> getUniqueColumns() {
        return Collections.unmodifiableList(uniqueColumns);
    }

    public Field getField(String column) {
        return columns.get(column);
    }

    /** Makes a model from the cursor's current row; a Model-typed column loads the row it refers to. */
    public <T extends Model> T load(Cursor cursor) {
        try {
            @SuppressWarnings("unchecked")
            T model = (T) type.getDeclaredConstructor().newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                if (name.equalsIgnoreCase(idName)) {
                    model.setId(cursor.isNull(i) ? null : cursor.getLong(i));
                    continue;
                }
                Field field = fieldIgnoringCase(name);
                if (field != null) {
                    field.set(model, readValue(cursor, i, field.getType()));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to load a " + type.getName(), e);
        }
    }

    private Field fieldIgnoringCase(String name) {
        Field field = columns.get(name);
        if (field == null) {
            for (Map.Entry<String, Field> entry : columns.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
        }
        return field;
    }

    @SuppressWarnings("unchecked")
    private static Object readValue(Cursor cursor, int i, Class<?> type) {
        if (cursor.isNull(i)) {
            return null;
        }
        if (Model.class.isAssignableFrom(type)) {
            return Model.load((Class<? extends Model>) type, cursor.getLong(i));
        }
        // Every column that is not a Model is read back as a String, whatever type the field has.
        return cursor.getString(i);
    }
}
