/*
 * Sybase 11 dialect with no changes; everything comes from SybaseSQLDialect.
 */
package com.privavik.sqldialect;

import org.hibernate.dialect.Dialect;

public class Sybase11SQLDialect extends SybaseSQLDialect {

	public Sybase11SQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

}
