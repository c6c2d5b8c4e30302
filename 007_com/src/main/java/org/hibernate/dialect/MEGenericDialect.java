package org.hibernate.dialect;

/*
 * Generic dialect without customizations.
 */
public class MEGenericDialect extends Dialect {

}
