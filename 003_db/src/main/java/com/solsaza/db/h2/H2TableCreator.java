/*
 * Supplies H2 details to the table creator: types come from an H2Updater built with null, and auto
 * increment is written as AUTO_INCREMENT.
 */
package com.solsaza.db.h2;

import com.solsaza.db.AbstractTableCreator;
import com.solsaza.db.iDatabaseUpdater;

public class H2TableCreator extends AbstractTableCreator {

    @Override
    protected iDatabaseUpdater.iDataTypeProvider getTypeProvider() {
        return new H2Updater(null);
    }

    @Override
    protected StringBuilder appendAutoIncrement(String columnName, StringBuilder builder) {
        return builder.append(" AUTO_INCREMENT");
    }

}
