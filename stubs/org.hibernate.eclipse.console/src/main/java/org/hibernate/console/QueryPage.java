// Stand-in for Hibernate Tools' console (served by no registry): the result of one HQL run (its rows or its failure).
package org.hibernate.console;

import java.util.Collections;
import java.util.List;

public class QueryPage
{
    private final ConsoleConfiguration configuration;

    private final String queryString;

    private final List<?> list;

    private final Throwable exception;

    public QueryPage(ConsoleConfiguration configuration, String queryString, List<?> list, Throwable exception)
    {
        this.configuration = configuration;
        this.queryString = queryString;
        this.list = list == null ? Collections.emptyList() : list;
        this.exception = exception;
    }

    public ConsoleConfiguration getConsoleConfiguration()
    {
        return configuration;
    }

    public String getQueryString()
    {
        return queryString;
    }

    public List<?> getList()
    {
        return list;
    }

    public Throwable getException()
    {
        return exception;
    }
}
