/*
 * Maps a native SQL timestamp column without conversion. fetchValue returns the driver's Timestamp
 * by alias, falls back to the name, and returns null for SQL NULL. setValueToStatement binds
 * Timestamp values and nulls.
 */
package com.solsaza.db.column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class NativeDateColumn extends AbstractDatabaseColumn {

  public NativeDateColumn(String name) {
    super(name);
  }

  public NativeDateColumn(String name, String alias) {
    super(name,alias);
  }

  @Override
  public ColumnType getType() {
    return ColumnType.NATIVE_DATE;
  }

  @Override
  public Timestamp fetchValue(ResultSet rs) throws SQLException {
      try {
        // A missing alias is turned into an exception so that the catch tries the plain name. A
        // failed name read propagates to the caller.
        if(getAlias()==null) throw  new SQLException();
        return rs.getTimestamp(getAlias());
      } catch (SQLException ex) {
        return rs.getTimestamp(getName());
      }
  }

  @Override
  public void setValueToStatement(int index, Object value, PreparedStatement st) throws SQLException {
    // only Timestamp values and null are bound; anything else is left unset
    if(value instanceof Timestamp) {
      Timestamp v = (Timestamp)value;
      st.setTimestamp(index,v);
    } else if(value == null) {
      st.setNull(index, Types.TIMESTAMP);
    }
  }

}
