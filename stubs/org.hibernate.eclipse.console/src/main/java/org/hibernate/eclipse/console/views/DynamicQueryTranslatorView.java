// Stand-in for Hibernate Tools' console (served by no registry): the view that shows the SQL that Hibernate makes of the
// HQL editor's query, translated by Hibernate's own query translator on the editor's session factory.
package org.hibernate.eclipse.console.views;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.eclipse.hqleditor.HQLEditor;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.hql.QueryTranslator;
import org.hibernate.hql.ast.ASTQueryTranslatorFactory;

public class DynamicQueryTranslatorView extends ViewPart
{
    private Text text;

    @Override
    public void createPartControl(Composite parent)
    {
        text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
    }

    @Override
    public void setFocus()
    {
        text.setFocus();
    }

    /** Shows the SQL of the editor's query, or why there is none. */
    public void updateText(HQLEditor editor)
    {
        text.setText(translate(editor.getConsoleConfiguration(), editor.getQuery()));
    }

    public static String translate(ConsoleConfiguration cc, String hql)
    {
        if (cc == null || !cc.isSessionFactoryCreated())
        {
            return "No session factory: build the Hibernate configuration first.";
        }
        try
        {
            QueryTranslator translator = new ASTQueryTranslatorFactory().createQueryTranslator(hql, hql, Collections.EMPTY_MAP,
                    (SessionFactoryImplementor) cc.getSessionFactory());
            translator.compile(Collections.EMPTY_MAP, false);
            return translator.getSQLString();
        }
        catch (RuntimeException e)
        {
            return String.valueOf(e.getMessage());
        }
    }
}
