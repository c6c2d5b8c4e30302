/*
 * Provides a new-class wizard page that creates an EJB 3 entity bean and offers only EJB 3 source
 * folders. The user can name a primary key type in an extra text field, with content assist and a
 * browse dialog. Editing that field updates pkStatus, and updateStatus weighs pkStatus against the
 * page's other statuses. After the base page writes the class, createTypeMembers parses it into a
 * JDT AST and records edits in one ASTRewrite. Those edits add @Entity and, when a key type is
 * given, an annotated id field, a constructor, getId/setId, hashCode and equals, all written to
 * the compilation unit in a single applyEdit.
 */
package com.privavik.eclipse.j2eedt.ui.wizard;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import com.privavik.eclipse.core.util.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IEJBProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.Messages;
import com.privavik.eclipse.j2eedt.core.version.EJB;
import com.privavik.eclipse.j2eedt.ui.J2EEUICore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.corext.dom.ASTNodeFactory;
import org.eclipse.jdt.internal.corext.refactoring.StubTypeContext;
import org.eclipse.jdt.internal.corext.refactoring.TypeContextChecker;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.CompletionContextRequestor;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaElementSorter;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

@SuppressWarnings("restriction")
public class NewEntityEJB3WizardPage extends NewClassWizardPage {
	
	/**
	 * Banner image shared by every instance, loaded once from the bundle of the plugin returned by
	 * J2EEUICore.getDefault().
	 */
	private static ImageDescriptor wizardPageImageDesc = ImageDescriptor
		.createFromURL(J2EEUICore.getDefault().getBundle().getEntry(
				"icons/wizban/cmp_bean_wiz.gif")); //$NON-NLS-1$
	/**
	 * the primary key type field
	 */
	private StringButtonDialogField fIDDF;	
	
	/**
	 * Created lazily by getSuperClassStubTypeContext and then reused, so content assist in the key
	 * field builds it at most once per page.
	 */
	private StubTypeContext fSuperClassStubTypeContext;
	
	
	/**
	 * Only read by getSuperClassStubTypeContext to choose between the typed name and a fixed
	 * placeholder name.
	 */
	private IType fCurrType;
	
	/**
	 * Status of the key field, kept apart from the base page's statuses and merged in by
	 * updateStatus; it stays OK until dialogFieldChanged first runs.
	 */
	private StatusInfo pkStatus = (StatusInfo) StatusInfo.OK_STATUS; 
	
	/**
	 * Sets the banner image, title and description; the controls themselves are built later in
	 * createControl.
	 */
	public NewEntityEJB3WizardPage() {
		super();
		this.setImageDescriptor(wizardPageImageDesc);
		setTitle(Messages.NewEntityEJB3WizardPage_title_entity_bean);
		setDescription(Messages.NewEntityEJB3WizardPage_description_new_ejb3_entity_bean);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Dialog units must be initialized from the parent's font before any field computes its
		// size from them.
		initializeDialogUnits(parent);
		Composite composite= new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());	

		// Every row the field helpers add spans these four grid columns, so the same count goes to
		// each create call.
		int nColumns= 4;

		GridLayout layout = new GridLayout();
		layout.numColumns= nColumns;
		composite.setLayout(layout);
		createContainerControls(composite, nColumns);	
		createPackageControls(composite, nColumns);	
		
		createSeparator(composite, nColumns);
		
		createTypeNameControls(composite, nColumns);
		// Runs between the type name row and the superclass row, which places the primary key row
		// at that spot in the form.
		createCustomContent(composite, nColumns);
		
		createSuperClassControls(composite, nColumns);
		createSuperInterfacesControls(composite, nColumns);
		
		setControl(composite);

