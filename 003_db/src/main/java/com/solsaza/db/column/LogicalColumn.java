/*
 * Reads booleans from either boolean or integer columns and writes them as integers 0 or 1,
 * building on IntegerColumn's lookups.
 */
package com.solsaza.db.column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LogicalColumn extends IntegerColumn {

  public LogicalColumn(String name) {
    super(name);
  }

  public LogicalColumn(String name, String alias) {
    super(name,alias);
  }

  @Override
  public ColumnType getType() {
    return ColumnType.LOGICAL;
  }

  @Override
  public Boolean fetchValue(ResultSet rs) throws SQLException {
    try {
      if(getAlias()==null) throw  new SQLException();
      // getBoolean yields false for SQL NULL, so NULL and false read the same.
      Boolean value = rs.getBoolean(getAlias());
      if(value!=null) return value;
      else return false;
    }
    catch (SQLException e) {
      try {
        return rs.getBoolean(getName());
      }
      catch (SQLException ex) {
        // Last resort when the name read also fails. The integer read repeats the alias and name
        // lookups, maps null to false and any nonzero value to true, so 2 becomes true.
        Integer value = (Integer) super.fetchValue(rs);
        if(value==null) return false;
        return value != 0;
      }
    }
  }

  @Override
  public void setValueToStatement(int index, Object value, PreparedStatement st) throws SQLException {
    // booleans are stored as integers 0/1
    if(value==null) st.setNull(index, Types.INTEGER);
    else if(value instanceof Boolean) {
      int v = (Boolean)value ? 1 : 0;
      st.setInt(index,v);
    }
    else if(value instanceof Integer) {
      // Any nonzero Integer is stored as 1, so -5 becomes 1. Other types leave the parameter
      // unset.
      int v = (Integer)value == 0 ? 0 : 1;
      st.setInt(index,v);
    }
  }

}
