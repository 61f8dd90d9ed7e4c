/*
 * Builds a where tree from fluent and/or calls. The root joins conditions by its compose type, and
 * conditions joined by the other type collect in a pending tail. The tail moves into the root when
 * a root-type condition arrives, when the matching no-argument and()/or() is called, or when
 * getWhere is read. With a no-argument builder, and(a) makes an AND root from a, or(b) stores b as
 * the tail, or(c) turns the tail into (b OR c), and and(d) adds that group and then d, giving a
 * AND (b OR c) AND d.
 */
package com.solsaza.db.condition;

import com.solsaza.db.column.iDatabaseColumn;
import com.solsaza.db.iSelectQueryBuilder.iWhereCondition;

public class WhereBuilder implements iWhereBuilder {

    private CompositeWhereCondition where = null;
    /**
     * Conditions joined by the type opposite the root's, not yet in the root; either one condition
     * or a group.
     */
    private iWhereCondition currentTail = null;

    public WhereBuilder(){

    }


    public WhereBuilder(ComposeType composeType){
        this.where = new CompositeWhereCondition(composeType);
    }


    public WhereBuilder and(iDatabaseColumn column, ComparisonType cType, Object constant){
        return and(new WhereCondition(false, column, cType, constant));
    }


    public WhereBuilder andNot(iDatabaseColumn column, ComparisonType cType, Object constant){
        return and(new WhereCondition(true, column, cType, constant));
    }


    public WhereBuilder or(iDatabaseColumn column, ComparisonType cType, Object constant){
        return or(new WhereCondition(false, column, cType, constant));
    }


    public WhereBuilder orNot(iDatabaseColumn column, ComparisonType cType, Object constant){
        return or(new WhereCondition(true, column, cType, constant));
    }


    public WhereBuilder and(iWhereCondition f){
        if(f == null){
            return this;
        }
        addWhereCondition(f, ComposeType.AND);
        return this;
    }


    public WhereBuilder and(){
        // Flushes the tail only under an AND root; under an OR root this call does nothing.
        if(this.where != null && ComposeType.AND.equals(this.where.getComposeType()) && currentTail != null){
            this.where.addPart(currentTail);
            currentTail = null;
        }
        return this;
    }


    public WhereBuilder or(iWhereCondition f){

        if(f == null){ return this; }

        addWhereCondition(f, ComposeType.OR);

        return this;
    }


    public WhereBuilder or(){
        if(this.where != null && ComposeType.OR.equals(this.where.getComposeType()) && currentTail != null){
            this.where.addPart(currentTail);
            currentTail = null;
        }
        return this;
    }


    protected void addWhereCondition(iWhereCondition f, ComposeType composeType){

        // The first condition gets a root of the compose type of the method that added it; a
        // composite becomes the root itself.
        if(where == null){
            if(f instanceof CompositeWhereCondition){
                where = (CompositeWhereCondition)f;
            }
            else{
                where = new CompositeWhereCondition(f, composeType);
            }
        }
        else{

            if(composeType == where.getComposeType() ){
                if(currentTail != null){
                    where.addPart(currentTail);
                    currentTail = null;
                }

                where.addPart(f);

                return;
            }

            if(currentTail != null){

                CompositeWhereCondition composeTail = null;
                if(currentTail instanceof CompositeWhereCondition){
                    composeTail = (CompositeWhereCondition)(currentTail);
                }

                // A composite tail of the root's own type is wrapped in a new group of this type
                // before f is added, so f is joined by this type.
                if(composeTail != null && composeTail.getComposeType() != composeType){
                    CompositeWhereCondition group = new CompositeWhereCondition(composeType);
                    group.addPart(composeTail);
                    composeTail = group;
                }

                if(composeTail == null){
                    // A single tail condition becomes a group of this type with that condition as
                    // its base.
                    composeTail = new CompositeWhereCondition(currentTail, composeType);
                }

                composeTail.addPart(f);

                currentTail = composeTail;
            }
            else{
                currentTail = f;
            }
        }
    }


    public CompositeWhereCondition getWhere(){

        // Flushes the tail first, so calling this mid-build closes the open group; returns null
        // when nothing was added, even with a compose type given.
        if(where != null && currentTail != null){
            where.addPart(currentTail);
            currentTail = null;
        }

        if(where != null && where.getColumn() == null && where.getParts().isEmpty()){
            return null;    // no conditions
        }

        return where;
    }


    @Override
    public ComposeType getComposeType() {
        // Null before the first condition on a builder made without a compose type.
        if(where == null){ return null; }
        return where.getComposeType();
    }


    /**
     * Also drops any compose type given to the constructor, so the next method called picks the
     * root type.
     */
    public void clear(){
        where = null;
        currentTail = null;
    }
}
