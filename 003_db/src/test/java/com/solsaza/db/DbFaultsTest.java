/*
 * Checks the schema updaters, column types and data sources against earlier faults. Each
 * parameterized test runs once per name from Dbs.names: on H2, and on PostgreSQL when PG_URL is
 * set. Each test drops and recreates its own d3f_ table, works through iTableUpdater, reads
 * results back with TinyQuery, and closes the updater before the data source. One test needs no
 * database: it gives the Oracle and SQL Server updaters a proxy Connection that records each SQL
 * string.
 */
package com.solsaza.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsaza.db.column.DoubleColumn;
import com.solsaza.db.column.IntegerColumn;
import com.solsaza.db.column.NativeDateColumn;
import com.solsaza.db.column.StringColumn;
import com.solsaza.db.column.iDatabaseColumn.ColumnType;
import com.solsaza.db.mssql.SqlServerTableUpdater;
import com.solsaza.db.mssql.SqlServerUpdater;
import com.solsaza.db.oracle.OracleTableUpdater;
import com.solsaza.db.util.TinyQuery;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Faults of the updaters, the column types and the data sources. The JVM runs in Asia/Dubai (UTC+4, see pom.xml).
 */
class DbFaultsTest {

    @ParameterizedTest
    @MethodSource("com.solsaza.db.Dbs#names")
    void autoIncrementColumnAddedAndSwitched(String db) throws Exception {
        SmartDataSource ds = Dbs.open(db, new SmartDataSource());
        iDatabaseUpdater u = ds.getUpdater();
        try (Connection c = ds.getConnection()) {
            u.removeTable("d3f_ai");
            u.createTable("d3f_ai", "n");
            iTableUpdater t = u.getTableUpdater("d3f_ai");
            // With the last flag true the column fills itself: the inserts below name only n, yet
            // the rows, read back ordered by n, carry ids 1 and 2.
            t.addColumn("id", ColumnType.LONG, 0, true, true);
            assertTrue(t.isAutoIncrementable("id"));
            t.inserter("n").insert(7);
            t.inserter("n").insert(8);
            assertEquals(List.of(1L, 2L), TinyQuery.selectList(c, "SELECT id FROM d3f_ai ORDER BY n"));
            // Turning auto-increment off and on again on a column that already holds values must
            // show in isAutoIncrementable each time.
            t.setAutoIncrementable("id", false);
            assertFalse(t.isAutoIncrementable("id"));
            t.setAutoIncrementable("id", true);
            assertTrue(t.isAutoIncrementable("id"));
        } finally {
            u.close();
            ds.close();
        }
    }

    @ParameterizedTest
    @MethodSource("com.solsaza.db.Dbs#names")
    void dateCopiesKeepLocalTime(String db) throws Exception {
        SmartDataSource ds = Dbs.open(db, new SmartDataSource());
        iDatabaseUpdater u = ds.getUpdater();
        try (Connection c = ds.getConnection()) {
            u.removeTable("d3f_dt");
            u.createTable("d3f_dt", "id");
            iTableUpdater t = u.getTableUpdater("d3f_dt");
            t.addColumn("d", ColumnType.DATE, 0);
            t.addColumn("nd", ColumnType.NATIVE_DATE, 0);
            // Column d stores a DATE as epoch seconds in a number, and nd holds a native timestamp
            // of the same moment.
            t.inserter("id", "d", "nd").insert(1, 86400L, Timestamp.valueOf("1970-01-02 04:00:00"));
            // epoch second 86400 is 1970-01-02 04:00 in UTC+4
            t.alterColumn("d", ColumnType.DATE, ColumnType.STRING, 30);
            // Copying DATE to STRING renders the seconds as local time; as UTC text the same value
            // would read 1970-01-02 00:00:00.
            assertEquals("1970-01-02 04:00:00", TinyQuery.select(c, "SELECT d FROM d3f_dt"));
            // Converting the native column to DATE reverses this: local 04:00 on 1970-01-02, less
            // the four-hour offset, gives 86400 seconds.
            t.alterColumn("nd", ColumnType.DATE, ColumnType.DATE, 0);
            assertEquals(86400L, ((Number) TinyQuery.select(c, "SELECT nd FROM d3f_dt")).longValue());
        } finally {
            u.close();
            ds.close();
        }
    }

