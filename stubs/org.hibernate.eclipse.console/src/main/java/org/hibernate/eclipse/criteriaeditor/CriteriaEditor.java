// Stand-in for Hibernate Tools' criteria editor (served by no registry): a text editor whose document is the criteria
// code (a BeanShell expression over "session", see ConsoleConfiguration.executeBSHQuery), below the toolbar that the
// subclass makes; the subclass enables its execute action as the text changes.
package org.hibernate.eclipse.criteriaeditor;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;

public abstract class CriteriaEditor extends TextEditor
{
    @Override
    public void createPartControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        composite.setLayout(layout);
        createToolbar(composite);
        Composite text = new Composite(composite, SWT.NONE);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));
        text.setLayout(new FillLayout());
        super.createPartControl(text);
        getDocumentProvider().getDocument(getEditorInput()).addDocumentListener(new IDocumentListener()
        {
            public void documentAboutToBeChanged(DocumentEvent event)
            {
            }

            public void documentChanged(DocumentEvent event)
            {
                updateExecButton();
            }
        });
        updateExecButton();
    }

    protected abstract void createToolbar(Composite parent);

    protected abstract void updateExecButton();

    /** The whole document, which is the criteria code. */
    public String getQueryString()
    {
        return getDocumentProvider().getDocument(getEditorInput()).get();
    }

    /** The name of the console configuration that runs the criteria. */
    public abstract String getConsoleConfigurationName();
}
