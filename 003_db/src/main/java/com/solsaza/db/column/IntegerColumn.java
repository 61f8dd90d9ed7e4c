/*
 * Maps an integer column, reading by alias with a fallback to the name and returning null for SQL
 * NULL via wasNull.
 */
package com.solsaza.db.column;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class IntegerColumn extends AbstractDatabaseColumn {

  public IntegerColumn(String name) {
    super(name);
  }

  public IntegerColumn(String name, String alias) {
    super(name,alias);
  }

  @Override
  public ColumnType getType() {
    return ColumnType.INTEGER;
  }

  @Override
  public Serializable fetchValue(ResultSet rs) throws SQLException {
    int result = 0;
    try {
      if(getAlias()==null) throw  new SQLException();
      result = rs.getInt(getAlias());
    }
    catch (SQLException e) {
      result = rs.getInt(getName());
    }
    // getInt returns 0 for NULL, so without this check a NULL would read back as 0.
    if(rs.wasNull()) return null;
    else return result;
  }

  @Override
  public void setValueToStatement(int index, Object value, PreparedStatement st) throws SQLException {
    // A non-Integer value throws ClassCastException at the cast.
    if(value==null) st.setNull(index, Types.INTEGER);
    else st.setInt(index,(Integer)value);
  }

}
