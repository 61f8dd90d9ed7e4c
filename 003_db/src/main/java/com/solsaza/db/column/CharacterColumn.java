/*
 * Stores a single character in a text column. fetchValue returns the first character of the stored
 * string, or null for null or empty text, and setValueToStatement binds only the first character
 * of the value's string form.
 */
package com.solsaza.db.column;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class CharacterColumn extends AbstractDatabaseColumn {

  public CharacterColumn(String name) {
    super(name);
  }

  public CharacterColumn(String name, String alias) {
    super(name,alias);
  }

  @Override
  public ColumnType getType() {
    return ColumnType.CHARACTER;
  }

  @Override
  public Serializable fetchValue(ResultSet rs) throws SQLException {
    String result = null;
    try {
      // A missing alias is turned into an exception so that the catch falls back to the plain
      // name, just as a failed alias read does.
      if(getAlias()==null) throw  new SQLException();
      result = rs.getString(getAlias());
    }
    catch (SQLException e) {
      result = rs.getString(getName());
    }
    return (result!=null && !result.isEmpty()) ? result.charAt(0) : null;
  }

  @Override
  public void setValueToStatement(int index, Object value, PreparedStatement st) throws SQLException {
    // For example, "abc" is bound as "a"; an empty string makes charAt(0) throw.
    if(value==null) st.setNull(index, Types.VARCHAR);
    else st.setString(index,""+value.toString().charAt(0));
  }

}
