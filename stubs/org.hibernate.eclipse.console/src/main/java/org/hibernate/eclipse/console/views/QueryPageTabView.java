// Stand-in for Hibernate Tools' console (served by no registry): the query results view; it lists the rows of the
// latest HQL run (each row's values, or the failure) as KnownConfigurations hands the pages over.
package org.hibernate.eclipse.console.views;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.console.QueryPage;
import org.eclipse.ui.part.ViewPart;

public class QueryPageTabView extends ViewPart implements KnownConfigurations.IQueryPageListener
{
    private List list;

    @Override
    public void createPartControl(Composite parent)
    {
        list = new List(parent, SWT.V_SCROLL | SWT.H_SCROLL);
        KnownConfigurations.getInstance().addQueryPageListener(this);
        QueryPage last = KnownConfigurations.getInstance().getLastQueryPage();
        if (last != null)
        {
            show(last);
        }
    }

    @Override
    public void dispose()
    {
        KnownConfigurations.getInstance().removeQueryPageListener(this);
        super.dispose();
    }

    public void pageAdded(final QueryPage page)
    {
        if (list != null && !list.isDisposed())
        {
            list.getDisplay().asyncExec(new Runnable()
            {
                public void run()
                {
                    if (!list.isDisposed())
                    {
                        show(page);
                    }
                }
            });
        }
    }

    private void show(QueryPage page)
    {
        list.removeAll();
        setContentDescription(page.getConsoleConfiguration().getName() + ": " + page.getQueryString());
        if (page.getException() != null)
        {
            list.add(String.valueOf(page.getException()));
            return;
        }
        for (Object row : page.getList())
        {
            list.add(row instanceof Object[] ? Arrays.toString((Object[]) row) : String.valueOf(row));
        }
    }

    @Override
    public void setFocus()
    {
        list.setFocus();
    }
}
