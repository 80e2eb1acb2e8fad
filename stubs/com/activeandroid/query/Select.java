// Stands in for ActiveAndroid's com.activeandroid.query.Select (library not served): new Select().from(C).where(sql, args).execute().
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

public class Select {
    private Class<? extends Model> type;
    private String where;
    private String[] args = new String[0];

    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    /** The clause's "?" are bound to args as parameters. */
    public Select where(String clause, Object... args) {
        where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) this.args[i] = String.valueOf(args[i]);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) ActiveAndroid.query(type, where, args);
    }
}
