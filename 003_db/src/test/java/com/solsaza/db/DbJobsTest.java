/*
 * Exercises the schema and query API of the db module end to end. Each parameterized test runs
 * once on embedded H2 and once on PostgreSQL when PG_URL is set. Tests build tables either column
 * by column with iTableUpdater or in one go from an iTableCreator, insert through inserters, and
 * read back with TinyQuery or plain JDBC. One test only compares the SELECT text built for Oracle
 * and SQL Server drivers, and the last checks that TestDataSource logs a warning for a connection
 * left open.
 */
package com.solsaza.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsaza.db.column.BlobColumn;
import com.solsaza.db.column.DateColumn;
import com.solsaza.db.column.IntegerColumn;
import com.solsaza.db.column.LogicalColumn;
import com.solsaza.db.column.StringColumn;
import com.solsaza.db.column.iDatabaseColumn.ColumnType;
import com.solsaza.db.condition.ComparisonType;
import com.solsaza.db.condition.WhereCondition;
import com.solsaza.db.util.TinyQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The jobs of 003_db, each on H2 and on PostgreSQL.
 */
class DbJobsTest {

    /**
     * Casting to Number rather than to a concrete class lets the same check accept whichever
     * numeric type the driver returns.
     */
    private static long number(Connection c, String sql) throws SQLException {
        return ((Number) TinyQuery.select(c, sql)).longValue();
    }

    @ParameterizedTest
    @MethodSource("com.solsaza.db.Dbs#names")
    void createTable(String db) throws Exception {
        SmartDataSource ds = Dbs.open(db, new SmartDataSource());
        iDatabaseUpdater u = ds.getUpdater();
        try (Connection c = ds.getConnection()) {
            // The child is dropped before the parent because its foreign keys reference the
            // parent.
            u.removeTable("d3j_child");
            u.removeTable("d3j_parent");
            iTableCreator parent = u.getNewTableCreator();
            // The two flags make id a not-nullable, auto-incrementing key, as the checks on the
            // parent below confirm with ids 1 and 2.
            parent.addColumn("id", ColumnType.LONG, 0, false, true);
            parent.addColumn("name", ColumnType.STRING, 20);
            parent.setPrimaryKey("id");
            u.createTable("d3j_parent", parent);

            iTableCreator child = u.getNewTableCreator();
            // One column per ColumnType, nullable except c_logical, so a type added to the enum is
            // covered here without edits.
            for (ColumnType type : ColumnType.values()) {
                child.addColumn("c_" + type.name().toLowerCase(), type, 0, type != ColumnType.LOGICAL);
            }
            child.addColumn("parent", ColumnType.LONG, 0);
            child.addColumn("second", ColumnType.LONG, 0);
            child.addIndex("d3j_child_ix", "c_string");
            child.addForeignKey("parent", "d3j_parent", "id");
            // Names of the same lengths as the first key's still give a key of its own.
            child.addForeignKey("second", "d3j_parent", "id");
            u.createTable("d3j_child", child);

            assertTrue(u.isTableExists("d3j_child"));
            iTableUpdater t = u.getTableUpdater("d3j_child");
            for (ColumnType type : ColumnType.values()) {
                assertTrue(t.isColumnExists("c_" + type.name().toLowerCase()), type.name());
            }
            assertFalse(t.isNullable("c_logical"));
            assertTrue(t.isIndexExists("d3j_child_ix"));
            assertTrue(t.isForeignKeyExists("parent", "d3j_parent", "id"));
            assertTrue(t.isForeignKeyExists("second", "d3j_parent", "id"));

            iTableUpdater p = u.getTableUpdater("d3j_parent");
            assertTrue(p.isPrimaryKeyExists());
            assertTrue(p.isAutoIncrementable("id"));
            p.inserter("name").insert("a");
            p.inserter("name").insert("b");
            assertEquals(List.of(1L, 2L), TinyQuery.selectList(c, "SELECT id FROM d3j_parent ORDER BY id"));
            // Parent id 2 exists, so this insert passes; 99 does not, so the foreign key makes the
            // next insert fail with SQLException.
            t.inserter("parent").insert(2L);
            assertThrows(SQLException.class, () -> t.inserter("parent").insert(99L));
        } finally {
            u.close();
            ds.close();
        }
    }

