package org.hibernate.dialect;

/**
 * Derby dialect that does not support COMMENT ON.
 */
public class MEDerbyDialect extends DerbyDialect {
	/**
	 * Hibernate then leaves COMMENT ON statements out of generated DDL.
	 */
	@Override
	public boolean supportsCommentOn() {
		return false;
	}

}
