/*
 * Wizard where the user picks tables for an entity-relationship diagram. It either creates a
 * diagram from a schema or catalog node, or refreshes an existing diagram from a table type node.
 * The constructor used sets the title and decides which page constructor addPages calls. Finishing
 * does no work; callers read the chosen tables through getSelectedTables.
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

    private AbstractSchemaCatalogNode ascNode;
    private TableObjectTypeNode tableObjNode;
    private ERDiagram diagram;
    private CreateERDWizardPage page;
    
    public CreateERDWizard(AbstractSchemaCatalogNode ascNode) {
        this.ascNode = ascNode;
        setWindowTitle(Messages.CreateERDWizard_title_create); 
    }
    
    public CreateERDWizard(TableObjectTypeNode tableObjNode, ERDiagram diagram) {
        this.tableObjNode = tableObjNode;
        this.diagram = diagram;
        setWindowTitle(Messages.CreateERDWizard_title_refresh);
    }
    
    @Override
    public void addPages() {
        super.addPages();
        
        // A non-null schema or catalog node means the create path; otherwise the refresh fields
        // are passed on.
        if (ascNode != null)
            page = new CreateERDWizardPage(ascNode);
        else
            page = new CreateERDWizardPage(tableObjNode, diagram);
        
        addPage(page);
    }

    protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
    }

    /**
     * Returns the page's live list; page is null until addPages runs, and the list is null until
     * the page's controls exist.
     */
    public List getSelectedTables() {
        return page.getSelectedTables();
    }
}
