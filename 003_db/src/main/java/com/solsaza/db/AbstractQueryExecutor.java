/*
 * Runs single SQL statements over one shared Connection that is held in a field and read through
 * getConnection, which subclasses can override. Each query method creates its own statement,
 * executes it and hands the statement, plus any result set, to QuietDb.close in a finally block,
 * but does not close the connection, so it serves the next call. The connection is closed only by
 * quietClose or close, after which setConnection must supply a new one before further queries.
 */
package com.solsaza.db;

import com.solsaza.db.util.QuietDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Класс предоставяет методы для выполнения различных sql запросов.
 * Методы реализуют логику try-finally блока.
 */
public class AbstractQueryExecutor {
    
    private Connection conn = null;
    
    public AbstractQueryExecutor() {
    }
    
    public AbstractQueryExecutor(Connection connection) {
        conn = connection;
    }
    
    /**
     * Overridable; the base version just returns the field, which is null until a connection is
     * given.
     */
    protected Connection getConnection() throws SQLException {
        return conn;
    }
    
    public void setConnection(Connection connection) {
        conn = connection;
    }
    
    public int quietUpdate(final String sql) throws SQLException {
        Connection c = null;
        PreparedStatement s = null;
        try {
            c = getConnection();
            s = c.prepareStatement(sql);
            return s.executeUpdate();
        }
        finally {
            QuietDb.close(s);
        }
    }
    
    public boolean quetExecute(final String sql) throws SQLException {
        Connection c = null;
        Statement s = null;
        
        try {
            c = getConnection();
            s = c.createStatement();
            // True only when the first result is a ResultSet, false for an update count or no
            // result.
            return s.execute(sql);
        }
        finally {
            QuietDb.close(s);
        }
    }
    
    public boolean quietSelectNotEmptyCheck(final String selectQuery) throws SQLException {
        Connection c = null;
        PreparedStatement s = null;
        ResultSet rs = null;
        
        try {
            c = getConnection();
            s = c.prepareStatement(selectQuery);
            rs = s.executeQuery();
            // True as soon as the query yields a first row; the rest of the result is never read.
            return rs.next();
        }
        finally {
            QuietDb.close(rs, s);
        }        
    }
    
    public void quietClose() {
        QuietDb.close(conn);
        conn = null;
    }
    
    public void close() {
        quietClose();
    }
    
}
