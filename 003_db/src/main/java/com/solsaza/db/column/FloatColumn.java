/*
 * Maps a single-precision column. Reads try the alias and then the name, and wasNull turns SQL
 * NULL into null rather than 0.0f.
 */
package com.solsaza.db.column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class FloatColumn extends AbstractDatabaseColumn {

  public FloatColumn(String name) {
    super(name);
  }

  public FloatColumn(String name,String alias) {
    super(name,alias);
  }

  @Override
  public ColumnType getType() {
    return ColumnType.FLOAT;
  }

  @Override
  public Float fetchValue(ResultSet rs) throws SQLException {
    float result = 0;
    try {
      if(getAlias()==null) throw  new SQLException();
      result = rs.getFloat(getAlias());
    }
    catch (SQLException e) {
      result = rs.getFloat(getName());
    }
    if(rs.wasNull()) return null;
    else return result;
  }

  @Override
  public void setValueToStatement(int index, Object value, PreparedStatement st) throws SQLException {
    // Double values go through setDouble unchanged. Integer values are widened to float, so
    // 16777217 binds as 16777216. Other types leave the parameter unset.
    if(value==null) st.setNull(index, Types.FLOAT);
    else if(value instanceof Double)  st.setDouble(index,(Double)value);
    else if(value instanceof Float)  st.setFloat(index,(Float)value);
    else if(value instanceof Integer)  st.setFloat(index,(Integer)value);
  }


}