    @ParameterizedTest
    @MethodSource("com.solsaza.db.Dbs#names")
    void inspectAndMigrate(String db) throws Exception {
        SmartDataSource ds = Dbs.open(db, new SmartDataSource());
        iDatabaseUpdater u = ds.getUpdater();
        try (Connection c = ds.getConnection()) {
            u.removeTable("d3j_mig");
            u.removeTable("d3j_mig2");
            u.createTable("d3j_mig", "id");
            iTableUpdater t = u.getTableUpdater("d3j_mig");
            t.addColumn("s", ColumnType.STRING, 30);
            t.addColumn("n", ColumnType.INTEGER, 0);
            assertTrue(t.isColumnHasType("s", ColumnType.STRING));
            // isEmpty is checked before and after one insert, so both answers are seen.
            assertTrue(t.isEmpty());
            // The text is chosen so that, read as local time in UTC+4, it becomes 86400 epoch
            // seconds when the column turns into a DATE.
            t.inserter("id", "s", "n").insert(1, "1970-01-02 04:00:00", 5);
            assertFalse(t.isEmpty());

            // type changes go through the temporary column and a data copy
            t.alterColumn("s", ColumnType.STRING, ColumnType.DATE, 0);
            assertTrue(t.isColumnHasType("s", ColumnType.DATE));
            // The temporary column used for the copy must be gone once alterColumn returns.
            assertFalse(t.isColumnExists(t.getTemporaryColumnName("s")));
            assertEquals(86400L, number(c, "SELECT s FROM d3j_mig"));
            // The integer 5 turned into LOGICAL reads back as 1, the stored form of true.
            t.alterColumn("n", ColumnType.INTEGER, ColumnType.LOGICAL, 0);
            assertEquals(1L, number(c, "SELECT n FROM d3j_mig"));

            t.renameColumn("n", "flag");
            // The renamed column is still nullable; setNullable needs the column type as well as
            // the name.
            assertTrue(t.isNullable("flag"));
            t.setNullable("flag", ColumnType.LOGICAL, false);
            assertFalse(t.isNullable("flag"));
            t.removeColumn("flag");
            assertFalse(t.isColumnExists("flag"));

            t.addIndex("d3j_mig_ix", "s");
            assertTrue(t.isIndexExists("d3j_mig_ix"));
            t.removeIndex("d3j_mig_ix");
            assertFalse(t.isIndexExists("d3j_mig_ix"));

            t.setNullable("id", ColumnType.INTEGER, false);
            t.setPrimaryKey("id");
            assertTrue(t.isPrimaryKeyExists());
            t.addColumn("ref", ColumnType.INTEGER, 0);
            t.addColumn("rf2", ColumnType.INTEGER, 0);
            // Two foreign keys from this table to its own id; removing the first must leave the
            // second, so each key needs a name of its own.
            t.addForeignKey("ref", "d3j_mig", "id");
            t.addForeignKey("rf2", "d3j_mig", "id");
            assertTrue(t.isForeignKeyExists("ref", "d3j_mig", "id"));
            t.removeForeignKey("ref", "d3j_mig", "id");
            assertFalse(t.isForeignKeyExists("ref", "d3j_mig", "id"));
            assertTrue(t.isForeignKeyExists("rf2", "d3j_mig", "id"));
            t.removeForeignKey("rf2", "d3j_mig", "id");
            // The foreign keys are dropped before the primary key they point at.
            t.removePrimaryKey();
            assertFalse(t.isPrimaryKeyExists());

            // After the rename only the new name exists; clearTable then empties that table and
            // removeTable drops it.
            u.renameTable("d3j_mig", "d3j_mig2");
            assertFalse(u.isTableExists("d3j_mig"));
            u.clearTable("d3j_mig2");
            assertTrue(u.getTableUpdater("d3j_mig2").isEmpty());
            u.removeTable("d3j_mig2");
            assertFalse(u.isTableExists("d3j_mig2"));
        } finally {
            u.close();
            ds.close();
        }
    }

