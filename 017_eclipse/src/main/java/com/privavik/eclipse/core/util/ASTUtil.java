package com.privavik.eclipse.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.PlatformUI;

/**
 * Utility helper for working with Java types via the Java model and AST
 */
public final class ASTUtil {
	
	/**
	 * Private helper class used to calculate the properties
	 * of the type while a busy indicator is shown.
	 */
	private static final class PropertyWorker implements Runnable {
		/**
		 * run cannot throw a checked exception out of BusyIndicator.showWhile, so the exception is
		 * kept here and rethrown by findProperties.
		 */
		private final IType type;
		private JavaModelException exception;
		private final Map properties = new HashMap ();
		
		public PropertyWorker (IType type) {
			this.type = type;
		}
		public JavaModelException getException () {
			return exception;
		}
		public Map getProperties () {
			return properties;
		}
		
		public void run () {
		   	try {
		   		if (type != null && type.exists()) {
		   		   	 // Every class in the supertype hierarchy is scanned, so inherited setters
		   		   	 // count. When two classes give the same property name, the one scanned last
		   		   	 // wins in the map.
		   		   	 ITypeHierarchy hierarchy = type.newSupertypeHierarchy (null);
		   		   	 IType [] allClasses = hierarchy.getAllClasses ();
		   		   	 for (int i = 0; i < allClasses.length; i++){
		   		   		 IType superType = allClasses [i];
		   		   		 getTypeProperties(superType, properties);
		   		   	 }
		   		}
		   	}
		   	catch (JavaModelException e){
		   		this.exception = e;
		    }
		}
	}
	
	/**
	 * Return all of the properties of the specified type.
	 * This includes a search of all of the superclasses 
	 * for setters.
	 * 
	 * @param type			The type to search
	 * @return  A map of property names to property types 
	 * @throws JavaModelException
	 */
	public static Map findProperties(final IType type) throws JavaModelException {
		// A null or non-existent type yields an empty map, not an error. A workbench display must
		// be available.
		PropertyWorker worker = new PropertyWorker (type);
		BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), worker);
		if (worker.getException() != null){
			throw worker.getException();
		}
		return worker.getProperties();
	}
	
	/**
	 * Find all of the properties in the type
	 * @param type
	 * @param properties
	 * @throws JavaModelException
	 */
	private static void getTypeProperties(final IType type, final Map properties) throws JavaModelException {
		 IMethod[] methods = type.getMethods();
		 for (int i=0; i < methods.length; i++) {
			 final IMethod method = methods[i];
			 if (isPropertySetter(method)){
				 // Strips the "set" prefix: "setFirstName" gives "FirstName", later "firstName". A
				 // bare "set" gives an empty remainder and "setup" a lower-case one, and both are
				 // skipped.
				 final String propertyName = method.getElementName().substring(3);
				 if ((propertyName.length() > 0) && 
					 (Character.isUpperCase(propertyName.charAt(0)))){
					 // isPropertySetter allows only methods with exactly one parameter, so index 0
					 // is always present.
					 String typeToDecode =  method.getParameterTypes()[0];
					 final String typeString = decodeType(typeToDecode, type);
					 String name =  Character.toLowerCase(propertyName.charAt(0)) +
					 				propertyName.substring(1);
					 properties.put(name, typeString);
				 }
			 }
		 }
	}
	
	/**
	 * Given an encoded type, return the fully qualified type name
	 * @param typeToDecode
	 * @param type
	 * @return the qualified type name, or the simple name if it cannot be resolved
	 * @throws JavaModelException
	 */
	public static String decodeType(String typeToDecode, final IType type) throws JavaModelException {
		 // Turns a signature such as "QString;" into "String" before resolving it against the
		 // declaring type.
		 final String propertyType = Signature.toString(typeToDecode);
		 final String[][] fullType = type.resolveType(propertyType);
		 String typeString;
		 // Only the first resolution candidate is used. A name that does not resolve is returned
		 // as given.
		 if ((fullType != null) && (fullType.length > 0)){
			 typeString = Signature.toQualifiedName(fullType[0]);
		 }
		 else {
			 typeString = propertyType;
		 }
		 return typeString;
	}
	
	/**
	 * Helper method that returns true if the method is a property setter.
	 * The method name must start with "set", accept one parameter and return void.
	 * The method must also be public and not static and non-abstract.
	 * 
	 * @param method		The method to check
	 * @return			True if this is a property setter
	 * @throws JavaModelException
	 */
	private static boolean isPropertySetter(final IMethod method) throws JavaModelException {
		if (method.getElementName().startsWith("set")) {
			final boolean hasSingleArgument = (method.getNumberOfParameters () == 1);
			// "V" is the type signature of void.
			final boolean isVoid = (method.getReturnType ().equals("V"));
			final boolean isPublicNonStaticNonAbstract;
			final int methodFlags = method.getFlags ();
			isPublicNonStaticNonAbstract = (Flags.isPublic(methodFlags) && !Flags.isStatic(methodFlags) && !Flags.isAbstract(methodFlags));
			if (isVoid && hasSingleArgument && isPublicNonStaticNonAbstract) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Find all of the public constructors
	 * 
	 * @param type
	 * @return  A collection of Lists containing the arguments
	 * @throws JavaModelException
	 */
	public static Collection findConstructorArguments(final IType type) throws JavaModelException{
		// One list per public declared constructor, in parameter order. A public no-argument
		// constructor adds an empty list.
		Collection constructors = new LinkedList ();
		IJavaElement[] children = type.getChildren();
		for (int i = 0; i < children.length; i++){
			final IJavaElement element = children [i];
			if (element.getElementType() == IJavaElement.METHOD){
				final IMethod method = (IMethod) element;
				if (method.isConstructor() && Flags.isPublic(method.getFlags())){
					List args = new ArrayList (method.getNumberOfParameters ());
					final String[] parameterTypes = method.getParameterTypes();
					for (int j=0; j < parameterTypes.length; j++){
						args.add (decodeType (parameterTypes [j], type));
					}
					constructors.add (args);
				}
			}
		}
		return constructors;
	}
	
	/**
	 * Return the declaration of the first type in the compilation unit of the given type
	 * @param type
	 * @return the type declaration
	 */
	public static TypeDeclaration getTypeDeclarationFromType(IType type) {
		   ASTParser parser = ASTParser.newParser(AST.JLS3);
		   parser.setResolveBindings(true);
		   final ICompilationUnit compilationUnit = type.getCompilationUnit();
		   parser.setSource(compilationUnit);
		   CompilationUnit unit = (CompilationUnit) parser.createAST(null);

		   // This is the first top-level type of the unit, which can differ from the given type
		   // when the unit declares several. A unit with no types throws here.
		   return (TypeDeclaration) unit.types().get(0);
	}
	
}
