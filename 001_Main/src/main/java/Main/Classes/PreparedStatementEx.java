/*
 * Wraps a PreparedStatement so that values bound by index survive the statement being replaced.
 * Value forms such as setInt, setString, setDate and setNull(int, int) go through keepParam, which
 * records the value in params and passes it to the subclass's setParam. Stream and reader forms,
 * and those that also take a Calendar, SQL type, type name or length, go straight to the current
 * statement and are not recorded. getPstmt builds the statement lazily through
 * createPrepareStatement. When setPstmt supplies a fresh statement, each recorded value is bound
 * again in ascending index order.
 */
package Main.Classes;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Prepared statement that keeps its parameter values, so that a statement prepared anew after a
 * reconnect (setPstmt) is bound again. The statement itself is made on first use by
 * createPrepareStatement. setXxx(index, value) keeps the value and binds it through setParam;
 * everything else goes to the statement.
 */
public abstract class PreparedStatementEx implements PreparedStatement {

	/**
	 * Null until getPstmt first builds a statement or setPstmt supplies one; close reads the field
	 * directly so that closing never builds a statement.
	 */
	private PreparedStatement pstmt = null;
	/**
	 * Keyed by parameter index. As a TreeMap it rebinds in index order, and a repeated set on the
	 * same index replaces the earlier value.
	 */
	private TreeMap<Integer, Object> params = new TreeMap<Integer, Object>();
	/**
	 * True while setPstmt is binding recorded values; a nested setPstmt made from within setParam
	 * then only swaps the statement and does not start a second pass over params.
	 */
	private boolean rebinding = false;

	/**
	 * Binds one value to the statement.
	 */
	protected abstract void setParam(Integer key, Object value);

	/**
	 * @param retries how many times to reconnect and try again
	 */
	protected abstract PreparedStatement createPrepareStatement(int retries) throws SQLException;

	/**
	 * @param needToReconnect false makes exactly one attempt
	 */
	public abstract int executeUpdate(boolean needToReconnect) throws SQLException;

	/**
	 * Builds the statement on first use through createPrepareStatement(3) and returns the same one
	 * until setPstmt replaces it. Every delegating method comes through here, so even a getter
	 * such as getFetchSize builds the statement if none exists yet, and an SQLException from
	 * building reaches that caller.
	 */
	public PreparedStatement getPstmt() throws SQLException {
		if (pstmt == null)
			pstmt = createPrepareStatement(3);
		return pstmt;
	}

	/**
	 * Takes a new statement and binds the kept values to it.
	 */
	public void setPstmt(PreparedStatement pstmt) {
		// Stored before rebinding, so a setParam that reaches the statement through getPstmt binds
		// to the new statement.
		this.pstmt = pstmt;
		// A call arriving during a pass only swaps the statement; the outer pass goes on over
		// params and binds the remaining values to it.
		if (rebinding)
			return;
		rebinding = true;
		try {
			// Example: after setInt(1, 5) and setString(2, "a"), params holds {1=5, 2="a"}, so
			// this calls setParam(1, 5) and then setParam(2, "a"). Values set through unrecorded
			// forms are not bound again.
			for (Map.Entry<Integer, Object> e : params.entrySet())
				setParam(e.getKey(), e.getValue());
		} finally {
			// Reset in finally so that an exception from setParam does not leave every later
			// setPstmt skipping its rebinding.
			rebinding = false;
		}
	}

	/**
	 * @return the kept values by parameter index
	 */
	public TreeMap<Integer, Object> getParams() {
		// Returns the live map, not a copy, so entries a caller adds or removes are what the next
		// setPstmt rebinds.
		return params;
	}

	/**
	 * The value is recorded before it is bound, so it is kept for rebinding even if setParam
	 * throws; setParam declares no checked exception, so only unchecked ones can come from here.
	 */
	private void keepParam(int index, Object value) {
		params.put(index, value);
		setParam(index, value);
	}

	@Override
	public void addBatch() throws SQLException {
		// The recorded map is not cleared after adding a batch row, so its values are still there
		// for setPstmt unless set again.
		getPstmt().addBatch();
	}

	@Override
	public void addBatch(String arg0) throws SQLException {
		getPstmt().addBatch(arg0);
	}

	@Override
	public void cancel() throws SQLException {
		getPstmt().cancel();
	}

	@Override
	public void clearBatch() throws SQLException {
		getPstmt().clearBatch();
	}

	@Override
	public void clearParameters() throws SQLException {
		// Recorded values are dropped before the statement's own, so a later setPstmt binds
		// nothing left from before; if clearing the statement throws, the map is already empty.
		params.clear();
		getPstmt().clearParameters();
	}

	@Override
	public void clearWarnings() throws SQLException {
		getPstmt().clearWarnings();
	}

	@Override
	public void close() throws SQLException {
		// Only an existing statement is closed. pstmt stays set afterwards, so later calls reach
		// the closed statement rather than building a new one.
		if (pstmt != null)
			pstmt.close();
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		getPstmt().closeOnCompletion();
	}