    @ParameterizedTest
    @MethodSource("com.solsaza.db.Dbs#names")
    void insertReadRemoveRows(String db) throws Exception {
        SmartDataSource ds = Dbs.open(db, new SmartDataSource());
        iDatabaseUpdater u = ds.getUpdater();
        try (Connection c = ds.getConnection()) {
            u.removeTable("d3j_rows");
            iTableCreator cr = u.getNewTableCreator();
            cr.addColumn("id", ColumnType.INTEGER, 0);
            cr.addColumn("s", ColumnType.STRING, 20);
            cr.addColumn("d", ColumnType.DATE, 0);
            cr.addColumn("l", ColumnType.LOGICAL, 0);
            cr.addColumn("b", ColumnType.BLOB, 0);
            u.createTable("d3j_rows", cr);
            iTableUpdater t = u.getTableUpdater("d3j_rows");
            // The column objects choose the stored forms: the Date of 86400000 ms goes in as 86400
            // seconds and true as 1, as the raw reads below show.
            t.inserter(new IntegerColumn("id"), new StringColumn("s"), new DateColumn("d"), new LogicalColumn("l"))
                    .insert(1, "x", new Date(86400_000L), true);
            try (PreparedStatement ps = c.prepareStatement("UPDATE d3j_rows SET b = ?")) {
                if ("pg".equals(db)) {
                    // BlobColumn binds a PostgreSQL large object, which a BYTEA column refuses (left as is)
                    ps.setBytes(1, new byte[] {1, 2, 3});
                } else {
                    new BlobColumn("b").setValueToStatement(1, new byte[] {1, 2, 3}, ps);
                }
                ps.executeUpdate();
            }

            // s is selected twice, the second time under the alias, so StringColumn can be read by
            // its alias.
            try (ResultSet rs = c.createStatement().executeQuery("SELECT id, s, d, l, b, s AS alias FROM d3j_rows")) {
                assertTrue(rs.next());
                assertEquals(86400L, rs.getLong("d"));
                assertEquals(1, rs.getInt("l"));
                // Reading through the column classes reverses the stored forms: 86400 seconds
                // gives back the Date of 86400000 ms, and 1 gives Boolean.TRUE.
                assertEquals(new Date(86400_000L), new DateColumn("d").fetchValue(rs));
                assertEquals(Boolean.TRUE, new LogicalColumn("l").fetchValue(rs));
                assertArrayEquals(new byte[] {1, 2, 3}, new BlobColumn("b").fetchValue(rs));
                assertEquals("x", new StringColumn("s", "alias").fetchValue(rs));
            }
            // The remover matches rows on both id and s and returns how many it removed, here 1.
            assertEquals(1, t.remover("id", "s").remove(1, "x"));
            assertTrue(t.isEmpty());
        } finally {
            u.close();
            ds.close();
        }
    }

    @ParameterizedTest
    @MethodSource("com.solsaza.db.Dbs#names")
    void selectRunsWithTinyQuery(String db) throws Exception {
        SmartDataSource ds = Dbs.open(db, new SmartDataSource());
        iDatabaseUpdater u = ds.getUpdater();
        try (Connection c = ds.getConnection()) {
            u.removeTable("d3j_sel");
            u.createTable("d3j_sel", "id");
            iTableUpdater t = u.getTableUpdater("d3j_sel");
            t.addColumn("grp", ColumnType.STRING, 5);
            t.addColumn("n1", ColumnType.INTEGER, 0);
            iTableUpdater.iRecordInserter ins = t.inserter("id", "grp", "n1");
            ins.insert(1, "a", 1);
            ins.insert(2, "a", 0);
            ins.insert(3, "b", 0);
            ins.insert(4, "c", 1);

            // Groups the rows with id > 1 into a, b and c, sorts them ascending, then skips 1 and
            // takes 2, which leaves b and c.
            String sql = ds.getSelectQueryBuilder().column("grp").column("COUNT(*)", "n").fromTable("d3j_sel")
                    .and("id > 1").group("grp", null).order("grp", null, false).limit(1, 2).select();
            // PostgreSQL gets LIMIT count OFFSET start, H2 the form LIMIT start, count.
            assertTrue(sql.endsWith("pg".equals(db) ? "LIMIT 2 OFFSET 1" : "LIMIT 1, 2"), sql);
            assertEquals(List.of("b", "c"), TinyQuery.selectList(c, sql));

            // A join with no join type, and two columns compared
            iSelectQueryBuilder b = ds.getSelectQueryBuilder().column("a.id").fromTable("d3j_sel", "a")
                    .fromTable("d3j_sel", "b", "a.grp = b.grp")
                    .and(new WhereCondition(false, new IntegerColumn("a.id"), ComparisonType.LESSER, new IntegerColumn("b.id")));
            // A self-join on grp with a.id < b.id: only group a has two rows, ids 1 and 2, so the
            // single pair yields a.id 1.
            assertEquals("[1]", TinyQuery.selectList(c, b.select()).toString(), b.select());
            // Reused after clear(): a LEFT source with no ON, and a column whose name ends in digits
            b.clear();
            // A LEFT source with no ON condition pairs every x row with y; the WHERE keeps y.id 1
            // and the x rows whose n1 is 1, ids 1 and 4.
            b.column("x.id").fromTable("d3j_sel", "y").fromTable("d3j_sel", "x", iSelectQueryBuilder.SqlJoin.LEFT, null)
                    .and("y.id = 1").and("x.n1 = 1").order("x.id", null, false);
            assertEquals("[1, 4]", TinyQuery.selectList(c, b.select()).toString(), b.select());
        } finally {
            u.close();
            ds.close();
        }
    }

