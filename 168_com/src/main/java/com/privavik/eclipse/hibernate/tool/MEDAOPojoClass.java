/*
 * Extends the Hibernate tools entity class model with two helpers for data access templates: the
 * properties simple enough for find-by methods, and a constant-style form of a property name.
 */
package com.privavik.eclipse.hibernate.tool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.tool.hbm2x.Cfg2JavaTool;
import org.hibernate.tool.hbm2x.pojo.EntityPOJOClass;

public class MEDAOPojoClass extends EntityPOJOClass {

    /**
     * One matcher for runs of uppercase letters, reset in each getConstantString call, so its
     * state is shared by all calls on an instance.
     */
    Matcher matcher = Pattern.compile("\\p{Lu}+").matcher("");

    private PersistentClass clazz;

    /**
     * Type names accepted by getFindByIterator: the primitive types, their wrappers and String.
     */
    private static final Set PRIMITIVES = new HashSet();
    static {
        PRIMITIVES.add("Character");
        PRIMITIVES.add("Byte");
        PRIMITIVES.add("Short");
        PRIMITIVES.add("Integer");
        PRIMITIVES.add("Long");
        PRIMITIVES.add("Boolean");
        PRIMITIVES.add("Float");
        PRIMITIVES.add("Double");
        PRIMITIVES.add("String");
        PRIMITIVES.add("char");
        PRIMITIVES.add("byte");
        PRIMITIVES.add("short");
        PRIMITIVES.add("int");
        PRIMITIVES.add("long");
        PRIMITIVES.add("boolean");
        PRIMITIVES.add("float");
        PRIMITIVES.add("double");
    }

    public MEDAOPojoClass(PersistentClass persistentClass, Cfg2JavaTool cfg) {
        super(persistentClass, cfg);
        clazz = persistentClass;
    }

    public Iterator getFindByIterator() {
        List findByProperties = new ArrayList();
        Iterator iter = clazz.getPropertyIterator();
        while (iter.hasNext()) {
            Property property = (Property) iter.next();
            String javaTypeName = getJavaTypeName(property, false);
            // Only an exact match of the type name counts; any other type name leaves the property
            // out.
            if (PRIMITIVES.contains(javaTypeName)) {
                findByProperties.add(property);
            }
        }
        return findByProperties.iterator();
    }

    public String getConstantString(String propertyName) {
        StringBuffer constantString = new StringBuffer(propertyName);
        matcher.reset(propertyName);
        int offset = 0;
        while (matcher.find()) {
            // offset grows by one for each inserted underscore, so later match positions still
            // point at the right letter; e.g. firstName gives FIRST_NAME, and someURLValue has one
            // match, URLV at 4, giving SOME_URLVALUE.
            constantString.insert(matcher.start() + offset++, "_");
        }
        String result = constantString.toString().toUpperCase();
        // If uppercasing changed nothing, e.g. 123, a leading underscore is added, giving _123.
        return (!result.equals(propertyName) ? result : "_" + propertyName);
    }
}