	@Override
	public boolean execute(String arg0) throws SQLException {
		// The forms that take SQL text pass it straight to the current statement and neither use
		// nor record any kept value; executeUpdate(boolean) is the form each subclass defines.
		return getPstmt().execute(arg0);
	}

	@Override
	public boolean execute(String arg0, int arg1) throws SQLException {
		return getPstmt().execute(arg0, arg1);
	}

	@Override
	public boolean execute(String arg0, int[] arg1) throws SQLException {
		return getPstmt().execute(arg0, arg1);
	}

	@Override
	public boolean execute(String arg0, String[] arg1) throws SQLException {
		return getPstmt().execute(arg0, arg1);
	}

	@Override
	public int[] executeBatch() throws SQLException {
		return getPstmt().executeBatch();
	}

	@Override
	public ResultSet executeQuery(String arg0) throws SQLException {
		return getPstmt().executeQuery(arg0);
	}

	@Override
	public int executeUpdate(String arg0) throws SQLException {
		return getPstmt().executeUpdate(arg0);
	}

	@Override
	public int executeUpdate(String arg0, int arg1) throws SQLException {
		return getPstmt().executeUpdate(arg0, arg1);
	}

	@Override
	public int executeUpdate(String arg0, int[] arg1) throws SQLException {
		return getPstmt().executeUpdate(arg0, arg1);
	}

	@Override
	public int executeUpdate(String arg0, String[] arg1) throws SQLException {
		return getPstmt().executeUpdate(arg0, arg1);
	}

	@Override
	public Connection getConnection() throws SQLException {
		return getPstmt().getConnection();
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return getPstmt().getFetchDirection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		return getPstmt().getFetchSize();
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		return getPstmt().getGeneratedKeys();
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		return getPstmt().getMaxFieldSize();
	}

	@Override
	public int getMaxRows() throws SQLException {
		return getPstmt().getMaxRows();
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return getPstmt().getMetaData();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		return getPstmt().getMoreResults();
	}

	@Override
	public boolean getMoreResults(int arg0) throws SQLException {
		return getPstmt().getMoreResults(arg0);
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return getPstmt().getParameterMetaData();
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return getPstmt().getQueryTimeout();
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		return getPstmt().getResultSet();
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		return getPstmt().getResultSetConcurrency();
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return getPstmt().getResultSetHoldability();
	}

	@Override
	public int getResultSetType() throws SQLException {
		return getPstmt().getResultSetType();
	}

	@Override
	public int getUpdateCount() throws SQLException {
		return getPstmt().getUpdateCount();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return getPstmt().getWarnings();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return getPstmt().isCloseOnCompletion();
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Before first use this builds a statement and reports on that new one.
		return getPstmt().isClosed();
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return getPstmt().isPoolable();
	}

	@Override
	public boolean isWrapperFor(Class<?> arg0) throws SQLException {
		return getPstmt().isWrapperFor(arg0);
	}

	@Override
	public void setArray(int arg0, Array arg1) throws SQLException {
		// setArray and the other two-argument value forms below are recorded through keepParam.
		keepParam(arg0, arg1);
	}

	@Override
	public void setAsciiStream(int arg0, InputStream arg1) throws SQLException {
		// Stream forms are passed on without being recorded, so setPstmt does not bind them again
		// on a new statement.
		getPstmt().setAsciiStream(arg0, arg1);
	}

	@Override
	public void setAsciiStream(int arg0, InputStream arg1, int arg2) throws SQLException {
		getPstmt().setAsciiStream(arg0, arg1, arg2);
	}

	@Override
	public void setAsciiStream(int arg0, InputStream arg1, long arg2) throws SQLException {
		getPstmt().setAsciiStream(arg0, arg1, arg2);
	}

