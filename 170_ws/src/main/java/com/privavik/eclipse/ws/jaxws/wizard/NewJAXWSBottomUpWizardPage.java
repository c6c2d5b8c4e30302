/*
 * Builds the wizard page that collects settings for exposing an existing Java class as a JAX-WS
 * service, starting from the class (bottom-up). Whenever the chosen class name changes, validate
 * checks it and passes it to parseBean. parseBean loads the class through a class loader built
 * from the project classpath and asks the JAX-WS runtime modeler for its namespace, service, port
 * and binding. If modeling succeeds, those values are shown and the auxiliary controls stay
 * disabled. If it fails, resetAuxControls enables the controls and fills in name-based defaults.
 * The public getters then expose the chosen values to the rest of the wizard.
 */
package com.privavik.eclipse.ws.jaxws.wizard;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import com.privavik.eclipse.core.util.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.jaxws.WSUtils;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceBottomUpWizardPage;
import com.sun.tools.ws.resources.WscompileMessages;
import com.sun.tools.ws.wscompile.BadCommandLineException;
import com.sun.tools.ws.wscompile.Options;
import com.sun.tools.ws.wscompile.WsgenOptions;
import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.api.SOAPVersion;
import com.sun.xml.ws.model.AbstractSEIModelImpl;
import com.sun.xml.ws.model.RuntimeModeler;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JavaElement;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * The auxiliary controls are the delegate, SOAP style, SOAP 1.2, MTOM, WSDL generation and WSDL
 * naming fields. They are disabled whenever the bean's settings come from its annotations, and
 * editable only after modeling fails.
 */
public class NewJAXWSBottomUpWizardPage extends NewWebServiceBottomUpWizardPage {

	private StringButtonDialogField javaBeanDF;
	private StringDialogField delegateClassDF;
	private SelectionButtonDialogField soap12DF;
	private SelectionButtonDialogField mtomEnabled;

	private StringDialogField serviceNameDF;
	private StringDialogField targetNamespaceDF;
	private StringDialogField servicePortDF;

	/**
	 * Caches the computed classpath string per Java project, so repeated validation does not
	 * recompute it.
	 */
	private HashMap classPathMap=new HashMap();
	/**
	 * Holds the last bean name passed to parseBean, so re-validation for unrelated field changes
	 * does not reload and remodel the same class.
	 */
	private String validatedBean;
	private SelectionButtonDialogField generateWSDLDF;

	/**
	 * The page starts incomplete because no bean class has been entered yet.
	 */
	public NewJAXWSBottomUpWizardPage() {
		super();
		setPageComplete(false);
	}

