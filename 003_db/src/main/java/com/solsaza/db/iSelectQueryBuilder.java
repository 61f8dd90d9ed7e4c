/*
 * Contract for a fluent builder of SQL SELECT text. The condition helpers return SQL fragments for
 * comparisons on columns. and, or, from, column, order, group and limit add to the query and
 * return the builder for chaining, and select produces the final string. newInstance gives a
 * separate builder, which SmartDataSource uses to give each caller its own copy of a dialect
 * prototype. The nested types describe conditions as a column, comparison and constant, possibly
 * composed of parts, and FROM sources with a join kind and ON condition.
 */
package com.solsaza.db;

import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.condition.ComparisonType;
import com.solsaza.db.condition.ComposeType;

import java.util.Date;
import java.util.List;

public interface iSelectQueryBuilder {
    String getDateTimeFormat();

    /**
     * SmartDataSource puts this value into SQL Server's SET DATEFORMAT and Oracle's
     * NLS_DATE_FORMAT, so each dialect must return text that its database accepts there.
     */
    String getDatabaseDateTimeFormat();

    String makeDateTime(Date date);


    String dateAfter(iDatabaseColumn field, Date date);


    String dateBefore(iDatabaseColumn field, Date date);


    String dateEqual(iDatabaseColumn field, Date date);


    String numberLesser(iDatabaseColumn field, int const_);


    String numberLesser(iDatabaseColumn field, long const_);


    String numberLesser(iDatabaseColumn field, float const_);


    String numberLesser(iDatabaseColumn field, double const_);


    String numberGreater(iDatabaseColumn field, int const_);


    String numberGreater(iDatabaseColumn field, long const_);


    String numberGreater(iDatabaseColumn field, float const_);


    String numberGreater(iDatabaseColumn field, double const_);


    String numberEqual(iDatabaseColumn field, int const_);


    String numberEqual(iDatabaseColumn field, long const_);


    String numberEqual(iDatabaseColumn field, float const_);


    String numberEqual(iDatabaseColumn field, double const_);


    String stringStarts(iDatabaseColumn field, String string);


    String stringEnds(iDatabaseColumn field, String string);


    String stringEqual(iDatabaseColumn field, String string);


    String columnContains(iDatabaseColumn expression, String string);


    String logicalEqual(iDatabaseColumn col, boolean value);


    String isEmpty(iDatabaseColumn col);


    String isNull(iDatabaseColumn col);


    void clear();


    iSelectQueryBuilder and(iWhereCondition condition);
    iSelectQueryBuilder or(iWhereCondition condition);

    iSelectQueryBuilder and(String chain);
    iSelectQueryBuilder or(String chain);

    iSelectQueryBuilder and();

    iSelectQueryBuilder or();


    /**
     * SelectSourceBuilder has one table and one query shortcut for each of these four values, and
     * its toString output prints the constant name, e.g. INNER.
     */
    enum SqlJoin{
        INNER, OUTER, LEFT, RIGHT
    }

    iSelectQueryBuilder fromTable(String table, String alias, SqlJoin join, String onCondition);
    iSelectQueryBuilder fromTable(String table, String alias, String onCondition);
    iSelectQueryBuilder fromTable(String table, String alias);
    iSelectQueryBuilder fromTable(String table);

    iSelectQueryBuilder fromQuery(String query, String alias, SqlJoin join, String onCondition);

    iSelectQueryBuilder from(iSelectSource selectSource);
    /**
     * Takes, for example, the list built by SelectSourceBuilder.getSource.
     */
    iSelectQueryBuilder from(List<iSelectSource> sources);

    iSelectQueryBuilder column(String table, String field);

    iSelectQueryBuilder column(iDatabaseColumn... fields);

    iSelectQueryBuilder column(String field);

    iSelectQueryBuilder allColumns();

    iSelectQueryBuilder order(iDatabaseColumn field, boolean ascending);

    iSelectQueryBuilder order(String table, String field, boolean ascending);

    iSelectQueryBuilder group (String table, String field);

    iSelectQueryBuilder group (iDatabaseColumn... field);

    /**
     * Boxed parameters let callers pass null for either value.
     */
    iSelectQueryBuilder limit(Integer offset, Integer count);

    String select();

    iSelectQueryBuilder newInstance();

    static public interface iWhereCondition{
        boolean isNot();
        iDatabaseColumn getColumn();
        ComparisonType getComparisonType();
        Object getConstant();
    }

    /**
     * Extends iWhereCondition, so a composite can sit among another composite's parts.
     */
    public static interface iCompositeWhereCondition extends iWhereCondition{

        ComposeType getComposeType();

        List<iWhereCondition> getParts();
    }

    /**
     * isSubQuery tells whether getName holds a table name or sub-query SQL text, as in
     * SelectSourceBuilder.
     */
    static public interface iSelectSource{
        String getName();
        String getAlias();
        boolean isSubQuery();
        SqlJoin getJoin();
        iWhereCondition getOn();
    }
}
