/*
 * Rewrites the bytecode of a class as it is loaded through an OSGi weaving hook. weave(WovenClass)
 * parses the bytes with ASM into a ClassNode tree and hands it to the subclass's weave(ClassNode).
 * Only if that returns true does it serialize the tree and store the new bytes on the WovenClass.
 * When the writer computes frames and needs a common superclass, it asks the subclass hook
 * getCommonSuperClass first, then loads both types through the woven class's bundle or the thread
 * context class loader. Helpers find or remove methods and fields, insert code before a return and
 * add line-number markers while subclasses edit the tree.
 */
package com.privavik.eclipse.code.patches;

import java.util.Iterator;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodNode;
import org.osgi.framework.Bundle;
import org.osgi.framework.hooks.weaving.WovenClass;

public abstract class AbstractClassPatch implements IWeavingExtension {
    /**
     * Set once at class initialization from the osgi.os property. Any other value, including an
     * absent property, yields UNKNOWN, because equals is called on the literal.
     */
    protected static OS CUR_OS;

    static {
        final String osStr = System.getProperty("osgi.os");
        if ("win32".equals(osStr)) {
            CUR_OS = OS.WIN;
        } else if ("linux".equals(osStr)) {
            CUR_OS = OS.LINUX;
        } else if ("macosx".equals(osStr)) {
            CUR_OS = OS.MAC;
        } else {
            CUR_OS = OS.UNKNOWN;
        }
    }

    protected enum OS {
        WIN, MAC, LINUX, UNKNOWN
    }

    /**
     * The default has ASM recompute max stack, max locals and stack map frames, so patches can
     * insert instructions without adjusting them. Computing frames is what makes the writer call
     * getCommonSuperClass below.
     */
    protected int getClassWriterFlags(final ClassNode wovenClass) {
        return ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES;
    }

    @Override
    public final boolean weave(WovenClass wovenClass)
            throws PartiallyAppliedPatchException {
        byte[] bytes = wovenClass.getBytes();
        // Null when the class has no wiring; type lookup then uses only the context class loader.
        final Bundle bundle = wovenClass.getBundleWiring() != null
                ? wovenClass.getBundleWiring().getBundle() : null;

        ClassReader cr = new ClassReader(bytes);
        ClassNode classNode = new ClassNode();
        cr.accept(classNode, 0);

        // Returning false leaves the woven class as loaded, since setBytes is never reached.
        if (!weave(classNode))
            return false;

        // Converted to internal slash form so it can be compared with the type names ASM passes to
        // getCommonSuperClass.
        final String clsName = wovenClass.getClassName().replace('.', '/');

        ClassWriter cw = new ClassWriter(cr, getClassWriterFlags(classNode)) {
            @Override
            protected String getCommonSuperClass(String type1, String type2) {
                // the woven class cannot be loaded yet, so use its superclass instead
                if (type1.equals(clsName))
                    type1 = classNode.superName;
                if (type2.equals(clsName))
                    type2 = classNode.superName;
                // The woven class itself cannot be loaded while it is being defined, so it was
                // replaced by its superclass above; Object short-circuits without loading
                // anything.
                if (type1.equals("java/lang/Object")
                        || type2.equals("java/lang/Object"))
                    return "java/lang/Object";
                
                // A non-null answer from the subclass skips all class loading.
                String commonCls = AbstractClassPatch.this.getCommonSuperClass(type1, type2);
                if (commonCls != null) {
                    return commonCls;
                }
                Class<?> c = null, d = null;
                ClassLoader classLoader = Thread.currentThread()
                        .getContextClassLoader();
                try {
                    // Bundle failures are swallowed so the context loader is tried; if only the
                    // second type failed, c is kept and only d is looked up again.
                    try {
                        if (bundle != null) {
                            c = bundle.loadClass(type1.replace('/', '.'));
                            d = bundle.loadClass(type2.replace('/', '.'));
                        }
                    } catch (Exception e) {
                    }
                    if (c == null) {
                        c = Class.forName(type1.replace('/', '.'), false,
                                classLoader);
                    }
                    if (d == null) {
                        d = Class.forName(type2.replace('/', '.'), false,
                                classLoader);
                    }
                } catch (Exception e) {
                    PatchesPlugin.log(
                            "Cannot find a common class for {0} and {1}", type1,
                            type2);
                    throw new RuntimeException(e);
                }
                if (c.isAssignableFrom(d)) {
                    return type1;
                }
                if (d.isAssignableFrom(c)) {
                    return type2;
                }
                // For two classes the loop climbs c's superclasses until one accepts d. For
                // example, ArrayList and LinkedList climb to AbstractList and return
                // java/util/AbstractList. The loop ends at the latest at Object.
                if (c.isInterface() || d.isInterface()) {
                    return "java/lang/Object";
                } else {
                    do {
                        c = c.getSuperclass();
                    } while (!c.isAssignableFrom(d));
                    return c.getName().replace('.', '/');
                }
            }
        };
        classNode.accept(cw);
        wovenClass.setBytes(cw.toByteArray());
        return true;
    }

