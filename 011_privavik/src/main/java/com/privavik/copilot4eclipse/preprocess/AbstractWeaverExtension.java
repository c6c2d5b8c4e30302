/*
 * Rewrites classes during OSGi weaving: the woven bytes are parsed into an ASM ClassNode, the
 * subclass's void weave(ClassNode) edits it, and the tree is always written back with recomputed
 * max stack and frames, even when nothing changed. Common superclass queries from frame
 * computation go first to an overridable hook, then to the thread context class loader. One pair
 * of exception types is answered without loading. Helpers find or remove methods and fields,
 * insert code before a return and add line numbers, and CUR_OS comes from the osgi.os property.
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
import org.osgi.framework.hooks.weaving.WovenClass;

@SuppressWarnings("rawtypes")
public abstract class AbstractWeaverExtension implements IWeavingExtension {

  /**
   * Fixed by the static block from osgi.os; unrecognised or missing values give UNKNOWN.
   */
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

  public final boolean weave(WovenClass wovenClass) {
    byte[] bytes = wovenClass.getBytes();
    final ClassReader reader = new ClassReader(bytes);
    ClassNode classNode = new ClassNode();
    final int pos = 0;
    reader.accept(classNode, pos);
    // The subclass returns no result, so the class is re-serialized unconditionally and weave
    // always returns true.
    weave(classNode);
    ClassWriter writer = new ClassWriter(reader, getClassWriterFlags(classNode)) {
      protected String getCommonSuperClass(final String type1, final String type2) {
        String c = type1, d = type2;
        if ("java/lang/Object".equals(c) || "java/lang/Object".equals(d)) {
          return "java/lang/Object";
        }
        // A non-null answer from a subclass wins and avoids loading either type.
        String common = AbstractWeaverExtension.this.getCommonSuperClass(c, d);
        if (common != null) {
          return common;
        }
        Class<?> cCls, dCls;
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
          // The classes are loaded without initialization, so writing the class runs no static
          // initializers.
          cCls = Class.forName(c.replace('/', '.'), false, classLoader);
          dCls = Class.forName(d.replace('/', '.'), false, classLoader);
        } catch (Exception e) {
          // known pair whose classes may not be loadable here; their common superclass is Exception
          if ("org/eclipse/core/runtime/InvalidRegistryObjectException".equals(type1) && ("java/lang/Exception".equals(type2) || "java/net/URISyntaxException".equals(type2))) {
            return "java/lang/Exception";
          }
          PreprocessorPlugin.getDefault();
          // Any other unloadable pair is logged with the original names and rethrown unchecked,
          // aborting toByteArray.
          PreprocessorPlugin.log("Cannot find a common class for {0} and {1}", type1, type2);
          throw new RuntimeException(e);
        }

        // c and d are never reassigned here, so type1 and type2 are the same names.
        if (cCls.isAssignableFrom(dCls)) {
          return type1;
        }
        if (dCls.isAssignableFrom(cCls)) {
          return type2;
        }
        if (cCls.isInterface() || dCls.isInterface()) {
          return "java/lang/Object";
        } else {
          // Climbs c's superclasses until one accepts d, e.g. java/lang/Integer and
          // java/lang/Double give java/lang/Number.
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

  protected abstract void weave(ClassNode classToBeWoven);

  //return true if found and remove it
  protected boolean removeMethod(ClassNode wovenClass, String methodName, String methodDesc) {
    MethodNode m = findMethod(wovenClass, methodName, methodDesc);
    if (m != null) {
      wovenClass.methods.remove(m);
      return true;
    }
    return false;
  }

  //return true if found and remove it
  protected boolean removeField(ClassNode wovenClass, String fieldName, String fieldDesc) {
    FieldNode f = findField(wovenClass, fieldName, fieldDesc);
    if (f != null) {
      wovenClass.fields.remove(f);
      return true;
    }
    return false;
  }

  /**
   * Only a plain RETURN is matched, the last one in the list; when there is none, nothing is
   * inserted and no result is reported.
   */
  protected void insertBeforeReturn(InsnList method, InsnList patch) {
    AbstractInsnNode retNode = method.getLast();
    do {
      if (retNode.getOpcode() == Opcodes.RETURN) {
        method.insertBefore(retNode, patch);
        return;
      }
    } while ((retNode = retNode.getPrevious()) != null);
  }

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

  /**
   * Matches by name and, unless fieldDesc is null, by exact descriptor; the two-argument overload
   * ignores descriptors.
   */
  protected FieldNode findField(ClassNode wovenClass, String fieldName, String fieldDesc) {
    for (Object o : wovenClass.fields) {
      FieldNode f = (FieldNode) o;
      if (f.name.equals(fieldName)) {
        if (fieldDesc == null || fieldDesc.equals(f.desc)) {
          return f;
        }
      }
    }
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

  public static void addLineNr(InsnList instructions, int line) {
    LabelNode l0 = new LabelNode();
    instructions.add(l0);
    instructions.add(new LineNumberNode(line, l0));
  }

}
