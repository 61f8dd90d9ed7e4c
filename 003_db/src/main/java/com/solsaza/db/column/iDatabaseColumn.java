/*
 * Contract that each column type implements: a name, an alias and a ColumnType, plus reading one
 * value from a ResultSet row and binding one value to a statement parameter.
 */
package com.solsaza.db.column;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface iDatabaseColumn {

  public enum ColumnType { INTEGER, LONG, FLOAT, DOUBLE,
    LOGICAL, DATE, NATIVE_DATE, CHARACTER, STRING, ENUM, BLOB }

  public String getName();
  public ColumnType getType();
  public String getAlias();
  Serializable fetchValue(ResultSet rs) throws SQLException;
  /**
   * index is a JDBC parameter position, which starts at 1.
   */
  public void setValueToStatement(int index, Object value, PreparedStatement st) throws SQLException;

}
