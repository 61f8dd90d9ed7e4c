package com.solsaza.db.mssql;

import com.solsaza.db.CommonSelectQueryBuilder;
import com.solsaza.db.column.IntegerColumn;
import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iSelectQueryBuilder;

/**
 * Pages with nested TOP queries instead of OFFSET/FETCH.
 */
public class SqlServerSelectQueryBuilder extends CommonSelectQueryBuilder
{
    @Override
	protected StringBuilder appendColumns(StringBuilder b)
	{
    	// Fetches every row up to the end of the page. With start 20 and count 10 this is TOP 30,
    	// and appendLimit then keeps the last 10.
    	if (start != null && count != null && count > 0)
    	{
    		b.append(" TOP "  + (start + count));
    	}
        b.append(" ");
        for (iDatabaseColumn c : columns)
        {
            b.append(c.getName());
            if (c.getAlias() != null && !c.getAlias().isEmpty())
            {
                b.append(" ");
                b.append(c.getAlias());
            }
            b.append(", ");
        }
        b.deleteCharAt(b.length() - 2);
        return b;
    }

    /** Set only while appendLimit writes its middle query. */
    private boolean reversed = false;

    @Override
	protected StringBuilder appendLimit(StringBuilder b)
	{
        // Takes the TOP count rows of the inner result in reversed order, then restores the order
        // outside. With TOP 30 inside and TOP 10 reversed, rows 30..21 come back as 21..30.
        if (start != null && count != null)
        {
            StringBuilder limit = new StringBuilder();
            limit.append("SELECT * FROM (");
            limit.append("SELECT TOP ");
            limit.append(count);
            limit.append(" * FROM (");
            // TOP paging needs a defined order. When none is given, ORDER BY 1 is added to the
            // order list and to the inner query.
            if (order.isEmpty())
            {
            	order.add(new IntegerColumn("1", null));
            	appendOrder(b);
            }          
            limit.append(b.toString());
            limit.append(") thefirstfakealias");
            // The middle query takes the exact reverse of the order; the outer one restores it.
            reversed = true;
            appendOrder(limit);
            limit.append(") thesecondfakealias");
            reversed = false;
            appendOrder(limit);
            return limit;
        }
        else
        {
            return b;
        }
    }

    @Override
	public iSelectQueryBuilder newInstance()
    {
        return new SqlServerSelectQueryBuilder();
    }

    @Override
	protected StringBuilder appendOrder(StringBuilder b)
	{
    	if (order.isEmpty())
    	{
    		return b;
    	}
        b.append(" ORDER BY ");
        
        int i = 0;
        for (iDatabaseColumn c : order)
        {
            // The alias is preferred because the wrapping queries see only aliased names.
            b.append(c.getAlias() != null ? c.getAlias() : c.getName());
            // As in CommonSelectQueryBuilder, DESC goes on the last column only; the reversed
            // middle query of appendLimit flips every column.
            if ((++i == order.size() && desc) != reversed)
            {
                b.append(" DESC");
            }
            b.append(", ");
        }
        b.deleteCharAt(b.length() - 2);
        
        return b;
    }

	@Override
	protected String dateColumnContains(iDatabaseColumn column, String str) {
		// The column holds seconds since 1970-01-01. Style 120 renders it as yyyy-mm-dd hh:mi:ss
		// text for LIKE. Single quotes are doubled, and a null str matches every non-null date. A
		// native date is converted as it is.
		if (iDatabaseColumn.ColumnType.NATIVE_DATE.equals(column.getType()))
			return "CONVERT(VARCHAR, " + column.getName() + ", 120) like '%" + (str == null ? "" : str.replace("'", "''")) + "%'";
		return "CONVERT(VARCHAR, DATEADD(s, " + column.getName() + ", '19700101'), 120) like '%" + (str == null ? "" : str.replace("'", "''")) + "%'";
	}

	@Override
	public String getDatabaseDateTimeFormat()
	{
		return "ymd";
	}    
}