		Dialog.applyDialogFont(composite);
		// Attaches the stock JDT new-class help context to this page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.eclipse.jdt.ui.new_class_wizard_page_context"); //$NON-NLS-1$
	}

	/**
	 * Hook for extra rows; here it adds only the primary key row.
	 */
	protected void createCustomContent(Composite parent, int nColumns) {
		createPKControls(parent,nColumns);
	}
	
	private void createPKControls(Composite composite, int nColumns) {
		// One adapter serves as both the browse-button handler and the change listener for the key
		// field.
		TypeFieldsAdapter adapter= new TypeFieldsAdapter();

		fIDDF= new StringButtonDialogField(adapter);
		fIDDF.setDialogFieldListener(adapter);
		fIDDF.setLabelText(Messages.NewEntityEJB3WizardPage_label_pk_type); //$NON-NLS-1$
		// Reuses the superclass browse button's label for the key field's button.
		fIDDF.setButtonLabel(NewWizardMessages.NewTypeWizardPage_superclass_button);	
		fIDDF.doFillIntoGrid(composite, nColumns);
		fIDDF.setText(""); //$NON-NLS-1$

		Text text= fIDDF.getTextControl(null);		
		// The completion processor asks for its context through the anonymous requestor below, so
		// completions are proposed as if the user were typing a superclass name.
		JavaTypeCompletionProcessor superClassCompletionProcessor= new JavaTypeCompletionProcessor(false, false);
		superClassCompletionProcessor.setCompletionContextRequestor(new CompletionContextRequestor() {
			public StubTypeContext getStubTypeContext() {
				return getSuperClassStubTypeContext();
			}
		});
		
		ControlContentAssistHelper.createTextContentAssistant(text, superClassCompletionProcessor);
		// Adds word-wise caret navigation to the key text field.
		TextFieldNavigationHandler.install(text);
	}
	
	/**
	 * Always answers true, whatever the base page would otherwise report about creating inherited
	 * members.
	 */
	public boolean isCreateInherited() {
		return true;
	}
	
	/**
	 * Lets the base page add its members first, then edits the new type's source through an AST
	 * rewrite.
	 */
	protected void createTypeMembers(IType newType, NewTypeWizardPage.ImportsManager imports, IProgressMonitor monitor) throws CoreException {
		super.createTypeMembers(newType, imports, monitor);
		
		// Only this exact class adds the entity members; a subclass gets just what
		// super.createTypeMembers produced.
		if ( !getClass().equals(NewEntityEJB3WizardPage.class) ) {
			return;
		}
		
		// The imports are registered before the key field is checked, so they are added whether or
		// not a key type was entered.
		imports.addImport("javax.persistence.Entity"); //$NON-NLS-1$
		
		imports.addImport("javax.persistence.Id"); //$NON-NLS-1$
		imports.addImport("javax.persistence.GeneratedValue"); //$NON-NLS-1$
		imports.addImport("javax.persistence.GenerationType"); //$NON-NLS-1$
		
		ICompilationUnit cu = newType.getCompilationUnit();
		// Parses the just-created compilation unit at JLS3 level with bindings resolved, giving a
		// tree the rewrite can be recorded against.
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setResolveBindings(true);
		parser.setSource(cu);
		
		// The parse uses one tick of the caller's monitor.
		CompilationUnit unit = (CompilationUnit) parser.createAST(new SubProgressMonitor(monitor, 1));
		AST ast = unit.getAST();
		
		// Assumes the new type is the first top-level type in its compilation unit.
		TypeDeclaration type = (TypeDeclaration) unit.types().get(0);
		// Every change below is only recorded in this rewrite; the file is untouched until
		// rewriteAST and applyEdit run.
		ASTRewrite astRewrite = ASTRewrite.create(ast);

		Annotation marker = ast.newMarkerAnnotation();
		marker.setTypeName(ast.newSimpleName("Entity")); //$NON-NLS-1$
		// insertFirst puts @Entity before any existing modifier such as public.
		astRewrite.getListRewrite(type, TypeDeclaration.MODIFIERS2_PROPERTY).insertFirst(marker, null);
		
		String idType = this.fIDDF.getText().trim();
		// With no key type the class gets only @Entity, and the recorded edit is applied at once.
		if ( Util.isNullOrEmpty(idType) ) {
			TextEdit edit = astRewrite.rewriteAST();
			JavaModelUtil.applyEdit(cu, edit, true, monitor);
			return;
		}
		
		VariableDeclarationFragment frag = ast.newVariableDeclarationFragment();
		frag.setName(ast.newSimpleName("id")); //$NON-NLS-1$
		
		String idName;
		// A qualified name is reduced to its simple name and imported; for example
		// "java.lang.Long" gives idName "Long" plus an import, while plain "Long" is used as typed
		// with no import.
		int index = idType.lastIndexOf('.');
		if ( index != -1 ) {
			idName = idType.substring(index + 1);
			imports.addImport(idType);
		} else {
			idName = idType;
		}
		
		SimpleType ty = ast.newSimpleType(ast.newSimpleName(idName));
		FieldDeclaration field = ast.newFieldDeclaration(frag);
		field.setType(ty);
		// Yields the declaration "private Long id;" for the example key type "Long".
		field.modifiers().addAll(ASTNodeFactory.newModifiers(ast, Modifier.PRIVATE));
		
		// Index 0 puts the id field ahead of every body declaration the base page already wrote.
		astRewrite.getListRewrite(type, type.getBodyDeclarationsProperty()).insertAt(field, 0, null);
		
		// Builds @GeneratedValue(strategy = GenerationType.AUTO), whose single value is the
		// assignment expression created next.
		marker = ast.newSingleMemberAnnotation();
		marker.setTypeName(ast.newSimpleName("GeneratedValue")); //$NON-NLS-1$
		Assignment ass = ast.newAssignment();
		ass.setLeftHandSide(ast.newSimpleName("strategy")); //$NON-NLS-1$
		ass.setRightHandSide(ast.newQualifiedName(ast.newSimpleName("GenerationType"), ast.newSimpleName("AUTO"))); //$NON-NLS-1$ //$NON-NLS-2$
		((SingleMemberAnnotation)marker).setValue(ass);
		astRewrite.getListRewrite(field, FieldDeclaration.MODIFIERS2_PROPERTY).insertFirst(marker, null);
		
		marker = ast.newMarkerAnnotation();
		marker.setTypeName(ast.newSimpleName("Id")); //$NON-NLS-1$
		// Both annotations go in with insertFirst, so @Id, inserted last, ends up before
		// @GeneratedValue.
		astRewrite.getListRewrite(field, FieldDeclaration.MODIFIERS2_PROPERTY).insertFirst(marker, null);
		
		MethodDeclaration method = ast.newMethodDeclaration();
		// A public no-argument constructor with an empty body, named after the type and appended
		// at the end of the body.
		method.setConstructor(true);
		
		String className = type.getName().toString();
		method.setName(ast.newSimpleName(className));
		method.modifiers().addAll(ASTNodeFactory.newModifiers(ast, Modifier.PUBLIC));
		
		Block body = ast.newBlock();
		method.setBody(body);
		astRewrite.getListRewrite(type, type.getBodyDeclarationsProperty()).insertLast(method, null);
		
		method = ast.newMethodDeclaration();
		method.setName(ast.newSimpleName("getId")); //$NON-NLS-1$
		method.modifiers().addAll(ASTNodeFactory.newModifiers(ast, Modifier.PUBLIC));
		// Each use needs a fresh type node, since a JDT AST node can have only one parent.
		method.setReturnType2(getIDType(ast, idName));
		
		body = ast.newBlock();
		method.setBody(body);
		ReturnStatement ret = ast.newReturnStatement();
		// Getter body is "return this.id;".
		FieldAccess fa = ast.newFieldAccess();
		fa.setName(ast.newSimpleName("id")); //$NON-NLS-1$
		fa.setExpression(ast.newThisExpression());
		ret.setExpression(fa);
		body.statements().add(ret);
		
		astRewrite.getListRewrite(type, type.getBodyDeclarationsProperty()).insertLast(method, null);
		
		method = ast.newMethodDeclaration();
		method.setName(ast.newSimpleName("setId")); //$NON-NLS-1$
		method.modifiers().addAll(ASTNodeFactory.newModifiers(ast, Modifier.PUBLIC));
		SingleVariableDeclaration param = ast.newSingleVariableDeclaration();
		param.setType(getIDType(ast, idName));
		param.setName(ast.newSimpleName("id")); //$NON-NLS-1$
		method.parameters().add(param);
		
		body = ast.newBlock();
		method.setBody(body);
		// A new this.id node is built for each place it appears, again because one node cannot sit
		// in two places in the tree.
		fa = getThisIDFieldAccess(ast);
		
		ass = ast.newAssignment();
		ass.setLeftHandSide(fa);
		ass.setRightHandSide(ast.newSimpleName("id")); //$NON-NLS-1$
		body.statements().add(ast.newExpressionStatement(ass));
		
		astRewrite.getListRewrite(type, type.getBodyDeclarationsProperty()).insertLast(method, null);		
		
		// hashCode
		method = ast.newMethodDeclaration();
		method.setName(ast.newSimpleName("hashCode")); //$NON-NLS-1$
		method.modifiers().addAll(ASTNodeFactory.newModifiers(ast, Modifier.PUBLIC));
		// Generated result is "(this.id == null) ? 0 : this.id.hashCode()", so an entity whose id
		// is still unset hashes to 0.
		method.setReturnType2(ast.newPrimitiveType(PrimitiveType.INT));
		
		body = ast.newBlock();
		method.setBody(body);
		
		ret = ast.newReturnStatement();
		body.statements().add(ret);
		
		fa = getThisIDFieldAccess(ast);
		MethodInvocation invoc = ast.newMethodInvocation();
		invoc.setExpression(fa);
		invoc.setName(ast.newSimpleName("hashCode")); //$NON-NLS-1$
		
		
		// The condition needs its own this.id node; the one just made belongs to the hashCode
		// call.
		fa = getThisIDFieldAccess(ast);
		
		InfixExpression expr;
		expr = ast.newInfixExpression();
		expr.setOperator(InfixExpression.Operator.EQUALS);
		expr.setLeftOperand(fa);
		expr.setRightOperand(ast.newNullLiteral());
		
		ConditionalExpression cexpr = ast.newConditionalExpression();
		cexpr.setThenExpression(ast.newNumberLiteral("0")); //$NON-NLS-1$
		cexpr.setElseExpression(invoc);
		// parenthesize wraps the test so it prints as "(this.id == null)".
		cexpr.setExpression(parenthesize(ast, expr));
		
		ret.setExpression(cexpr);
		
		astRewrite.getListRewrite(type, type.getBodyDeclarationsProperty()).insertLast(method, null);
		
		//equals
		method = ast.newMethodDeclaration();
		method.setName(ast.newSimpleName("equals")); //$NON-NLS-1$
		method.modifiers().addAll(ASTNodeFactory.newModifiers(ast, Modifier.PUBLIC));
		method.setReturnType2(ast.newPrimitiveType(PrimitiveType.BOOLEAN));
		
		body = ast.newBlock();
		method.setBody(body);
		
		param = ast.newSingleVariableDeclaration();
		param.setType(ast.newSimpleType(ast.newSimpleName("Object"))); //$NON-NLS-1$
		param.setName(ast.newSimpleName("object")); //$NON-NLS-1$
		method.parameters().add(param);
		
		// Generated equals is: if (object instanceof Type) { final Type obj = (Type) object;
		// return (this.id != null) ? this.id.equals(obj.id) : (obj.id == null); } return false.
		Block ifBlock = ast.newBlock();
		
		VariableDeclarationFragment sd = ast.newVariableDeclarationFragment();
		sd.setName(ast.newSimpleName("obj")); //$NON-NLS-1$
		CastExpression cast = ast.newCastExpression();
		// getIDType is reused here for the entity's own name to build the cast target, the local's
		// type and the instanceof type.
		cast.setType(getIDType(ast, type.getName().toString()));
		cast.setExpression(ast.newSimpleName("object")); //$NON-NLS-1$
		sd.setInitializer(cast);
		
		VariableDeclarationStatement otherDeclaration = ast.newVariableDeclarationStatement(sd);
		otherDeclaration.setType(getIDType(ast, type.getName().toString()));
		otherDeclaration.modifiers().add(ast.newModifier(Modifier.ModifierKeyword.FINAL_KEYWORD));
		
		ifBlock.statements().add(otherDeclaration);
		
		expr = ast.newInfixExpression();
		expr.setOperator(InfixExpression.Operator.NOT_EQUALS);
		expr.setLeftOperand(getThisIDFieldAccess(ast));
		expr.setRightOperand(ast.newNullLiteral());
		
		invoc = ast.newMethodInvocation();
		invoc.setExpression(getThisIDFieldAccess(ast));
		invoc.setName(ast.newSimpleName("equals")); //$NON-NLS-1$
		// Refers to the other object's id as the qualified name obj.id.
		invoc.arguments().add(ast.newQualifiedName(ast.newSimpleName("obj"), ast.newSimpleName("id"))); //$NON-NLS-1$ //$NON-NLS-2$
		
		InfixExpression expr2 = ast.newInfixExpression();
		expr2.setOperator(InfixExpression.Operator.EQUALS);
		expr2.setLeftOperand(ast.newQualifiedName(ast.newSimpleName("obj"), ast.newSimpleName("id"))); //$NON-NLS-1$ //$NON-NLS-2$
		expr2.setRightOperand(ast.newNullLiteral());
		
		cexpr = ast.newConditionalExpression();
		
		cexpr.setExpression(parenthesize(ast, expr));
		cexpr.setThenExpression(invoc);
		// When this.id is null, two entities are equal only if the other's id is null too.
		cexpr.setElseExpression(parenthesize(ast, expr2));
		
		ReturnStatement ret2 = ast.newReturnStatement();
		ret2.setExpression(cexpr);
		
		ifBlock.statements().add(ret2);
		
		InstanceofExpression inst = ast.newInstanceofExpression();
		inst.setLeftOperand(ast.newSimpleName("object")); //$NON-NLS-1$
		inst.setRightOperand(getIDType(ast, type.getName().toString()));
		
		IfStatement ifs = ast.newIfStatement();
		ifs.setExpression(inst);
		ifs.setThenStatement(ifBlock);
		
		ret = ast.newReturnStatement();
		ret.setExpression(ast.newBooleanLiteral(false));
		
		// The instanceof check comes first, so any object of another type, or null, falls through
		// to return false.
		body.statements().add(ifs);
		body.statements().add(ret);
		
		astRewrite.getListRewrite(type, type.getBodyDeclarationsProperty()).insertLast(method, null);
		// Turns everything recorded into one text edit and writes it to the compilation unit.
		TextEdit edit = astRewrite.rewriteAST();
		JavaModelUtil.applyEdit(cu, edit, true, monitor);
	}

	/**
	 * Wraps an expression in parentheses so the generated code prints the condition inside them.
	 */
	private Expression parenthesize(AST ast, Expression expression) {
		ParenthesizedExpression pe = ast.newParenthesizedExpression();
		pe.setExpression(expression);
		return pe;
	}

	/**
	 * Builds a fresh simple type node from a simple name; it is used both for the key type and for
	 * the entity's own type.
	 */
	private SimpleType getIDType(AST ast, String idName) {
		return ast.newSimpleType(ast.newSimpleName(idName));
	}

	/**
	 * Builds the expression <code>this.id</code>.
	 */
	private FieldAccess getThisIDFieldAccess(AST ast) {
		FieldAccess fa = ast.newFieldAccess();
		fa.setName(ast.newSimpleName("id")); //$NON-NLS-1$
		fa.setExpression(ast.newThisExpression());
		return fa;
	}	
	
	/**
	 * When the selection's Java project is not an EJB project, or its spec matches(null,
	 * EJB.V_2_1), an empty selection is passed on, so the base page takes no initial folder or
	 * package from it.
	 */
	public void init(IStructuredSelection selection) {
		IJavaElement jelem= getInitialJavaElement(selection);
		if (jelem != null) {
			IJavaProject jProject= (IJavaProject) jelem.getAncestor(IJavaElement.JAVA_PROJECT);
			if (jProject != null) {
				IEJBProject ePrj = JEEProjectManager.createEJBProject(jProject.getProject());
				if ( ePrj == null || ePrj.getJEESpec().matches(null, EJB.V_2_1) ) {
					selection = new StructuredSelection();
				}
			}
		}
		super.init(selection);
	}
	
	/**
	 * Built on first call; if fCurrType is set it uses the typed name, otherwise a fixed
	 * placeholder name, along with the enclosing type and package.
	 */
	private StubTypeContext getSuperClassStubTypeContext() {
		if (fSuperClassStubTypeContext == null) {
			String typeName;
			if (fCurrType != null)
				typeName = getTypeName();
			else
				typeName = "$$__$$"; //$NON-NLS-1$
			
			fSuperClassStubTypeContext= TypeContextChecker.createSuperClassStubTypeContext(typeName, getEnclosingType(), getPackageFragment());
		}
		return fSuperClassStubTypeContext;
	}	
	
	/**
	 * Shows the worse of the base statuses and pkStatus; for example a worst base status of INFO
	 * against a WARNING key status shows the warning, and on a tie pkStatus is shown.
	 */
	protected void updateStatus(IStatus[] status) {
        IStatus severe = StatusUtil.getMostSevere(status);
        if (severe.getSeverity() > pkStatus.getSeverity()) {
        	updateStatus(severe);
        } else {
        	updateStatus(pkStatus);
        }
    }	
	
	/**
	 * The superclass browse button opens the same class dialog as the key field, starting from the
	 * current superclass text.
	 */
	protected IType chooseSuperClass() {
		return chooseClass(getSuperClass());
	}

	/**
	 * Returns null without a dialog when no source folder is selected, and null when the dialog is
	 * cancelled.
	 */
	private IType chooseClass(String initialPattern) {
		IPackageFragmentRoot root= getPackageFragmentRoot();
		if (root == null) {
			return null;
		}
		IJavaElement[] elements= new IJavaElement[] { root.getJavaProject() };
		// The search covers only the Java project of the selected source folder, and the dialog
		// lists classes only.
		IJavaSearchScope scope= SearchEngine.createJavaSearchScope(elements);
		// let the user pick the primary key class from the project's classes
		FilteredTypesSelectionDialog dialog= new FilteredTypesSelectionDialog(getShell(), false, getWizard().getContainer(), scope, IJavaSearchConstants.CLASS);
		dialog.setTitle(Messages.NewEntityEJB3WizardPage_dialog_title_pk_selection);
		dialog.setMessage(Messages.NewEntityEJB3WizardPage_dialog_message_select_pk_class);
		// The dialog starts filtered by the text of the field whose browse button was pressed.
		dialog.setInitialPattern(initialPattern);	
		
		if (dialog.open() == Window.OK) {
			return (IType) dialog.getFirstResult();
		}
		return null;		
	}
	
	/**
	 * Opens a selection dialog that allows to select a source container.
	 */	
	protected IPackageFragmentRoot chooseContainer() {
		// Offers a tree of the workspace's Java model in which the user picks a source folder or a
		// whole project.
		IJavaElement initElement= getPackageFragmentRoot();
	    Class[] acceptedClasses= new Class[] { IPackageFragmentRoot.class, IJavaProject.class };
	    TypedElementSelectionValidator validator= new TypedElementSelectionValidator(acceptedClasses, false) {
	    	public boolean isSelectedValid(Object element) {
				try {
					// A project is a valid pick only when the project folder itself is a package
					// fragment root.
					if (element instanceof IJavaProject) {
						IJavaProject jproject= (IJavaProject)element;
						IPath path= jproject.getProject().getFullPath();
						if (jproject.findPackageFragmentRoot(path) != null) {
							return true;
						}
						return false;
					} else if (element instanceof IPackageFragmentRoot) {
						if (((IPackageFragmentRoot)element).getKind() == IPackageFragmentRoot.K_SOURCE) {
							return true;
						}
						return false;
					}
					// Elements that are neither projects nor roots pass validation; a
					// JavaModelException is logged and treated as invalid.
					return true;
				} catch (JavaModelException e) {
					JavaPlugin.log(e.getStatus());
				}
				return false;
			}	    	
	    };
	    
		acceptedClasses= new Class[] { IJavaModel.class, IPackageFragmentRoot.class, IJavaProject.class };
		ViewerFilter filter= new TypedViewerFilter(acceptedClasses) {
			public boolean select(Viewer viewer, Object parent, Object element) {
				// An EJB project whose spec does not match(EJB.V_3_0, null) is hidden, while
				// projects that are not EJB projects stay visible.
				if (element instanceof IJavaProject) {
					IEJBProject ePrj = JEEProjectManager.createEJBProject(((IJavaProject)element).getProject());
					if (ePrj != null && !ePrj.getJEESpec().matches(EJB.V_3_0, null)) {
						return false;
					}
					return true;
				}
				if (element instanceof IPackageFragmentRoot) {
					try {
						// Only source roots are shown, which hides libraries and archives; a
						// lookup failure is logged and hides the element.
						if (((IPackageFragmentRoot)element).getKind() == IPackageFragmentRoot.K_SOURCE) {
							return true;
						}
						return false;
					} catch (JavaModelException e) {
						JavaPlugin.log(e.getStatus());
					}
					return false;
				}				
				
				// All other elements are shown or hidden by the accepted-class list given to
				// TypedViewerFilter.
				return super.select(viewer, parent, element);
			}
		};

		StandardJavaElementContentProvider provider= new StandardJavaElementContentProvider();
		ILabelProvider labelProvider= new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
		ElementTreeSelectionDialog dialog= new ElementTreeSelectionDialog(getShell(), labelProvider, provider);
		dialog.setValidator(validator);
		dialog.setSorter(new JavaElementSorter());
		dialog.setTitle(NewWizardMessages.NewContainerWizardPage_ChooseSourceContainerDialog_title);
		dialog.setMessage(Messages.NewEntityEJB3WizardPage_dialog_message_select_ejb3_source_folder);
		dialog.addFilter(filter);
		// The tree is rooted at the Java model of the workspace root, and the current source
		// folder starts selected.
		dialog.setInput(JavaCore.create(Util.getWorkspaceRoot()));
		dialog.setInitialSelection(initElement);
		dialog.setHelpAvailable(false);

		if (dialog.open() == Window.OK) {
			Object element= dialog.getFirstResult();
			// A chosen project maps to the package fragment root at the project folder, the case
			// the validator accepted above.
			if (element instanceof IJavaProject) {
				IJavaProject jproject= (IJavaProject)element;
				return jproject.getPackageFragmentRoot(jproject.getProject());
			}
			else if (element instanceof IPackageFragmentRoot) {
				return (IPackageFragmentRoot)element;
			}
			return null;
		}
		return null;
	}

	/**
	 * Handles both the browse button and text changes of the key field.
	 */
	private class TypeFieldsAdapter implements IStringButtonAdapter, IDialogFieldListener {

		// -------- IStringButtonAdapter
		public void changeControlPressed(DialogField field) {
			// Starts the class dialog from the current key text and, when a class is picked,
			// replaces the text with its fully qualified name.
			IType type = chooseClass(fIDDF.getText().trim());
			if (type != null) {
				fIDDF.setText(type.getFullyQualifiedName());
			}			
		}

		// -------- IDialogFieldListener
		public void dialogFieldChanged(DialogField field) {
			
			// A blank or whitespace-only key gives a warning rather than an error, so it shows as
			// a warning and does not by itself block the wizard.
			if ( fIDDF.getText().trim().length() == 0 ) {
				pkStatus = new StatusInfo(IStatus.WARNING, Messages.NewEntityEJB3WizardPage_warning_bean_missing_key);
			} else {
				pkStatus = (StatusInfo)StatusInfo.OK_STATUS;
			}
			
			// tell all others
			handleFieldChanged("pkfield"); //$NON-NLS-1$
		}
		
	}
}
