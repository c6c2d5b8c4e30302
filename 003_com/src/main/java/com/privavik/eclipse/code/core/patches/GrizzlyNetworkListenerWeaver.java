package com.privavik.eclipse.code.core.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;

public class GrizzlyNetworkListenerWeaver extends AbstractWeaverExtension {

  /**
   * Works in place on the given ClassNode: it removes the existing constructor and adds the new
   * one through cw.visitMethod, which appends a new method node to the class.
   */
  @Override
  protected void weave(ClassNode cw) {
    // Removal must succeed before visitMethod runs, so the class never holds two constructors with
    // the same name and descriptor.
    if (!removeMethod(cw, "<init>", "(Ljava/lang/String;Ljava/lang/String;I)V")) {
      // failed to remove the method, just skip patch
      return;
    }

    // The descriptor is identical to the removed constructor's, so existing calls to new
    // NetworkListener(name, host, port) link to this body. Slot 0 is this, slot 1 is name, slot 2
    // is the unread host argument and slot 3 is port.
    MethodVisitor mv = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "(Ljava/lang/String;Ljava/lang/String;I)V", null, null);
    mv.visitCode();
    Label l0 = new Label();
    mv.visitLabel(l0);
    mv.visitLineNumber(314, l0);
    // The superclass constructor invoked is java/lang/Object's, so this body only works if
    // NetworkListener extends Object directly.
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
    Label l1 = new Label();
    mv.visitLabel(l1);
    mv.visitLineNumber(97, l1);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitLdcInsn("0.0.0.0");
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "host", "Ljava/lang/String;");
    Label l2 = new Label();
    mv.visitLabel(l2);
    mv.visitLineNumber(105, l2);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitIntInsn(Opcodes.SIPUSH, 8080);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "port", "I");
    Label l3 = new Label();
    mv.visitLabel(l3);
    mv.visitLineNumber(117, l3);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitInsn(Opcodes.ICONST_M1);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "transactionTimeout", "I");
    Label l4 = new Label();
    mv.visitLabel(l4);
    mv.visitLineNumber(134, l4);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    // NEW, DUP, INVOKESPECIAL is the object-creation sequence: DUP keeps a second reference, so
    // one copy is consumed by <init> and the other by PUTFIELD.
    mv.visitTypeInsn(Opcodes.NEW, "org/glassfish/grizzly/http/KeepAlive");
    mv.visitInsn(Opcodes.DUP);
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/glassfish/grizzly/http/KeepAlive", "<init>", "()V", false);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "keepAliveConfig",
        "Lorg/glassfish/grizzly/http/KeepAlive;");
    Label l5 = new Label();
    mv.visitLabel(l5);
    mv.visitLineNumber(160, l5);
    // The builder is kept in local slot 4. That slot is reused for the host string once the
    // transport is built, which is why the two local-variable entries for slot 4 cover label
    // ranges that do not overlap.
    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/glassfish/grizzly/nio/transport/TCPNIOTransportBuilder", "newInstance",
        "()Lorg/glassfish/grizzly/nio/transport/TCPNIOTransportBuilder;", false);
    mv.visitVarInsn(Opcodes.ASTORE, 4);
    Label l6 = new Label();
    mv.visitLabel(l6);
    mv.visitLineNumber(161, l6);
    // coresCount in slot 5 is availableProcessors() * 2; for example, 4 processors give 8. The
    // same value is used for both the core and the maximum worker pool size.
    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Runtime", "getRuntime", "()Ljava/lang/Runtime;", false);
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Runtime", "availableProcessors", "()I", false);
    mv.visitInsn(Opcodes.ICONST_2);
    mv.visitInsn(Opcodes.IMUL);
    mv.visitVarInsn(Opcodes.ISTORE, 5);
    Label l7 = new Label();
    mv.visitLabel(l7);
    mv.visitLineNumber(163, l7);
    // Stack trace through the chain: this and the builder are pushed, then setIOStrategy returns
    // the builder typed as NIOTransportBuilder, so a CHECKCAST restores the TCP type. Each
    // ThreadPoolConfig setter returns the config, so the stack peaks at four values (this,
    // builder, config, argument).
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitVarInsn(Opcodes.ALOAD, 4);
    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/glassfish/grizzly/strategies/SameThreadIOStrategy", "getInstance",
        "()Lorg/glassfish/grizzly/strategies/SameThreadIOStrategy;", false);
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/glassfish/grizzly/nio/transport/TCPNIOTransportBuilder", "setIOStrategy",
        "(Lorg/glassfish/grizzly/IOStrategy;)Lorg/glassfish/grizzly/NIOTransportBuilder;", false);
    mv.visitTypeInsn(Opcodes.CHECKCAST, "org/glassfish/grizzly/nio/transport/TCPNIOTransportBuilder");
    Label l8 = new Label();
    mv.visitLabel(l8);
    mv.visitLineNumber(165, l8);
    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/glassfish/grizzly/threadpool/ThreadPoolConfig", "defaultConfig",
        "()Lorg/glassfish/grizzly/threadpool/ThreadPoolConfig;", false);
    mv.visitLdcInsn("Grizzly-worker");
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/glassfish/grizzly/threadpool/ThreadPoolConfig", "setPoolName",
        "(Ljava/lang/String;)Lorg/glassfish/grizzly/threadpool/ThreadPoolConfig;", false);
    mv.visitVarInsn(Opcodes.ILOAD, 5);
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/glassfish/grizzly/threadpool/ThreadPoolConfig", "setCorePoolSize",
        "(I)Lorg/glassfish/grizzly/threadpool/ThreadPoolConfig;", false);
    Label l9 = new Label();
    mv.visitLabel(l9);
    mv.visitLineNumber(166, l9);
    mv.visitVarInsn(Opcodes.ILOAD, 5);
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/glassfish/grizzly/threadpool/ThreadPoolConfig", "setMaxPoolSize",
        "(I)Lorg/glassfish/grizzly/threadpool/ThreadPoolConfig;", false);
    // The memory manager is read from the same builder in slot 4, so the worker pool config
    // receives the builder's memory manager.
    mv.visitVarInsn(Opcodes.ALOAD, 4);
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/glassfish/grizzly/nio/transport/TCPNIOTransportBuilder", "getMemoryManager",
        "()Lorg/glassfish/grizzly/memory/MemoryManager;", false);
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/glassfish/grizzly/threadpool/ThreadPoolConfig", "setMemoryManager",
        "(Lorg/glassfish/grizzly/memory/MemoryManager;)Lorg/glassfish/grizzly/threadpool/ThreadPoolConfig;", false);
    Label l10 = new Label();
    mv.visitLabel(l10);
    mv.visitLineNumber(164, l10);
    // setWorkerThreadPoolConfig consumes the builder and the finished config and, like
    // setIOStrategy, returns the base builder type, hence the second CHECKCAST before build().
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/glassfish/grizzly/nio/transport/TCPNIOTransportBuilder",
        "setWorkerThreadPoolConfig", "(Lorg/glassfish/grizzly/threadpool/ThreadPoolConfig;)Lorg/glassfish/grizzly/NIOTransportBuilder;",
        false);
    mv.visitTypeInsn(Opcodes.CHECKCAST, "org/glassfish/grizzly/nio/transport/TCPNIOTransportBuilder");
    Label l11 = new Label();
    mv.visitLabel(l11);
    mv.visitLineNumber(167, l11);
    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/glassfish/grizzly/nio/transport/TCPNIOTransportBuilder", "build",
        "()Lorg/glassfish/grizzly/nio/transport/TCPNIOTransport;", false);
    Label l12 = new Label();
    mv.visitLabel(l12);
    mv.visitLineNumber(163, l12);
    // build() leaves this and the new TCPNIOTransport on the stack, and this PUTFIELD stores the
    // transport. Neither the builder nor coresCount is read after this point.
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "transport",
        "Lorg/glassfish/grizzly/nio/transport/TCPNIOTransport;");
    Label l13 = new Label();
    mv.visitLabel(l13);
    mv.visitLineNumber(179, l13);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitTypeInsn(Opcodes.NEW, "org/glassfish/grizzly/utils/ArraySet");
    mv.visitInsn(Opcodes.DUP);
    // LDC of a Type pushes the class constant AddOn.class, which becomes the element type passed
    // to ArraySet's constructor.
    mv.visitLdcInsn(Type.getType("Lorg/glassfish/grizzly/http/server/AddOn;"));
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/glassfish/grizzly/utils/ArraySet", "<init>", "(Ljava/lang/Class;)V", false);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "addons",
        "Lorg/glassfish/grizzly/utils/ArraySet;");
    Label l14 = new Label();
    mv.visitLabel(l14);
    mv.visitLineNumber(185, l14);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitInsn(Opcodes.ICONST_1);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "chunkingEnabled", "Z");
    Label l15 = new Label();
    mv.visitLabel(l15);
    mv.visitLineNumber(194, l15);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitInsn(Opcodes.ICONST_M1);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "maxHttpHeaderSize", "I");
    Label l16 = new Label();
    mv.visitLabel(l16);
    mv.visitLineNumber(198, l16);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitTypeInsn(Opcodes.NEW, "org/glassfish/grizzly/http/server/filecache/FileCache");
    mv.visitInsn(Opcodes.DUP);
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/glassfish/grizzly/http/server/filecache/FileCache", "<init>", "()V", false);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "fileCache",
        "Lorg/glassfish/grizzly/http/server/filecache/FileCache;");
    Label l17 = new Label();
    mv.visitLabel(l17);
    mv.visitLineNumber(202, l17);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitInsn(Opcodes.ICONST_M1);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "maxPendingBytes", "I");
    Label l18 = new Label();
    mv.visitLabel(l18);
    mv.visitLineNumber(206, l18);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    // A new listener starts in the STOPPED state.
    mv.visitFieldInsn(Opcodes.GETSTATIC, "org/glassfish/grizzly/http/server/State", "STOPPED", "Lorg/glassfish/grizzly/http/server/State;");
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "state",
        "Lorg/glassfish/grizzly/http/server/State;");
    Label l19 = new Label();
    mv.visitLabel(l19);
    mv.visitLineNumber(225, l19);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitTypeInsn(Opcodes.NEW, "org/glassfish/grizzly/http/CompressionConfig");
    mv.visitInsn(Opcodes.DUP);
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/glassfish/grizzly/http/CompressionConfig", "<init>", "()V", false);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "compressionConfig",
        "Lorg/glassfish/grizzly/http/CompressionConfig;");
    Label l20 = new Label();
    mv.visitLabel(l20);
    mv.visitLineNumber(228, l20);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    // The same constant is written to both maxFormPostSize and maxBufferedPostSize.
    mv.visitLdcInsn(new Integer(2097152));
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "maxFormPostSize", "I");
    Label l21 = new Label();
    mv.visitLabel(l21);
    mv.visitLineNumber(229, l21);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitLdcInsn(new Integer(2097152));
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "maxBufferedPostSize", "I");
    Label l22 = new Label();
    mv.visitLabel(l22);
    mv.visitLineNumber(243, l22);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitIntInsn(Opcodes.BIPUSH, 100);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "maxRequestHeaders", "I");
    Label l23 = new Label();
    mv.visitLabel(l23);
    mv.visitLineNumber(244, l23);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitIntInsn(Opcodes.BIPUSH, 100);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "maxResponseHeaders", "I");
    Label l24 = new Label();
    mv.visitLabel(l24);
    mv.visitLineNumber(315, l24);
    mv.visitLdcInsn("127.0.0.1");
    mv.visitVarInsn(Opcodes.ASTORE, 4);
    Label l25 = new Label();
    mv.visitLabel(l25);
    mv.visitLineNumber(316, l25);
    // validateArg receives a label and a value. It runs for the name argument and for the constant
    // host, never for the argument in slot 2.
    mv.visitLdcInsn("name");
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/glassfish/grizzly/http/server/NetworkListener", "validateArg",
        "(Ljava/lang/String;Ljava/lang/String;)V", false);
    Label l26 = new Label();
    mv.visitLabel(l26);
    mv.visitLineNumber(317, l26);
    mv.visitLdcInsn("host");
    mv.visitVarInsn(Opcodes.ALOAD, 4);
    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/glassfish/grizzly/http/server/NetworkListener", "validateArg",
        "(Ljava/lang/String;Ljava/lang/String;)V", false);
    Label l27 = new Label();
    mv.visitLabel(l27);
    mv.visitLineNumber(318, l27);
    // IFGE skips the throw when port >= 0, so 0 and positive ports pass, while for example -1
    // throws IllegalArgumentException("Invalid port").
    mv.visitVarInsn(Opcodes.ILOAD, 3);
    Label l28 = new Label();
    mv.visitJumpInsn(Opcodes.IFGE, l28);
    Label l29 = new Label();
    mv.visitLabel(l29);
    mv.visitLineNumber(319, l29);
    mv.visitTypeInsn(Opcodes.NEW, "java/lang/IllegalArgumentException");
    mv.visitInsn(Opcodes.DUP);
    mv.visitLdcInsn("Invalid port");
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/IllegalArgumentException", "<init>", "(Ljava/lang/String;)V", false);
    mv.visitInsn(Opcodes.ATHROW);
    mv.visitLabel(l28);
    mv.visitLineNumber(321, l28);
    // The jump target needs a full stack map frame: five locals (this, two Strings, the int port,
    // the host String in slot 4) and an empty stack. Slot 5 is left out because coresCount is not
    // read after this point.
    mv.visitFrame(Opcodes.F_FULL, 5,
        new Object[] { "org/glassfish/grizzly/http/server/NetworkListener", "java/lang/String", "java/lang/String", Opcodes.INTEGER,
            "java/lang/String" },
        0, new Object[] {});
    // Name, host and port are stored only after the checks pass, overwriting the earlier host and
    // port defaults; for example, port 9090 replaces 8080.
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitVarInsn(Opcodes.ALOAD, 1);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "name", "Ljava/lang/String;");
    Label l30 = new Label();
    mv.visitLabel(l30);
    mv.visitLineNumber(322, l30);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitVarInsn(Opcodes.ALOAD, 4);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "host", "Ljava/lang/String;");
    Label l31 = new Label();
    mv.visitLabel(l31);
    mv.visitLineNumber(323, l31);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitVarInsn(Opcodes.ILOAD, 3);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "port", "I");
    Label l32 = new Label();
    mv.visitLabel(l32);
    mv.visitLineNumber(324, l32);
    mv.visitVarInsn(Opcodes.ALOAD, 0);
    mv.visitInsn(Opcodes.ICONST_0);
    mv.visitFieldInsn(Opcodes.PUTFIELD, "org/glassfish/grizzly/http/server/NetworkListener", "isBindToInherited", "Z");
    Label l33 = new Label();
    mv.visitLabel(l33);
    mv.visitLineNumber(325, l33);
    mv.visitInsn(Opcodes.RETURN);
    Label l34 = new Label();
    mv.visitLabel(l34);
    // These entries only name slots for debuggers; slot 2 is labelled "ignored" and no instruction
    // loads it.
    mv.visitLocalVariable("this", "Lorg/glassfish/grizzly/http/server/NetworkListener;", null, l0, l34, 0);
    mv.visitLocalVariable("name", "Ljava/lang/String;", null, l0, l34, 1);
    mv.visitLocalVariable("ignored", "Ljava/lang/String;", null, l0, l34, 2);
    mv.visitLocalVariable("port", "I", null, l0, l34, 3);
    mv.visitLocalVariable("host", "Ljava/lang/String;", null, l25, l34, 4);
    mv.visitLocalVariable("builder", "Lorg/glassfish/grizzly/nio/transport/TCPNIOTransportBuilder;", null, l6, l13, 4);
    mv.visitLocalVariable("coresCount", "I", null, l7, l13, 5);
    // Max stack 4 matches the peak of the builder chain traced above, and max locals 6 covers
    // slots 0 through 5.
    mv.visitMaxs(4, 6);
    mv.visitEnd();
  }

  @Override
  protected String getCommonSuperClass(String type1, String type2) {
    return super.getCommonSuperClass(type1, type2);
  }

}
