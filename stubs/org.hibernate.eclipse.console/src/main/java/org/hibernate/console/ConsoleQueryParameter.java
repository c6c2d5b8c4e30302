// Stand-in for Hibernate Tools' console (served by no registry): one named parameter of an HQL query.
package org.hibernate.console;

public class ConsoleQueryParameter
{
    private final String name;

    private final Object value;

    public ConsoleQueryParameter(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }
}
