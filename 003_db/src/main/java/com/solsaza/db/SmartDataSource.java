/*
 * A DBCP pooled data source that chooses dialect-specific helpers by comparing its JDBC driver
 * class name with known driver names. getSelectQueryBuilder lazily caches one prototype builder
 * and returns a fresh copy from newInstance on every call. setDriverClassName drops that cache so
 * the next call chooses again. getConnection asks the builder for the database date format and
 * applies it to each SQL Server or Oracle connection before returning it. getUpdater makes a new
 * updater on every call, and disconnect sends SHUTDOWN only for H2.
 */
package com.solsaza.db;

import com.solsaza.db.h2.H2SelectQueryBuilder;
import com.solsaza.db.h2.H2Updater;
import com.solsaza.db.mssql.Sql2008ServerSelectQueryBuilder;
import com.solsaza.db.mssql.SqlServerSelectQueryBuilder;
import com.solsaza.db.mssql.SqlServerUpdater;
import com.solsaza.db.oracle.OracleSelectQueryBuilder;
import com.solsaza.db.oracle.OracleUpdater;
import com.solsaza.db.postgresql.PostgresSelectQueryBuilder;
import com.solsaza.db.postgresql.PostgresUpdater;
import com.solsaza.db.util.QuietDb;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.logging.Logger;

import org.apache.commons.dbcp.BasicDataSource;

public class SmartDataSource extends BasicDataSource
    implements iDataSourceWithSelectQueryBuilder, iDataSourceWithUpdater {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Prototype builder shared by all callers; the synchronized getter and setDriverClassName keep
	 * the lazy choice from racing with a driver change.
	 */
	private iSelectQueryBuilder builder = null;


    /**
     * Optional variant hint, read only for the SQL Server drivers, where any value containing
     * "2008" selects the 2008 builder.
     */
    private String type = null;

    public void setType(String type) {
		this.type = type;
	}

	@Override
	public synchronized iSelectQueryBuilder getSelectQueryBuilder() {
		if (builder==null){
			// The Microsoft name must match exactly and untrimmed, and jTDS ignores case; the
			// other names are trimmed and then matched exactly. Anything else gets
			// CommonSelectQueryBuilder. A null driverClassName throws NullPointerException here. A
			// later setType has no effect until setDriverClassName clears the cache.
			if (driverClassName.equals("com.microsoft.sqlserver.jdbc.SQLServerDriver") || driverClassName.equalsIgnoreCase("net.sourceforge.jtds.jdbc.Driver"))
                if (type!=null && type.contains("2008"))
                    builder = new Sql2008ServerSelectQueryBuilder();
                else
                    builder = new SqlServerSelectQueryBuilder();
			else
				if (driverClassName.trim().equals("oracle.jdbc.driver.OracleDriver"))
					builder = new OracleSelectQueryBuilder();
				else
					if (driverClassName.trim().equals("org.h2.Driver"))
						builder = new H2SelectQueryBuilder();
					else
						if (driverClassName.trim().equals("org.postgresql.Driver"))
							builder = new PostgresSelectQueryBuilder();
						else
							builder = new CommonSelectQueryBuilder();
		}
		// Callers get their own copy, so clauses they add do not build up in the shared prototype.
		return builder.newInstance();
	}

	@Override
	public synchronized void setDriverClassName(String driverClassName) {
		// Cleared before delegating so the next getSelectQueryBuilder chooses again for the new
		// driver.
		builder = null;
		super.setDriverClassName(driverClassName);
	}
	
    @Override
	public Connection getConnection() throws SQLException {
		Connection c = super.getConnection();
		try {
			// Runs on every call, including for connections handed out again by the pool.
			if (driverClassName.equals("com.microsoft.sqlserver.jdbc.SQLServerDriver") || driverClassName.equalsIgnoreCase("net.sourceforge.jtds.jdbc.Driver")) {
				try (Statement s = c.createStatement()) {
					s.execute("SET DATEFORMAT "+getSelectQueryBuilder().getDatabaseDateTimeFormat());
				}
			} else
				if (driverClassName.trim().equals("oracle.jdbc.driver.OracleDriver")) {
					try (Statement s = c.createStatement()) {
						s.execute("ALTER SESSION SET NLS_DATE_FORMAT = '"+getSelectQueryBuilder().getDatabaseDateTimeFormat()+"'");
					}
				}
		} catch (SQLException | RuntimeException e) {
			// Closes the connection if applying the date format fails, so it is not held open,
			// then rethrows the original exception.
			c.close();
			throw e;
		}
		return c;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Reports wrapping nothing, in line with unwrap, which always throws.
		return false;
	}
	
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException(getClass().getName()+" is not wrap anything. Could not unwrap to "+iface.getName());
	}

	@Override
	public iDatabaseUpdater getUpdater() {
        // Uses the same driver matching as getSelectQueryBuilder but caches nothing: each call
        // returns a new updater bound to this data source, and an unknown driver gets an
        // H2Updater.
        if (driverClassName.equals("com.microsoft.sqlserver.jdbc.SQLServerDriver") || driverClassName.equalsIgnoreCase("net.sourceforge.jtds.jdbc.Driver"))        
			return new SqlServerUpdater(this);
		else
			if (driverClassName.trim().equals("oracle.jdbc.driver.OracleDriver"))
				return new OracleUpdater(this);
			else
				if (driverClassName.trim().equals("org.h2.Driver"))
					return new H2Updater(this);
				else
					if (driverClassName.trim().equals("org.postgresql.Driver"))
						return new PostgresUpdater(this);
        return new H2Updater(this);
	}
	
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
	public void disconnect() throws SQLException {
        // For any driver other than H2 this method does nothing; for H2 it borrows a connection
        // through getConnection in order to send the command.
        if (driverClassName.trim().equals("org.h2.Driver")) {
            Connection c = getConnection();
            Statement s = null;
            try {
                s = c.createStatement();
                s.execute("SHUTDOWN");
            } finally {
                // SHUTDOWN closes the session itself, so a failing close afterwards is ignored.
                QuietDb.close(s);
                QuietDb.close(c);
            }
        }
	}
}
