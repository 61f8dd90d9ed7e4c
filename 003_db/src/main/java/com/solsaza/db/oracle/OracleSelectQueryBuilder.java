/*
 * Builds Oracle SELECT text on top of the common builder. When both start and count are set,
 * appendColumns briefly adds a ROW_NUMBER() column aliased rownumberidentity. appendLimit then
 * wraps the whole built query in an outer SELECT that filters on that alias, so the two overrides
 * only work together. Text search on date columns formats the stored value and matches it with
 * LIKE.
 */
package com.solsaza.db.oracle;

import com.solsaza.db.CommonSelectQueryBuilder;
import com.solsaza.db.column.IntegerColumn;
import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iSelectQueryBuilder;

public class OracleSelectQueryBuilder extends CommonSelectQueryBuilder {
	@Override
	protected StringBuilder appendColumns(StringBuilder b) {
		// Holds the added column so it can be taken out again once the base class has written the
		// list, leaving columns as it was before the call.
		IntegerColumn rowNumber=null;
		if( start != null && count != null ){
			StringBuilder order=new StringBuilder();
			appendOrder(order);
			String orderBy=order.toString();
			// With no ORDER BY from appendOrder, rows are numbered in the order of the first
			// column.
			if( orderBy.isEmpty() ){
				orderBy="ORDER BY "+columns.get(0).getName();
			}
			rowNumber=new IntegerColumn("ROW_NUMBER() OVER ("+orderBy+")", "rownumberidentity");
			columns.add(rowNumber);
		}
		StringBuilder result=super.appendColumns(b);
		if( rowNumber != null ){
			columns.remove(rowNumber);
		}
		return result;
	}

	@Override
	protected StringBuilder appendLimit(StringBuilder b) {
		if( start != null && count != null ){
			StringBuilder limit=new StringBuilder("SELECT * FROM (");
			limit.append(b.toString());
			// Example: start 20 and count 10 keep row numbers 21 to 30, since the bounds are >
			// start and <= start+count.
			limit.append(") WHERE rownumberidentity > ");
			limit.append(start);
			limit.append(" AND rownumberidentity <= ");
			limit.append(start+count);
			return limit;
		}
		return b;
	}

	@Override
	public iSelectQueryBuilder newInstance() {
		return new OracleSelectQueryBuilder();
	}
	@Override
	public String isEmpty(iDatabaseColumn column) {
		return isNull(column);
	}
	@Override
	protected String dateColumnContains(iDatabaseColumn column, String value) {
		// Date columns hold seconds since 1970-01-01. They are turned into text in
		// getDatabaseDateTimeFormat before the LIKE match. A native date is formatted as it is.
		if (iDatabaseColumn.ColumnType.NATIVE_DATE.equals(column.getType()))
			return "TO_CHAR(" + column.getName() + ", '" + getDatabaseDateTimeFormat() + "') like '%" + quoteLiteral(value) + "%'";
		return "TO_CHAR(TO_DATE('19700101000000','YYYYMMDDHH24MISS')+ NUMTODSINTERVAL("+column.getName()+", 'SECOND'), '" + getDatabaseDateTimeFormat() + "') like '%" + quoteLiteral(value) + "%'";
	}
	/**
	 * Doubling single quotes keeps the value inside the SQL string literal; null is returned as
	 * null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	@Override
	public String getDatabaseDateTimeFormat() {
		return "YYYY-MM-DD HH24:MI:SS";
	}
}
