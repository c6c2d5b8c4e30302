// Stand-in for Hibernate Tools' project nature (served by no registry): only its id, which the product removes
// from projects it turns into its own Hibernate projects (the plug-in id with the nature's name).
package org.hibernate.eclipse.nature;

public class HibernateNature
{
    public static final String ID = "org.hibernate.eclipse.hibernateNature";
}
