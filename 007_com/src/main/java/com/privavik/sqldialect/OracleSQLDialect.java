/*
 * Oracle dialect that adds nothing to Oracle9SQLDialect; every behaviour is inherited unchanged.
 */
package com.privavik.sqldialect;

import org.hibernate.dialect.Dialect;

public class OracleSQLDialect extends Oracle9SQLDialect {

	public OracleSQLDialect(Dialect hibernateDialect) {
		super(hibernateDialect);
	}

}
