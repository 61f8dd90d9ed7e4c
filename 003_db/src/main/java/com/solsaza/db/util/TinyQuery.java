package com.solsaza.db.util;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialException;

/**
 * Small helpers for running prepared statements.
 */
public class TinyQuery {
    /**
     * Insert, update, delete
     * @return the number of affected rows
     * @throws SQLException 
     */
    public static int update(Connection c, String query, Object ... params) throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = c.prepareStatement(query);
            setParams(ps, params);
            return ps.executeUpdate();
        } finally {
            // This runs even when prepare or execute throws, so ps can still be null here.
            QuietDb.close(ps);
        }
    }
    
    /**
     * JDBC parameter indexes start at 1 and follow the order of params. A null array binds
     * nothing.
     */
    private static void setParams(PreparedStatement ps, Object ... params) throws SQLException, SerialException {
        if(params != null){
            int i = 1;
            for(Object o : params){
                // Byte arrays are bound as a Blob through SerialBlob. Every other value, including
                // null, goes through setObject.
                if(o instanceof byte[]) {
                    ps.setBlob(i, new SerialBlob((byte[]) o));
                } else {
                    ps.setObject(i, o);
                }
                ++i;
            }
        }
    }
    
    /**
     * Select query in which only one element in the ResultSet interests us.
     * An example would be 'select id from example_table'.
     * @param <T> The type of record we're interested in; an int for the example given above.
     * @return a single object or null if the ResultSet is empty
     * @throws SQLException 
     */
    public static <T> T select(Connection c, String query, Object ... params) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = c.prepareStatement(query);
            setParams(ps, params);
            rs = ps.executeQuery();
            // Only the first row is read. Null also comes back when that row's first column is SQL
            // NULL, so the two cases cannot be told apart.
            if(!rs.next()) {
                return null;
            }
            return getValue(rs);
        } finally {
            QuietDb.close(rs, ps);
        }
    }
    
    /**
     * Reads the value of the first column of the current row.
     * @param <T> according to your ResultSet, but don't be confused if the ResultSet
     * is a Blob; in that case the result will be a byte[].
     * @throws SQLException 
     */
    private static <T> T getValue(ResultSet rs) throws SQLException {
        // The cast to T is unchecked, so a wrong T fails at the caller's assignment, not here.
        // Blob positions start at 1, and the length is narrowed to int.
        Object object = rs.getObject(1);
        if(object instanceof Blob) {
            return (T) ((Blob) object).getBytes(1, (int) ((Blob) object).length());
        }
        return (T) object;
    }
    
    /**
     * Select query in which the ResultSet is singular but 
     * we're interested in all the records, not only the first one.
     * @param <T> according to your ResultSet
     * @return a list of objects
     * @throws SQLException 
     */
    public static <T> List<T> selectList(Connection c, String query, Object ... params) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = c.prepareStatement(query);
            setParams(ps, params);
            rs = ps.executeQuery();
            // No rows give an empty list, never null. Values keep the row order of the ResultSet.
            List<T> result = new LinkedList<>();
            while(rs.next()){
                result.add(getValue(rs));
            }
            return result;
        } finally {
            QuietDb.close(rs, ps);
        }
    }
    
}
