/*
 * Names the two ways the parts of a composite condition are joined.
 */
package com.solsaza.db.condition;

public enum ComposeType {
    AND,
    OR;
}
