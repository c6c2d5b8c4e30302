package com.privavik.eclipse.ws.jaxws;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.sun.tools.ws.processor.model.Port;
import com.sun.tools.ws.processor.model.Service;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

public class ImplClassGenerator
{
	private static HashMap returnTypeMap = new HashMap();
	static {
		returnTypeMap.put("B", "0");
		returnTypeMap.put("C", "0");
		returnTypeMap.put("D", "0");
		returnTypeMap.put("F", "0");
		returnTypeMap.put("I", "0");
		returnTypeMap.put("J", "0");
		returnTypeMap.put("S", "0");
		returnTypeMap.put("Z", "false");
	}
	
	/** Java project used to look up the source class. */
	private IJavaProject javaProject;
	
	/** OutputLocation base location to output java class. */
	private IContainer outputLocation;
	
	/** The FQN of the implementation class. */
	private String implClassFQN;
	
    /** Name of the class, abstract class or interface to generate implementation for. */
	private String sourceClassName;
	
	/** Indicates whether the source class is an interface */
	private boolean sourceClassIFace;
	
	/** The value for WebService/serviceName */
	private String serviceName;
	
	/** The value for WebService/portName */
	private String portName;
	
	/** The value for WebService/targetNamespace */ 
	private String targetNamespace;
	
	/** The value for SOAPBinding/parameterStyle */
	private String parameterStyle;
	
	/** The generated class is targetted to EJB module */
	private boolean ejbMode;
	
	/**
	 * Creates a new ImplClass generator object.
	 * 
	 * @param javaProject Java project to create the implementation class for
	 * @param outputLocation folder to output the generated class.
	 */
	public ImplClassGenerator(IJavaProject javaProject, IContainer outputLocation)
	{
		this.javaProject = javaProject;
		this.outputLocation = outputLocation;
	}
	
	public void setImplClassFQN(String implClassName){
		this.implClassFQN = implClassName;
	}
	
	public void setSourceClassName(String className, boolean isInterface){
		this.sourceClassName = className;
		this.sourceClassIFace = isInterface;
	}
	
	public void setServiceDetails(String serviceName, String portName, String targetNamespace, String parameterStyle){
		this.serviceName = serviceName;
		this.portName = portName;
		this.targetNamespace = targetNamespace;
		this.parameterStyle = parameterStyle;
	}
	
	public boolean generate()
	{
		return generate(null, null, false, false, null);
	}
	
