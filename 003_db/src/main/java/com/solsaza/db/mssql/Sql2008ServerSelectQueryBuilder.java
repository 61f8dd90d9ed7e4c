/*
 * Pages SQL Server SELECTs with ROW_NUMBER(). When start and count are both set, the column list
 * gets a ROW_NUMBER() OVER (ORDER BY ...) column aliased rownumberidentity. appendLimit then wraps
 * the query in an outer select that keeps one page of that alias. The overrides share start,
 * count, columns, order and desc with the base builder. The outer filter only works on text whose
 * columns were written with the row-number column.
 */
package com.solsaza.db.mssql;

import com.solsaza.db.column.IntegerColumn;
import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iSelectQueryBuilder;

public class Sql2008ServerSelectQueryBuilder extends SqlServerSelectQueryBuilder
{

    @Override
	protected StringBuilder appendLimit(StringBuilder b)
	{
        // Row numbers start at 1, so start 20 and count 10 keep rows 21 to 30.
        if (start != null && count != null)
        {
            StringBuilder limit = new StringBuilder();
            limit.append("SELECT * FROM (");
            limit.append(b.toString());
            limit.append(") virttable WHERE rownumberidentity > ");
            limit.append(start);
            limit.append(" AND rownumberidentity <= ");
            limit.append(start + count);
            return limit;
        }
        else
        {
            return b;
        }
    }

    @Override
	protected StringBuilder appendColumns(StringBuilder b)
	{
	    b.append(" ");
        IntegerColumn rowNumber = null;
        if (start != null && count != null)
        {
        	// Reuses the parent's ORDER BY text inside OVER(); with no order set it falls back to
        	// the first selected column, descending if desc is set.
        	StringBuilder order = new StringBuilder();
        	super.appendOrder(order);
        	String orderBy = order.toString();
        	if (orderBy.isEmpty())
        	{
        		orderBy = "ORDER BY " + columns.get(0).getName() + (desc ? " DESC " : " ");
        	}
            rowNumber = new IntegerColumn("ROW_NUMBER() OVER (" + orderBy + ")", "rownumberidentity");
            columns.add(rowNumber);
        }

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
        // Removes the comma of the trailing ", " and leaves its space.
        b.deleteCharAt(b.length() - 2);
        // The row number is only for this text, so a second select() does not add it again.
        if (rowNumber != null)
        {
            columns.remove(rowNumber);
        }
        return b;
    }

    @Override
	protected StringBuilder appendOrder(StringBuilder b)
	{
    	// With a positive count the ordering is already inside ROW_NUMBER() OVER, so no outer
    	// ORDER BY is written.
    	if (count == null || count <= 0)
    	{
    		return super.appendOrder(b);
    	}
    	else
    	{
    		return b;
    	}
    }

    @Override
	public iSelectQueryBuilder newInstance()
    {
        return new Sql2008ServerSelectQueryBuilder();
    }
}
