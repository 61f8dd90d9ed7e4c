/*
 * Reads and writes dates kept as whole seconds since the epoch in an integer column, on top of
 * LongColumn. fetchValue first tries the long read, turning 0 into null. If that read throws, it
 * tries native date and then timestamp reads, alias before name. setValueToStatement converts Date
 * values to seconds.
 */
package com.solsaza.db.column;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DateColumn extends LongColumn {

  public DateColumn(String name) {
    super(name);
  }

  public DateColumn(String name, String alias) {
    super(name,alias);
  }

  @Override
  public ColumnType getType() {
    return ColumnType.DATE;
  }

  @Override
  public Date fetchValue(ResultSet rs) throws SQLException {
    try {
      // stored as seconds since the epoch; zero means no date
      Long timestamp = (Long) super.fetchValue(rs);
      if(timestamp==null) return null;
      // Seconds to milliseconds, so 1700000000 becomes 1700000000000.
      Date result = new Date(timestamp*1000);
      if(!result.equals(new Date(0))) return result;
      else return null;
    }
    catch (SQLException e) {
      try {
        // Fallback chain for columns the long read rejects: getDate by alias, getDate by name,
        // getTimestamp by alias, then getTimestamp by name, whose failure propagates.
        if(getAlias()==null) throw  new SQLException();
        return rs.getDate(getAlias());
      } catch (SQLException ex) {
        try {
          return rs.getDate(getName());
        }
        catch (SQLException e1) {
          try {
            if(getAlias()==null) throw  new SQLException();
            return rs.getTimestamp(getAlias());
          } catch (SQLException ex1) {
            return rs.getTimestamp(getName());
          }
        }
      }
    }
  }

  @Override
  public void setValueToStatement(int index, Object value, PreparedStatement st) throws SQLException {
    // The first call binds null, or leaves a Date parameter unset because LongColumn ignores that
    // type; the second call then binds the seconds, so 1500 ms becomes 1.
    super.setValueToStatement(index,value,st);
    if(value instanceof Date) {
      Date v = (Date)value;
      super.setValueToStatement(index,v.getTime()/1000,st);
    }
  }

}
