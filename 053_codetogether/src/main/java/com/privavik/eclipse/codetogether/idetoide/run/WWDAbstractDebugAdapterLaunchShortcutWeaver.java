/*
 * Rewrites the bytecode of a launch-shortcut class with ASM so that two of its methods get new
 * bodies. The originals are renamed with a leading underscore and stay in the class, while freshly
 * emitted methods take over the public names. The new canLaunchResource accepts only a resource of
 * type 1 that has a location, and defers to canLaunch on its file. The new getLaunchableResource
 * takes a one-element structured selection and adapts it to a resource; it then returns that
 * resource, hands a container to the IContainer overload, or yields null. Each emitted method
 * declares its own stack frames, local-variable table and stack limits, and these must stay
 * consistent with the instructions.
 */
package com.privavik.eclipse.codetogether.idetoide.run;

import com.privavik.eclipse.codetogether.patches.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class WWDAbstractDebugAdapterLaunchShortcutWeaver
  extends AbstractWeaverExtension
{
  /**
   * Renames the original canLaunchResource and getLaunchableResource methods with a leading
   * underscore and adds replacement implementations; skipped if the class was already woven.
   */
  protected void weave(ClassNode clazz)
  {
    // If the renamed method is present, the class was already woven; checking this first keeps a
    // second pass from renaming the new method and emitting a duplicate.
    MethodNode ret = findMethod(clazz, "_canLaunchResource", "(Lorg/eclipse/core/resources/IResource;)Z");
    if (ret != null) {
      return;
    }
    ret = findMethod(clazz, "canLaunchResource", "(Lorg/eclipse/core/resources/IResource;)Z");
    if (ret == null) {
      return;
    }
    // Renaming instead of removing keeps the original body in the class under a name the generated
    // code never calls; the freed name is then taken by the method emitted next, with access 1
    // (public).
    ret.name = "_canLaunchResource";
    
    MethodVisitor mv = clazz.visitMethod(1, "canLaunchResource", "(Lorg/eclipse/core/resources/IResource;)Z", null, null);
    mv.visitCode();
    
    Label l0 = new Label();
    mv.visitLabel(l0);
    mv.visitLineNumber(70, l0);
    
    // Loads the resource (local 1), calls getType on it and stores the int in local 2.
    mv.visitVarInsn(25, 1);
    mv.visitMethodInsn(185, "org/eclipse/core/resources/IResource", "getType", "()I", true);
    mv.visitVarInsn(54, 2);
    
    Label l1 = new Label();
    mv.visitLabel(l1);
    mv.visitLineNumber(71, l1);
    mv.visitVarInsn(21, 2);
    mv.visitInsn(4);
    
    Label l2 = new Label();
    // if_icmpne sends any type other than 1 to l2, which returns false. With type 1 the location
    // is fetched, and ifnull also sends a null location to l2, so toFile is never called on null.
    mv.visitJumpInsn(160, l2);
    mv.visitVarInsn(25, 1);
    mv.visitMethodInsn(185, "org/eclipse/core/resources/IResource", "getLocation", "()Lorg/eclipse/core/runtime/IPath;", true);
    
    mv.visitJumpInsn(198, l2);
    
    Label l3 = new Label();
    mv.visitLabel(l3);
    mv.visitLineNumber(72, l3);
    // The location is fetched a second time because the value from the null check was consumed by
    // the branch.
    mv.visitVarInsn(25, 1);
    mv.visitMethodInsn(185, "org/eclipse/core/resources/IResource", "getLocation", "()Lorg/eclipse/core/runtime/IPath;", true);
    mv.visitMethodInsn(185, "org/eclipse/core/runtime/IPath", "toFile", "()Ljava/io/File;", true);
    mv.visitVarInsn(58, 3);
    
    Label l4 = new Label();
    mv.visitLabel(l4);
    mv.visitLineNumber(73, l4);
    mv.visitVarInsn(25, 0);
    mv.visitVarInsn(25, 3);
    // Calls canLaunch with this and the File via invokevirtual; its boolean is returned directly
    // by ireturn (172).
    mv.visitMethodInsn(182, "org/eclipse/wildwebdeveloper/debug/AbstractDebugAdapterLaunchShortcut", "canLaunch", "(Ljava/io/File;)Z", false);
    mv.visitInsn(172);
    mv.visitLabel(l2);
    mv.visitLineNumber(75, l2);
    // This append frame adds the int in local 2; the verifier needs it because l2 is reached by
    // jumps taken before local 3 is set.
    mv.visitFrame(1, 1, new Object[] { Opcodes.INTEGER }, 0, null);
    mv.visitInsn(3);
    mv.visitInsn(172);
    
    Label l5 = new Label();
    mv.visitLabel(l5);
    mv.visitLocalVariable("this", "Lorg/eclipse/wildwebdeveloper/debug/AbstractDebugAdapterLaunchShortcut;", null, l0, l5, 0);
    mv.visitLocalVariable("resource", "Lorg/eclipse/core/resources/IResource;", null, l0, l5, 1);
    mv.visitLocalVariable("resourceType", "I", null, l1, l5, 2);
    mv.visitLocalVariable("file", "Ljava/io/File;", null, l4, l2, 3);
    // A max stack of 2 covers this plus the File passed to canLaunch; the 4 locals are this,
    // resource, resourceType and file.
    mv.visitMaxs(2, 4);
    mv.visitEnd();
    
    ret = findMethod(clazz, "getLaunchableResource", "(Lorg/eclipse/jface/viewers/ISelection;)Lorg/eclipse/core/resources/IResource;");
    // If this method is missing, weaving stops with canLaunchResource already replaced and
    // getLaunchableResource left untouched.
    if (ret == null) {
      return;
    }
    ret.name = "_getLaunchableResource";
    mv = clazz.visitMethod(1, "getLaunchableResource", "(Lorg/eclipse/jface/viewers/ISelection;)Lorg/eclipse/core/resources/IResource;", null, null);
    
    mv.visitCode();
    Label l0_2 = new Label();
    mv.visitLabel(l0_2);
    mv.visitLineNumber(98, l0_2);
    mv.visitVarInsn(25, 1);
    mv.visitTypeInsn(193, "org/eclipse/jface/viewers/IStructuredSelection");
    Label l7_2 = new Label();
    // instanceof followed by ifeq sends a selection that is not an IStructuredSelection, including
    // null, to l7_2, which returns null.
    mv.visitJumpInsn(153, l7_2);
    
    Label l1_2 = new Label();
    mv.visitLabel(l1_2);
    mv.visitLineNumber(99, l1_2);
    mv.visitVarInsn(25, 1);
    mv.visitTypeInsn(192, "org/eclipse/jface/viewers/IStructuredSelection");
    mv.visitVarInsn(58, 2);
    
    Label l2_2 = new Label();
    mv.visitLabel(l2_2);
    mv.visitLineNumber(100, l2_2);
    mv.visitVarInsn(25, 2);
    mv.visitMethodInsn(185, "org/eclipse/jface/viewers/IStructuredSelection", "size", "()I", true);
    mv.visitInsn(4);
    Label l4_2 = new Label();
    // if_icmpeq compares size() with 1, so only a single-element selection continues. For example,
    // an empty or two-element selection falls through to aconst_null and areturn.
    mv.visitJumpInsn(159, l4_2);
    
    Label l3_2 = new Label();
    mv.visitLabel(l3_2);
    mv.visitLineNumber(101, l3_2);
    mv.visitInsn(1);
    mv.visitInsn(176);
    
    mv.visitLabel(l4_2);
    mv.visitLineNumber(103, l4_2);
    mv.visitFrame(1, 1, new Object[] { "org/eclipse/jface/viewers/IStructuredSelection" }, 0, null);
    mv.visitVarInsn(25, 2);
    mv.visitMethodInsn(185, "org/eclipse/jface/viewers/IStructuredSelection", "getFirstElement", "()Ljava/lang/Object;", true);
    mv.visitVarInsn(58, 3);
    
    Label l5_2 = new Label();
    mv.visitLabel(l5_2);
    mv.visitLineNumber(104, l5_2);
    mv.visitVarInsn(25, 3);
    mv.visitLdcInsn(Type.getType("Lorg/eclipse/core/resources/IResource;"));
    // Adapters.adapt receives IResource as an ldc class constant. The checkcast lets the result be
    // stored as local 4, and a null result is handled by the ifnull below.
    mv.visitMethodInsn(184, "org/eclipse/core/runtime/Adapters", "adapt", "(Ljava/lang/Object;Ljava/lang/Class;)Ljava/lang/Object;", false);
    mv.visitTypeInsn(192, "org/eclipse/core/resources/IResource");
    mv.visitVarInsn(58, 4);
    
    Label l6_2 = new Label();
    mv.visitLabel(l6_2);
    mv.visitLineNumber(105, l6_2);
    mv.visitVarInsn(25, 4);
    Label l8 = new Label();
    mv.visitJumpInsn(198, l8);
    mv.visitVarInsn(25, 4);
    mv.visitMethodInsn(185, "org/eclipse/core/resources/IResource", "getLocation", "()Lorg/eclipse/core/runtime/IPath;", true);
    
    Label l9 = new Label();
    // A null resource jumps straight to l8. Otherwise ifnonnull skips the null return only when
    // getLocation is non-null, so a resource without a location also ends at l8 and returns null.
    mv.visitJumpInsn(199, l9);
    
    mv.visitLabel(l8);
    mv.visitLineNumber(106, l8);
    // This append frame adds locals 3 and 4; l8 is the first jump target reached with both of them
    // set.
    mv.visitFrame(1, 2, new Object[] { "java/lang/Object", "org/eclipse/core/resources/IResource" }, 0, null);
    mv.visitInsn(1);
    mv.visitInsn(176);
    
    mv.visitLabel(l9);
    mv.visitLineNumber(108, l9);
    mv.visitFrame(3, 0, null, 0, null);
    mv.visitVarInsn(25, 4);
    mv.visitMethodInsn(185, "org/eclipse/core/resources/IResource", "getType", "()I", true);
    mv.visitVarInsn(54, 5);
    
    Label l10 = new Label();
    mv.visitLabel(l10);
    mv.visitLineNumber(109, l10);
    mv.visitVarInsn(21, 5);
    mv.visitInsn(4);
    Label l12 = new Label();
    // For type 1 the result depends on canLaunch with the location's file. False (ifeq) jumps to
    // the shared null return at l7_2, and true returns the resource itself.
    mv.visitJumpInsn(160, l12);
    
    Label l11 = new Label();
    mv.visitLabel(l11);
    mv.visitLineNumber(110, l11);
    mv.visitVarInsn(25, 0);
    mv.visitVarInsn(25, 4);
    mv.visitMethodInsn(185, "org/eclipse/core/resources/IResource", "getLocation", "()Lorg/eclipse/core/runtime/IPath;", true);
    mv.visitMethodInsn(185, "org/eclipse/core/runtime/IPath", "toFile", "()Ljava/io/File;", true);
    mv.visitMethodInsn(182, "org/eclipse/wildwebdeveloper/debug/AbstractDebugAdapterLaunchShortcut", "canLaunch", "(Ljava/io/File;)Z", false);
    mv.visitJumpInsn(153, l7_2);
    
    Label l12_2 = new Label();
    mv.visitLabel(l12_2);
    mv.visitLineNumber(111, l12_2);
    mv.visitVarInsn(25, 4);
    mv.visitInsn(176);
    
    mv.visitLabel(l12);
    mv.visitLineNumber(113, l12);
    mv.visitFrame(1, 1, new Object[] { Opcodes.INTEGER }, 0, null);
    mv.visitVarInsn(21, 5);
    // For types other than 1, type 4 jumps to l13 at once. Type 2 fails that test, then passes the
    // if_icmpne because 2 equals 2, so it also reaches l13. Any other value returns null.
    mv.visitInsn(7);
    Label l13 = new Label();
    mv.visitJumpInsn(159, l13);
    
    mv.visitVarInsn(21, 5);
    mv.visitInsn(5);
    mv.visitJumpInsn(160, l7_2);
    
    mv.visitLabel(l13);
    mv.visitLineNumber(114, l13);
    mv.visitFrame(3, 0, null, 0, null);
    mv.visitVarInsn(25, 0);
    mv.visitVarInsn(25, 4);
    mv.visitLdcInsn(Type.getType("Lorg/eclipse/core/resources/IContainer;"));
    mv.visitMethodInsn(184, "org/eclipse/core/runtime/Adapters", "adapt", "(Ljava/lang/Object;Ljava/lang/Class;)Ljava/lang/Object;", false);
    mv.visitTypeInsn(192, "org/eclipse/core/resources/IContainer");
    // Adapts the resource to IContainer and delegates to the overload taking an IContainer,
    // returning its result unchanged; invokevirtual means a subclass override of that overload is
    // the one used.
    mv.visitMethodInsn(182, "org/eclipse/wildwebdeveloper/debug/AbstractDebugAdapterLaunchShortcut", "getLaunchableResource", "(Lorg/eclipse/core/resources/IContainer;)Lorg/eclipse/core/resources/IResource;", false);
    mv.visitInsn(176);
    
    mv.visitLabel(l7_2);
    mv.visitLineNumber(117, l7_2);
    // This full frame resets the locals to this and selection only. l7_2 is reached both from the
    // instanceof test, where locals 2 to 5 are unset, and from later branches where they are set.
    mv.visitFrame(0, 2, new Object[] { "org/eclipse/wildwebdeveloper/debug/AbstractDebugAdapterLaunchShortcut", "org/eclipse/jface/viewers/ISelection" }, 0, new Object[0]);
    mv.visitInsn(1);
    mv.visitInsn(176);
    
    Label l14 = new Label();
    mv.visitLabel(l14);
    mv.visitLocalVariable("this", "Lorg/eclipse/wildwebdeveloper/debug/AbstractDebugAdapterLaunchShortcut;", null, l0_2, l14, 0);
    mv.visitLocalVariable("selection", "Lorg/eclipse/jface/viewers/ISelection;", null, l0_2, l14, 1);
    mv.visitLocalVariable("structuredSelection", "Lorg/eclipse/jface/viewers/IStructuredSelection;", null, l2_2, l7_2, 2);
    mv.visitLocalVariable("firstObject", "Ljava/lang/Object;", null, l5_2, l7_2, 3);
    mv.visitLocalVariable("resource", "Lorg/eclipse/core/resources/IResource;", null, l6_2, l7_2, 4);
    mv.visitLocalVariable("resourceType", "I", null, l10, l7_2, 5);
    // The stack peaks at 3 when this, the resource and the IContainer class constant are pushed
    // for adapt; the 6 locals run up to resourceType in slot 5.
    mv.visitMaxs(3, 6);
    mv.visitEnd();
  }
}
