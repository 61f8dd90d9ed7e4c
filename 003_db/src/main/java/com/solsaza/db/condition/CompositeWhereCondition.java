/*
 * A where condition that also holds further conditions joined by one compose type, so conditions
 * nest into a tree. Its own column, comparison and constant come from the base class and print
 * before its parts.
 */
package com.solsaza.db.condition;

import com.solsaza.db.iSelectQueryBuilder.iCompositeWhereCondition;
import com.solsaza.db.iSelectQueryBuilder.iWhereCondition;

import java.util.LinkedList;
import java.util.List;

public class CompositeWhereCondition extends WhereCondition implements iCompositeWhereCondition {

    /**
     * Stays AND in the one-argument copy constructor, even when the copied condition is an OR
     * composite.
     */
    private ComposeType composeType = ComposeType.AND;
    private List<iWhereCondition> parts = new LinkedList<>();


    public CompositeWhereCondition(ComposeType composeType) {
        super(false, null, null, null);
        this.composeType = composeType;
    }


    public CompositeWhereCondition(iWhereCondition f) {
        super(f.isNot(), f.getColumn(), f.getComparisonType(), f.getConstant());
        if(f instanceof iCompositeWhereCondition){
            // The parts list is kept without copying, so later addPart calls also change f's list
            // when f is a CompositeWhereCondition.
            this.parts = ((iCompositeWhereCondition)f).getParts();
        }
    }


    public CompositeWhereCondition(iWhereCondition f, ComposeType composeType) {
        this(f);
        this.composeType = composeType;
    }


    public ComposeType getComposeType() { return composeType; }

    public void setComposeType(ComposeType compose) { this.composeType = compose; }


    public List<iWhereCondition> getParts(){ return parts; }

    public void setParts(List<iWhereCondition> parts){ this.parts = parts; }


    public void addPart(iWhereCondition f){
        if(f != null){
            parts.add(f);
        }
    }


    public String toString(){

        StringBuilder b = new StringBuilder("(");

        b.append(super.toString());

        for(iWhereCondition f : parts){
            b.append("\n\n" + composeType + "\t");
            b.append(f.toString());
        }

        b.append(")");

        return b.toString();
    }
}
