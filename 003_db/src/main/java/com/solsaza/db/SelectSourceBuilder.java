/*
 * Collects the FROM-clause sources of a select query in the order they are added, each one a table
 * or sub-query with a name, alias, join kind and optional ON condition. Each shortcut method
 * builds a TableSource or QuerySource with a fixed SqlJoin and passes it to join. join appends it
 * to one shared list and returns the builder, so calls can be chained. getSource hands out that
 * same list, and clear empties it so the builder can be reused.
 */
package com.solsaza.db;

import com.solsaza.db.iSelectQueryBuilder.SqlJoin;
import com.solsaza.db.iSelectQueryBuilder.iSelectSource;
import com.solsaza.db.iSelectQueryBuilder.iWhereCondition;

import java.util.LinkedList;
import java.util.List;

public class SelectSourceBuilder {
	public static class TableSource implements iSelectSource {
		private String name;
		private String alias;
        /**
         * Defaults to INNER so a source made with the no-argument or two-argument constructor
         * still has a join kind; on stays null until a condition is given.
         */
        private SqlJoin join = SqlJoin.INNER;
        private iWhereCondition on = null;
        
        /**
         * Leaves name and alias null until the setters are called.
         */
        public TableSource(){}
        
		public TableSource(String name, String alias) {
			super();
			this.name = name;
			this.alias = alias;
		}
		
        public TableSource(String name, String alias, SqlJoin join, iWhereCondition on){
			this(name, alias);
        	this.join = join;
        	this.on = on;
        }

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getAlias() {
			return alias;
		}

		@Override
		public boolean isSubQuery() {
			return false;
		}

		@Override
		public SqlJoin getJoin() {
			return join;
		}

		@Override
		public iWhereCondition getOn() {
			return on;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public void setJoin(SqlJoin join) {
			this.join = join;
		}

		public void setOn(iWhereCondition on) {
			this.on = on;
		}
		
		@Override
		public String toString() {
			// Joins the parts with spaces, giving text such as "LEFT orders as o on " followed by
			// the condition's own string form.
			return getJoin()+" "+getName()+" as "+getAlias()+" on "+getOn();
		}
	}
	
	/**
	 * Keeps the sub-query SQL in the inherited name field; only isSubQuery and toString differ
	 * from a table source.
	 */
	public static class QuerySource extends TableSource {
		public QuerySource(String query, String alias, SqlJoin join, iWhereCondition on){
			super(query, alias, join, on);
		}
		public QuerySource(iSelectQueryBuilder query, String alias, SqlJoin join, iWhereCondition on){
			// select() runs once here and its String result is stored, so later changes to the
			// passed builder do not alter this source.
			super(query.select(), alias, join, on);
		}
		@Override
		public boolean isSubQuery() {
			return true;
		}

		@Override
		public String toString() {
			// Wraps the sub-query in parentheses, e.g. "LEFT (select ...) as q"; the ON condition
			// is not part of this text.
			return getJoin()+" ("+getName()+") as "+getAlias();
		}
	}
	
	/**
	 * LinkedList keeps sources in the order join was called.
	 */
	private List<iSelectSource> sources = new LinkedList<iSelectSource>();
	
	public List<iSelectSource> getSource() {
		// Returns the live list rather than a copy, so callers see later joins and a later clear.
		return sources;
	}

	/**
	 * The overloads without onCondition pass null, so the source carries no ON condition.
	 */
	public SelectSourceBuilder tableInnerJoin(String name, String alias){
		return join(new TableSource(name, alias, SqlJoin.INNER, null));
	}

	public SelectSourceBuilder tableOuterJoin(String name, String alias){
		return join(new TableSource(name, alias, SqlJoin.OUTER, null));
	}

	public SelectSourceBuilder tableLeftJoin(String name, String alias){
		return join(new TableSource(name, alias, SqlJoin.LEFT, null));
	}

	public SelectSourceBuilder tableRightJoin(String name, String alias){
		return join(new TableSource(name, alias, SqlJoin.RIGHT, null));
	}

	public SelectSourceBuilder queryInnerJoin(iSelectQueryBuilder query, String alias){
		return join(new QuerySource(query, alias, SqlJoin.INNER, null));
	}

	public SelectSourceBuilder queryOuterJoin(iSelectQueryBuilder query, String alias){
		return join(new QuerySource(query, alias, SqlJoin.OUTER, null));
	}

	public SelectSourceBuilder queryLeftJoin(iSelectQueryBuilder query, String alias){
		return join(new QuerySource(query, alias, SqlJoin.LEFT, null));
	}

	public SelectSourceBuilder queryRightJoin(iSelectQueryBuilder query, String alias){
		return join(new QuerySource(query, alias, SqlJoin.RIGHT, null));
	}
	
	public SelectSourceBuilder tableInnerJoin(String name, String alias, iWhereCondition onCondition){
		return join(new TableSource(name, alias, SqlJoin.INNER, onCondition));
	}

	public SelectSourceBuilder tableOuterJoin(String name, String alias, iWhereCondition onCondition){
		return join(new TableSource(name, alias, SqlJoin.OUTER, onCondition));
	}

	public SelectSourceBuilder tableLeftJoin(String name, String alias, iWhereCondition onCondition){
		return join(new TableSource(name, alias, SqlJoin.LEFT, onCondition));
	}

	public SelectSourceBuilder tableRightJoin(String name, String alias, iWhereCondition onCondition){
		return join(new TableSource(name, alias, SqlJoin.RIGHT, onCondition));
	}

	public SelectSourceBuilder queryInnerJoin(iSelectQueryBuilder query, String alias, iWhereCondition onCondition){
		return join(new QuerySource(query, alias, SqlJoin.INNER, onCondition));
	}

	public SelectSourceBuilder queryOuterJoin(iSelectQueryBuilder query, String alias, iWhereCondition onCondition){
		return join(new QuerySource(query, alias, SqlJoin.OUTER, onCondition));
	}

	public SelectSourceBuilder queryLeftJoin(iSelectQueryBuilder query, String alias, iWhereCondition onCondition){
		return join(new QuerySource(query, alias, SqlJoin.LEFT, onCondition));
	}

	public SelectSourceBuilder queryRightJoin(iSelectQueryBuilder query, String alias, iWhereCondition onCondition){
		return join(new QuerySource(query, alias, SqlJoin.RIGHT, onCondition));
	}
	
	/**
	 * Accepts any iSelectSource, including ones built elsewhere; duplicates and null are appended
	 * as they are, since LinkedList allows both.
	 */
	public SelectSourceBuilder join(iSelectSource source){
		sources.add(source);
		return this;
	}

	public void clear() {
		sources.clear();
	}
}
