/*
 * Lets a DataSource also hand out a select query builder suited to its database.
 */
package com.solsaza.db;

import javax.sql.DataSource;

public interface iDataSourceWithSelectQueryBuilder extends DataSource {
    iSelectQueryBuilder getSelectQueryBuilder();
}
