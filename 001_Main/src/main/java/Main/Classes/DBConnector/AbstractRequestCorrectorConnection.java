/*
 * Rewrites SQL text through the subclass's makeValidRequest before it reaches the wrapped JDBC
 * connection. prepareStatement, prepareCall and nativeSQL rewrite their SQL argument at once.
 * createStatement instead returns a dynamic proxy that rewrites the leading String argument of
 * each execute* or addBatch call when that call is made. Every other Connection method forwards to
 * the wrapped connection unchanged, and the wrapper keeps no state beyond that connection.
 */
package Main.Classes.DBConnector;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

/**
 * Connection wrapper that passes every request through makeValidRequest: the SQL of statements
 * made by createStatement (execute*, addBatch) and of prepareStatement, prepareCall and nativeSQL.
 * Everything else goes to the wrapped connection unchanged.
 */
public abstract class AbstractRequestCorrectorConnection implements Connection {
	/**
	 * Final and set once, so every call for the life of the wrapper goes to the same connection.
	 */
	private final Connection conn;

	/**
	 * conn is not checked here; a null connection fails with NullPointerException only at the
	 * first forwarded call.
	 */
	public AbstractRequestCorrectorConnection(Connection conn) {
		this.conn = conn;
	}

	/**
	 * @return the request in the dialect of the database
	 */
	protected abstract String makeValidRequest(String sql);

	/**
	 * The returned object implements only java.sql.Statement, so a caller cannot cast it to the
	 * driver's statement class or to PreparedStatement; each call reaches st through reflection.
	 */
	private Statement correctStatement(final Statement st) {
		return (Statement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Statement.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// Rewrites only when the first argument is a String and the method name
						// starts with execute (executeQuery, executeUpdate and so on) or is
						// addBatch. For example, executeUpdate(sql,
						// Statement.RETURN_GENERATED_KEYS) has its SQL rewritten, while
						// executeBatch has no arguments (args is null) and setCursorName passes
						// through. The args array is changed in place before forwarding.
						if (args != null && args.length > 0 && args[0] instanceof String
								&& (method.getName().startsWith("execute") || method.getName().equals("addBatch")))
							args[0] = makeValidRequest((String) args[0]);
						// Method.invoke wraps whatever the statement throws in
						// InvocationTargetException; rethrowing the cause lets callers catch the
						// original SQLException, where an undeclared checked exception from a
						// proxy handler would otherwise reach them as
						// UndeclaredThrowableException.
						try {
							return method.invoke(st, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}

	@Override
	public void abort(java.util.concurrent.Executor arg0) throws SQLException {
		conn.abort(arg0);
	}

	@Override
	public void clearWarnings() throws SQLException {
		conn.clearWarnings();
	}

	/**
	 * Closes the wrapped connection; statements handed out through the proxy are not tracked or
	 * closed here.
	 */
	@Override
	public void close() throws SQLException {
		conn.close();
	}

	/**
	 * Transaction control passes straight through; nothing here buffers or reorders statements.
	 */
	@Override
	public void commit() throws SQLException {
		conn.commit();
	}

	@Override
	public Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
		return conn.createArrayOf(arg0, arg1);
	}

	@Override
	public Blob createBlob() throws SQLException {
		return conn.createBlob();
	}

	@Override
	public Clob createClob() throws SQLException {
		return conn.createClob();
	}

	@Override
	public NClob createNClob() throws SQLException {
		return conn.createNClob();
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		return conn.createSQLXML();
	}

	/**
	 * Each createStatement form wraps the new statement in the rewriting proxy; result set type,
	 * concurrency and holdability arguments reach the driver unchanged.
	 */
	@Override
	public Statement createStatement() throws SQLException {
		return correctStatement(conn.createStatement());
	}

	@Override
	public Statement createStatement(int arg0, int arg1) throws SQLException {
		return correctStatement(conn.createStatement(arg0, arg1));
	}

	@Override
	public Statement createStatement(int arg0, int arg1, int arg2) throws SQLException {
		return correctStatement(conn.createStatement(arg0, arg1, arg2));
	}

	@Override
	public Struct createStruct(String arg0, Object[] arg1) throws SQLException {
		return conn.createStruct(arg0, arg1);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return conn.getAutoCommit();
	}

	@Override
	public String getCatalog() throws SQLException {
		return conn.getCatalog();
	}

	@Override
	public Properties getClientInfo() throws SQLException {
		return conn.getClientInfo();
	}

	@Override
	public String getClientInfo(String arg0) throws SQLException {
		return conn.getClientInfo(arg0);
	}

	@Override
	public int getHoldability() throws SQLException {
		return conn.getHoldability();
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return conn.getMetaData();
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return conn.getNetworkTimeout();
	}

	@Override
	public String getSchema() throws SQLException {
		return conn.getSchema();
	}

	@Override
	public int getTransactionIsolation() throws SQLException {
		return conn.getTransactionIsolation();
	}

	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return conn.getTypeMap();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return conn.getWarnings();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return conn.isReadOnly();
	}

	@Override
	public boolean isValid(int arg0) throws SQLException {
		return conn.isValid(arg0);
	}

	/**
	 * isWrapperFor and unwrap ask the wrapped connection only, so they answer for the driver's
	 * connection, not for this class.
	 */
	@Override
	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return conn.isWrapperFor(arg0);
	}

