/*
 * Uses the common select query builder for H2 without changes.
 */
package com.solsaza.db.h2;

import com.solsaza.db.CommonSelectQueryBuilder;

public class H2SelectQueryBuilder extends CommonSelectQueryBuilder {
}
