// Stand-in for ActiveAndroid's Select: starts a "SELECT * FROM <table>" query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select() {
    }

    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
