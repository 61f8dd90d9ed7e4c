/*
 * Holds the name and optional alias that a concrete column reports through getName and getAlias.
 * Both are fixed at construction, and the one-argument constructor leaves the alias null.
 */
package com.solsaza.db.column;

public abstract class AbstractDatabaseColumn implements iDatabaseColumn {

  private final String name;
  private final String alias;

  public AbstractDatabaseColumn(String name) {
    this(name, null);
  }

  public AbstractDatabaseColumn(String name, String alias) {
    this.name = name;
    this.alias = alias;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getAlias() {
    return alias;
  }

}
