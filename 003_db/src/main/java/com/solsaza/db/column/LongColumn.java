/*
 * Maps a 64-bit integer column. Reads try the alias and then the name, and return null for SQL
 * NULL via wasNull. Writes bind Long and Integer values with setLong, and null as a BIGINT null.
 */
package com.solsaza.db.column;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LongColumn extends AbstractDatabaseColumn {

  public LongColumn(String name) {
    super(name);
  }

  public LongColumn(String name, String alias) {
    super(name,alias);
  }

  @Override
  public ColumnType getType() {
    return ColumnType.LONG;
  }

  @Override
  public Serializable fetchValue(ResultSet rs) throws SQLException {
    // getLong returns 0 for NULL, which is why wasNull is checked below.
    long result = 0;
    try {
      if(getAlias()==null) throw  new SQLException();
      result = rs.getLong(getAlias());
    }
    catch (SQLException e) {
      result = rs.getLong(getName());
    }
    if(rs.wasNull()) return null;
    else return result;
  }

  @Override
  public void setValueToStatement(int index, Object value, PreparedStatement st) throws SQLException {
    // Other value types, Date included, leave the parameter unset; DateColumn relies on this when
    // it calls this method twice.
    if(value==null) st.setNull(index, Types.BIGINT);
    else if(value instanceof Long)  st.setLong(index,(Long)value);
    else if(value instanceof Integer)  st.setLong(index,(Integer)value);
  }

}
