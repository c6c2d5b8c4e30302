// Stand-in for Hibernate Tools' console (served by no registry): the execution context over one class loader; the
// thread's context class loader is that loader while a command runs, and the former one again afterwards.
package org.hibernate.console.execution;

public class DefaultExecutionContext implements ExecutionContext
{
    private final ClassLoader loader;

    public DefaultExecutionContext(ClassLoader loader)
    {
        this.loader = loader;
    }

    /** key: the name of the configuration the context belongs to. */
    public DefaultExecutionContext(String key, ClassLoader loader)
    {
        this(loader);
    }

    public Object execute(Command command)
    {
        Thread thread = Thread.currentThread();
        ClassLoader former = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try
        {
            return command.execute();
        }
        finally
        {
            thread.setContextClassLoader(former);
        }
    }
}
