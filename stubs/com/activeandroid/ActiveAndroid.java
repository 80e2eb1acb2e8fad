// Stands in for ActiveAndroid's com.activeandroid.ActiveAndroid (library not served): a small ORM over
// android.database.sqlite; a table per @Table class, made on first use from its @Column fields. Like the library, it
// keeps one object per row: a query refills and returns the same object that an earlier query or save gave.
package com.activeandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> made = new HashSet<>();
    private static final Map<String, Model> rows = new HashMap<>();

    private ActiveAndroid() {
    }

    /** Opens the app's database file (Application.db); called once from Application.onCreate. */
    public static synchronized void initialize(Context context) {
        // Calling this again closes the open helper and clears the made tables and cached row
        // objects, unlike ActiveAndroid, which ignores a second initialize.
        if (helper != null) helper.close();
        made.clear();
        rows.clear();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized void save(Model model) {
        Class<?> type = model.getClass();
        SQLiteDatabase db = open(type);
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(type)) {
                String name = f.getAnnotation(Column.class).name();
                Class<?> t = f.getType();
                // Any field that is not int, long, double or boolean is cast to String here, so a
                // boxed number or a date throws, unlike ActiveAndroid, which stores those through
                // its type serializers.
                if (t == int.class) values.put(name, f.getInt(model));
                else if (t == long.class) values.put(name, f.getLong(model));
                else if (t == double.class) values.put(name, f.getDouble(model));
                else if (t == boolean.class) values.put(name, f.getBoolean(model) ? 1 : 0);
                else values.put(name, (String) f.get(model));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = table(type);
        if (model.id == null || db.update(table, values, "Id=?", new String[]{model.id.toString()}) == 0) {
            model.id = db.insertOrThrow(table, null, values);
            rows.put(type.getName() + model.id, model);
        }
    }

    /** Rows of type matching where (its "?" bound to args), in row order; used by query.Select. */
    public static synchronized List<Model> query(Class<? extends Model> type, String where, String[] args) {
        List<Model> list = new ArrayList<>();
        // Rows always come back ordered by Id, unlike ActiveAndroid, which adds no ORDER BY unless
        // orderBy is called.
        try (Cursor c = open(type).query(table(type), null, where, args, null, null, "Id")) {
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndexOrThrow("Id"));
                Model m = rows.get(type.getName() + id);
                if (m == null) {
                    m = type.getDeclaredConstructor().newInstance();
                    m.id = id;
                    rows.put(type.getName() + id, m);
                }
                for (Field f : columns(type)) {
                    int i = c.getColumnIndexOrThrow(f.getAnnotation(Column.class).name());
                    Class<?> t = f.getType();
                    if (t == int.class) f.setInt(m, c.getInt(i));
                    else if (t == long.class) f.setLong(m, c.getLong(i));
                    else if (t == double.class) f.setDouble(m, c.getDouble(i));
                    else if (t == boolean.class) f.setBoolean(m, c.getInt(i) != 0);
                    else f.set(m, c.isNull(i) ? null : c.getString(i));
                }
                list.add(m);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static String table(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> t = type; t != Model.class; t = t.getSuperclass()) {
            for (Field f : t.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static SQLiteDatabase open(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (made.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(type) + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type)) {
                Class<?> t = f.getType();
                sql.append(", ").append(f.getAnnotation(Column.class).name()).append(t == String.class ? " TEXT"
                        : t == double.class ? " REAL" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }
}
