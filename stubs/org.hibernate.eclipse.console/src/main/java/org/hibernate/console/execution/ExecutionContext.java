// Stand-in for Hibernate Tools' console (served by no registry): runs commands with a configuration's class loader
// (the project's classes, its JDBC driver) as the thread's context class loader.
package org.hibernate.console.execution;

public interface ExecutionContext
{
    interface Command
    {
        Object execute();
    }

    Object execute(Command command);
}
