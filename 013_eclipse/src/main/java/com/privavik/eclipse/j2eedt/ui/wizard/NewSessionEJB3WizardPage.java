/*
 * Creates an EJB 3 session bean class, plus optional local and remote business interfaces, from
 * one wizard page. createType first builds each checked interface through an inner interface page,
 * and then builds the bean itself. That inner page takes its package, name and generated members
 * from this page. The mode field records which type is being built, so getTypeName can add a
 * "Local" or "Remote" suffix and createTypeMembers can choose the matching annotation. When the
 * EJB project has a client jar, interfaces go into the matching location of the client project;
 * otherwise they go into this page's package.
 */
package com.privavik.eclipse.j2eedt.ui.wizard;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.j2eedt.core.Messages;
import com.privavik.eclipse.j2eedt.ui.J2EEUICore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.internal.core.JavaModelManager;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.ui.wizards.NewInterfaceWizardPage;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jst.j2ee.project.EJBUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public class NewSessionEJB3WizardPage extends NewEntityEJB3WizardPage {
	/**
	 * Values for mode: NORMAL is the bean class, LOCAL and REMOTE are the interfaces.
	 */
	private static final int NORMAL = 0;
	private static final int LOCAL = 1;
	private static final int REMOTE = 2;
	private static ImageDescriptor wizardPageImageDesc = J2EEUICore
			.getDefault().getImageDescriptor("icons/wizban/session_bean_wiz.gif"); //$NON-NLS-1$

	/**
	 * Radio group where index 0 is stateless and index 1 is stateful, read through isSelected(0)
	 * when the bean is annotated.
	 */
	private SelectionButtonDialogFieldGroup sTypeDF;
	private SelectionButtonDialogField localIFDF;
	private SelectionButtonDialogField remoteIFDF;
	/**
	 * Set by createType before each type is generated, and read back by getTypeName and
	 * createTypeMembers, including when the inner interface page calls them.
	 */
	private int mode;

	public NewSessionEJB3WizardPage() {
		super();
		setImageDescriptor(wizardPageImageDesc);
		setTitle(Messages.NewSessionEJB3WizardPage_title_session_bean);
		setDescription(Messages.NewSessionEJB3WizardPage_description_new_ejb3_session_bean);
	}

	protected void createCustomContent(Composite composite, int nColumns) {
		sTypeDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] {
				Messages.NewSessionEJB3WizardPage_radio_stateless,
				Messages.NewSessionEJB3WizardPage_radio_stateful }, nColumns);

		sTypeDF
				.setLabelText(Messages.NewSessionEJB3WizardPage_label_session_type);
		sTypeDF.doFillIntoGrid(composite, nColumns);
		
		Label l = new Label(composite, SWT.NONE);
		l.setText(Messages.NewSessionEJB3WizardPage_label_create_interface);
		
		// Nested four-column composite spanning three parent columns beside the label, so both
		// checkboxes (two cells each) share one row.
		Composite temp = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		temp.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		temp.setLayoutData(gd);

		localIFDF = new SelectionButtonDialogField(SWT.CHECK);
		localIFDF
				.setLabelText(Messages.NewSessionEJB3WizardPage_check_local);
		localIFDF.doFillIntoGrid(temp, 2);

		remoteIFDF = new SelectionButtonDialogField(SWT.CHECK);
		remoteIFDF
				.setLabelText(Messages.NewSessionEJB3WizardPage_check_remote);
		remoteIFDF.doFillIntoGrid(temp, 2);
		
	}
	
	/**
	 * Mode must be set before each createType call, because the inner page calls back into this
	 * page for the name and members. With the name "Cart" and both boxes checked, CartLocal,
	 * CartRemote and then Cart are created, in that order.
	 */
	public void createType(IProgressMonitor monitor) throws CoreException, InterruptedException {
		if (localIFDF.isSelected()) {
			mode = LOCAL;
			NewInterfaceWizardPage page = new NewSessionInterfaceWizardPage();
			page.createType(monitor);
		}
		if (remoteIFDF.isSelected()) {
			mode = REMOTE;
			NewInterfaceWizardPage page = new NewSessionInterfaceWizardPage();
			page.createType(monitor);
		}
		
		// Reset so the bean class gets the plain name and a Stateless or Stateful annotation
		// rather than an interface suffix.
		mode = NORMAL;
		super.createType(monitor);
	}

	/**
	 * Appends a suffix for interfaces, so "Cart" becomes "CartLocal" in LOCAL mode and
	 * "CartRemote" in REMOTE mode.
	 */
	public String getTypeName() {
		String name = super.getTypeName();
		if ( mode == LOCAL )
			return name + "Local";
		if ( mode == REMOTE )
			return name + "Remote";
		return name;
	}

	/**
	 * After the superclass adds members, reparses the saved unit, inserts a marker annotation as
	 * the first modifier of its first type, and applies that rewrite back to the unit.
	 */
	protected void createTypeMembers(IType newType,
			ImportsManager imports, IProgressMonitor monitor)
			throws CoreException {
		super.createTypeMembers(newType, imports, monitor);
		
        ICompilationUnit cu = newType.getCompilationUnit();
        
        ASTParser parser= ASTParser.newParser(AST.JLS3);
        parser.setResolveBindings(true);
        parser.setSource(cu);
        CompilationUnit unit= (CompilationUnit) parser.createAST( new SubProgressMonitor(monitor, 1) );
        AST ast = unit.getAST();
        
        // Relies on the new type being the first top-level type in the generated unit.
        TypeDeclaration type= (TypeDeclaration) unit.types().get(0);
		ASTRewrite astRewrite= ASTRewrite.create(ast);

		String annotation;
		if (mode == LOCAL) {
			imports.addImport("javax.ejb.Local"); //$NON-NLS-1$
			annotation = "Local";
		} else if (mode == REMOTE) {
			imports.addImport("javax.ejb.Remote"); //$NON-NLS-1$
			annotation = "Remote";
		} else {
			// Anything other than radio index 0 yields Stateful, including when neither button is
			// selected.
			annotation = sTypeDF.isSelected(0) ? "Stateless" : "Stateful"; //$NON-NLS-1$
			imports.addImport("javax.ejb." + annotation);
		}
		MarkerAnnotation marker = ast.newMarkerAnnotation();
		marker.setTypeName(ast.newSimpleName(annotation));
		// Inserting first places the annotation before the existing modifiers, giving for example
		// "@Stateless public class Cart".
		astRewrite.getListRewrite(type,
				TypeDeclaration.MODIFIERS2_PROPERTY).insertFirst(marker,
				null);

		TextEdit edit= astRewrite.rewriteAST();
        JavaModelUtil.applyEdit(cu, edit, true, monitor);

	}
	
	public boolean genLocalIF() {
		return localIFDF.isSelected();
	}
	
	public boolean genRemoteIF() {
		return remoteIFDF.isSelected();
	}

    /**
     * Interface page that asks the enclosing page for its location, name and members, so both
     * pages share one name and one mode.
     */
    public class NewSessionInterfaceWizardPage extends NewInterfaceWizardPage {
        public IPackageFragmentRoot getPackageFragmentRoot() {
            return (IPackageFragmentRoot) getJavaElement(NewSessionEJB3WizardPage.this.getPackageFragmentRoot());
        }

        public IPackageFragment getPackageFragment() {
            return (IPackageFragment) getJavaElement(NewSessionEJB3WizardPage.this.getPackageFragment());
        }
        
        public String getTypeName() {
            return NewSessionEJB3WizardPage.this.getTypeName();
        }

        protected void createTypeMembers(IType newType, ImportsManager imports,
                IProgressMonitor monitor) throws CoreException {
        	NewSessionEJB3WizardPage.this.createTypeMembers(newType, imports, monitor);
        }

        private IProject getEJBProject() {
            return NewSessionEJB3WizardPage.this.getPackageFragment().getJavaProject().getProject();
        }

        /**
         * Returns null when the project is not an EJB project or has no client jar, and
         * getJavaElement then keeps the original element.
         */
        private IProject getClientProject() {
            IProject ejbProject = getEJBProject();
            if (ejbProject != null
                    && EJBUtilities.isEJBProject(ejbProject)) {
                IVirtualComponent client = EJBUtilities.getEJBClientJar(getEJBProject());
                return client != null ? client.getProject() : null;
            } else
                return null;
        }

        /**
         * Maps an element from the EJB project to the same project-relative path in the client
         * project. The input is returned unchanged when there is no client project, when it is
         * neither a root nor a package, or after a logged JavaModelException.
         */
        private IJavaElement getJavaElement(IJavaElement ejbFragment) {
            IProject ejbClientProject = getClientProject();
            if (ejbClientProject == null)
                return ejbFragment;
            IPath relativePath = ejbFragment.getResource()
                    .getProjectRelativePath();

            IResource member = ejbClientProject.findMember(relativePath);
            IJavaProject javaProject = JavaModelManager.getJavaModelManager().getJavaModel().
                getJavaProject(ejbClientProject);
			try {
	            // If no resource exists at that path, a root is looked up by element name and a
	            // package is taken from the mapped client root, since getPackageFragmentRoot here
	            // is the overridden method.
	            if (ejbFragment instanceof IPackageFragmentRoot)
	                return member != null ? 
	                        javaProject.findPackageFragmentRoot(member.getFullPath())
	                        : javaProject.getPackageFragmentRoot(ejbFragment
	                                .getElementName());
	            else if (ejbFragment instanceof IPackageFragment)
	                return member != null ?
	                        javaProject.findPackageFragment(member.getFullPath())
	                        : getPackageFragmentRoot().getPackageFragment(
	                                ejbFragment.getElementName());
	            else
	                return ejbFragment;
			} catch (JavaModelException e) {
				J2EEUICore.getDefault().log(e);
			}
            return ejbFragment;
        }
    }
}
