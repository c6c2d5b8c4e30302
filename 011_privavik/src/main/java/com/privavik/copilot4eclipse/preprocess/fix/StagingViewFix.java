/*
 * Renames the woven class's existing no-argument updateToolbar method to _updateToolbar and adds a
 * new private updateToolbar that first calls the renamed method. The new method then resolves the
 * bundle named "com.privavik.copilot4eclipse.chat", loads CommitMsgGenerator through it, and
 * reflectively invokes its setupStagingViewIfRequired(StagingView) with the view itself. Any
 * Exception thrown after the bundle lookup is caught and dropped, so toolbar updates go on even
 * when that bundle or class is absent. Finding _updateToolbar already present marks the class as
 * woven, which makes a second weave a no-op.
 */
package com.privavik.copilot4eclipse.preprocess.fix;

import com.privavik.copilot4eclipse.preprocess.AbstractWeaverExtension;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class StagingViewFix extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classWriter) {
        // A method already named _updateToolbar means an earlier pass renamed the original, and
        // renaming again would leave no method for the new body to call.
        MethodNode _updateToolbarMethod = findMethod(classWriter, "_updateToolbar", "()V");
        if (_updateToolbarMethod != null) {
            //already patched
            return;
        }
        MethodNode updateToolbarMethod = findMethod(classWriter, "updateToolbar", "()V");
        if (updateToolbarMethod != null) {
            // Renaming first frees the name, so the method added below takes its place and
            // existing callers of updateToolbar now reach the wrapper.
            updateToolbarMethod.name = "_updateToolbar";
            // visitMethod on a ClassNode adds a new MethodNode to the class, and the instructions
            // below fill it in order.
            MethodVisitor methodVisitor = classWriter.visitMethod(Opcodes.ACC_PRIVATE , "updateToolbar",
                    "()V", null, null);
            methodVisitor.visitCode();
            
            Label tbStart = new Label();
            Label tbEnd = new Label();
            Label tbHandler = new Label();
            // The protected range runs from tbStart to tbEnd, so the _updateToolbar call and the
            // getBundle lookup sit outside it and their exceptions still propagate.
            methodVisitor.visitTryCatchBlock(tbStart, tbEnd, tbHandler, "java/lang/Exception");
            
            Label javaLang1 = new Label();
            methodVisitor.visitLabel(javaLang1);
            methodVisitor.visitLineNumber(2099, javaLang1);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
            methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "org/eclipse/egit/ui/internal/staging/StagingView", "_updateToolbar", "()V", false);
            
            Label javaLang2 = new Label();
            methodVisitor.visitLabel(javaLang2);
            methodVisitor.visitLineNumber(2100, javaLang2);
            methodVisitor.visitLdcInsn("com.privavik.copilot4eclipse.chat");
            methodVisitor.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/core/runtime/Platform", "getBundle", "(Ljava/lang/String;)Lorg/osgi/framework/Bundle;", false);
            // Local 1 holds the Bundle, and the handler frame below declares it as a live local.
            methodVisitor.visitVarInsn(Opcodes.ASTORE, 1);
            
            methodVisitor.visitLabel(tbStart);
            methodVisitor.visitLineNumber(2102, tbStart);
            methodVisitor.visitVarInsn(Opcodes.ALOAD, 1);
            
           Label javaLang3 = new Label();
           methodVisitor.visitLabel(javaLang3);
           methodVisitor.visitLineNumber(2103, javaLang3);
           methodVisitor.visitLdcInsn("com.privavik.copilot4eclipse.chat.commit.CommitMsgGenerator");

           Label javaLang4 = new Label();
           methodVisitor.visitLabel(javaLang4);
           methodVisitor.visitLineNumber(2102, javaLang4);
           // loadClass is an interface method on Bundle, hence INVOKEINTERFACE with the interface
           // flag set to true.
           methodVisitor.visitMethodInsn(Opcodes.INVOKEINTERFACE, "org/osgi/framework/Bundle", "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;", true);
           methodVisitor.visitVarInsn(Opcodes.ASTORE, 2);

           Label javaLang5 = new Label();
           methodVisitor.visitLabel(javaLang5);
           methodVisitor.visitLineNumber(2104, javaLang5);
           methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);

           Label javaLang6 = new Label();
           methodVisitor.visitLabel(javaLang6);
           methodVisitor.visitLineNumber(2105, javaLang6);
           methodVisitor.visitLdcInsn("setupStagingViewIfRequired");
           methodVisitor.visitInsn(Opcodes.ICONST_1);
           // Builds the one-element Class[] {StagingView.class} as the parameter types for
           // getMethod.
           methodVisitor.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Class");
           methodVisitor.visitInsn(Opcodes.DUP);
           methodVisitor.visitInsn(Opcodes.ICONST_0);
           methodVisitor.visitLdcInsn(Type.getType("Lorg/eclipse/egit/ui/internal/staging/StagingView;"));
           methodVisitor.visitInsn(Opcodes.AASTORE);
           methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getMethod", "(Ljava/lang/String;[Ljava/lang/Class;)Ljava/lang/reflect/Method;", false);

           Label vtb = new Label();
           methodVisitor.visitLabel(vtb);
           methodVisitor.visitLineNumber(2104, vtb);
           methodVisitor.visitVarInsn(Opcodes.ASTORE, 3);

           Label javaLang7 = new Label();
           methodVisitor.visitLabel(javaLang7);
           methodVisitor.visitLineNumber(2106, javaLang7);
           // Method.invoke gets the loaded Class object as its receiver and a one-element Object[]
           // holding this, so the view is the single argument passed to
           // setupStagingViewIfRequired.
           methodVisitor.visitVarInsn(Opcodes.ALOAD, 3);
           methodVisitor.visitVarInsn(Opcodes.ALOAD, 2);
           methodVisitor.visitInsn(Opcodes.ICONST_1);
           methodVisitor.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
           methodVisitor.visitInsn(Opcodes.DUP);
           methodVisitor.visitInsn(Opcodes.ICONST_0);
           methodVisitor.visitVarInsn(Opcodes.ALOAD, 0);
           methodVisitor.visitInsn(Opcodes.AASTORE);
           methodVisitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/reflect/Method", "invoke", "(Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;", false);
           // The result of invoke is discarded because the wrapper returns void.
           methodVisitor.visitInsn(Opcodes.POP);
           
           methodVisitor.visitLabel(tbEnd);
           methodVisitor.visitLineNumber(2107, tbEnd);
           Label end = new Label();
           methodVisitor.visitJumpInsn(Opcodes.GOTO,end);
           
           methodVisitor.visitLabel(tbHandler);
           // The handler frame lists locals this and the Bundle and a stack holding only the
           // caught Exception, since locals 2 and 3 may not be set when the exception is thrown.
           methodVisitor.visitFrame(Opcodes.F_FULL, 2,
                   new Object[] {"org/eclipse/egit/ui/internal/staging/StagingView", "org/osgi/framework/Bundle"}, 1,
                   new Object[] {"java/lang/Exception"});
           // The caught exception is stored into local 2 and then ignored.
           methodVisitor.visitVarInsn(Opcodes.ASTORE, 2);
           
           methodVisitor.visitLabel(end);
           methodVisitor.visitLineNumber(2110, end);
           // F_SAME reuses the locals of the previous frame (this and the Bundle) with an empty
           // stack, which suits both the GOTO path and the handler path.
           methodVisitor.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
           methodVisitor.visitInsn(Opcodes.RETURN);
           
           Label end2 = new Label();
           methodVisitor.visitLabel(end2);
           methodVisitor.visitLocalVariable("this", "Lorg/eclipse/egit/ui/internal/staging/StagingView;", null, javaLang1, end2, 0);
           methodVisitor.visitLocalVariable("bundle", "Lorg/osgi/framework/Bundle;", null, tbStart, end2, 1);
           methodVisitor.visitLocalVariable("commitMessageGenerator", "Ljava/lang/Class;", "Ljava/lang/Class<*>;", javaLang5, tbEnd, 2);
           methodVisitor.visitLocalVariable("setupMethod", "Ljava/lang/reflect/Method;", null, javaLang7, tbEnd, 3);
           // Max stack 6 is the deepest point, the invoke setup: Method, Class, array, duplicated
           // array, index 0 and this. Max locals 4 covers slots 0 to 3.
           methodVisitor.visitMaxs(6, 4);
           methodVisitor.visitEnd();
        }

    }

    @Override
    protected String getCommonSuperClass(String type1, String type2) {
        return "java/lang/Object";
    }
	
}
