// Stand-in for Hibernate Tools' console (served by no registry): the unchecked failure of a console configuration.
package org.hibernate.console;

public class HibernateConsoleRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public HibernateConsoleRuntimeException(String message)
    {
        super(message);
    }

    public HibernateConsoleRuntimeException(Throwable cause)
    {
        super(cause);
    }

    public HibernateConsoleRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
