/*
 * Firebird dialect that uses the inherited generic behaviour unchanged.
 */
package com.privavik.sqldialect;

import org.hibernate.dialect.Dialect;

public class FirebirdSQLDialect extends MESQLDialect {

    public FirebirdSQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

}
