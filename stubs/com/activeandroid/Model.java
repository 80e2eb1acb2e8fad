// Stands in for ActiveAndroid's com.activeandroid.Model (library not served): a row of its @Table.
package com.activeandroid;

public abstract class Model {
    /** Row id, set by the first save() or when the row is read; null until then. */
    Long id;

    /** Inserts the row the first time, then updates that same row. */
    public final void save() {
        ActiveAndroid.save(this);
    }
}