    /**
     * Scans backward from the last instruction, and the first match patches a single site. A void
     * RETURN gets the patch right before it. An ARETURN directly preceded by ALOAD gets it before
     * that ALOAD, so the patch runs before the returned local is read. Other return forms are
     * passed over, and false means no site matched.
     */
    protected boolean insertBeforeReturn(InsnList method, InsnList patch) {
        AbstractInsnNode ret = method.getLast();
        do {
            if (ret.getOpcode() == Opcodes.RETURN) {
                method.insertBefore(ret, patch);
                return true;
            } else if (ret.getOpcode() == Opcodes.ARETURN
                    && ret.getPrevious().getOpcode() == Opcodes.ALOAD) {
                method.insertBefore(ret.getPrevious(), patch);
                return true;
            }
        } while ((ret = ret.getPrevious()) != null);
        return false;
    }

    /**
     * Only the first matching method is removed.
     */
    protected boolean removeMethod(ClassNode wovenClass, String name,
            String descr) {
        MethodNode mn = findMethod(wovenClass, name, descr);
        if (mn != null) {
            wovenClass.methods.remove(mn);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null descr matches any descriptor, returning the first method with that name in
     * declaration order.
     */
    protected MethodNode findMethod(ClassNode wovenClass, String name,
            String descr) {
        for (Object item : wovenClass.methods) {
            MethodNode mn = (MethodNode) item;
            if (mn.name.equals(name) && (descr == null || descr.equals(mn.desc)))
                return mn;
        }
        return null;
    }

    protected boolean removeField(ClassNode wovenClass, String name) {
        FieldNode field = findField(wovenClass, name);
        if (field != null) {
            wovenClass.fields.remove(field);
            return true;
        } else
            return false;
    }

    /**
     * Matches on name alone and returns the first field found.
     */
    protected FieldNode findField(ClassNode wovenClass, String name) {
        for (Object item : wovenClass.fields) {
            FieldNode fn = (FieldNode) item;
            if (fn.name.equals(name))
                return fn;
        }
        return null;
    }

    /**
     * The default null makes the writer fall back to loading both classes.
     */
    protected String getCommonSuperClass(String type1, String type2) {
        return null;
    }

    /**
     * Return true to have the edited tree written back, false to keep the original bytes. An
     * exception thrown here propagates out of weave(WovenClass) before any bytes are set.
     */
    protected abstract boolean weave(ClassNode wovenClass)
            throws PartiallyAppliedPatchException;

    /**
     * Appends a fresh label and binds the line number to it, so instructions added after this call
     * report that source line.
     */
    public static void addLineNr(InsnList list, int line) {
        LabelNode label = new LabelNode();
        list.add(label);
        list.add(new LineNumberNode(line, label));
    }
}
