/*
 * Base for weaving-hook extensions that rewrite class bytecode with ASM as classes are loaded.
 * weave(WovenClass) parses the bytes into a ClassNode and hands it to the subclass's
 * weave(ClassNode). It then writes the class back with frames and stack sizes recomputed and
 * stores the result on the WovenClass. Frame computation needs common superclasses, which the
 * inner ClassWriter finds through the overridable getCommonSuperClass hook or by loading the types
 * without initializing them. The other helpers find, remove or patch methods and add line numbers,
 * and CUR_OS records the platform once from the osgi.os property.
 */
package com.privavik.eclipse.news.weaving;

import com.privavik.eclipse.news.NewsPlugin;
import com.privavik.eclipse.patches.IWeavingExtension;

import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.hooks.weaving.WovenClass;

public abstract class AbstractWeaverExtension implements IWeavingExtension {

    protected enum OS {
        WIN, MAC, LINUX, UNKNOWN
    }
    /**
     * Set once in the static initializer; any other value, including an absent property, gives
     * UNKNOWN.
     */
    protected static OS CUR_OS;
    static {
        String osStr = System.getProperty("osgi.os");
        if (Platform.OS_WIN32.equals(osStr)) {
            CUR_OS = OS.WIN;
        } else if (Platform.OS_LINUX.equals(osStr)) {
            CUR_OS = OS.LINUX;
        } else if (Platform.OS_MACOSX.equals(osStr)) {
            CUR_OS = OS.MAC;
        } else {
            CUR_OS = OS.UNKNOWN;
        }
    }

    /**
     * Subclasses may override this to change the flags; by default both frames and max stack and
     * locals are recomputed.
     */
    protected int getClassWriterFlags(ClassNode wovenClass) {
        return ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS;
    }

    @Override
    public final boolean weave(WovenClass wovenClass) {
        byte[] bytes = wovenClass.getBytes();
        ClassReader classReader = new ClassReader(bytes);
        ClassNode classNode = new ClassNode();
        // Flags 0 keep debug information such as line numbers and local variable names.
        classReader.accept(classNode, 0);
        weave(classNode);
        // Passing the reader lets the writer start from the original constant pool.
        ClassWriter classWriter = new ClassWriter(classReader, getClassWriterFlags(classNode)) {
            @Override
            protected String getCommonSuperClass(final String type1, final String type2) {
                if (type1.equals("java/lang/Object") || type2.equals("java/lang/Object")) {
                    return "java/lang/Object";
                }

                // subclasses may resolve the common super class without loading the types
                String superClass1 = null;

                // A non-null answer from the subclass hook skips class loading entirely.
                superClass1 = AbstractWeaverExtension.this.getCommonSuperClass(type1, type2);
                if (superClass1 != null) {
                    return superClass1;
                }

                final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                Class<?> c, d;

                try {
                    // initialize false keeps static initializers from running; a lookup failure is
                    // logged and rethrown, which aborts this weave.
                    c = Class.forName(type1.replace('/', '.'), false, classLoader);
                    d = Class.forName(type2.replace('/', '.'), false, classLoader);
                } catch (final Exception e) {
                    NewsPlugin.getDefault().log("Cannot find a common class for {0} and {1}", new String[] { type1, type2 });
                    throw new RuntimeException(e);
                }
                if (c.isAssignableFrom(d)) {
                    return type1;
                }
                if (d.isAssignableFrom(c)) {
                    return type2;
                }
                // When neither type is assignable to the other and either is an interface, Object
                // is used.
                if (c.isInterface() || d.isInterface()) {
                    return "java/lang/Object";
                } else {
                    // Walks up c's superclasses until one accepts d, stopping at Object at the
                    // latest; ArrayList and LinkedList give java/util/AbstractList.
                    do {
                        c = c.getSuperclass();
                    } while (!c.isAssignableFrom(d));
                    return c.getName().replace('.', '/');
                }
            }
        };
        classNode.accept(classWriter);
        wovenClass.setBytes(classWriter.toByteArray());
        // Always reports the class as changed, even when the subclass made no edits.
        return true;
    }

    /**
     * Scans backward and patches only before the last void RETURN; value-returning opcodes are
     * ignored, and nothing changes if there is none. ASM moves the patch instructions into the
     * method, so the patch list ends up empty.
     */
    protected void insertBeforeReturn(InsnList method, InsnList patch) {
        AbstractInsnNode ret = method.getLast();
        do {
            if (ret.getOpcode() == Opcodes.RETURN) {
                method.insertBefore(ret, patch);
                break;
            }
        } while ((ret = ret.getPrevious()) != null);
    }

    protected String getCommonSuperClass(final String type1, final String type2) {
        return null;
    }

    protected abstract void weave(ClassNode wovenClass);

    /**
     * Appends a new label and a line entry for it, so the instructions added after it report this
     * line in stack traces.
     */
    public static void addLineNr(InsnList list, int line) {
        LabelNode labelNode = new LabelNode();
        list.add(labelNode);
        list.add(new LineNumberNode(line, labelNode));
    }

    /**
     * Removes only the first match found by findMethod.
     */
    protected boolean removeMethod(ClassNode wovenClass, String name, String descr) {
        MethodNode methodNode = findMethod(wovenClass, name, descr);
        if (methodNode != null) {
            wovenClass.methods.remove(methodNode);
            return true;
        }
        return false;
    }

    /**
     * A null descriptor matches any overload, returning the first method with that name in
     * declaration order.
     */
    protected MethodNode findMethod(ClassNode wovenClass, String name, String descr) {
        Iterator iterator = wovenClass.methods.iterator();
        do {
            if (!iterator.hasNext())
                return null;
            Object o = iterator.next();
            MethodNode methodNode = (MethodNode) o;
            if (methodNode.name.equals(name) && (descr == null || descr.equals(methodNode.desc)))
                return methodNode;
        } while (true);
    }
}