	/**
	 * The text is rewritten first, so the driver converts makeValidRequest's output, not the
	 * caller's original SQL.
	 */
	@Override
	public String nativeSQL(String arg0) throws SQLException {
		return conn.nativeSQL(makeValidRequest(arg0));
	}

	/**
	 * All three prepareCall forms rewrite the SQL before the driver parses it; the
	 * CallableStatement returned is the driver's own and is not proxied.
	 */
	@Override
	public CallableStatement prepareCall(String arg0) throws SQLException {
		return conn.prepareCall(makeValidRequest(arg0));
	}

	@Override
	public CallableStatement prepareCall(String arg0, int arg1, int arg2) throws SQLException {
		return conn.prepareCall(makeValidRequest(arg0), arg1, arg2);
	}

	@Override
	public CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws SQLException {
		return conn.prepareCall(makeValidRequest(arg0), arg1, arg2, arg3);
	}

	/**
	 * Each prepareStatement form rewrites once, at preparation. The returned statement is not
	 * proxied, so an execute(String) later called on it goes to the driver as given.
	 */
	@Override
	public PreparedStatement prepareStatement(String arg0) throws SQLException {
		return conn.prepareStatement(makeValidRequest(arg0));
	}

	/**
	 * Key-column names, key indexes and flags pass through untouched; only arg0 is rewritten.
	 */
	@Override
	public PreparedStatement prepareStatement(String arg0, String[] arg1) throws SQLException {
		return conn.prepareStatement(makeValidRequest(arg0), arg1);
	}

	@Override
	public PreparedStatement prepareStatement(String arg0, int arg1) throws SQLException {
		return conn.prepareStatement(makeValidRequest(arg0), arg1);
	}

	@Override
	public PreparedStatement prepareStatement(String arg0, int[] arg1) throws SQLException {
		return conn.prepareStatement(makeValidRequest(arg0), arg1);
	}

	@Override
	public PreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws SQLException {
		return conn.prepareStatement(makeValidRequest(arg0), arg1, arg2);
	}

	@Override
	public PreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) throws SQLException {
		return conn.prepareStatement(makeValidRequest(arg0), arg1, arg2, arg3);
	}

	@Override
	public void releaseSavepoint(Savepoint arg0) throws SQLException {
		conn.releaseSavepoint(arg0);
	}

	/**
	 * Both rollback forms go straight to the wrapped connection.
	 */
	@Override
	public void rollback() throws SQLException {
		conn.rollback();
	}

	@Override
	public void rollback(Savepoint arg0) throws SQLException {
		conn.rollback(arg0);
	}

	@Override
	public void setAutoCommit(boolean arg0) throws SQLException {
		conn.setAutoCommit(arg0);
	}

	@Override
	public void setCatalog(String arg0) throws SQLException {
		conn.setCatalog(arg0);
	}

	@Override
	public void setClientInfo(Properties arg0) throws SQLClientInfoException {
		conn.setClientInfo(arg0);
	}

	@Override
	public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException {
		conn.setClientInfo(arg0, arg1);
	}

	@Override
	public void setHoldability(int arg0) throws SQLException {
		conn.setHoldability(arg0);
	}

	@Override
	public void setNetworkTimeout(java.util.concurrent.Executor arg0, int arg1) throws SQLException {
		conn.setNetworkTimeout(arg0, arg1);
	}

	@Override
	public void setReadOnly(boolean arg0) throws SQLException {
		conn.setReadOnly(arg0);
	}

	@Override
	public Savepoint setSavepoint() throws SQLException {
		return conn.setSavepoint();
	}

	@Override
	public Savepoint setSavepoint(String arg0) throws SQLException {
		return conn.setSavepoint(arg0);
	}

	@Override
	public void setSchema(String arg0) throws SQLException {
		conn.setSchema(arg0);
	}

	@Override
	public void setTransactionIsolation(int arg0) throws SQLException {
		conn.setTransactionIsolation(arg0);
	}

	@Override
	public void setTypeMap(Map<String, Class<?>> arg0) throws SQLException {
		conn.setTypeMap(arg0);
	}

	/**
	 * The object returned is reached without this class, so SQL sent through it is not passed to
	 * makeValidRequest.
	 */
	@Override
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		return conn.unwrap(arg0);
	}
}
