/*
 * Builds PostgreSQL tables whose auto-increment columns draw from per-column sequences.
 * createTable stores the table name and connection and resets the column list before delegating to
 * the shared creator. appendAutoIncrement relies on those fields, because it creates each sequence
 * and adds a nextval default while the CREATE TABLE text is being built. Once the table exists,
 * every recorded sequence is tied to its column with OWNED BY, since that statement needs the
 * column to exist.
 */
package com.solsaza.db.postgresql;

import com.solsaza.db.AbstractTableCreator;
import com.solsaza.db.iDatabaseUpdater;
import com.solsaza.db.util.QuietDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

public class PostgresTableCreator extends AbstractTableCreator {

    @Override
    protected iDatabaseUpdater.iDataTypeProvider getTypeProvider() {
        // A PostgresUpdater with no data source is used only for its type mapping, and the
        // type-mapping methods never read the data source.
        return new PostgresUpdater(null);
    }
    private List<String> autoIncrementColumns = new LinkedList<String>();
    private String tableName = null;
    private Connection connection;

    @Override
    protected StringBuilder appendAutoIncrement(String column, StringBuilder b) throws SQLException {
        autoIncrementColumns.add(column);
        // Table "users" and column "id" give sequence "users_id_seq" and the fragment " DEFAULT
        // nextval('users_id_seq')". PostgresTableUpdater derives the same name.
        String sequence = tableName + "_" + column + "_seq";
        createSequence(sequence);
        b = b.append(" DEFAULT nextval('" + sequence + "')");
        return b;
    }

    private void createSequence(String sequence) throws SQLException {
        String createSequence = String.format("CREATE SEQUENCE %s INCREMENT 1 START 1 MINVALUE 1;", sequence);
        PreparedStatement cs = connection.prepareStatement(createSequence);
        try {
            cs.executeUpdate();
        } catch (Exception e) {
        } finally {
            QuietDb.close(cs);
        }
    }

    @Override
    public void createTable(String tableName, Connection con) throws SQLException {
        this.tableName = tableName;
        connection = con;
        // The list is cleared so that columns recorded by an earlier createTable on this instance
        // are not processed again.
        autoIncrementColumns.clear();
        super.createTable(tableName, con);
        // Runs after super.createTable because ALTER SEQUENCE ... OWNED BY refers to table.column,
        // which must already exist.
        for (String column : autoIncrementColumns) {
            addAutoIncrement(tableName, column, con);
        }
    }

    public void addAutoIncrement(String tableName, String column, Connection con) throws SQLException {
        String sequence = tableName + "_" + column + "_seq";
        String setAutoIncrement = String.format("ALTER SEQUENCE %s OWNED BY %s.%s;", sequence, tableName, column);
        Statement ai = con.createStatement();
        try {
            ai.executeUpdate(setAutoIncrement);
        } finally {
            QuietDb.close(ai);
        }
    }
}