    @Test
    void selectTextOracleAndSqlServer() {
        // No connection is opened here: the builder takes its SQL dialect from the driver class
        // name, so the Oracle and SQL Server texts can be checked without a database.
        SmartDataSource ds = new SmartDataSource();
        ds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
        String oracle = ds.getSelectQueryBuilder().column("grp").fromTable("t").order("grp", null, false).limit(1, 2).select();
        // Oracle paging numbers the rows with ROW_NUMBER and keeps those above start and up to
        // start plus count: start 1 and count 2 give > 1 and <= 3.
        assertTrue(oracle.startsWith("SELECT * FROM (SELECT grp, ROW_NUMBER() OVER ( ORDER BY grp ) rownumberidentity"), oracle);
        assertTrue(oracle.endsWith(") WHERE rownumberidentity > 1 AND rownumberidentity <= 3"), oracle);
        ds.setDriverClassName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        String mssql = ds.getSelectQueryBuilder().column("grp").fromTable("t").order("grp", null, false).limit(1, 2).select();
        // SQL Server takes TOP start plus count, here 3, then the last count of them, here 2, by
        // sorting in reverse.
        assertTrue(mssql.startsWith("SELECT * FROM (SELECT TOP 2 * FROM (SELECT TOP 3 grp"), mssql);
        iSelectQueryBuilder paged = ds.getSelectQueryBuilder().column("grp").fromTable("t").order("grp", null, false)
                .order("id", null, true).limit(1, 2);
        // With two sort keys the inner reverse sort flips each direction, giving grp DESC and id
        // ascending, and the outer sort puts back grp ascending and id DESC.
        assertTrue(paged.select().contains(") thefirstfakealias ORDER BY grp DESC, id ) thesecondfakealias ORDER BY grp, id DESC"),
                paged.select());
        // The type 2008 and a null type are tried in turn; building the same query twice must give
        // the same text, so select must not change the builder.
        for (String type : new String[] {"2008", null}) {
            ds.setType(type);
            ds.setDriverClassName(type == null ? "oracle.jdbc.driver.OracleDriver" : "com.microsoft.sqlserver.jdbc.SQLServerDriver");
            paged = ds.getSelectQueryBuilder().column("grp").fromTable("t").order("grp", null, false).limit(1, 2);
            assertEquals(paged.select(), paged.select());
        }
    }

    @ParameterizedTest
    @MethodSource("com.solsaza.db.Dbs#names")
    void testDataSourceReportsOpenConnection(String db) throws Exception {
        TestDataSource ds = Dbs.open(db, new TestDataSource());
        // A 200 ms check timeout lets the 700 ms sleep below cover it more than three times.
        ds.setCheckTimeout(200);
        List<String> warnings = Collections.synchronizedList(new ArrayList<>());
        // The appender gathers every rendered message on the root logger; the list is synchronized
        // so it can be written by a checking thread and read by the test.
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent e) {
                warnings.add(e.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getRootLogger().addAppender(appender);
        try {
            // One connection is left open and one is closed at once, so exactly one warning must
            // follow, and it must name this test method, the place where the connection was
            // opened.
            Connection left = ds.getConnection();
            ds.getConnection().close();
            Thread.sleep(700);
            assertEquals(1, warnings.size(), warnings.toString());
            assertTrue(warnings.get(0).startsWith("Connection was not closed"));
            assertTrue(warnings.get(0).contains("testDataSourceReportsOpenConnection"));
            // Closed only after the checks, so the warning has had time to appear.
            left.close();
        } finally {
            Logger.getRootLogger().removeAppender(appender);
            ds.close();
        }
    }
}