	@Override
	public void setBigDecimal(int arg0, BigDecimal arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setBinaryStream(int arg0, InputStream arg1) throws SQLException {
		getPstmt().setBinaryStream(arg0, arg1);
	}

	@Override
	public void setBinaryStream(int arg0, InputStream arg1, long arg2) throws SQLException {
		getPstmt().setBinaryStream(arg0, arg1, arg2);
	}

	@Override
	public void setBinaryStream(int arg0, InputStream arg1, int arg2) throws SQLException {
		getPstmt().setBinaryStream(arg0, arg1, arg2);
	}

	@Override
	public void setBlob(int arg0, Blob arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setBlob(int arg0, InputStream arg1) throws SQLException {
		getPstmt().setBlob(arg0, arg1);
	}

	@Override
	public void setBlob(int arg0, InputStream arg1, long arg2) throws SQLException {
		getPstmt().setBlob(arg0, arg1, arg2);
	}

	@Override
	public void setBoolean(int arg0, boolean arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setByte(int arg0, byte arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setBytes(int arg0, byte[] arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setCharacterStream(int arg0, Reader arg1) throws SQLException {
		getPstmt().setCharacterStream(arg0, arg1);
	}

	@Override
	public void setCharacterStream(int arg0, Reader arg1, int arg2) throws SQLException {
		getPstmt().setCharacterStream(arg0, arg1, arg2);
	}

	@Override
	public void setCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException {
		getPstmt().setCharacterStream(arg0, arg1, arg2);
	}

	@Override
	public void setClob(int arg0, Clob arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setClob(int arg0, Reader arg1) throws SQLException {
		getPstmt().setClob(arg0, arg1);
	}

	@Override
	public void setClob(int arg0, Reader arg1, long arg2) throws SQLException {
		getPstmt().setClob(arg0, arg1, arg2);
	}

	@Override
	public void setCursorName(String arg0) throws SQLException {
		getPstmt().setCursorName(arg0);
	}

	@Override
	public void setDate(int arg0, Date arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setDate(int arg0, Date arg1, Calendar arg2) throws SQLException {
		// With a Calendar the date goes straight to the statement unrecorded; only setDate(int,
		// Date) is kept for rebinding.
		getPstmt().setDate(arg0, arg1, arg2);
	}

	@Override
	public void setDouble(int arg0, double arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setEscapeProcessing(boolean arg0) throws SQLException {
		getPstmt().setEscapeProcessing(arg0);
	}

	@Override
	public void setFetchDirection(int arg0) throws SQLException {
		getPstmt().setFetchDirection(arg0);
	}

	@Override
	public void setFetchSize(int arg0) throws SQLException {
		getPstmt().setFetchSize(arg0);
	}

	@Override
	public void setFloat(int arg0, float arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setInt(int arg0, int arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setLong(int arg0, long arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setMaxFieldSize(int arg0) throws SQLException {
		getPstmt().setMaxFieldSize(arg0);
	}

	@Override
	public void setMaxRows(int arg0) throws SQLException {
		getPstmt().setMaxRows(arg0);
	}

	@Override
	public void setNCharacterStream(int arg0, Reader arg1) throws SQLException {
		getPstmt().setNCharacterStream(arg0, arg1);
	}

	@Override
	public void setNCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException {
		getPstmt().setNCharacterStream(arg0, arg1, arg2);
	}

	@Override
	public void setNClob(int arg0, Reader arg1) throws SQLException {
		getPstmt().setNClob(arg0, arg1);
	}

	@Override
	public void setNClob(int arg0, NClob arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setNClob(int arg0, Reader arg1, long arg2) throws SQLException {
		getPstmt().setNClob(arg0, arg1, arg2);
	}

	@Override
	public void setNString(int arg0, String arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setNull(int arg0, int arg1) throws SQLException {
		// Records null under the index; the SQL type in arg1 is dropped, so setParam receives only
		// null when binding or rebinding.
		keepParam(arg0, null);
	}

	@Override
	public void setNull(int arg0, int arg1, String arg2) throws SQLException {
		// The form with a type name is passed on and not recorded.
		getPstmt().setNull(arg0, arg1, arg2);
	}

	@Override
	public void setObject(int arg0, Object arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setObject(int arg0, Object arg1, int arg2) throws SQLException {
		// Forms with a target SQL type or scale are passed on unrecorded; setObject(int, Object)
		// is the only setObject form kept.
		getPstmt().setObject(arg0, arg1, arg2);
	}

	@Override
	public void setObject(int arg0, Object arg1, int arg2, int arg3) throws SQLException {
		getPstmt().setObject(arg0, arg1, arg2, arg3);
	}

	@Override
	public void setPoolable(boolean arg0) throws SQLException {
		getPstmt().setPoolable(arg0);
	}

	@Override
	public void setQueryTimeout(int arg0) throws SQLException {
		getPstmt().setQueryTimeout(arg0);
	}

	@Override
	public void setRef(int arg0, Ref arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setRowId(int arg0, RowId arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setSQLXML(int arg0, SQLXML arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setShort(int arg0, short arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setString(int arg0, String arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setTime(int arg0, Time arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setTime(int arg0, Time arg1, Calendar arg2) throws SQLException {
		getPstmt().setTime(arg0, arg1, arg2);
	}

	@Override
	public void setTimestamp(int arg0, Timestamp arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setTimestamp(int arg0, Timestamp arg1, Calendar arg2) throws SQLException {
		getPstmt().setTimestamp(arg0, arg1, arg2);
	}

	@Override
	public void setURL(int arg0, URL arg1) throws SQLException {
		keepParam(arg0, arg1);
	}

	@Override
	public void setUnicodeStream(int arg0, InputStream arg1, int arg2) throws SQLException {
		// Like the other stream forms, not recorded.
		getPstmt().setUnicodeStream(arg0, arg1, arg2);
	}

	@Override
	public <T> T unwrap(Class<T> arg0) throws SQLException {
		// Answers for the current statement, building it if needed, rather than for this class.
		return getPstmt().unwrap(arg0);
	}
}
