/*
 * HSQLDB dialect that adds nothing to the inherited generic behaviour.
 */
package com.privavik.sqldialect;

import org.hibernate.dialect.Dialect;

public class HSQLSQLDialect extends MESQLDialect {

	public HSQLSQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}
}
