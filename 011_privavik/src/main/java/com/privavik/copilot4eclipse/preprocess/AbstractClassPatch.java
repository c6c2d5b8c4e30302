/*
 * Rewrites classes during OSGi weaving: the woven bytes become an ASM ClassNode, a subclass edits
 * it through weave(ClassNode), and only when that returns true is the tree written back with
 * recomputed max stack and frames. Frame computation asks the anonymous ClassWriter for common
 * superclasses. It answers by swapping the woven class for its superclass, consulting an
 * overridable hook, then loading both types via the woven class's bundle or the context class
 * loader. The other methods are editing helpers, and CUR_OS is fixed once from the osgi.os
 * property.
 */
package com.privavik.copilot4eclipse.preprocess;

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

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AbstractClassPatch implements IWeavingExtension {

  // Set once by the static block: win32, linux and macosx map to WIN, LINUX and MAC, and anything
  // else, or no property, gives UNKNOWN.
  protected static OS CUR_OS;

  static {
    String osStr = System.getProperty("osgi.os");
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

  protected static enum OS {
    WIN,
    MAC,
    LINUX,
    UNKNOWN,
  }

  protected int getClassWriterFlags(ClassNode wovenClass) {
    return ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES;
  }

  public final boolean weave(WovenClass wovenClass) throws PartiallyAppliedPatchException {
    byte[] bytes = wovenClass.getBytes();
    Bundle bundle = wovenClass.getBundleWiring() != null ? wovenClass.getBundleWiring().getBundle() : null;
    final ClassReader reader = new ClassReader(bytes);
    ClassNode classNode = new ClassNode();
    final int pos = 0;
    reader.accept(classNode, pos);
    // A false result returns before any writing, leaving the original bytes; a
    // PartiallyAppliedPatchException also propagates before setBytes.
    boolean result = weave(classNode);
    if (!result) {
      return false;
    }
    final String clsName = wovenClass.getClassName().replace('.', '/');
    final Bundle finalBundle = bundle;
    ClassWriter writer = new ClassWriter(reader, getClassWriterFlags(classNode)) {
      protected String getCommonSuperClass(final String type1, final String type2) {
        String c = type1, d = type2;
        // the class being woven is not loadable yet, so use its superclass instead
        if (c.equals(clsName)) {
          c = classNode.superName;
        }
        if (d.equals(clsName)) {
          d = classNode.superName;
        }
        if ("java/lang/Object".equals(c) || "java/lang/Object".equals(d)) {
          return "java/lang/Object";
        }
        String common = AbstractClassPatch.this.getCommonSuperClass(c, d);
        if (common != null) {
          return common;
        }
        Class<?> cCls, dCls;
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        cCls = null;
        dCls = null;
        try {
          // The bundle is tried first; if either load throws, the exception is swallowed and each
          // type still null is loaded through the context loader, e.g. c found by the bundle and d
          // not means only d goes to Class.forName.
          if (finalBundle != null) {
            try {
              cCls = finalBundle.loadClass(c.replace('/', '.'));
              dCls = finalBundle.loadClass(d.replace('/', '.'));
            } catch (Exception e2) {
              //ignore
            }
          }
          if (cCls == null) {
            cCls = Class.forName(c.replace('/', '.'), false, classLoader);
          }
          if (dCls == null) {
            dCls = Class.forName(d.replace('/', '.'), false, classLoader);
          }
        } catch (Exception e) {
          // An unresolvable type is logged and rethrown unchecked, so toByteArray fails and no
          // bytes are set.
          PreprocessorPlugin.log("Cannot find a common class for {0} and {1}", c, d);
          throw new RuntimeException(e);
        }

        if (cCls.isAssignableFrom(dCls)) {
          return c;
        }
        if (dCls.isAssignableFrom(cCls)) {
          return d;
        }
        if (cCls.isInterface() || dCls.isInterface()) {
          return "java/lang/Object";
        } else {
          // Neither is a supertype, so this climbs c's superclasses until one accepts d, e.g.
          // java/lang/Integer and java/lang/Long meet at java/lang/Number.
          do {
            cCls = cCls.getSuperclass();
          } while (!cCls.isAssignableFrom(dCls));
          return cCls.getName().replace('.', '/');
        }
      }
    };
    classNode.accept(writer);
    wovenClass.setBytes(writer.toByteArray());
    return true;
  }

  protected abstract boolean weave(ClassNode classToBeWoven) throws PartiallyAppliedPatchException;

  //return true if found and remove it
  protected boolean removeMethod(ClassNode wovenClass, String methodName, String methodDesc) {
    MethodNode m = findMethod(wovenClass, methodName, methodDesc);
    if (m != null) {
      wovenClass.methods.remove(m);
      return true;
    }
    return false;
  }

  // Scans backwards from the last instruction and patches only the first match. A RETURN gets the
  // patch right before it, and an ARETURN directly after an ALOAD gets it before the ALOAD so the
  // loaded value is still returned. ASM empties the patch list on insertion, and the method
  // returns false when no site matches.
  protected boolean insertBeforeReturn(InsnList method, InsnList patch) {
    AbstractInsnNode retNode = method.getLast();
    do {
      if (retNode.getOpcode() == Opcodes.RETURN) {
        method.insertBefore(retNode, patch);
        return true;
      } else if (retNode.getOpcode() == Opcodes.ARETURN && retNode.getPrevious().getOpcode() == Opcodes.ALOAD) { //not sure i want to do this
        method.insertBefore(retNode.getPrevious(), patch);
        return true;
      }
    } while ((retNode = retNode.getPrevious()) != null);
    return false;
  }

  // Returns the first method in declaration order with that name; a null descriptor matches any
  // overload.
  protected MethodNode findMethod(ClassNode wovenClass, String methodName, String methodDesc) {
    for (Object o : wovenClass.methods) {
      MethodNode m = (MethodNode) o;
      if (m.name.equals(methodName)) {
        if (methodDesc == null || methodDesc.equals(m.desc)) {
          return m;
        }
      }
    }
    return null;
  }

  protected String getCommonSuperClass(final String type1, final String type2) {
    return null;
  }

  protected FieldNode findField(ClassNode wovenClass, String fieldName) {
    for (Object o : wovenClass.fields) {
      FieldNode f = (FieldNode) o;
      if (f.name.equals(fieldName)) {
        return f;
      }
    }
    return null;
  }

  // Binds the line number to a fresh label, so instructions appended afterwards report that line.
  public static void addLineNr(InsnList instructions, int line) {
    LabelNode l0 = new LabelNode();
    instructions.add(l0);
    instructions.add(new LineNumberNode(line, l0));
  }
}
