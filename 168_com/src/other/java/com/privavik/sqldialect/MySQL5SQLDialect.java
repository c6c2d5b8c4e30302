/*
 * Uses the MySQL dialect unchanged for MySQL 5.
 */
package com.privavik.sqldialect;

import org.hibernate.dialect.Dialect;

public class MySQL5SQLDialect extends MySQLSQLDialect {

	public MySQL5SQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

}
