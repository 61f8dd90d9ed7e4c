/*
 * Maps a double-precision column. fetchValue reads by alias, falls back to the name when there is
 * no alias or that read fails, and uses wasNull to return null for SQL NULL instead of 0.0.
 */
package com.solsaza.db.column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class DoubleColumn extends AbstractDatabaseColumn {

  public DoubleColumn(String name) {
    super(name);
  }

  public DoubleColumn(String name,String alias) {
    super(name,alias);
  }

  @Override
  public ColumnType getType() {
    return ColumnType.DOUBLE;
  }

  @Override
  public Double fetchValue(ResultSet rs) throws SQLException {
    // The initial 0 is never returned as is, because one of the reads either sets it or throws.
    double result = 0;
    try {
      if(getAlias()==null) throw  new SQLException();
      result = rs.getDouble(getAlias());
    }
    catch (SQLException e) {
      result = rs.getDouble(getName());
    }
    // wasNull refers to the last column read, so it must run directly after getDouble.
    if(rs.wasNull()) return null;
    else return result;
  }

  @Override
  public void setValueToStatement(int index, Object value, PreparedStatement st) throws SQLException {
    // Integer values are bound as doubles. Types other than these three leave the parameter unset.
    if(value==null) st.setNull(index, Types.DOUBLE);
    else if(value instanceof Double)  st.setDouble(index,(Double)value);
    else if(value instanceof Float)  st.setFloat(index,(Float)value);
    else if(value instanceof Integer)  st.setDouble(index,(Integer)value);
  }

}
