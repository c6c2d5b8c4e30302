package com.privavik.eclipse.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides some utilities that make use of the JDT AST in order to
 * provide more specific features than offered by {@link JavaReflectionUtil}.
 */
public final class ASTUtil {
    /**
     * Runnable so the scan can run under a busy cursor; run() cannot throw a checked exception, so
     * a JavaModelException is stored here and rethrown by findProperties.
     */
    private static final class PropertyWorker implements Runnable {
        private final IType type;
        private final Map properties = new HashMap();
        private JavaModelException exception;
        
        public PropertyWorker(IType type) {
            this.type = type;
        }

        public JavaModelException getException() {
            return exception;
        }

        public Map getProperties() {
            return properties;
        }

        public void run() {
            try {
                // A null or nonexistent type yields an empty map and no exception.
                if (type != null && type.exists()) {
                    // Setters from every class in the supertype hierarchy go into one map; when
                    // two classes declare the same property name, the class visited later
                    // overwrites the earlier entry.
                    ITypeHierarchy hierarchy = type.newSupertypeHierarchy(null);
                    IType[] allClasses = hierarchy.getAllClasses();
                    for (int i = 0; i < allClasses.length; i++) {
                        IType superType = allClasses[i];
                        getTypeProperties(superType, properties);
                    }
                }
            } catch (JavaModelException e) {
                exception = e;
            }
        }
    }

    /**
     * Computes the list of properties for the given type including its super types.
     * @param type the type to compute the properties for
     * @return the list of properties
     * @throws JavaModelException in case of errors
     */
    public static Map findProperties(IType type) throws JavaModelException {
        PropertyWorker worker = new PropertyWorker(type);
        // BusyIndicator.showWhile runs the worker synchronously on the calling thread, so the
        // result and any exception are ready on the next line.
        BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), worker);
        if (worker.getException() != null) {
            throw worker.getException();
        }
        return worker.getProperties();
    }

    private static void getTypeProperties(IType type, Map properties) throws JavaModelException {
        IMethod[] methods = type.getMethods();
        for (int i = 0; i < methods.length; i++) {
            IMethod method = methods[i];
            if (isPropertySetter(method)) {
                // "setFoo" gives "Foo". A method named just "set" gives an empty string, and a
                // name like "settle" gives "tle"; the next check skips both.
                String propertyName = method.getElementName().substring(3);
                if (propertyName.length() > 0 && Character.isUpperCase(propertyName.charAt(0))) {
                    // Index 0 always exists because isPropertySetter requires exactly one
                    // parameter.
                    String typeToDecode = method.getParameterTypes()[0];
                    String typeString = ASTUtil.decodeType(typeToDecode, type);
                    // Only the first character is lowered, e.g. "setURL" gives the key "uRL".
                    String name = new StringBuffer().append(
                            Character.toLowerCase(propertyName.charAt(0)))
                            .append(propertyName.substring(1)).toString();
                    properties.put(name, typeString);
                }
            }
        }
    }

    /**
     * Converts a type encoded as a java type signature to a type string. 
     * This method makes use of the IType.resolveType() call in order to 
     * expand unqualified types (undecoded types will just be returned as
     * they are)
     * 
     * @param typeToDecode the java type signature to decode
     * @param type the type to provide the context for the decoding (used to provide unqualified type resolution). 
     * @return the decoded type (or the original type string if the decoding cannot be performed) 
     * 
     * @throws JavaModelException in case of errors
     */
    public static String decodeType(String typeToDecode, IType type)
            throws JavaModelException {
        String typeString;
        // Signature.toString turns a signature like "QString;" into "String", and resolveType can
        // then qualify it to "java.lang.String". Only the first match is used when several
        // resolve; if none resolve, the simple name is returned.
        String propertyType = Signature.toString(typeToDecode);
        String[][] fullType = type.resolveType(propertyType);
        if (fullType != null && fullType.length > 0) {
            typeString = Signature.toQualifiedName(fullType[0]);
        } else {
            typeString = propertyType;
        }
        return typeString;
    }

    private static boolean isPropertySetter(IMethod method) throws JavaModelException {
        if (method.getElementName().startsWith("set")) {
            boolean hasSingleArgument = method.getNumberOfParameters() == 1;
            // "V" is the type signature for void.
            boolean isVoid = method.getReturnType().equals("V");
            int methodFlags = method.getFlags();
            boolean isPublicNonStaticNonAbstract = 
                Flags.isPublic(methodFlags) && !Flags.isStatic(methodFlags) && !Flags.isAbstract(methodFlags);
            // Static, abstract, non-public, non-void and multi-argument "set" methods are not
            // treated as properties.
            if (isVoid && hasSingleArgument && isPublicNonStaticNonAbstract) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the list of constructor arguments for the types.
     * @param type the type to compute the list of constructor arguments
     * @return a {@link Collection} of {@link List}, each element of which contains the list
     * of arguments (represented by their type) for the constructor. 
     * @throws JavaModelException in case of errors
     */
    public static Collection findConstructorArguments(IType type) throws JavaModelException {
        // One list per public constructor, holding decoded parameter types in declaration order;
        // non-public constructors are skipped.
        Collection constructors = new LinkedList();
        IJavaElement[] children = type.getChildren();
        for (int i = 0; i < children.length; i++) {
            IJavaElement element = children[i];
            if (element.getElementType() == IJavaElement.METHOD) {
                IMethod method = (IMethod) element;
                if (method.isConstructor() && Flags.isPublic(method.getFlags())) {
                    // The list is sized to the parameter count, so a no-argument constructor adds
                    // an empty list.
                    List args = new ArrayList(method.getNumberOfParameters());
                    String[] parameterTypes = method.getParameterTypes();
                    for (int j = 0; j < parameterTypes.length; j++) {
                        args.add(decodeType(parameterTypes[j], type));
                    }
                    constructors.add(args);
                }
            }
        }
        return constructors;
    }

}