	/**
	 * Generates the class implementation.
	 * 
	 * @return true if class generated successfully else false otherwise.
	 */
	public boolean generate(Service service, Port port, boolean soap12Binding, boolean mtomEnabled, Path wsdlPath)
	{
		// Every key put here becomes a template variable; a key that is never put is simply absent
		// from the template context, not null.
		HashMap             variables = new HashMap();
    	
		// Failure to find the source type is logged and reported as false before any file or
		// folder is touched.
		IType iType;
		try
		{
			iType = javaProject.findType(sourceClassName);
			if(iType == null)
				throw new ClassNotFoundException(sourceClassName + " not found");
		}
		catch (Exception ex)
		{
			XFireCore.getDefault().log("Could not generate implementation stub", ex);
			return false;
		}

		// Stays null for interfaces, which makes MEMethodUtils emit stub bodies instead of
		// delegating calls.
		String instanceName = null;
		if (sourceClassIFace)
		{
			variables.put("ifName", sourceClassName);//$NON-NLS-1$
		}
		else
		{
			//The default naming convention for instances of class name Foo is foo.
			String temp = iType.getElementName();
			// For a type named OrderService this gives orderService.
			instanceName = temp.substring(0,1).toLowerCase() + temp.substring(1);
			variables.put("instanceName", instanceName);//$NON-NLS-1$
			variables.put("inputClassName", sourceClassName);//$NON-NLS-1$
		}
		//Add the required imports.
		ArrayList imports = new ArrayList();
		try
		{
			if(!iType.isBinary())
			{
				IImportDeclaration[] impArray = iType.getCompilationUnit().getImports();
				for(int i=0; i<impArray.length; i++)
				{
					imports.add(impArray[i].getElementName());
				}
			}
			else
			{
				IClassFile classFile = iType.getClassFile();
				IJavaElement[] elements = classFile.getChildren();
				for(int i=0; i<elements.length; i++)
				{
					if(elements[i].getElementType()==IJavaElement.IMPORT_DECLARATION)
						imports.add(elements[i].getElementName());
				}
			}
			// If reading imports throws, the error is logged and the list is still put, so the
			// wildcard import added below is kept.
			variables.put("imports", imports);//$NON-NLS-1$
		} 
		catch (JavaModelException e)
		{
			XFireCore.getDefault().log(e);
			variables.put("imports", imports);//$NON-NLS-1$
		}
		String sPackageName, packageName;
		sPackageName = packageName = WSUtils.getPackageName(sourceClassName);
		if(implClassFQN!=null)
		{
			//If the implClassFQN is present, then the packagename must be from that.
			packageName = WSUtils.getPackageName(implClassFQN);
			// The list was already put into variables, so inserting here still reaches the
			// template; e.g. source a.b.Svc with impl c.d.SvcImpl prepends "a.b.*".
			if((sPackageName != null) && (!sPackageName.equals((packageName))))
			{
				imports.add(0,sPackageName+".*"); //$NON-NLS-1$ . Add the wild card imports
			}
		}
		
		variables.put("packageName", packageName);	 //$NON-NLS-1$  // set the package for the impl class
		
		// A Service model takes precedence over the names from setServiceDetails.
		if(service!=null)
		{
			variables.put("service", service); //$NON-NLS-1$
			variables.put("port", port);	 //$NON-NLS-1$
		}
		else if (serviceName!=null)
		{
			variables.put("serviceName", serviceName); //$NON-NLS-1$
			variables.put("portName", portName); //$NON-NLS-1$
			variables.put("targetNamespace", targetNamespace); //$NON-NLS-1$
		}
		
		if(wsdlPath!=null)
		{
			variables.put("wsdlLocation", wsdlPath.toString()); //$NON-NLS-1$
		}
		
		// Variable for soap12Binding
		variables.put("soap12Binding", soap12Binding);//$NON-NLS-1$
		// Variable for mtomEnabled
		variables.put("mtomEnabled", mtomEnabled);//$NON-NLS-1$
		// variable for parameterStyle
		if(parameterStyle!=null && !"WRAPPED".equals(parameterStyle))//$NON-NLS-1$
		{
			variables.put("parameterStyle", parameterStyle);	//$NON-NLS-1$
		}
		// variable for the implementation class name
		String tImplClassName = (implClassFQN == null)?(port != null ? getImplClassName(port) : iType.getElementName() + "Impl"):getSimpleName(implClassFQN); //$NON-NLS-1$
		variables.put("implClassName", tImplClassName); //$NON-NLS-1$
		// Add the methods
		try
		{
			ArrayList methodList = new ArrayList();
			IMethod[] methods = iType.getMethods();
			for(int i=0; i<methods.length; i++)
			{
				// Interfaces contribute every method; classes contribute only public methods that
				// are not constructors.
				if(sourceClassIFace || !(methods[i].isConstructor() || !Flags.isPublic(methods[i].getFlags())))
					methodList.add(methods[i]);
			}
			variables.put("methods", methodList);	
		} 
		catch (JavaModelException e)
		{
			XFireCore.getDefault().log(e);
		}
    	
		MEMethodUtils methodUtils = new MEMethodUtils(iType.isBinary(), instanceName);
		variables.put("methodUtils", methodUtils);
		
		IFile outputFile = outputLocation.getFile(getOutputFilePath(packageName, tImplClassName));
		IContainer parent = outputFile.getParent();
		
		// mkdir without EFS.SHALLOW also creates missing ancestors; the refresh makes the
		// workspace see the new folders before the file is written.
		if(!parent.exists())
		{
			IFileSystem		lfs = EFS.getLocalFileSystem();
			IFileStore		parentFile = lfs.fromLocalFile(parent.getLocation().toFile());
			try
			{
				parentFile.mkdir(EFS.NONE, null);
				outputLocation.refreshLocal(IResource.DEPTH_INFINITE, null);				
			}
			catch (CoreException e) 
			{
				XFireCore.getDefault().log("Unable to create class", e);	//$NON-NLS-1$	
				return false;
			}
		}

		// ejbMode picks the EJB template; both are resolved from the com.privavik.eclipse.ws.xfire
		// bundle.
		return VelocityEvaluationOperation.generateFile(!ejbMode?"templates/ServiceImplementation.vm":"templates/EJBServiceImplementation.vm", "com.privavik.eclipse.ws.xfire", variables, null, 
				outputFile);		//$NON-NLS-1$
	}
	
