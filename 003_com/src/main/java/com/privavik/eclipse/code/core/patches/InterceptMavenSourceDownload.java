/*
 * Puts a guard in front of m2e's DownloadSourcesJob.scheduleDownload. The existing method is
 * renamed to _scheduleDownload, and a new private scheduleDownload with the same descriptor
 * decides whether to forward to it. weave makes no change when _scheduleDownload already exists,
 * so a second run adds nothing. It also makes no change when scheduleDownload is absent.
 */
package com.privavik.eclipse.code.core.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class InterceptMavenSourceDownload extends AbstractWeaverExtension {

  @Override
  protected void weave(ClassNode cw) {

    if (findMethod(cw, "_scheduleDownload", "(Lorg/eclipse/core/resources/IProject;Lorg/eclipse/jdt/core/IPackageFragmentRoot;Lorg/eclipse/m2e/core/embedder/ArtifactKey;ZZ)V") != null) {
      //
      // class is already patched
      //
      return;
    }

    MethodNode mn = findMethod(cw, "scheduleDownload", "(Lorg/eclipse/core/resources/IProject;Lorg/eclipse/jdt/core/IPackageFragmentRoot;Lorg/eclipse/m2e/core/embedder/ArtifactKey;ZZ)V");
    if (mn != null) {
      // Renaming frees the name, so the method added below receives every call made as
      // scheduleDownload with this descriptor, while the renamed body stays reachable as
      // _scheduleDownload.
      mn.name = "_scheduleDownload";

      // New scheduleDownload: while "codemix.intercept.maven.source.download" is "true" (the default),
      // returns without downloading for projects that have neither the Maven nor the Java nature;
      // otherwise, or on CoreException, forwards to the renamed original.
      MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PRIVATE, "scheduleDownload", "(Lorg/eclipse/core/resources/IProject;Lorg/eclipse/jdt/core/IPackageFragmentRoot;Lorg/eclipse/m2e/core/embedder/ArtifactKey;ZZ)V", null, null);
      mv.visitCode();
      Label l0 = new Label();
      Label l1 = new Label();
      Label l2 = new Label();
      // The CoreException handler covers only the property test and the two hasNature calls, from
      // l0 to l1. The RETURN at l1 lies outside that range.
      mv.visitTryCatchBlock(l0, l1, l2, "org/eclipse/core/runtime/CoreException");
      mv.visitLabel(l0);
      mv.visitLineNumber(292, l0);
      mv.visitLdcInsn("codemix.intercept.maven.source.download");
      mv.visitLdcInsn("true");
      mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/System", "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", false);
      mv.visitLdcInsn("true");
      mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
      Label l3 = new Label();
      // IFEQ branches to the forwarding call when equals returns false, for example when the
      // property is set to "false". Each IFNE below does the same when the project has that
      // nature.
      mv.visitJumpInsn(Opcodes.IFEQ, l3);
      Label l4 = new Label();
      mv.visitLabel(l4);
      mv.visitLineNumber(293, l4);
      mv.visitVarInsn(Opcodes.ALOAD, 1);
      mv.visitLdcInsn("org.eclipse.m2e.core.maven2Nature");
      mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/core/resources/IProject", "hasNature", "(Ljava/lang/String;)Z", true);
      mv.visitJumpInsn(Opcodes.IFNE, l3);
      Label l5 = new Label();
      mv.visitLabel(l5);
      mv.visitLineNumber(294, l5);
      mv.visitVarInsn(Opcodes.ALOAD, 1);
      mv.visitLdcInsn("org.eclipse.jdt.core.javanature");
      mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/eclipse/core/resources/IProject", "hasNature", "(Ljava/lang/String;)Z", true);
      mv.visitJumpInsn(Opcodes.IFNE, l3);
      mv.visitLabel(l1);
      mv.visitLineNumber(295, l1);
      mv.visitInsn(Opcodes.RETURN);
      mv.visitLabel(l2);
      mv.visitLineNumber(297, l2);
      // The handler frame keeps the method's locals and holds the caught CoreException as the only
      // stack value. The exception is stored in slot 6 and never read again, and control falls
      // through into the forwarding code.
      mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] { "org/eclipse/core/runtime/CoreException" });
      mv.visitVarInsn(Opcodes.ASTORE, 6);
      mv.visitLabel(l3);
      mv.visitLineNumber(300, l3);
      mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
      mv.visitVarInsn(Opcodes.ALOAD, 0);
      mv.visitVarInsn(Opcodes.ALOAD, 1);
      mv.visitVarInsn(Opcodes.ALOAD, 2);
      mv.visitVarInsn(Opcodes.ALOAD, 3);
      mv.visitVarInsn(Opcodes.ILOAD, 4);
      mv.visitVarInsn(Opcodes.ILOAD, 5);
      // INVOKESPECIAL on the hard-coded owner DownloadSourcesJob calls the renamed method directly
      // with this and all five arguments. The two booleans in slots 4 and 5 are loaded with ILOAD.
      mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/m2e/jdt/internal/DownloadSourcesJob", "_scheduleDownload",
          "(Lorg/eclipse/core/resources/IProject;Lorg/eclipse/jdt/core/IPackageFragmentRoot;Lorg/eclipse/m2e/core/embedder/ArtifactKey;ZZ)V",
          false);
      Label l6 = new Label();
      mv.visitLabel(l6);
      mv.visitLineNumber(301, l6);
      mv.visitInsn(Opcodes.RETURN);
      Label l7 = new Label();
      mv.visitLabel(l7);
      mv.visitLocalVariable("this", "Lorg/eclipse/m2e/jdt/internal/DownloadSourcesJob;", null, l0, l7, 0);
      mv.visitLocalVariable("project", "Lorg/eclipse/core/resources/IProject;", null, l0, l7, 1);
      mv.visitLocalVariable("fragment", "Lorg/eclipse/jdt/core/IPackageFragmentRoot;", null, l0, l7, 2);
      mv.visitLocalVariable("artifact", "Lorg/eclipse/m2e/core/embedder/ArtifactKey;", null, l0, l7, 3);
      mv.visitLocalVariable("downloadSources", "Z", null, l0, l7, 4);
      mv.visitLocalVariable("downloadJavadoc", "Z", null, l0, l7, 5);
      // Max stack 6 is this plus the five forwarded arguments, and max locals 7 includes slot 6
      // for the caught exception.
      mv.visitMaxs(6, 7);
      mv.visitEnd();
    }
  }

  @Override
  protected String getCommonSuperClass(String type1, String type2) {
    return Type.getObjectType("java/lang/Object").getInternalName();
  }

}
