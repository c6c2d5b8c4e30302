// Stand-in for Hibernate Tools' HQL editor (served by no registry): a text editor whose document is the HQL query,
// with the query's parameters; the console configuration that runs it is the subclass's choice.
package org.hibernate.eclipse.hqleditor;

import org.eclipse.ui.editors.text.TextEditor;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.QueryInputModel;

public abstract class HQLEditor extends TextEditor
{
    private final QueryInputModel queryInputModel = new QueryInputModel();

    /** The whole document, which is the query. */
    public String getQuery()
    {
        return getDocumentProvider().getDocument(getEditorInput()).get();
    }

    public QueryInputModel getQueryInputModel()
    {
        return queryInputModel;
    }

    public abstract ConsoleConfiguration getConsoleConfiguration();
}