    @ParameterizedTest
    @MethodSource("com.solsaza.db.Dbs#names")
    void insertedNullDateAndWholeDoubleKept(String db) throws Exception {
        SmartDataSource ds = Dbs.open(db, new SmartDataSource());
        iDatabaseUpdater u = ds.getUpdater();
        try (Connection c = ds.getConnection()) {
            u.removeTable("d3f_nd");
            u.createTable("d3f_nd", "id");
            iTableUpdater t = u.getTableUpdater("d3f_nd");
            t.addColumn("nd", ColumnType.NATIVE_DATE, 0);
            t.addColumn("x", ColumnType.DOUBLE, 0);
            // The inserter is given typed column objects rather than names, so the null and the
            // int below are bound by NativeDateColumn and DoubleColumn.
            iTableUpdater.iRecordInserter ins = t.inserter(new IntegerColumn("id"), new NativeDateColumn("nd"), new DoubleColumn("x"));
            Timestamp first = Timestamp.valueOf("2020-01-02 03:04:05");
            // 16777217 is 2^24 + 1, the first whole number a float cannot hold; a float would
            // round it to 16777216, so reading back 16777217 shows that full double precision was
            // kept.
            ins.insert(1, first, 16777217);
            ins.insert(2, null, 1);
            // Arrays.asList is used because List.of refuses a null element.
            assertEquals(Arrays.asList(first, null), TinyQuery.selectList(c, "SELECT nd FROM d3f_nd ORDER BY id"));
            assertEquals(16777217d, ((Number) TinyQuery.select(c, "SELECT x FROM d3f_nd WHERE id = 1")).doubleValue());
        } finally {
            u.close();
        }
        // H2 shuts down; any other database is left as it is.
        ds.disconnect();
        ds.close();
    }

    @Test
    void oracleAndSqlServerAddTheOffsetInSeconds() throws Exception {
        List<String> sql = new ArrayList<>();
        ClassLoader cl = getClass().getClassLoader();
        // Each call on the proxy Connection is treated as prepareStatement: its first argument,
        // the SQL text, is recorded, and a PreparedStatement proxy is returned whose executeUpdate
        // gives 0 and whose other methods give null.
        Connection c = (Connection) Proxy.newProxyInstance(cl, new Class<?>[] {Connection.class}, (p, m, a) -> {
            sql.add((String) a[0]);
            return Proxy.newProxyInstance(cl, new Class<?>[] {PreparedStatement.class},
                    (p2, m2, a2) -> "executeUpdate".equals(m2.getName()) ? 0 : null);
        });
        // The expected offset is the raw zone offset in seconds, 14400 under UTC+4; getRawOffset
        // leaves daylight saving out.
        long offset = TimeZone.getDefault().getRawOffset() / 1000;
        // No database is reached here; only the UPDATE text is checked, the SQL Server statement
        // first and the Oracle one second, as the recorded order shows.
        new SqlServerTableUpdater("t", c, null).copyData("d", ColumnType.DATE, "s", ColumnType.STRING);
        new OracleTableUpdater("t", c, null).copyData("d", ColumnType.DATE, "s", ColumnType.STRING);
        assertEquals("UPDATE t SET s = DATEADD(s, d + " + offset + ", '19700101') WHERE NOT d IS NULL", sql.get(0));
        assertEquals("UPDATE t SET s = TO_CHAR(TO_DATE('19700101000000','YYYYMMDDHH24MISS') + NUMTODSINTERVAL(d + " + offset
                + ", 'SECOND'), 'YYYY-MM-DD HH24:MI:SS') WHERE NOT d IS NULL", sql.get(1));
        // SQL Server's TIMESTAMP is a row version that takes no values: a native date is a DATETIME
        assertEquals("DATETIME", new SqlServerUpdater(null).getTypeName(ColumnType.NATIVE_DATE));
    }

    @ParameterizedTest
    @MethodSource("com.solsaza.db.Dbs#names")
    void testDataSourcePassesSqlExceptionOn(String db) throws Exception {
        // Dbs.open accepts any SmartDataSource subclass, so TestDataSource is set up the same way.
        TestDataSource ds = Dbs.open(db, new TestDataSource());
        try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT 'v' AS s")) {
                rs.next();
                // the unknown alias fails with SQLException, and the column falls back to its name
                assertEquals("v", new StringColumn("s", "nosuch").fetchValue(rs));
            }
            // A query on a missing table must reach the caller as SQLException rather than being
            // caught inside the data source.
            assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM d3f_missing"));
        } finally {
            ds.close();
        }
    }
}
