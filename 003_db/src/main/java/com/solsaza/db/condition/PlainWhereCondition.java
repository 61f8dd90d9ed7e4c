/*
 * A composite condition whose column is a StringColumn made from a raw condition string; getColumn
 * returns it while the base column stays null.
 */
package com.solsaza.db.condition;

import com.solsaza.db.column.StringColumn;
import com.solsaza.db.column.iDatabaseColumn;

public class PlainWhereCondition extends CompositeWhereCondition {

    public StringColumn condition = null;

    public PlainWhereCondition(String condition, ComposeType composeType) {
        super(composeType);
        this.condition = new StringColumn(condition, null);
    }

    public iDatabaseColumn getColumn() { return condition; }
}
