/*
 * Tutorial database service plugin for one table, dbTest, with columns ID, TID, MID, SVCTIME and
 * STATUS. Starting it connects to the database, inserts a row, prints every row to standard output
 * and ends the JVM. The layout in regTable is returned by getTableList and also drives printRows,
 * which reads each column by its declared name. The other methods build SQL text and pass it to
 * the inherited execute, executeUpdate and executeQuery.
 */
package Tutorial.Database;

import Main.Classes.DatabaseServices;
import Main.Classes.Util.FieldDescr;
import Main.Classes.Util.FieldDescrInt;
import Main.Classes.Util.FieldDescrLong;
import Main.Classes.Util.FieldDescrTime;
import Main.Classes.Util.FieldDescrVarChar;
import Main.Classes.Util.TableDescr;
import Main.Interfaces.iFieldDescr;
import Main.Interfaces.iPluginHolder;
import Main.Interfaces.iTableDescr;
import Main.Remote.TableView.Common.client.tableName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class dbTest extends DatabaseServices
{
	private static final Logger Log4 = Logger.getLogger(dbTest.class);
	public final String Table = "dbTest";

	@Override
	public String getShortName()
	{
		return "Test database types";
	}

	/**
	 * Method Start
	 *	Starts the service plugin

	 * @param plugInHolder
	 *        @throws Exception */
	@Override
	public void Start(iPluginHolder plugInHolder) throws Exception
	{
		/* Call default service plugin start method */
		super.Start(plugInHolder);
		/* Connect to database */
		ConnectToDB();
		// doTestStuff calls System.exit, so Start never returns normally.
		doTestStuff();
	}


	/**
	 * Created on first use and reused; the pattern gives date and time to the second, separated by
	 * dashes and colons.
	 */
	SimpleDateFormat dateFormatter = null;
	/**
	 * Column widths for the TID and STATUS field descriptors in regTable.
	 */
	static final int tidFieldLength = 250;
	static final int statusLength = 1;
	private String getCurrentTime()
	{
		Date dateNow = new Date();
		if(dateFormatter == null)
			dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormatter.format(dateNow);
	}

	@Override
	public int getPriority()
	{
		return 30;
	}

	/* Doubles single quotes so a value cannot end its SQL string literal */
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public boolean updateStatus(String tid, String mid, String status)
	{
		// Each value goes through escapeSql before quoting. The method returns true only if at
		// least one row matched both TID and MID, and false on no match or any error.
		String Exec = "UPDATE dbTest SET STATUS = '" + escapeSql(status) + "' WHERE (TID = '" + escapeSql(tid) + "' AND MID = '" + escapeSql(mid) +"')";
		try
		{
			return (executeUpdate(Exec) > 0);
		}
		catch (Exception ex)
		{
			String Error = "Error updating status in db: " + ex.toString();
			Log4.error(Error);
			return false;
		}
	}

	@Override
	public String getDatabaseName()
	{
		return "dbTest";
	}

	@Override
	public iTableDescr[] getTableList()
	{
		return tableList;
	}

	/**
	 * The order of the fields here sets the order in which printRows prints the columns.
	 */
	iTableDescr regTable = new TableDescr(Table, true,
					  new iFieldDescr[]
					  {
					  new FieldDescrInt("ID", "Record ID"),
					  new FieldDescrVarChar("TID", tidFieldLength, "Terminal"),
					  new FieldDescrLong("MID", "Merchant"),
					  new FieldDescrTime("SVCTIME", "Call time"),
					  new FieldDescr("STATUS", statusLength, "Call status")
					  }, null);

	iTableDescr[] tableList =
	{
		regTable
	};

	/**
	 * Method printRows
	 *	Prints contents of the dbTest table
	 * @param tableName
	 */
	public void printRows(String tableName)
	{
		/* Make sure table name is correct */
		if (0 != tableName.compareTo(Table))
		{
			Log4.error("getRows requested with incorrect table name <" + tableName + ">");
			return;
		}
		/* Initialize resultSet to hold record list */
		ResultSet rs = null;
		/* Build SQL string for query */
		String Exec = "SELECT * FROM " + Table;
		/* Get number of fields to extract */
		int fldCnt = regTable.getFields().length;
		try
		{
			/* Execute query */
			rs = executeQuery(Exec);
			/* Display found records */
			System.out.println("---------" + Table + "----------");
			while (rs.next())
			{
				for(int i = 0; i < fldCnt; i++)
				{
					// Each column is read by its name from regTable and followed by " - ", so
					// every printed row ends with a trailing separator.
					System.out.print(rs.getString(regTable.getFields()[i].getName()) + " - ");
				}
				System.out.println ("");
			}
			System.out.println("---------");
		}
		catch (SQLException ex)
		{
			/* Log error */
			String Error = "Error loading records from Key Update DB: " + ex.toString();
			Log4.error(Error);
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					// The statement is fetched before the result set closes, because a closed
					// result set rejects further calls; closing it then releases the statement
					// behind the query.
					Statement st = rs.getStatement();
					rs.close();
					if (st != null)
						st.close();
				}
				catch (SQLException ex)
				{
					Log4.error("Error closing result set: " + ex.toString());
				}
			}
		}
	}

	public void doTestStuff()
	{
		addOrder("12345","54321");
		printRows("dbTest");
		// Ends the JVM with status 0 once the row has been inserted and printed.
		System.exit(0);
	}

	public boolean addOrder(String tid, String mid)
	{
		// Builds an INSERT of fixed values: ID 1, TID "2", MID 1234567890123456789 (which fits a
		// signed 64-bit long), SVCTIME as the current time and STATUS "5", with string values in
		// double quotes.
		String sql = "INSERT INTO " + Table + "(ID, TID, MID, SVCTIME, STATUS) VALUES (" +
					  1 + ", " + '\"' + 2 + '\"' + ", " + 1234567890123456789L + ", " + '\"' +
					  getCurrentTime() + '\"' + ", " + '\"' + 5 + '\"' + ")";
		sql = unEscape(sql);
		try
		{
			// Returns true when execute throws nothing; any exception is logged with its stack
			// trace and gives false.
			execute(sql);
			return true;
		}
		catch (Exception ex)
		{
			Log4.error("Error saving Key Update request into  database" , ex);
			return false;
		}
	}

	@Override
	public tableName[] getTableNames() throws Exception
	{
		// Passes a group label to the inherited overload, which builds the name list.
		return getTableNames("Tuturial tables");
	}
}
