/*
 * Rewrites a token class at weave time so that data given to its (Object) constructor or to
 * setData first passes through a prepareData method found by reflection in a theming bundle's
 * TokenUtil class. weave adds a static Method cache field and a static accessor that fills the
 * cache on first use. It also adds a private prepareData that calls the cached method and falls
 * back to the raw data, and replaces the constructor and setData so both route through
 * prepareData. The generated bytecode names org/eclipse/jface/text/rules/Token as owner
 * throughout, so it links only when the woven class is that class.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import static org.objectweb.asm.Opcodes.*;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import java.lang.reflect.Method;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * All of the work happens in weave; the class declares no fields, so nothing carries over between
 * woven classes.
 */
public class InvertEditorColor extends AbstractWeaverExtension {

    /**
     * Both guards must hold. A class that already has prepareData(Object)Object is left alone, so
     * weaving it twice adds no duplicate field or methods. Setting the system property
     * turn.off.editor.colors.inverter to true turns the whole rewrite off.
     */
    @Override
    protected void weave(ClassNode classNode) {
        /*
         * There is no prepareData method yet: use the full copy of overriding
         * with data preparation.
         */
        if (findMethod(classNode, "prepareData", //$NON-NLS-1$
            "(Ljava/lang/Object;)Ljava/lang/Object;") == null //$NON-NLS-1$
            && !Boolean.getBoolean("turn.off.editor.colors.inverter")) {

            MethodVisitor mNode;

            // add the field
            {
                // The cache for the reflected TokenUtil.prepareData method starts as null. A
                // failed lookup leaves it null, so the next accessor call tries again.
                FieldVisitor fv = classNode.visitField(ACC_PRIVATE + ACC_STATIC, "prepareDataMethodDelegate", //$NON-NLS-1$
                    Type.getDescriptor(Method.class),
                    null, null);
                fv.visitEnd();
            }

            // add accessor
            {
                /**
                 * <pre>
                 * private static Method getPrepareDataMethodDelegate() {
                 	if (prepareDataMethodDelegate == null) {
                 		Bundle themingBundle = Platform.getBundle("com.privavik.eclipse.theming.core");
                 		try {
                 			final Class<?> tokenUtilClass = themingBundle
                 					.loadClass("com.privavik.eclipse.theming.core.util.TokenUtil");
                 			
                 		prepareDataMethodDelegate = tokenUtilClass.getDeclaredMethod("prepareData",
                 					new Class[] {Object.class});
                 			prepareDataMethodDelegate.setAccessible(true);
                 		} catch (Exception e) {
                 		}
                 	}

                 	return prepareDataMethodDelegate;
                 }
                </pre>
                 */
                mNode = classNode.visitMethod(ACC_PRIVATE + ACC_STATIC, "getPrepareDataMethodDelegate", //$NON-NLS-1$
                    "()" + //$NON-NLS-1$
                        Type.getDescriptor(Method.class),
                    null, null);
                mNode.visitCode();

                // check if we need to do anything.
                Label l0 = new Label();
                Label l2 = new Label();
                Label l3 = new Label();
                // The try range covers loadClass, getDeclaredMethod, the field store and
                // setAccessible. Any Exception there jumps to the handler at l3, which drops it,
                // so a failed lookup shows up only as a null return.
                mNode.visitTryCatchBlock(l0, l2, l3, "java/lang/Exception");
                Label l1 = new Label();
                mNode.visitLabel(l1);
                mNode.visitLineNumber(86, l1);
                mNode.visitFieldInsn(
                    GETSTATIC,
                    "org/eclipse/jface/text/rules/Token",
                    "prepareDataMethodDelegate",
                    Type.getDescriptor(Method.class));
                Label l5 = new Label();
                // Fast path: once the cache is filled, jump straight to the shared read-and-return
                // at l5.
                mNode.visitJumpInsn(IFNONNULL, l5);
                Label l6 = new Label();
                mNode.visitLabel(l6);
                mNode.visitLineNumber(87, l6);
                mNode.visitLdcInsn("com.privavik.eclipse.theming.core");
                // The bundle lookup sits outside the try range. The method is static and has no
                // this, so the bundle goes in local 0.
                mNode.visitMethodInsn(INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle",
                    "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
                mNode.visitVarInsn(ASTORE, 0);

                // load TokenUtil and look up its prepareData method
                mNode.visitLabel(l0);
                mNode.visitLineNumber(89, l0);
                mNode.visitVarInsn(ALOAD, 0);
                mNode.visitLdcInsn("com.privavik.eclipse.theming.core.util.TokenUtil");
                mNode.visitMethodInsn(INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass",
                    "(Ljava/lang/String;)Ljava/lang/Class;", true);
                // Local 1 holds the loaded class only for the getDeclaredMethod call that follows.
                mNode.visitVarInsn(ASTORE, 1);

                Label l7 = new Label();
                {
                    mNode.visitLabel(l7);
                    mNode.visitLineNumber(90, l7);
                    mNode.visitVarInsn(ALOAD, 1);
                    mNode.visitLdcInsn("prepareData");
                    mNode.visitInsn(ICONST_1);
                    // Builds new Class[] { Object.class } as the parameter types, so only a
                    // one-argument prepareData(Object) declared on TokenUtil is matched.
                    mNode.visitTypeInsn(ANEWARRAY, "java/lang/Class");
                    mNode.visitInsn(DUP);
                    mNode.visitInsn(ICONST_0);
                    mNode.visitLdcInsn(Type.getType(Object.class));
                    mNode.visitInsn(AASTORE);
                    mNode.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class",
                        "getDeclaredMethod",
                        "(Ljava/lang/String;"
                            + "[" + Type.getDescriptor(Class.class) + ")"
                            + Type.getDescriptor(Method.class),
                        false);
                    mNode.visitFieldInsn(PUTSTATIC, "org/eclipse/jface/text/rules/Token",
                        "prepareDataMethodDelegate",
                        Type.getDescriptor(Method.class));
                    Label l8 = new Label();
                    mNode.visitLabel(l8);
                    mNode.visitLineNumber(91, l8);
                    mNode.visitFieldInsn(GETSTATIC, "org/eclipse/jface/text/rules/Token",
                        "prepareDataMethodDelegate",
                        Type.getDescriptor(Method.class));
                    // setAccessible(true) lets the later Method.invoke in prepareData reach the
                    // method even when it is not public.
                    mNode.visitInsn(ICONST_1);
                    mNode.visitMethodInsn(INVOKEVIRTUAL, "java/lang/reflect/Method",
                        "setAccessible", "(Z)V", false);
                }

                mNode.visitLabel(l2);
                mNode.visitLineNumber(92, l2);
                // A normal exit from the try skips the handler and joins the shared return.
                mNode.visitJumpInsn(GOTO, l5);
                mNode.visitLabel(l3);
                // In the handler frame, the locals hold only the Bundle in slot 0 and the stack
                // holds the caught Exception. The exception is stored into slot 1 only to empty
                // the stack.
                mNode.visitFrame(Opcodes.F_FULL, 1, new Object[] { "org/osgi/framework/Bundle" }, 1,
                    new Object[] { "java/lang/Exception" });
                mNode.visitVarInsn(ASTORE, 1);
                mNode.visitLabel(l5);
                mNode.visitLineNumber(96, l5);
                // Join point for the fast path, the try's normal exit and the handler. F_CHOP
                // drops the one local of the handler frame, leaving none, which matches the fast
                // path where no local was ever set.
                mNode.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
                mNode.visitFieldInsn(GETSTATIC, "org/eclipse/jface/text/rules/Token",
                    "prepareDataMethodDelegate",
                    Type.getDescriptor(Method.class));
                mNode.visitInsn(ARETURN);

                mNode.visitLocalVariable("themingBundle", "Lorg/osgi/framework/Bundle;", null, l0, l5, 0);
                mNode.visitLocalVariable("tokenUtilClass", "Ljava/lang/Class;", "Ljava/lang/Class<*>;",
                    l7, l2, 1);
                // The stack peaks at 6 during the getDeclaredMethod set-up: class, name, array,
                // array copy, index 0, Object.class. Two local slots are used: bundle and class.
                mNode.visitMaxs(6, 2);
                mNode.visitEnd();
            }

            {
                // alter the original constructor and store original data using the
                // prepareData delegate
                removeMethod(classNode, "<init>", //$NON-NLS-1$
                    "(Ljava/lang/Object;)V"); //$NON-NLS-1$
                // The replacement constructor calls Object's no-arg constructor directly, so the
                // woven class's superclass is taken to be Object. It then stores the constant 3 in
                // fType and stores prepareData(data), not data itself, in fData.
                mNode = classNode.visitMethod(ACC_PUBLIC, "<init>", //$NON-NLS-1$
                    "(Ljava/lang/Object;)V", //$NON-NLS-1$
                    null, null);
                mNode.visitCode();
                Label l0 = new Label();
                mNode.visitLabel(l0);
                mNode.visitLineNumber(81, l0);
                mNode.visitVarInsn(ALOAD, 0);
                mNode.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V",
                    false);
                Label l1 = new Label();
                mNode.visitLabel(l1);
                mNode.visitLineNumber(82, l1);
                mNode.visitVarInsn(ALOAD, 0);
                mNode.visitInsn(ICONST_3);
                mNode.visitFieldInsn(PUTFIELD, "org/eclipse/jface/text/rules/Token", "fType", "I");
                Label l2 = new Label();
                mNode.visitLabel(l2);
                mNode.visitLineNumber(83, l2);
                mNode.visitVarInsn(ALOAD, 0);
                mNode.visitVarInsn(ALOAD, 0);
                mNode.visitVarInsn(ALOAD, 1);
                // prepareData is private, so it is called with INVOKESPECIAL. this is loaded
                // twice: once as the PUTFIELD target and once as the call's receiver.
                mNode.visitMethodInsn(INVOKESPECIAL, "org/eclipse/jface/text/rules/Token", "prepareData",
                    "(Ljava/lang/Object;)Ljava/lang/Object;", false);
                mNode.visitFieldInsn(PUTFIELD, "org/eclipse/jface/text/rules/Token", "fData",
                    "Ljava/lang/Object;");
                Label l3 = new Label();
                mNode.visitLabel(l3);
                mNode.visitLineNumber(84, l3);
                mNode.visitInsn(RETURN);
                Label l4 = new Label();
                mNode.visitLabel(l4);
                mNode.visitLocalVariable("this", "Lorg/eclipse/jface/text/rules/Token;", null, l0, l4, 0);
                mNode.visitLocalVariable("data", "Ljava/lang/Object;", null, l0, l4, 1);
                // Stack peak 3 is this, this, data. Locals are this and data.
                mNode.visitMaxs(3, 2);
                mNode.visitEnd();
            }

            // update data when it gets changed
            {
                // setData(data)
                removeMethod(classNode, "setData", //$NON-NLS-1$
                    "(Ljava/lang/Object;)V"); //$NON-NLS-1$

                {
                    // mVisitor and mNode name the same visitor. The replacement keeps the isOther
                    // assertion and then stores the prepared data instead of the raw argument.
                    MethodVisitor mVisitor = mNode = classNode.visitMethod(Opcodes.ACC_PUBLIC,
                        "setData", "(Ljava/lang/Object;)V", null, null); //$NON-NLS-1$ //$NON-NLS-2$

                    mNode.visitCode();
                    Label l0 = new Label();
                    mNode.visitLabel(l0);
                    mNode.visitLineNumber(218, l0);
                    mNode.visitVarInsn(Opcodes.ALOAD, 0);
                    mNode.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/jface/text/rules/Token",
                        "isOther", "()Z", false);
                    mNode.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/core/runtime/Assert",
                        "isTrue", "(Z)Z", false);

                    // The boolean result of Assert.isTrue is unused, so it is popped to leave the
                    // stack empty before the store.
                    mNode.visitInsn(Opcodes.POP);
                    Label l1 = new Label();
                    mNode.visitLabel(l1);
                    mNode.visitLineNumber(219, l1);
                    mNode.visitVarInsn(Opcodes.ALOAD, 0);
                    mNode.visitVarInsn(Opcodes.ALOAD, 0);
                    mNode.visitVarInsn(Opcodes.ALOAD, 1);
                    mNode.visitMethodInsn(Opcodes.INVOKESPECIAL, "org/eclipse/jface/text/rules/Token",
                        "prepareData", "(Ljava/lang/Object;)Ljava/lang/Object;", false);
                    mVisitor.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/jface/text/rules/Token", "fData", Type.getDescriptor(Object.class));
                    Label l2 = new Label();
                    mNode.visitLabel(l2);
                    mNode.visitLineNumber(220, l2);
                    mNode.visitInsn(Opcodes.RETURN);
                    Label l3 = new Label();
                    mNode.visitLabel(l3);
                    mNode.visitLocalVariable("this", "Lorg/eclipse/jface/text/rules/Token;", null, l0, l3, 0);
                    mNode.visitLocalVariable("data", "Ljava/lang/Object;", null, l0, l3, 1);
                    mNode.visitMaxs(3, 2);
                    mNode.visitEnd();
                }

