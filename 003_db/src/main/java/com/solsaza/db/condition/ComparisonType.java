/*
 * Names the four kinds of comparison a where condition can carry.
 */
package com.solsaza.db.condition;

public enum ComparisonType{
    EQUAL,
    LESSER,
    GREATER,
    CONTAINS;
}
