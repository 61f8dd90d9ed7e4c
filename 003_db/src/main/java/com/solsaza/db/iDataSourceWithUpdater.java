/*
 * Lets a DataSource also hand out a schema updater for its own database.
 */
package com.solsaza.db;

import javax.sql.DataSource;

public interface iDataSourceWithUpdater extends DataSource {
    iDatabaseUpdater getUpdater();
}