                {
                    // prepareData(data) delegates to TokenUtil and falls back to data itself
                    mNode = classNode.visitMethod(Opcodes.ACC_PRIVATE, "prepareData", //$NON-NLS-1$
                        "(Ljava/lang/Object;)Ljava/lang/Object;", //$NON-NLS-1$
                        null, null);
                    // Calls the cached Method with a null receiver, as a static call, passing new
                    // Object[] { data }, and returns its result as the new data.
                    mNode.visitCode();
                    Label l1 = new Label();
                    Label l2 = new Label();
                    Label l3 = new Label();
                    // Any Exception in the try lands in the handler. This includes the
                    // NullPointerException from invoking a null delegate when the lookup failed,
                    // and the InvocationTargetException that Method.invoke throws when TokenUtil
                    // itself throws.
                    mNode.visitTryCatchBlock(l1, l2, l3, "java/lang/Exception");
                    mNode.visitLabel(l1);
                    {
                        mNode.visitLineNumber(102, l1);
                        mNode.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/jface/text/rules/Token",
                            "getPrepareDataMethodDelegate", "()" + Type.getDescriptor(Method.class), false);
                        mNode.visitInsn(Opcodes.ACONST_NULL);
                        mNode.visitInsn(Opcodes.ICONST_1);
                        mNode.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
                        mNode.visitInsn(Opcodes.DUP);
                        mNode.visitInsn(Opcodes.ICONST_0);
                        mNode.visitVarInsn(Opcodes.ALOAD, 1);
                        mNode.visitInsn(Opcodes.AASTORE);
                        mNode.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method",
                            "invoke",
                            "(Ljava/lang/Object;"
                                + "[Ljava/lang/Object;)Ljava/lang/Object;",
                            false);
                        mNode.visitLabel(l2);
                        mNode.visitInsn(Opcodes.ARETURN);
                    }

                    mNode.visitLabel(l3);
                    mNode.visitLineNumber(103, l3);
                    // F_SAME1 means the locals are unchanged from entry (this, data) and the stack
                    // holds the caught Exception. The exception goes into slot 2 only to clear the
                    // stack.
                    mNode.visitFrame(Opcodes.F_SAME1, 0,
                        null, 1,
                        new Object[] { "java/lang/Exception" });
                    mNode.visitVarInsn(Opcodes.ASTORE, 2);

                    Label l6 = new Label();
                    mNode.visitLabel(l6);
                    mNode.visitLineNumber(106, l6);
                    mNode.visitVarInsn(Opcodes.ALOAD, 1);
                    // The fallback returns data unchanged, so if the bundle or TokenUtil cannot be
                    // used, tokens keep their original data.
                    mNode.visitInsn(Opcodes.ARETURN);

                    Label l7 = new Label();
                    mNode.visitLabel(l7);
                    mNode.visitLocalVariable("this", "Lorg/eclipse/jface/text/rules/Token;", null, l1, l7, 0);
                    mNode.visitLocalVariable("data", "Ljava/lang/Object;", null, l1, l7, 1);
                    // The stack peaks at 6: Method, null, array, array copy, index 0, data. Three
                    // local slots: this, data, caught exception.
                    mNode.visitMaxs(6, 3);
                    mNode.visitEnd();
                }
            }
        }
    }

    /**
     * Removes the method that findMethod returns for this name and descriptor. If nothing matches,
     * it returns false and changes nothing, so weave can call it whether or not the original
     * member exists.
     */
    @Override
    protected boolean removeMethod(ClassNode wovenClass, String methodName, String methodSignature) {
        MethodNode toRemove = findMethod(wovenClass, methodName, methodSignature);
        if (toRemove != null) {
            wovenClass.methods.remove(toRemove);
            return true;
        }
        return false;
    }

}
