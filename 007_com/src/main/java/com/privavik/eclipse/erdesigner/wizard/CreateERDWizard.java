/*
 * Wraps one table-selection page in a wizard that either creates an ER diagram from a schema or
 * catalog node or refreshes the tables of an existing diagram; the constructor used decides which
 * fields are set and which window title shows.
 */
package com.privavik.eclipse.erdesigner.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateERDWizard extends NewCoreWizard {

    private CreateERDWizardPage page;
    private AbstractSchemaCatalogNode ascNode;
    private TableObjectTypeNode tableObjNode;
    private ERDiagram diagram;

    public CreateERDWizard(AbstractSchemaCatalogNode ascNode) {
        this.ascNode = ascNode;
        setWindowTitle(Messages.CreateERDWizard_title_create);
    }

    public CreateERDWizard(TableObjectTypeNode tableObjNode, ERDiagram diagram) {
        this.tableObjNode = tableObjNode;
        this.diagram = diagram;
        setWindowTitle(Messages.CreateERDWizard_title_refresh);
    }
    
    public void addPages() {
        super.addPages();
        // A non-null ascNode marks the create path; otherwise the refresh constructor ran, and its
        // node and diagram go to the page instead.
        if (ascNode != null) {
            page = new CreateERDWizardPage(ascNode);
        }
        else {
            page = new CreateERDWizardPage(tableObjNode, diagram);            
        }
        addPage(page);
    }

    /**
     * Finishing does no work here; callers read the chosen tables through getSelectedTables, which
     * needs addPages to have created the page first.
     */
    protected void finishPage(IProgressMonitor monitor)
            throws InterruptedException, CoreException {
    }

    public List getSelectedTables() {
        return page.getSelectedTables();
    }
}
