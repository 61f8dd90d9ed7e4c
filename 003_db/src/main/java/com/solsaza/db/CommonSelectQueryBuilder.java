/*
 * Builds a SELECT statement as text from state gathered by chained calls: a column list, FROM
 * sources, a WHERE tree held in a lazily created WhereBuilder, GROUP BY and ORDER BY column lists,
 * and an offset and count. select() runs appendColumns, appendFrom, appendConditions, appendGroup,
 * appendOrder and appendLimit in that order, and each one appends to a single StringBuilder.
 * appendFrom sets hasJoin, and appendConditions reads it to decide where ON conditions go, so
 * appendFrom must run first. Conditions are rendered recursively by appendWhereCondition and
 * appendCompositeWhereParts, which pick a fragment helper based on the comparison type and column
 * type. Dates are written as whole seconds since the epoch.
 */
package com.solsaza.db;

import com.solsaza.db.column.StringColumn;
import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.condition.ComparisonType;
import com.solsaza.db.condition.ComposeType;
import com.solsaza.db.condition.CompositeWhereCondition;
import com.solsaza.db.condition.PlainWhereCondition;
import com.solsaza.db.condition.WhereBuilder;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CommonSelectQueryBuilder implements iSelectQueryBuilder {

    //------------------VARS---------------------------------

    protected List<iDatabaseColumn> columns;
    /**
     * The first source added through fromTable or fromQuery has its join type dropped, because
     * there is nothing before it to join to.
     */
    protected List<iSelectSource> from;
    /**
     * Computed by appendFrom during select(), not by the adders. It decides between
     * comma-separated sources and explicit JOIN ... ON syntax.
     */
    protected boolean hasJoin = false;
    /**
     * Stays null until the first and/or call. While it is null, getWhere() returns null and no
     * WHERE clause is written.
     */
    private WhereBuilder where = null;
    /**
     * Holds the column objects found in columns, not the arguments passed to group().
     */
    protected List<iDatabaseColumn> group;
    protected List<iDatabaseColumn> order;
    /**
     * Applies once to the whole ORDER BY list. Each order() call overwrites it, so the last call
     * wins.
     */
    protected boolean desc = false;
    /**
     * Both may be null. LIMIT is written only when count is above zero and start is non-null.
     */
    protected Integer start = null, count = null;

    /**
     * Both patterns are the same. makeDateTime does not use them and writes epoch seconds instead.
     */
    public static final String
            DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss",
            DATABASE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    //-----------------CONSTRUCTOR---------------------------

    public CommonSelectQueryBuilder() {
        this.columns = new LinkedList<>();
        this.from = new LinkedList<>();
        this.group = new LinkedList<>();
        this.order = new LinkedList<>();
    }

    //-----------------ADD------------------------------------

    @Override
    public iSelectQueryBuilder allColumns() {
        // This appends to the list rather than replacing it, so further column() calls produce
        // text such as "SELECT *, a".
        this.columns.add(new StringColumn("*", null));

        return this;
    }

    @Override
    public iSelectQueryBuilder column(String name, String alias) {
        // A null or empty name is ignored without error, so the chain continues unchanged.
        if (name == null || name.isEmpty())
            return this;
        this.columns.add(new StringColumn(name, alias));

        return this;
    }

    @Override
    public iSelectQueryBuilder fromTable(String table,
                                         String alias,
                                         SqlJoin join,
                                         String onCondition) {
        if (table == null || table.isEmpty())
            return this;
        // Non-empty ON text is wrapped as an AND plain condition. An empty string counts as no
        // condition at all.
        this.from.add(
                new SelectSourceBuilder.TableSource(table, alias, (from.isEmpty() ? null : join),
                    (onCondition == null || onCondition.isEmpty() ?
                        null :
                        new PlainWhereCondition(onCondition, ComposeType.AND)
                    )
                )
        );

        return this;
    }

    @Override
    public iSelectQueryBuilder fromQuery(String query,
                                         String alias,
                                         SqlJoin join,
                                         String onCondition) {
        if (query == null || query.isEmpty())
            return this;

        this.from.add(
                new SelectSourceBuilder.QuerySource(query, alias, (from.isEmpty() ? null : join),
                    (onCondition == null || onCondition.isEmpty() ?
                        null :
                        new PlainWhereCondition(onCondition, ComposeType.AND)
                    )
                )
        );

        return this;
    }

    @Override
    public iSelectQueryBuilder and(String condition) {
        if (condition == null || condition.trim().isEmpty())
            return this;
        // Strips tautologies such as "1=1" or "AND '2' = '2'", then a leading AND. For example,
        // "1=1 AND a > 0" becomes " AND a > 0" and then "a > 0". The numbers must stand alone, so
        // "col1 = 1" is kept. If nothing is left, no condition is added.
        condition = condition.replaceAll("(and|AND)?[\\s]*'?\\b([0-9]+)'?[\\s]*=[\\s]*'?\\2\\b'?", "");
        condition = condition.replaceFirst("^[\\s]*(and|AND)[\\s]+", "");
        if (condition.trim().isEmpty())
            return this;
        // Delegates to the iWhereCondition overload, which adds the condition to the shared
        // WhereBuilder.
        and(new PlainWhereCondition(condition, ComposeType.AND));

        return this;
    }

    @Override
    public iSelectQueryBuilder or(String condition) {
        // Unlike and(String), this overload does not strip tautologies. The text is added exactly
        // as given.
        if (condition == null || condition.trim().isEmpty())
            return this;
        or(new PlainWhereCondition(condition, ComposeType.OR));

        return this;
    }

    private WhereBuilder getWhereBuilder() {
        // The root compose type is AND, so conditions added without an explicit grouping are
        // combined with AND.
        if (this.where == null)
            this.where = new WhereBuilder(ComposeType.AND);
        return this.where;
    }

    @Override
    public iSelectQueryBuilder and(iWhereCondition condition) {
        getWhereBuilder().and(condition);
        
        return this;
    }

    @Override
    public iSelectQueryBuilder or(iWhereCondition condition) {
        getWhereBuilder().or(condition);

        return this;
    }

    @Override
    public iSelectQueryBuilder and() {
        getWhereBuilder().and();

        return this;
    }

    @Override
    public iSelectQueryBuilder or() {
        getWhereBuilder().or();

        return this;
    }

    /**
     * Returns null when no condition has ever been added. appendConditions uses this to leave out
     * WHERE.
     */
    protected CompositeWhereCondition getWhere() {
        if (this.where == null)
            return null;
        
        return this.where.getWhere();
        
    }

    @Override
    public iSelectQueryBuilder order(String columnName, String columnAlias, boolean desc) {
        if (columnName == null || columnName.isEmpty())
            return this;

        // Delegates to order(iDatabaseColumn, boolean), which also sets the shared desc flag.
        return order(
                new StringColumn(columnName, columnAlias),
                desc
        );
    }

    @Override
    public iSelectQueryBuilder group(String columnName, String columnAlias) {
        if (columnName == null || columnName.isEmpty())
            return this;

        // Only a column already in the select list can be grouped. A column matches on equal name
        // or on a non-null equal alias, and the first match wins. For example, with columns "u.id"
        // aliased "uid", group("x", "uid") adds that column. When nothing matches, nothing is
        // added.
        for (iDatabaseColumn c : columns) {
            if (c.getName().equals(columnName) || (c.getAlias() != null && c.getAlias().equals(columnAlias))) {
                this.group.add(c);
                break;
            }
        }

        return this;
    }

    @Override
    public iSelectQueryBuilder limit(Integer start, Integer count) {
        // Only stores the values. The checks happen in select() and appendLimit.
        this.start = start;
        this.count = count;

        return this;
    }

    //-----------------BUILD------------------------------------

    @Override
    public final String select() {
        StringBuilder b = new StringBuilder("SELECT");

        // The order of these calls fixes the clause order in the SQL. appendFrom must come before
        // appendConditions because it sets hasJoin.
        b = appendColumns(b);
        b = appendFrom(b);
        b = appendConditions(b);
        b = appendGroup(b);
        b = appendOrder(b);
        // appendLimit also returns without writing anything if start is null.
        if (this.count != null && this.count > 0)
            b = appendLimit(b);

        return b.toString();
    }

    //-----------------CLEAR------------------------------------

    @Override
    public void clear() {
        // Source lists are emptied in place, so the builder can be reused for a new query.
        this.columns.clear();
        this.from.clear();
        // Dropping the builder omits WHERE on the next select(). start, count and desc are not
        // reset here.
        this.where = null;
        this.hasJoin = false;
        this.group.clear();
        this.order.clear();
    }

    protected StringBuilder appendColumns(StringBuilder b) {
        // Every column is followed by ", ". The deleteCharAt below removes the last comma and
        // leaves its space. For example, "SELECT a, b, " becomes "SELECT a, b ".
        b.append(" ");
        for (iDatabaseColumn c : this.columns) {
            b.append(c.getName());
            if (c.getAlias() != null && !c.getAlias().isEmpty()) {
                b.append(" ");
                b.append(c.getAlias());
            }
            b.append(", ");
        }
        b.deleteCharAt(b.length() - 2);

        return b;
    }

    protected StringBuilder appendFrom(StringBuilder b) {
        b.append(" FROM ");

        // Counts the sources already written, so that no separator goes before the first one.
        int i = 0;
        SqlJoin join = null;
        // Check if we have specific JOINS or just two tables
        for (iSelectSource ss : from) {
            // Sources keep comma mode while none has an ON condition and the join type, once
            // non-null, never changes. For example, A, B(LEFT), C(LEFT) stays in comma mode, but
            // A, B(LEFT), C(RIGHT) switches to JOIN syntax. A source added through from() keeps
            // its own join even when it is first, so first LEFT then null also switches.
            if ((join == null || join.equals(ss.getJoin())) && ss.getOn() == null) {
                join = ss.getJoin();
                continue;
            }
            // hasJoin becomes true once a source has an ON condition, or its join differs from an
            // earlier non-null join. Only clear() sets it back to false, so explicit JOIN syntax
            // persists for later select() calls until then.
            hasJoin = true;
            break;
        }
        // Add DB sources
        for (iSelectSource ss : from) {
            // Check join
            if (i++ != 0) {
                if (!hasJoin) {
                    // In comma mode, every source gets a separator, whatever its join.
                    b.append(", ");
                } else {
                    // A source added with no join type is an INNER JOIN.
                    b.append(" ").append(ss.getJoin() == null ? SqlJoin.INNER : ss.getJoin()).append(" JOIN ");
                }
            }
            // Append source
            if (ss.isSubQuery()) {
                // Sub-query sources are wrapped in parentheses so that their alias follows the
                // closing parenthesis.
                b.append("(");
                b.append(ss.getName());
                b.append(")");
            } else
                b.append(ss.getName());
            // Add alias
            if (ss.getAlias() != null && !ss.getAlias().isEmpty()) {
                b.append(" ");
                b.append(ss.getAlias());
            }

            // In comma mode, ON conditions are skipped here. appendConditions collects them
            // instead.
            if (!hasJoin || ss.getOn() == null)
                continue;

            b.append(" ").append("ON").append(" ");
            appendWhereCondition(ss.getOn(), b);
        }

        return b;
    }

    protected final StringBuilder appendConditions(StringBuilder b) {
        // In comma mode, the ON conditions of every source are combined with AND and written once,
        // as a single " ON ..." clause before WHERE.
        WhereBuilder on = new WhereBuilder();
        if (!hasJoin)
            // Add join conditions
            for (iSelectSource s : this.from)
                if (s.getOn() != null)
                    on.and(s.getOn());

        if (on.getWhere() != null) {
            b.append(" ON ");
            appendWhereCondition(on.getWhere(), b);
        }

        // No WHERE builder means no WHERE clause, and the statement continues with GROUP BY.
        if (getWhere() == null)
            return b;
        b.append(" WHERE ");

        return appendWhereCondition(getWhere(), b);
    }

    private StringBuilder appendCompositeWhereParts(iCompositeWhereCondition condition, StringBuilder b) {
        // When the composite has a base column, its own test has already been written, so every
        // part needs an operator before it. Without a base column, the first part gets none. For
        // example, parts p1 and p2 under AND with no column give "( p1 AND p2)".
        boolean appendOperator = condition.getColumn() != null;
        for (iWhereCondition cnd : condition.getParts()) {
            if (appendOperator) {
                // A compose type other than AND or OR writes no operator between parts.
                if (ComposeType.AND.equals(condition.getComposeType()))
                    b.append(" AND");
                else
                if (ComposeType.OR.equals(condition.getComposeType()))
                    b.append(" OR");
            } else
                appendOperator = true;
            b = appendWhereCondition(cnd, b);
        }

        return b;
    }

    protected StringBuilder appendWhereCondition(iWhereCondition condition, StringBuilder b) {
        // The leading space separates this fragment from whatever was written before it.
        b.append(" ");
        iDatabaseColumn c = condition.getColumn();
        // Composite (append parts)
        if (condition instanceof iCompositeWhereCondition) {
            // The parenthesis is closed either in the early return or after the parts at the end
            // of the method.
            b.append("(");
            // No base column (just append parts)
            if (c == null)
                return appendCompositeWhereParts((iCompositeWhereCondition) condition, b).append(")");
        }
        // No base column
        if (c == null)
            return b;
        // Add not sign
        if (condition.isNot())
            b.append("NOT ");

        // Check by constant type
        // Columns compare
        if (condition.getConstant() instanceof iDatabaseColumn)
            b.append(compareColumns(c, (iDatabaseColumn) condition.getConstant(), condition.getComparisonType()));

        else
        // Columns contain string
        if (ComparisonType.CONTAINS.equals(condition.getComparisonType()))
            b.append(columnContains(condition.getColumn(), condition.getConstant().toString()));
        else
        // Columns simple condition
        {
            // Check number column
            if (iDatabaseColumn.ColumnType.INTEGER.equals(c.getType()) ||
                    iDatabaseColumn.ColumnType.LONG.equals(c.getType()) ||
                    iDatabaseColumn.ColumnType.FLOAT.equals(c.getType()) ||
                    iDatabaseColumn.ColumnType.DOUBLE.equals(c.getType())) {
                // For numeric columns, a null comparison type produces "IS NULL" inside
                // compareNumbers.
                b.append(compareNumbers(c, condition.getConstant(), condition.getComparisonType()));
            } else {
                // Check comparison type
                if (condition.getComparisonType() != null) {
                    // =
                    if (ComparisonType.EQUAL.equals(condition.getComparisonType())) {

                        if (iDatabaseColumn.ColumnType.DATE.equals(c.getType())) {
                            // The constant must be a java.util.Date here. Any other type fails the
                            // cast.
                            b.append(dateEqual(c, (Date) condition.getConstant()));
                        } else
                        if (iDatabaseColumn.ColumnType.LOGICAL.equals(c.getType())) {
                            boolean value = false;
                            // A constant that is not a Boolean fails this cast and is then read as
                            // an Integer, with any nonzero value meaning true. For example, 1
                            // becomes true and 0 becomes false.
                            try {
                                value = (Boolean) condition.getConstant();
                            } catch (Exception e) {
                                value = ((Integer) condition.getConstant() != 0);
                            }
                            b.append(logicalEqual(c, value));
                        } else
                        if (iDatabaseColumn.ColumnType.CHARACTER.equals(c.getType()) ||
                                iDatabaseColumn.ColumnType.STRING.equals(c.getType()) ||
                                iDatabaseColumn.ColumnType.ENUM.equals(c.getType())) {
                            b.append(stringEqual(c, condition.getConstant().toString()));
                        }
                    } else
                    // <
                    if (ComparisonType.LESSER.equals(condition.getComparisonType())) {
                        // Ends with string
                        if (iDatabaseColumn.ColumnType.DATE.equals(c.getType())) {
                            // A LESSER comparison on a DATE column writes "col < seconds", which
                            // matches times earlier than the constant.
                            b.append(dateAfter(c, (Date) condition.getConstant()));
                        } else
                        if (iDatabaseColumn.ColumnType.STRING.equals(c.getType()))
                            b.append(stringEnds(c, condition.getConstant().toString()));
                    } else
                    // >
                    if (ComparisonType.GREATER.equals(condition.getComparisonType())) {
                        // Starts with string
                        if (iDatabaseColumn.ColumnType.DATE.equals(c.getType())) {
                            // A GREATER comparison on a DATE column writes "col > seconds", which
                            // matches times later than the constant.
                            b.append(dateBefore(c, (Date) condition.getConstant()));
                        } else
                        if (iDatabaseColumn.ColumnType.STRING.equals(c.getType()))
                            b.append(stringStarts(c, condition.getConstant().toString()));
                    }
                } else {
                    // With no comparison type, a plain condition writes its column name as raw SQL
                    // text. Other conditions test for NULL.
                    if (condition instanceof PlainWhereCondition)
                        b.append(c.getName());
                    else
                        b.append(isNull(c));
                }
            }
        }

        // Composite (append parts)
        if (condition instanceof iCompositeWhereCondition)
            appendCompositeWhereParts((iCompositeWhereCondition) condition, b).append(")");

        return b;
    }

    protected StringBuilder appendOrder(StringBuilder b) {
        if (this.order.isEmpty())
            return b;
        // The single desc flag is written once, after all the columns. For example, order(a,
        // false) then order(b, true) gives " ORDER BY a, b DESC ".
        b.append(" ORDER BY ");

        for (iDatabaseColumn c : this.order) {
            b.append(c.getName());
            b.append(", ");
        }
        b.deleteCharAt(b.length() - 2);
        if (desc)
            b.append("DESC ");

        return b;
    }

    protected StringBuilder appendGroup(StringBuilder b) {
        if (this.group.isEmpty())
            return b;
        // The same trailing-comma trimming as in appendColumns is used here.
        b.append(" GROUP BY ");

        for(iDatabaseColumn c : this.group){
            b.append(c.getName());
            b.append(", ");
        }
        b.deleteCharAt(b.length() - 2);

        return b;
    }

    protected StringBuilder appendLimit(StringBuilder b) {
        if (this.count == null)
            return b;
        if (this.start == null)
            return b;

        // The offset is written first, then the count. For example, limit(20, 10) gives " LIMIT
        // 20, 10".
        b.append(" LIMIT ");
        b.append(this.start);
        b.append(", ");
        b.append(this.count);

        return b;
    }

    //-----------------INTERFACE--------------------------------

    @Override
    public iSelectQueryBuilder newInstance() {

        // Returns a fresh, empty builder. None of this builder's state is carried over.
        return new CommonSelectQueryBuilder();
    }

    @Override
    public iSelectQueryBuilder column(String name) {

        return column(name, null);
    }

    @Override
    public iSelectQueryBuilder fromTable(String table, String alias, String onCondition) {

        return fromTable(table, alias, null, onCondition);
    }

    @Override
    public iSelectQueryBuilder fromTable(String table, String alias) {

        return fromTable(table, alias, null, null);
    }

    @Override
    public iSelectQueryBuilder fromTable(String table) {

        return fromTable(table, null, null, null);
    }

    @Override
    public String getDateTimeFormat() {

        return DATE_TIME_FORMAT;
    }

    @Override
    public String makeDateTime(Date date) {

        // Integer division truncates the milliseconds. For example, a time of 1500 ms becomes "1".
        return "" + (date.getTime() / 1000);
    }

    @Override
    public String getDatabaseDateTimeFormat() {

        return DATABASE_DATE_TIME_FORMAT;
    }

    @Override
    public String dateAfter(iDatabaseColumn column, Date date) {
        // Returns null for columns that are neither DATE nor NATIVE_DATE.
        if (!(iDatabaseColumn.ColumnType.DATE.equals(column.getType()) ||
                iDatabaseColumn.ColumnType.NATIVE_DATE.equals(column.getType())))
            return null;

        // Writes a less-than comparison, so it matches stored times earlier than the date.
        return column.getName() + " < " + makeDateTime(date);
    }

    @Override
    public String dateBefore(iDatabaseColumn column, Date date) {
        if (!(iDatabaseColumn.ColumnType.DATE.equals(column.getType()) ||
                iDatabaseColumn.ColumnType.NATIVE_DATE.equals(column.getType())))
            return null;

        // Writes a greater-than comparison, so it matches stored times later than the date.
        return column.getName() + " > " + makeDateTime(date);
    }

    @Override
    public String dateEqual(iDatabaseColumn column, Date date) {
        if (!(iDatabaseColumn.ColumnType.DATE.equals(column.getType()) ||
                iDatabaseColumn.ColumnType.NATIVE_DATE.equals(column.getType())))
            return null;

        return column.getName() + " = " + makeDateTime(date);
    }

    protected String compareNumbers(iDatabaseColumn column, Object number, ComparisonType type) {
        // Returns null when the column is not of a numeric type. The number is written using its
        // toString().
        if (!(iDatabaseColumn.ColumnType.INTEGER.equals(column.getType()) ||
                iDatabaseColumn.ColumnType.LONG.equals(column.getType()) ||
                iDatabaseColumn.ColumnType.FLOAT.equals(column.getType()) ||
                iDatabaseColumn.ColumnType.DOUBLE.equals(column.getType())))
            return null;

        // No comparison type (null value)
        if (type == null)
            return isNull(column);

        // =
        if (ComparisonType.EQUAL.equals(type))
            return column.getName() + " = " + number;
        else
        // <
        if (ComparisonType.LESSER.equals(type))
            return column.getName() + " < " + number;
        else
        // >
        if (ComparisonType.GREATER.equals(type))
            return column.getName() + " > " + number;
        else
        // Contains number
        if (ComparisonType.CONTAINS.equals(type))
            columnContains(column, number.toString());

        return null;
    }

    /**
     * Returns null for any comparison type other than EQUAL, LESSER or GREATER, including
     * CONTAINS.
     */
    public String compareColumns(iDatabaseColumn one, iDatabaseColumn another, ComparisonType type) {
        // =
        if (ComparisonType.EQUAL.equals(type))
            return one.getName() + " = " + another.getName();
        else
        // <
        if (ComparisonType.LESSER.equals(type))
            return one.getName() + " < " + another.getName();
        else
        // >
        if (ComparisonType.GREATER.equals(type))
            return one.getName() + " > " + another.getName();

        return null;
    }

    @Override
    public String numberLesser(iDatabaseColumn column, int number) {
        // Passes GREATER, so numberLesser(c, 5) yields "c > 5". The int, long, float and double
        // overloads all behave the same way.
        return compareNumbers(column, number, ComparisonType.GREATER);
    }

    @Override
    public String numberLesser(iDatabaseColumn column, long number) {
        return compareNumbers(column, number, ComparisonType.GREATER);
    }

    @Override
    public String numberLesser(iDatabaseColumn column, float number) {
        return compareNumbers(column, number, ComparisonType.GREATER);
    }

    @Override
    public String numberLesser(iDatabaseColumn column, double number) {
        return compareNumbers(column, number, ComparisonType.GREATER);
    }

    @Override
    public String numberGreater(iDatabaseColumn column, int number) {
        // Passes LESSER, so numberGreater(c, 5) yields "c < 5". The same holds for every overload.
        return compareNumbers(column, number, ComparisonType.LESSER);
    }

    @Override
    public String numberGreater(iDatabaseColumn column, long number) {
        return compareNumbers(column, number, ComparisonType.LESSER);
    }

    @Override
    public String numberGreater(iDatabaseColumn column, float number) {
        return compareNumbers(column, number, ComparisonType.LESSER);
    }

    @Override
    public String numberGreater(iDatabaseColumn column, double number) {
        return compareNumbers(column, number, ComparisonType.LESSER);
    }

    @Override
    public String numberEqual(iDatabaseColumn column, int number) {
        // Produces "col = number" for numeric columns and null for other column types.
        return compareNumbers(column, number, ComparisonType.EQUAL);
    }

    @Override
    public String numberEqual(iDatabaseColumn column, long number) {
        return compareNumbers(column, number, ComparisonType.EQUAL);
    }

    @Override
    public String numberEqual(iDatabaseColumn column, float number) {
        return compareNumbers(column, number, ComparisonType.EQUAL);
    }

    @Override
    public String numberEqual(iDatabaseColumn column, double number) {
        return compareNumbers(column, number, ComparisonType.EQUAL);
    }

    @Override
    public String stringStarts(iDatabaseColumn column, String start) {

        // Only single quotes are escaped. A % or _ in the input still acts as a LIKE wildcard. For
        // example, "O'B" gives "name like 'O''B%'".
        return column.getName() + " like '" + escapeLiteral(start) + "%'";
    }

    @Override
    public String stringEnds(iDatabaseColumn column, String end) {

        // This is the suffix match: the wildcard goes before the escaped text, as in "name like
        // '%son'".
        return column.getName() + " like '%" + escapeLiteral(end) + "'";
    }

    @Override
    public String stringEqual(iDatabaseColumn column, String str) {
        // An empty string matches both empty and NULL values, for example "(c = '' OR c IS NULL)".
        if (str.isEmpty())
            return "(" + isEmpty(column) + " OR " + isNull(column) + ")";

        return column.getName() + " = '" + escapeLiteral(str) + "'";
    }

    @Override
    public String columnContains(iDatabaseColumn column, String str) {
        // Date columns cannot be upper-cased as text, so they are formatted as text before the
        // LIKE comparison.
        if (iDatabaseColumn.ColumnType.DATE.equals(column.getType()) ||
                iDatabaseColumn.ColumnType.NATIVE_DATE.equals(column.getType()))
            return dateColumnContains(column, str);

        // Both sides are upper-cased, which makes the substring match case-insensitive.
        return "UPPER(" + column.getName() + ") like UPPER('%" + escapeLiteral(str) + "%')";
    }

    private static String escapeLiteral(String value) {
        if (value == null)
            return null;

        // Doubling each quote keeps it inside the literal. For example, "it's" becomes "it''s".
        return value.replace("'", "''");
    }

    protected String dateColumnContains(iDatabaseColumn column, String str) {
        // A NATIVE_DATE column is formatted directly. A DATE column holds epoch seconds, as
        // makeDateTime writes them, so it is first converted by adding those seconds to
        // 1970-01-01.
        if (iDatabaseColumn.ColumnType.NATIVE_DATE.equals(column.getType()))
            return "FORMATDATETIME(" + column.getName() + ", 'yyyy-MM-dd HH:mm:ss') LIKE '%" + escapeLiteral(str) + "%'";

        return "FORMATDATETIME(DATEADD('SECOND', " + column.getName() + ", DATE '1970-01-01'), 'yyyy-MM-dd HH:mm:ss') LIKE '%" + escapeLiteral(str) + "%'";
    }

    @Override
    public String isEmpty(iDatabaseColumn column) {

        // Checks for the empty string only. stringEqual pairs this with isNull.
        return column.getName() + " = ''";
    }

    @Override
    public String isNull(iDatabaseColumn column) {

        return column.getName() + " IS NULL";
    }

    @Override
    public iSelectQueryBuilder column(iDatabaseColumn... columns) {
        if (columns == null)
            return this;

        // Columns are added as given, without the null-or-empty name check that column(String,
        // String) applies.
        this.columns.addAll(Arrays.asList(columns));

        return this;
    }

    @Override
    public iSelectQueryBuilder from(iSelectSource source) {
        if (source == null)
            return this;

        // Unlike fromTable, the source keeps its own join even when it is the first one, which
        // affects how appendFrom detects the join mode.
        this.from.add(source);

        return this;
    }

    @Override
    public iSelectQueryBuilder from(List<iSelectSource> sources) {
        if (sources == null || sources.isEmpty())
            return this;

        this.from.addAll(sources);

        return this;
    }

    @Override
    public iSelectQueryBuilder order(iDatabaseColumn column, boolean desc) {
        if (column == null)
            return this;

        // Each call overwrites the direction for the whole ORDER BY list.
        this.desc = desc;
        this.order.add(column);

        return this;
    }

    @Override
    public iSelectQueryBuilder group(iDatabaseColumn... columns) {
        if (columns == null)
            return this;
        // Works like group(String, String): each argument is looked up in the select list by name
        // or alias, and arguments with no match are skipped.
        for (iDatabaseColumn column : columns) {
            for (iDatabaseColumn c : this.columns) {
                if (c.getName().equals(column.getName()) ||
                        (c.getAlias() != null && c.getAlias().equals(column.getAlias()))) {
                    this.group.add(c);
                    break;
                }
            }
        }

        return this;
    }

    @Override
    public String logicalEqual(iDatabaseColumn column, boolean value) {
        // True tests for 1. False also matches NULL, for example "(c = 0 OR c IS NULL)".
        if (value)
            return column.getName() + " = 1";

        return "(" + column.getName() + " = 0 OR " + isNull(column) + ")";
    }
}
