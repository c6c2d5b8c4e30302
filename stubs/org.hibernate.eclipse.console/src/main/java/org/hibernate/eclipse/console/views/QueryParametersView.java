// Stand-in for Hibernate Tools' console (served by no registry): the query parameters view; each line "name=value"
// becomes a named parameter of the active HQL editor's query.
package org.hibernate.eclipse.console.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;
import org.hibernate.console.ConsoleQueryParameter;
import org.hibernate.eclipse.hqleditor.HQLEditor;

public class QueryParametersView extends ViewPart
{
    private Text text;

    @Override
    public void createPartControl(Composite parent)
    {
        text = new Text(parent, SWT.MULTI | SWT.V_SCROLL);
        text.addModifyListener(e -> apply());
    }

    private void apply()
    {
        IEditorPart editor = getSite().getPage().getActiveEditor();
        if (!(editor instanceof HQLEditor))
        {
            return;
        }
        java.util.List<ConsoleQueryParameter> params = new java.util.ArrayList<ConsoleQueryParameter>();
        for (String line : text.getText().split("\\R"))
        {
            int eq = line.indexOf('=');
            if (eq > 0)
            {
                params.add(new ConsoleQueryParameter(line.substring(0, eq).trim(), line.substring(eq + 1).trim()));
            }
        }
        ((HQLEditor) editor).getQueryInputModel().setParameters(params);
    }

    @Override
    public void setFocus()
    {
        text.setFocus();
    }
}
