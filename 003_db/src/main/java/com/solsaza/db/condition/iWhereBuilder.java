/*
 * Declares the fluent where builder that WhereBuilder implements: every and/or method returns a
 * builder for chaining, the column forms take a column, comparison and constant, getWhere yields
 * the built condition, and clear starts over.
 */
package com.solsaza.db.condition;

import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iSelectQueryBuilder.iWhereCondition;

public interface iWhereBuilder{

    public iWhereBuilder and(iDatabaseColumn column, ComparisonType cType, Object constant);
    public iWhereBuilder andNot(iDatabaseColumn column, ComparisonType cType, Object constant);
    public iWhereBuilder or(iDatabaseColumn column, ComparisonType cType, Object constant);
    public iWhereBuilder orNot(iDatabaseColumn column, ComparisonType cType, Object constant);

    public iWhereBuilder and(iWhereCondition whereCondition);
    public iWhereBuilder and();
    public iWhereBuilder or(iWhereCondition whereCondition);
    public iWhereBuilder or();

    public CompositeWhereCondition getWhere();

    public ComposeType getComposeType();

    void clear();
}