	/**
	 * Lays out a two-column grid: the project row, a group for the bean and delegate, a SOAP
	 * settings group, the WSDL checkbox spanning both columns, and a WSDL naming group.
	 */
	public void createControl(Composite theParent) {
		initializeDialogUnits(theParent);

		Composite composite = new Composite(theParent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		

		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.NewJAXWSBottomUpWizardPage_label_ws_project);
		
		projectLabel = new Label(composite, SWT.NONE);
		LayoutUtil.setHorizontalGrabbing(projectLabel);
		
		codeDetailsGroup = new Group(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		codeDetailsGroup.setLayoutData(gd);
		codeDetailsGroup.setText(Messages.NewJAXWSBottomUpWizardPage_group_java_impl);
		codeDetailsGroup.setLayout(new GridLayout(3, false));

		javaBeanDF = DialogFieldUtil.createTextFieldWithBrowseButton(
				codeDetailsGroup,
				Messages.NewJAXWSBottomUpWizardPage_label_java_bean,
				getAdapter(), this, getMaxFieldWidth(),null);
		// Adds Java type completion to the bean text field; the browse button is handled in
		// dialogFieldControlPressed.
		addJavaContentAssist(javaBeanDF.getTextControl(composite),false);

		delegateClassDF = new StringDialogField();
		delegateClassDF.setLabelText(Messages.NewJAXWSBottomUpWizardPage_label_delegate_name);
		delegateClassDF.doFillIntoGrid(codeDetailsGroup, 3);
		delegateClassDF.setDialogFieldListener(getAdapter());

		Group soapDetailsGroup = new Group(composite, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		soapDetailsGroup.setLayoutData(gd);
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 15;
		soapDetailsGroup.setLayout(gl);
		soapDetailsGroup.setText(Messages.NewJAXWSBottomUpWizardPage_label_soap_configuration);

		// The order of the items matters: getParameterStyle and the WS-I check in validate map
		// selection indexes 0, 1 and 2 to wrapped, bare and RPC.
		styleUseDF = DialogFieldUtil.createCombo(soapDetailsGroup,
				getAdapter(), Messages.NewJAXWSBottomUpWizardPage_combo_soap_style,
				new String[] {	"document/wrapped",
								"document/bare",
								"RPC"
				}, 0, true);

		soap12DF = new SelectionButtonDialogField(SWT.CHECK);
		soap12DF.setLabelText(Messages.NewJAXWSBottomUpWizardPage_checkbox_enable_soap_12);
		soap12DF.doFillIntoGrid(soapDetailsGroup, 3);
		soap12DF.setDialogFieldListener(getAdapter());

		mtomEnabled = new SelectionButtonDialogField(SWT.CHECK);
		mtomEnabled.setLabelText(Messages.NewJAXWSBottomUpWizardPage_checkbox_enable_mtom);
		mtomEnabled.doFillIntoGrid(soapDetailsGroup, 3);
		mtomEnabled.setDialogFieldListener(getAdapter());
		
		generateWSDLDF = new SelectionButtonDialogField(SWT.CHECK);
		generateWSDLDF.setLabelText(Messages.NewJAXWSBottomUpWizardPage_checkbox_generate_wsdl);
		generateWSDLDF.doFillIntoGrid(composite, 2);

		Group serviceCustGroup = new Group(composite, SWT.NONE);
		serviceCustGroup.setText(Messages.NewJAXWSBottomUpWizardPage_group_wsdl_customization);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		serviceCustGroup.setLayoutData(gd);
		gl = new GridLayout(2, false);
		serviceCustGroup.setLayout(gl);

		targetNamespaceDF = new StringDialogField();
		targetNamespaceDF.setLabelText(Messages.NewJAXWSBottomUpWizardPage_label_target_namespace);
		targetNamespaceDF.doFillIntoGrid(serviceCustGroup, 2);
		LayoutUtil.setHorizontalGrabbing(targetNamespaceDF.getTextControl(serviceCustGroup));
		
		serviceNameDF = new StringDialogField();
		serviceNameDF.setLabelText(Messages.NewJAXWSBottomUpWizardPage_label_service_name);
		serviceNameDF.doFillIntoGrid(serviceCustGroup, 2);	
		
		servicePortDF = new StringDialogField();
		servicePortDF.setLabelText(Messages.NewJAXWSBottomUpWizardPage_label_service_port);
		servicePortDF.doFillIntoGrid(serviceCustGroup, 2);	
		
		// Auxiliary controls stay disabled until a bean has been parsed or has failed to parse.
		enableAuxControls(false);
		
		// With the bean field still empty, validate returns the "specify bean" error at this
		// point.
		updateStatus(validate());

		setControl(composite);
		
	}

	
	/**
	 * Shows the project name and re-validates, because bean lookup and the classpath both depend
	 * on javaProject.
	 */
	protected void initProjectDependentControls(){
		projectLabel.setText(javaProject.getElementName());
		projectLabel.getParent().layout();
        
		updateStatus(validate(), true);
	}
	
	protected void dialogFieldControlPressed(DialogField theField) {
		if (theField == javaBeanDF) {
			
			// Opens a type chooser scoped to the project. Cancelling returns null and leaves the
			// field unchanged.
			IType type = WizardUtil.selectClassOrInterface(getShell(),
					null,
					Messages.NewJAXWSBottomUpWizardPage_title_select_class,
					Messages.NewJAXWSBottomUpWizardPage_message_select_class,
					javaProject, false);

			if (type != null) {
				javaBeanDF.setText(type.getFullyQualifiedName());
			} 
		}
	}

	/**
	 * Selecting SOAP 1.2 forces WSDL generation on and locks the checkbox. Clearing SOAP 1.2
	 * unlocks it but leaves it checked.
	 */
	public void dialogFieldChanged(DialogField field) {
		if (field == soap12DF) {
			if (soap12DF.isSelected()) {
				generateWSDLDF.setSelection(true);
				generateWSDLDF.setEnabled(false);
			} else {
				generateWSDLDF.setEnabled(true);
			}
		}
		updateStatus(validate());
	}

	/*********************************************************************
	 * Public methods to support web services
	 *********************************************************************/
	
	public String getDelegateClass() {
		// An empty string is returned when the delegate field was never filled, for example after
		// a successful parse clears it.
		return delegateClassDF.getText();
	}	

	public String getInputClass() {
		return javaBeanDF.getText();
	}	
	
	public boolean soap12Binding() {
		return soap12DF.isSelected();
	}

	public boolean mtomEnabled() {
		return mtomEnabled.isSelected();
	}

	public String getServiceName() {
		return serviceNameDF.getText();
	}
	
	public String getPortName() {
		return servicePortDF.getText();
	}
	
	public String getTargetNamespace() {
		return targetNamespaceDF.getText();
	}	

	public boolean generateWSDL() {
		return generateWSDLDF.isSelected();
	}

	/**
	 * Translates the style combo index into a parameter-style keyword: for example, index 1 gives
	 * "BARE". Any index other than 0 or 1 yields "RPC".
	 */
	public String getParameterStyle() {
		switch (styleUseDF.getSelectionIndex()){
			case 0:
				return "WRAPPED";
			case 1:
				return "BARE";
			default:
				return "RPC";
		}
		
	}	

	/**
	 * Checks are applied in order, and the first error returned wins. A non-error status found
	 * along the way is kept in result. A later WS-I warning replaces it.
	 */
	protected IStatus validate(){
		IStatus result = Util.getOKStatus();
		
		String javaBean =  javaBeanDF.getText();
		if (Util.isNullOrEmpty(javaBean)){
			return new StatusInfo(IStatus.ERROR, Messages.NewJAXWSBottomUpWizardPage_error_specify_bean);
		}

		//check if the compliance setting for the project compiler is ok
		String projCompliance = findProjectComplianceSetting();
		// Splits the compliance level into major and minor parts: "1.5" gives 1 and 5, while "11"
		// has no dot and gives 11 and 0.
		String[] versions = projCompliance.split("\\.");
        boolean validCompliance = Util.testJreVersion(Integer.parseInt(versions[0]),versions.length > 1 ? Integer.parseInt(versions[1]) : 0,0);
		if (!validCompliance){
			String vmVersion = System.getProperty("java.version");
			// This check has side effects: a warning dialog is shown and the bean field is
			// cleared. The error status is returned with an empty message.
			MessageDialog.openWarning(null, Messages.NewJAXWSBottomUpWizardPage_dialog_warning_JDK_compliance, 
					MessageFormat.format(Messages.NewJAXWSBottomUpWizardPage_dialog_warning_title_JDK_compliance, vmVersion, javaProject.getElementName(), projCompliance));
			javaBeanDF.setText("");
			return new StatusInfo(IStatus.ERROR,"");
		}
		
		IType beanType = null;
		boolean iFace = false;
		try {
			// Lookup or constructor inspection failures are only logged. A null beanType then
			// leads to the "bean does not exist" error below.
			beanType = javaProject.findType(javaBean);
			if (beanType != null) {
				iFace = beanType.isInterface();
				// Runs before the interface test, so an interface fails here first only if it
				// declares something named like a constructor without parameters.
				if (!hasZeroArgConstructor(beanType)){
					return new StatusInfo(IStatus.ERROR,
							Messages.NewJAXWSBottomUpWizardPage_error_no_zero_arg_constructor);
				}	
			}
		} catch (Exception e) {
			XFireCore.getDefault().log(e);
		}

		if (beanType == null) {
			return new StatusInfo(IStatus.ERROR,
					Messages.NewJAXWSBottomUpWizardPage_error_bean_not_exist);
		}

		if (iFace) {
			return new StatusInfo(IStatus.ERROR,
					Messages.NewJAXWSBottomUpWizardPage_error_select_concrete_class);
		}

		// Remembering the name before parsing means a failed parse is not retried until the user
		// types a different class name.
		if (!javaBean.equals(validatedBean) ) {
			try {
				validatedBean = javaBean;
				// Any modeling failure is handled inside parseBean by resetting to defaults. Only
				// a classpath failure can reach this catch, and it is ignored.
				parseBean(beanType,javaBean);
			} catch (CoreException e) {
				//don't worry. the user will have to change parameters manually
			}
		}
		
		
		// In this class the delegate field is enabled only by resetAuxControls, so a delegate name
		// is required just when modeling failed.
		if(delegateClassDF.isEnabled()){
			String delegateClass = getDelegateClass();
			if (Util.isNullOrEmpty(delegateClass)){
				return new StatusInfo(IStatus.ERROR,
						Messages.NewJAXWSBottomUpWizardPage_error_delegate_unspecified);
			}
			// Validates the delegate name as a Java type name at source and compliance level 1.5.
			// Errors stop validation, and warnings are kept as the result.
			IStatus temp = JavaConventions.validateJavaTypeName(delegateClass,JavaCore.VERSION_1_5,JavaCore.VERSION_1_5);
			if (temp != null) {
				if (temp.getSeverity() == IStatus.ERROR) {
					return temp;
				}
				if (!temp.isOK()) {
					result = temp;
				}
			}
		}
		
		if(mtomEnabled.isEnabled()){
			// Selecting MTOM, SOAP 1.2 or RPC style (index 2) produces a WS-I compliance warning.
			// The warning does not block completion.
			if( mtomEnabled() || soap12Binding() || styleUseDF.getSelectionIndex()==2){
				result = new StatusInfo(IStatus.WARNING, Messages.NewJAXWSBottomUpWizardPage_warning_wsi_compliance);
			}
		}

		return result;
	}

	
	/**
	 * Returns the first compliance value found. The project preference comes first, then the
	 * instance (workspace) preference, then the JDT default option.
	 */
	private String findProjectComplianceSetting(){
        //look up the compiler compliance: project, then workspace, then JDT default
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = root.getProject(javaProject.getElementName());
        IScopeContext context = new ProjectScope(project);
        IEclipsePreferences prefs = context.getNode(JavaCore.PLUGIN_ID);
        String compliance = prefs.get("org.eclipse.jdt.core.compiler.compliance", null);
        if (null == compliance){
        	context = new InstanceScope();
        	prefs = context.getNode(JavaCore.PLUGIN_ID);
            compliance = prefs.get("org.eclipse.jdt.core.compiler.compliance", null);
        }
        if (null == compliance){
        	compliance = JavaCore.getDefaultOptions().get("org.eclipse.jdt.core.compiler.compliance");
        }
        return compliance;
	}

	/**
	 * Constructors are recognized as methods named like the type's simple name. For example, class
	 * Foo with only Foo(int) counts one constructor and returns false, while Foo() returns true at
	 * once.
	 */
	public boolean hasZeroArgConstructor(IType beanType) throws JavaModelException{
        String beanName = beanType.getElementName();
        // Casts to the internal JavaElement class to list only the method children of the type.
        ArrayList methods = ((JavaElement)beanType).getChildrenOfType(IJavaElement.METHOD);
        int cCount = 0; 
        
        for (Iterator iterator = methods.iterator(); iterator.hasNext();) {
			IMethod method = (IMethod) iterator.next();
			if (beanName.equals(method.getElementName())){
				if (method.getParameterNames().length == 0){
					return true;
				}
				cCount ++;
			}
		}
        // A count of zero means the source declares no constructor, so the implicit default
        // constructor applies.
        if (cCount == 0){
        	return true; //no explicit constructor, so the implicit default one applies
        }else{
           return false;
        }
	}	
	
	/**
	 * Calculates the classpath on first use for the current project. If calculation fails, the
	 * value is logged and null is stored, so the next call recomputes.
	 */
	public String getClasspath(){
		String cp = (String)classPathMap.get(javaProject);
		if (cp == null) {
			try {
				cp = WSUtils.calculateClasspath(javaProject);
			} catch (CoreException e) {
				XFireCore.getDefault().log("Could not calculate classpath for project",e);
			}
			classPathMap.put(javaProject, cp);
		}
		return cp;
	}

	/**
	 * Mirrors what wsgen does: options are parsed from a bean-and-classpath argument list, and the
	 * class is loaded in a throwaway class loader parented by this plugin's loader. The service
	 * model is built from the class, and its values fill the fields without triggering listeners.
	 * On any exception, parsing falls back to resetAuxControls.
	 */
	private void parseBean(final IType javaBeanType, String javaBean) throws CoreException{

		String cp =getClasspath();
		WsgenOptions options;
		options = new WsgenOptions();
		URLClassLoader classLoader = null;

		try{
			// Parses as if from a wsgen command line, with the bean name and the project
			// classpath. A null classpath or an invalid option throws, which leads to the
			// fallback.
			options.parseArguments(new String[]{javaBeanDF.getText(),"-classpath",cp});
			options.validate();

			String tmpPath = options.classpath;
			// The project's output and library entries become URLs, so the bean and its
			// dependencies resolve without touching the plugin's own loader.
			classLoader = new URLClassLoader(Options.pathToURLs(tmpPath) ,getClass().getClassLoader());

			Class endpointClass =  null;

			try {
				endpointClass = classLoader.loadClass(javaBean);
			} catch (ClassNotFoundException e) {
				throw new BadCommandLineException(WscompileMessages.WSGEN_CLASS_NOT_FOUND(javaBean));
			}

			BindingID bindingID = WsgenOptions.getBindingID(options.protocol);
			// No protocol flag is ever passed here, so in practice the binding is derived from the
			// endpoint class itself.
			if(!options.protocolSet)
				bindingID = BindingID.parse(endpointClass);

			// asynchronous methods (Future / Response return types) are not treated as web methods
			RuntimeModeler rtModeler = new RuntimeModeler(endpointClass,options.serviceName, bindingID){
				// Drops web methods whose return type is java.util.concurrent.Future or
				// javax.xml.ws.Response, so asynchronous variants are not modeled as operations.
				protected boolean isWebMethod(Method m, Class endpointClass) {
					boolean webMethod = super.isWebMethod(m, endpointClass);
					if(webMethod){
						if(m.getReturnType()!=null){
							String cName = m.getReturnType().getCanonicalName();
							if("java.util.concurrent.Future".equals(cName) || "javax.xml.ws.Response".equals(cName)){
								return false;
							}
						}
					}
					return webMethod;
				}
			};

			rtModeler.setClassLoader(classLoader);

			AbstractSEIModelImpl rtModel = rtModeler.buildRuntimeModel();
			
			// These fields are updated without firing listeners, because parseBean runs inside
			// validate.
			targetNamespaceDF.setTextWithoutUpdate(rtModel.getTargetNamespace());
			serviceNameDF.setTextWithoutUpdate(rtModel.getServiceQName().getLocalPart());
			servicePortDF.setTextWithoutUpdate(rtModel.getPortName().getLocalPart());
			

			SOAPVersion version = bindingID.getSOAPVersion();
			// Compares the enum constant name, so only SOAP_12 checks the box.
			soap12DF.setSelection(("SOAP_12".equals(version.name())));
			// Reads the binding's mtom parameter. A missing parameter counts as false.
			mtomEnabled.setSelection(Boolean.parseBoolean(bindingID.getParameter("mtom","false")));
			
			// A successful parse empties the delegate name and locks the auxiliary controls. The
			// disabled delegate field is then skipped by validate.
			delegateClassDF.setTextWithoutUpdate("");
			enableAuxControls(false);
			
			// When the model names no WSDL location, the WSDL checkbox follows SOAP 1.2: checked
			// and locked for SOAP 1.2, otherwise unchecked and editable. When a location exists,
			// it stays unchecked and disabled from enableAuxControls(false).
			if( Util.isNullOrEmpty(rtModel.getWSDLLocation()) ) {
				generateWSDLDF.setSelection(soap12DF.isSelected());
				generateWSDLDF.setEnabled(!soap12DF.isSelected());
			}

		} catch (Exception e) {
			resetAuxControls(javaBeanType, javaBean);
		} finally {
			// The loader is closed in every case, including failure, so the JAR files it opened
			// are released.
			if (classLoader != null) {
				try {
					classLoader.close();
				} catch (IOException e) {
					XFireCore.getDefault().log(e);
				}
			}
		}

	}

	/**
	 * Unlocks every auxiliary control and restores the defaults: wrapped style, no SOAP 1.2, no
	 * MTOM and no WSDL generation. The delegate name, namespace, service and port are derived from
	 * the bean type. For example, bean a.b.Foo gives a.b.FooDelegate, FooService and FooPort.
	 */
	private void resetAuxControls(final IType javaBeanType,String javaBean) {
		enableAuxControls(true);
		styleUseDF.selectItem(0);
		soap12DF.setSelection(false);
		mtomEnabled.setSelection(false);
		generateWSDLDF.setSelection(false);
		String simpleName = javaBeanType.getElementName();
		delegateClassDF.setTextWithoutUpdate(javaBeanType.getFullyQualifiedName()+"Delegate");
		
		targetNamespaceDF.setTextWithoutUpdate(WSUtils.getNamespace(javaBeanType));
		serviceNameDF.setTextWithoutUpdate(simpleName+"Service");
		servicePortDF.setTextWithoutUpdate(simpleName+"Port");
	}
	
	private void enableAuxControls(boolean enable){
		delegateClassDF.setEnabled(enable);
		styleUseDF.setEnabled(enable);
		soap12DF.setEnabled(enable);
		mtomEnabled.setEnabled(enable);
		generateWSDLDF.setEnabled(enable);
		// WSDL generation is cleared on every call, whether enabling or disabling. Callers that
		// want it checked must set it afterwards.
		generateWSDLDF.setSelection(false);
		targetNamespaceDF.setEnabled(enable);
		serviceNameDF.setEnabled(enable);
		servicePortDF.setEnabled(enable);
	}


	/**
	 * Intentionally does nothing: the mode flag has no effect on this page.
	 */
	public void setNewMode(boolean value) {
		// not necessary
		
	}

}
