package com.solsaza.db.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Null-safe closing of JDBC resources; a failure to close is swallowed.
 */
public class QuietDb {

    public static void close(Connection c) {
        if (c == null) return;
        try {
            c.close();
        } catch (SQLException e) {
            // nothing to do
        }
    }

    public static void close(Statement st) {
        if (st == null) return;
        try {
            st.close();
        } catch (SQLException e) {
            // nothing to do
        }
    }

    public static void close(ResultSet rs, Statement st) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                // nothing to do
            }
        }
        close(st);
    }

}
