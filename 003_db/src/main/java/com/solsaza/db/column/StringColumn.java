/*
 * Maps a text column. fetchValue returns the string by alias, falling back to the name, and
 * setValueToStatement binds null as a VARCHAR null and any other value in its toString form.
 */
package com.solsaza.db.column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class StringColumn extends AbstractDatabaseColumn {

  public StringColumn(String name) {
    super(name);
  }

  public StringColumn(String name, String alias) {
    super(name,alias);
  }

  @Override
  public ColumnType getType() {
    return ColumnType.STRING;
  }

  @Override
  public String fetchValue(ResultSet rs) throws SQLException {
    try {
      if(getAlias()==null) throw  new SQLException();
      return rs.getString(getAlias());
    }
    catch (SQLException e) {
      return rs.getString(getName());
    }
  }

  @Override
  public void setValueToStatement(int index, Object value, PreparedStatement st) throws SQLException {
    // Values that are not strings are converted with toString, so an Integer 42 is bound as "42".
    if(value==null) st.setNull(index, Types.VARCHAR);
    else st.setString(index,value.toString());
  }

}
