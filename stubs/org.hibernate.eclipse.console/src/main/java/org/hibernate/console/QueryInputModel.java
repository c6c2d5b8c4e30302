// Stand-in for Hibernate Tools' console (served by no registry): the parameters an HQL editor's query runs with.
package org.hibernate.console;

import java.util.ArrayList;
import java.util.List;

public class QueryInputModel
{
    private final List<ConsoleQueryParameter> parameters = new ArrayList<ConsoleQueryParameter>();

    public synchronized void setParameters(List<ConsoleQueryParameter> newParameters)
    {
        parameters.clear();
        parameters.addAll(newParameters);
    }

    public synchronized ConsoleQueryParameter[] getQueryParametersForQuery()
    {
        return parameters.toArray(new ConsoleQueryParameter[parameters.size()]);
    }
}
