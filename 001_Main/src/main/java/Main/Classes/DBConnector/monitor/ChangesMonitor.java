/*
 * Keeps one revision stamp per id in the datarevisions table through four prepared statements that
 * share a single connection taken from the DataSource. The constructor runs setDataSource, so the
 * statements exist before any other call. Every method is synchronized because the statements keep
 * their bound parameters between calls. revise writes the current time in seconds and getRevision
 * reads it back as a decimal string; SQL errors become null or are ignored.
 */
package Main.Classes.DBConnector.monitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public class ChangesMonitor implements iChangesMonitor {
    private PreparedStatement select;
    private PreparedStatement update;
    private PreparedStatement insert;
    private PreparedStatement clear;

    public ChangesMonitor(DataSource dataSource) throws SQLException {
        setDataSource(dataSource);
    }

    /**
     * Each old statement's connection is remembered before the statement is closed, so the
     * connection of the last one found is closed after all four; then the four statements are
     * prepared again on a fresh connection.
     */
    public synchronized void setDataSource(DataSource dataSource) throws SQLException {
        Connection c = null;
        if (select != null) {
            c = select.getConnection();
            select.close();
        }
        if (update != null) {
            c = update.getConnection();
            update.close();
        }
        if (insert != null) {
            c = insert.getConnection();
            insert.close();
        }
        if (clear != null) {
            c = clear.getConnection();
            clear.close();
        }
        if (c != null) {
            c.close();
        }

        c = dataSource.getConnection();
        select = c.prepareStatement("SELECT lastupdate FROM datarevisions WHERE id=?");
        update = c.prepareStatement("UPDATE datarevisions SET lastupdate=? WHERE id=?");
        insert = c.prepareStatement("INSERT INTO datarevisions (id, lastupdate) VALUES(?,?)");
        clear = c.prepareStatement("DELETE FROM datarevisions");
    }

    public synchronized String getRevision(String id) {
        try {
            select.setString(1, id);
            ResultSet r = select.executeQuery();
            try {
                if (r.next()) {
                    // The stored stamp comes back as its decimal text, for example 1234 becomes
                    // "1234".
                    return r.getLong(1)+"";
                }
            } finally {
                r.close();
            }
        } catch (SQLException e) {
        }
        // Reached both when no row has this id and when the query throws, so callers cannot tell
        // these cases apart.
        return null;
    }

    public synchronized String revise(String id) {
        try {
            // Seconds since the epoch, for example 1234567 ms gives 1234, so two revisions within
            // the same second get the same stamp.
            long revision = System.currentTimeMillis() / 1000;
            update.setLong(1, revision);
            update.setString(2, id);
            int updated = update.executeUpdate();
            // Zero updated rows means the id has no row yet, so one is inserted with the same
            // stamp; synchronization keeps other calls on this instance out between the two
            // statements.
            if (updated == 0) {
                insert.setString(1, id);
                insert.setLong(2, revision);
                insert.executeUpdate();
            }
            return revision+"";
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Deletes every row; a failure is ignored, so the table may be left unchanged.
     */
    public synchronized void clear() {
        try {
            clear.executeUpdate();
        } catch (SQLException e) {
        }
    }
}
