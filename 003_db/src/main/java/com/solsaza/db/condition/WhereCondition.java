/*
 * A single comparison of a column against a constant, optionally negated, with a getter and setter
 * for each part and a readable text form.
 */
package com.solsaza.db.condition;

import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iSelectQueryBuilder.iWhereCondition;

public class WhereCondition implements iWhereCondition {

    private boolean not = false;
    private iDatabaseColumn column = null;
    private ComparisonType comparisonType = null;
    private Object constant = null;


    /**
     * Leaves not false and every other field null until setters run.
     */
    public WhereCondition() { }


    public WhereCondition(boolean not, iDatabaseColumn column, ComparisonType cType, Object constant) {
        this.not = not;
        this.column = column;
        this.comparisonType = cType;
        this.constant = constant;
    }


    public boolean isNot() { return not; }

    public void setNot(boolean not) { this.not = not; }


    public iDatabaseColumn getColumn() { return column; }

    public void setColumn(iDatabaseColumn column) { this.column = column; }


    public ComparisonType getComparisonType() { return comparisonType; }

    public void setComparisonType(ComparisonType comparisonType) { this.comparisonType = comparisonType; }


    public Object getConstant() { return this.constant; }

    public void setConstant(Object constant) { this.constant = constant; }


    /**
     * Each part is followed by a space, and a null constant prints as NULL: negated, a column
     * whose text is age, GREATER and 5 give "NOT age GREATER 5 "; a null column prints as null.
     */
    public String toString(){

        StringBuilder b = new StringBuilder();

        if(not){
            b.append("NOT ");
        }

        b.append(column).append(" ");

        b.append(comparisonType).append(" ");

        b.append(constant == null ? "NULL" : constant.toString()).append(" ");

        return b.toString();
    }
}