	public IPath getOutputFilePath(String packageName, String implClassName)
	{
		// Package com.acme.ws with OrderImpl gives com/acme/ws/OrderImpl.java; a null package
		// gives OrderImpl.java.
		String path = ((packageName!=null?packageName.replace('.', '/')+"/":"")+implClassName+".java");//$NON-NLS-1$ //$NON-NLS-2$
		return new Path(path);
	}
	
	public String getSimpleName(String fqn)
	{
		// a.b.Order gives Order; a name without a dot is returned unchanged.
		int idx = fqn.lastIndexOf('.');
		if(idx!=-1)
			return fqn.substring(idx+1);
		return fqn;
		
	}
	
	public String getImplClassName(Port port)
	{
		// A port with local part OrderPort gives OrderPortImpl.
		return port.getName().getLocalPart() + "Impl"; //$NON-NLS-1$
	}
	
	/**
	 * Template helper; as an inner class it reads the outer ejbMode when each method is called,
	 * not when it is created.
	 */
	public class MEMethodUtils
	{
		private boolean binaryType;
		private String instanceName;
		
		public MEMethodUtils(boolean binaryType, String instanceName)
		{
			this.binaryType = binaryType;
			this.instanceName = instanceName;
		}

		public String getSignature(IMethod method)
		{
			try
			{
				String signature = null;
				if(binaryType)
				{
					signature = Signature.createMethodSignature(method.getParameterTypes(), method.getReturnType());
				}
				else
				{
					signature = method.getSignature();
				}
				
		        // Produces text such as "void echo(java.lang.String msg)"; null is returned if the
		        // model lookup fails.
		        String tString = Signature.toString(signature, method.getElementName(), method.getParameterNames(), true, true);
		        
				return tString;
			}
			catch (JavaModelException e)
			{
				XFireCore.getDefault().log(e);	
			}
			return null;
		}
		
		public String getReturnString(IMethod method) throws JavaModelException
		{
			String sig = method.getReturnType();
	        String elementType = Signature.getElementType(sig);
	        // Without an instance to delegate to, every method gets a throwing stub whatever its
	        // return type.
	        if(instanceName == null)
	        {
	        	return "// TODO Auto-generated method stub\nthrow new UnsupportedOperationException(\"Not implemented yet.\");"; //$NON-NLS-1$
	        }
	        if (Signature.SIG_VOID.equals(elementType))
	        	return getInstanceCall(method);
	        return new StringBuilder("return ").append(getInstanceCall(method)).toString(); //$NON-NLS-1$
		}
		
		public String getThrowsString(IMethod method) throws JavaModelException
		{
			StringBuffer tString = new StringBuffer();
			String[] exceptions = method.getExceptionTypes();
			for(int i=0; i<exceptions.length; i++)
			{
				String qualifier = null;
				if(binaryType)
					qualifier = Signature.getSignatureQualifier(exceptions[i]);
				// Only binary types yield a qualifier; source types keep the names as written in
				// the source.
				if(!ejbMode && !Util.isNullOrEmpty(qualifier)) {
					tString.append(qualifier);
					tString.append("."); //$NON-NLS-1$
				}
				// In EJB mode the exception type is written out in full.
				if (!ejbMode)
					tString.append(Signature.getSignatureSimpleName(exceptions[i]));
				else
					tString.append(Signature.toString(exceptions[i]));
				tString.append(",");//$NON-NLS-1$
			}
			// The trailing comma is cut, so IOException and MyFault give "throws
			// IOException,MyFault"; no exceptions give an empty string.
			if(exceptions.length>0)
				return new StringBuilder("throws ").append(tString.substring(0, tString.length()-1)).toString(); //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		
        private String getInstanceCall(IMethod method) throws JavaModelException
        {
            StringBuffer call = new StringBuffer(instanceName + ".");//$NON-NLS-1$
            call.append(method.getElementName() + "(");//$NON-NLS-1$
            String[] parameters = method.getParameterNames();
            for(int i=0; i<parameters.length; i++)
            {
                call.append(parameters[i].toString());
                call.append(",");//$NON-NLS-1$
            }
            // Parameters msg and count give orderService.echo(msg,count); and none give
            // orderService.ping();
            String rtString = (parameters.length > 0)?call.substring(0, call.length()-1):call.toString();
            return new StringBuilder(rtString).append(");").toString(); //$NON-NLS-1$
        } 
	}

	/**
	 * Set EJB mode for the generated class.
	 * 
	 * @param ejbMode
	 */
	public void setEJBMode(boolean ejbMode)
	{
		this.ejbMode = ejbMode;
	}
}
