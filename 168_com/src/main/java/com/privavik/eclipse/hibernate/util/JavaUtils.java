/*
 * Maps workspace resources to and from paths relative to their package, turns underscore-separated
 * database names into camel-case class, property and accessor names, and resolves type names to
 * Class objects with special handling for primitives. The accessor-name methods all build on
 * toCamelCase. The String overload of getGetterMethodName resolves the type first and then
 * delegates to the Class overload. Wrapper classes are loaded by name on first use and stored in
 * package-visible static fields, which getGetterMethodName and getJavaTypeAsString share.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;

public class JavaUtils {

    /**
     * Only static helpers are offered, so the private constructor keeps the class from being
     * instantiated.
     */
    private JavaUtils() {
    }

    /**
     * Looks up the package fragment of the resource's parent folder and turns its dotted name into
     * a slash path followed by the file name, so Foo.hbm.xml in package com.acme gives
     * com/acme/Foo.hbm.xml. Returns null if the folder is not a package fragment or if the Java
     * model lookup fails.
     */
    public static IPath getClassPathRelativePath(IJavaProject project,
            IResource resource) {
        try {
            IPackageFragment pkFrag = project.findPackageFragment(
                    resource.getParent().getFullPath());
            if (pkFrag == null) {
                return null;
            }
            String relativePart = pkFrag.getElementName().replace('.', '/');
            // An empty element name means the default package, so only the file name is returned
            // and no leading slash is produced.
            if (!Util.isNullOrEmpty(relativePart)) {
                return new Path(relativePart + "/" + resource.getName());
            } else
                return new Path(resource.getName());
        } catch (JavaModelException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does the reverse of getClassPathRelativePath. It drops the file name, asks the project for
     * the element at the remaining package path (for example com/acme), and returns a file handle
     * of that name in the element's folder; the handle is returned whether or not the file exists.
     */
    public static IResource getResourceForClassPathRelativePath(
            IJavaProject project, IPath path) {
        try {
            IPath sansFilename = path.removeLastSegments(1);
            IJavaElement element = project.findElement(sansFilename);
            if (element == null) {
                return null;
            }
            // The element is expected to map to a folder. getCorrespondingResource gives null for
            // elements with no workspace resource, such as packages inside archives, and that case
            // returns null below.
            IContainer container = (IContainer) element.getCorrespondingResource();
            if (container == null) {
                return null;
            }
            String filename = path.lastSegment();
            return container.getFile(new Path(filename));
        } catch (JavaModelException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Translates the conventional name of the provided table into the
     * appropriate Java class name. This method follows some basic naming
     * conventions and may not hit the nail into every use case.
     * 
     * @param table
     *                  The fully qualified name of the table as
     *                  <code>java.lang.String</code>.
     * @return The Java equivalent of the provided table name.
     */
    public static String toJavaClassName(String table) {
        // Lower-casing first means only underscores mark word breaks, so CUSTOMER_ORDER becomes
        // CustomerOrder.
        return toCamelCase(table.toLowerCase(), true);
    }

    public static String toJavaPropertyName(String column) {
        // Same as toJavaClassName but the first word stays lower case, so CUSTOMER_ID becomes
        // customerId.
        return toCamelCase(column.toLowerCase(), false);
    }

    /**
     * Splits on underscores and skips the empty pieces left by leading, doubled or trailing
     * underscores. It upper-cases the first letter of each kept piece and leaves the rest
     * unchanged, so "order__line" with true gives OrderLine.
     */
    public static String toCamelCase(final String name,
            final boolean upcaseFirstLetter) {
        String[] chunks = name.split("_");
        StringBuffer ccname = new StringBuffer();
        for (int i = 0; i < chunks.length; i++) {
            if (Util.isNullOrEmpty(chunks[i])) {
                continue;
            }

            // The test is on index 0, not on the first kept piece, so with false a leading
            // underscore makes the next word capitalized: "_order_id" gives OrderId.
            if (!upcaseFirstLetter && i == 0) {
                ccname.append(chunks[i]);
                continue;
            }
            char camel = Character.toUpperCase(chunks[i].charAt(0));
            ccname.append(camel);
            if (chunks[i].length() > 1) {
                ccname.append(chunks[i].substring(1));
            }
        }
        return ccname.toString();
    }

    /**
     * A null package name gives null; "com.acme.model" gives "com/acme/model".
     */
    public static String packageToPath(String packageName) {
        if (packageName != null) {
            return packageName.replace('.', '/');
        }

        return null;
    }

    /**
     * Lazily filled cache of wrapper Class objects, each null until the first method that needs it
     * loads it by name.
     */
    static Class cachedBooleanClass;
    static Class cachedObjectClass;
    static Class cachedByteClass;
    static Class cachedCharacterClass;
    static Class cachedIntegerClass;
    static Class cachedShortClass;
    static Class cachedLongClass;
    static Class cachedFloatClass;
    static Class cachedDoubleClass;

    /**
     * Boolean-typed properties, either the wrapper or the primitive, get the prefix "is" and all
     * others get "get". The property name is then camel-cased with a capital first letter, so
     * ("active", boolean.class) gives isActive and ("first_name", String.class) gives
     * getFirstName. The name is not lower-cased, so "firstName" also gives getFirstName.
     */
    public static String getGetterMethodName(String propertyName,
            Class javaType) {
        Class booleanClass = cachedBooleanClass;
        if (booleanClass == null) {
            try {
                booleanClass = Class.forName("java.lang.Boolean");
            } catch (ClassNotFoundException e) {
                // A missing core class is reported as a linkage error rather than a checked
                // exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedBooleanClass = booleanClass;
        }

        if (javaType == booleanClass || javaType == boolean.class) {
            return new StringBuffer("is")
                    .append(toCamelCase(propertyName, true)).toString();
        }
        return new StringBuffer("get").append(toCamelCase(propertyName, true))
                .toString();
    }

    /**
     * The keyword "boolean" maps to the primitive, and other names go through Class.forName.
     * Unknown names, and primitive keywords other than boolean (which Class.forName cannot load),
     * stay as Object and so get the "get" prefix; "java.lang.Boolean" resolves to the wrapper and
     * gets "is".
     */
    public static String getGetterMethodName(String propertyName,
            String javaTypeName) {
        Class objectClass = cachedObjectClass;
        if (objectClass == null) {
            try {
                objectClass = Class.forName("java.lang.Object");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedObjectClass = objectClass;
        }

        Class javaType = objectClass;
        try {
            javaType = isBoolean(javaTypeName) ? boolean.class : Class.forName(javaTypeName);
        } catch (ClassNotFoundException exception) {
            // unknown types fall back to java.lang.Object
        }

        return getGetterMethodName(propertyName, javaType);
    }

    public static String getSetterMethodName(String propertyName) {
        final StringBuffer setterName = new StringBuffer("set")
                .append(toCamelCase(propertyName, true));
        return setterName.toString();
    }

    /**
     * When convertPrimitiveWrappers is true, the type is compared against each wrapper in turn
     * (Boolean, Byte, Character, Integer, Short, Long, Float, Double), and the first match is
     * replaced by its primitive. Later wrapper caches are filled only if the chain reaches them.
     * So Integer gives "int" with true and "java.lang.Integer" with false, and every other type
     * keeps its own name.
     */
    public static String getJavaTypeAsString(
            Class javaType,
            boolean convertPrimitiveWrappers) {
        if (convertPrimitiveWrappers) {
            Class candidate = javaType;

            Class booleanClass = cachedBooleanClass;
            if (booleanClass == null) {
                try {
                    booleanClass = Class.forName("java.lang.Boolean");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                cachedBooleanClass = booleanClass;
            }

            if (candidate == booleanClass) {
                javaType = boolean.class;
            } else {
                Class candidate2 = javaType;

                Class byteClass = cachedByteClass;
                if (byteClass == null) {
                    try {
                        byteClass = Class.forName("java.lang.Byte");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    cachedByteClass = byteClass;
                }

                if (candidate2 == byteClass) {
                    javaType = byte.class;
                } else {
                    Class candidate3 = javaType;

                    Class characterClass = cachedCharacterClass;
                    if (characterClass == null) {
                        try {
                            characterClass = Class.forName("java.lang.Character");
                        } catch (ClassNotFoundException e) {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                        cachedCharacterClass = characterClass;
                    }

                    if (candidate3 == characterClass) {
                        javaType = char.class;
                    } else {
                        Class candidate4 = javaType;

                        Class integerClass = cachedIntegerClass;
                        if (integerClass == null) {
                            try {
                                integerClass = Class.forName("java.lang.Integer");
                            } catch (ClassNotFoundException e) {
                                throw new NoClassDefFoundError(e.getMessage());
                            }
                            cachedIntegerClass = integerClass;
                        }

                        if (candidate4 == integerClass) {
                            javaType = int.class;
                        } else {
                            Class candidate5 = javaType;

                            Class shortClass = cachedShortClass;
                            if (shortClass == null) {
                                try {
                                    shortClass = Class.forName("java.lang.Short");
                                } catch (ClassNotFoundException e) {
                                    throw new NoClassDefFoundError(e.getMessage());
                                }
                                cachedShortClass = shortClass;
                            }

                            if (candidate5 == shortClass) {
                                javaType = short.class;
                            } else {
                                Class candidate6 = javaType;

                                Class longClass = cachedLongClass;
                                if (longClass == null) {
                                    try {
                                        longClass = Class.forName("java.lang.Long");
                                    } catch (ClassNotFoundException e) {
                                        throw new NoClassDefFoundError(e.getMessage());
                                    }
                                    cachedLongClass = longClass;
                                }

                                if (candidate6 == longClass) {
                                    javaType = long.class;
                                } else {
                                    Class candidate7 = javaType;

                                    Class floatClass = cachedFloatClass;
                                    if (floatClass == null) {
                                        try {
                                            floatClass = Class.forName("java.lang.Float");
                                        } catch (ClassNotFoundException e) {
                                            throw new NoClassDefFoundError(e.getMessage());
                                        }
                                        cachedFloatClass = floatClass;
                                    }

                                    if (candidate7 == floatClass) {
                                        javaType = float.class;
                                    } else {
                                        Class candidate8 = javaType;

                                        Class doubleClass = cachedDoubleClass;
                                        if (doubleClass == null) {
                                            try {
                                                doubleClass = Class.forName("java.lang.Double");
                                            } catch (ClassNotFoundException e) {
                                                throw new NoClassDefFoundError(e.getMessage());
                                            }
                                            cachedDoubleClass = doubleClass;
                                        }

                                        if (candidate8 == doubleClass) {
                                            javaType = double.class;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        // Class.getName gives keyword names for primitives and binary names otherwise, such as
        // "[I" for an int array.
        return javaType.getName();
    }

    /**
     * The eight primitive keywords are matched by hand because Class.forName cannot load them. Any
     * other string goes through Class.forName, and the method returns null when the class is not
     * found, for example for "void". A null name reaches Class.forName, which throws
     * NullPointerException.
     */
    public static Class classForName(String typeString) {
        Class javaType = null;
        if ("boolean".equals(typeString)) {
            javaType = boolean.class;
        } else if ("byte".equals(typeString)) {
            javaType = byte.class;
        } else if ("char".equals(typeString)) {
            javaType = char.class;
        } else if ("int".equals(typeString)) {
            javaType = int.class;
        } else if ("short".equals(typeString)) {
            javaType = short.class;
        } else if ("long".equals(typeString)) {
            javaType = long.class;
        } else if ("float".equals(typeString)) {
            javaType = float.class;
        } else if ("double".equals(typeString)) {
            javaType = double.class;
        } else {
            try {
                javaType = Class.forName(typeString);
            } catch (ClassNotFoundException exception) {
                // ignored
            }
        }
        return javaType;
    }

    public static boolean isPrimitiveType(String typeName) {
        Class klass = classForName(typeName);
        // Names that cannot be resolved count as not primitive.
        return klass != null ? klass.isPrimitive() : false;
    }

    /**
     * These checks match the exact primitive keyword only, so "java.lang.Long" gives false.
     */
    public static boolean isLong(String typeName) {
        return "long".equals(typeName);
    }

    public static boolean isFloat(String typeName) {
        return "float".equals(typeName);
    }

    public static boolean isDouble(String typeName) {
        return "double".equals(typeName);
    }

    public static boolean isBoolean(String typeName) {
        return "boolean".equals(typeName);
    }
}
