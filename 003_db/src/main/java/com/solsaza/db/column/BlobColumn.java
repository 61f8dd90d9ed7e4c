/*
 * Maps a BLOB column between JDBC and byte arrays. fetchValue reads the column under its alias, or
 * under its name when there is no alias, and returns the content as a byte array or null.
 * setValueToStatement binds null, a Blob, or a byte array wrapped in a SerialBlob, and rejects any
 * other type with an SQLException.
 */
package com.solsaza.db.column;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.serial.SerialBlob;

import org.postgresql.util.PSQLException;

public class BlobColumn extends AbstractDatabaseColumn {

  public BlobColumn(String name) {
    super(name);
  }

  public BlobColumn(String name, String alias) {
    super(name,alias);
  }

  @Override
  public ColumnType getType() {
    return ColumnType.BLOB;
  }

  @Override
  public byte[] fetchValue(ResultSet rs) throws SQLException {
    // Only one label is tried here, unlike the sibling columns, which fall back to the name when
    // an alias read fails.
    String name = getAlias();
    if(name==null) {
      name = getName();
    }
    try {
      Blob data = rs.getBlob(name);
      // Blob positions start at 1, so this copies the whole content from its first byte.
      if(data==null) return null;
      else return data.getBytes(1,(int)data.length());
    }catch (PSQLException e){
      // driver cannot return this column as a Blob, read it as raw bytes
      return rs.getBytes(name);
    }
  }

  @Override
  public void setValueToStatement(int index, Object value, PreparedStatement st) throws SQLException {
    if(value==null) {
      st.setNull(index, Types.BLOB);
    }
    else if(value instanceof  Blob) {
      st.setBlob(index, (Blob) value);
    }
    else if(value instanceof byte[]){
      st.setBlob(index,new SerialBlob((byte[])value));
    }
    else throw  new SQLException("Unsupprted type ["+value.getClass() + "] for BLOB field");
  }

}
