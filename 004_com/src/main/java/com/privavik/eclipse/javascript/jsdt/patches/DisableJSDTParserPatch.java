/*
 * Replaces Parser.parse(ICompilationUnit, CompilationResult, int, int) in the woven class with a
 * body built here through the ASM visitor API. The new body creates a fresh
 * CompilationUnitDeclaration and stores it in both compilationUnit and referenceContext. It then
 * reads the unit's contents, hands them to the scanner and sets sourceEnd, and returns the
 * declaration; nothing in the body goes on to read tokens from the source. A read failure is
 * reported and replaced by CharOperation.NO_CHAR. A finally-style epilogue, on both the normal and
 * the exceptional path, clears compilationUnit and sets a flag on the unit when diet is off.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class DisableJSDTParserPatch extends AbstractPatch {
    /**
     * When removeMethod reports that no matching parse was removed, this returns false and adds
     * nothing, so a second method with the same name and descriptor is never added; otherwise it
     * emits the replacement and returns true.
     */
    protected boolean weave(ClassNode wovenClass) {
        if (!removeMethod(
                wovenClass,
                "parse",
                "(Lorg/eclipse/wst/jsdt/internal/compiler/env/ICompilationUnit;Lorg/eclipse/wst/jsdt/internal/compiler/CompilationResult;II)Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;")) {
            return false;
        }
        
        // Name and descriptor must equal those of the removed method, or callers linked against
        // that signature would not find it; the method is public with no generic signature and no
        // declared exceptions.
        MethodVisitor mv = wovenClass.visitMethod(ACC_PUBLIC, "parse", "(Lorg/eclipse/wst/jsdt/internal/compiler/env/ICompilationUnit;Lorg/eclipse/wst/jsdt/internal/compiler/CompilationResult;II)Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;", null, null);
        mv.visitCode();
        Label l0 = new Label();
        Label l1 = new Label();
        Label l2 = new Label();
        // Try-catch entries are searched in the order they are visited. This AbortCompilationUnit
        // handler covers only the getContents call between l0 and l1, and it is registered before
        // the catch-all, so it wins for that exception.
        mv.visitTryCatchBlock(l0, l1, l2, "org/eclipse/wst/jsdt/internal/compiler/problem/AbortCompilationUnit");
        Label l3 = new Label();
        Label l4 = new Label();
        // A null type catches any Throwable: the range from l3 to l4 is the body of a try-finally
        // whose handler at l4 runs the cleanup and rethrows.
        mv.visitTryCatchBlock(l3, l4, l4, null);
        mv.visitLabel(l3);
        mv.visitLineNumber(6011, l3);
        // Builds the stack for this.referenceContext = this.compilationUnit = new
        // CompilationUnitDeclaration(this.problemReporter, compilationResult, 0); two copies of
        // this go first so that each of the two field stores has its target.
        mv.visitVarInsn(ALOAD, 0);
        Label l5 = new Label();
        mv.visitLabel(l5);
        mv.visitLineNumber(6012, l5);
        mv.visitVarInsn(ALOAD, 0);
        Label l6 = new Label();
        mv.visitLabel(l6);
        mv.visitLineNumber(6013, l6);
        mv.visitTypeInsn(NEW, "org/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration");
        mv.visitInsn(DUP);
        Label l7 = new Label();
        mv.visitLabel(l7);
        mv.visitLineNumber(6014, l7);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "problemReporter", "Lorg/eclipse/wst/jsdt/internal/compiler/problem/ProblemReporter;");
        Label l8 = new Label();
        mv.visitLabel(l8);
        mv.visitLineNumber(6015, l8);
        mv.visitVarInsn(ALOAD, 2);
        Label l9 = new Label();
        mv.visitLabel(l9);
        mv.visitLineNumber(6016, l9);
        mv.visitInsn(ICONST_0);
        Label l10 = new Label();
        mv.visitLabel(l10);
        mv.visitLineNumber(6013, l10);
        mv.visitMethodInsn(INVOKESPECIAL, "org/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration", "<init>", "(Lorg/eclipse/wst/jsdt/internal/compiler/problem/ProblemReporter;Lorg/eclipse/wst/jsdt/internal/compiler/CompilationResult;I)V", false);
        Label l11 = new Label();
        mv.visitLabel(l11);
        mv.visitLineNumber(6012, l11);
        // Before DUP_X1 the stack is [this, this, unit]; afterwards it is [this, unit, this,
        // unit], so the first PUTFIELD stores compilationUnit and leaves [this, unit] for the
        // referenceContext store.
        mv.visitInsn(DUP_X1);
        mv.visitFieldInsn(PUTFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "compilationUnit", "Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;");
        Label l12 = new Label();
        mv.visitLabel(l12);
        mv.visitLineNumber(6011, l12);
        mv.visitFieldInsn(PUTFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "referenceContext", "Lorg/eclipse/wst/jsdt/internal/compiler/impl/ReferenceContext;");
        mv.visitLabel(l0);
        mv.visitLineNumber(6021, l0);
        // The getContents result goes to slot 6. If the call throws AbortCompilationUnit, control
        // moves to l2 with slot 6 still unset, which is why the handler assigns it.
        mv.visitVarInsn(ALOAD, 1);
        mv.visitMethodInsn(INVOKEINTERFACE, "org/eclipse/wst/jsdt/internal/compiler/env/ICompilationUnit", "getContents", "()[C", true);
        mv.visitVarInsn(ASTORE, 6);
        mv.visitLabel(l1);
        mv.visitLineNumber(6022, l1);
        Label l13 = new Label();
        mv.visitJumpInsn(GOTO, l13);
        mv.visitLabel(l2);
        // The caught exception is kept in slot 7 and passed to problemReporter().cannotReadSource,
        // together with the current compilationUnit and options.verbose.
        mv.visitVarInsn(ASTORE, 7);
        Label l14 = new Label();
        mv.visitLabel(l14);
        mv.visitLineNumber(6023, l14);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "problemReporter", "()Lorg/eclipse/wst/jsdt/internal/compiler/problem/ProblemReporter;", false);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "compilationUnit", "Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;");
        mv.visitVarInsn(ALOAD, 7);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "options", "Lorg/eclipse/wst/jsdt/internal/compiler/impl/CompilerOptions;");
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/impl/CompilerOptions", "verbose", "Z");
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/compiler/problem/ProblemReporter", "cannotReadSource", "(Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;Lorg/eclipse/wst/jsdt/internal/compiler/problem/AbortCompilationUnit;Z)V", false);
        Label l15 = new Label();
        mv.visitLabel(l15);
        mv.visitLineNumber(6024, l15);
        // Storing CharOperation.NO_CHAR means slot 6 holds a value on both paths, so setSource at
        // l13 always has something to load.
        mv.visitFieldInsn(GETSTATIC, "org/eclipse/wst/jsdt/core/compiler/CharOperation", "NO_CHAR", "[C");
        mv.visitVarInsn(ASTORE, 6);
        mv.visitLabel(l13);
        mv.visitLineNumber(6026, l13);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "scanner", "Lorg/eclipse/wst/jsdt/internal/compiler/parser/Scanner;");
        mv.visitVarInsn(ALOAD, 6);
        mv.visitMethodInsn(INVOKEVIRTUAL, "org/eclipse/wst/jsdt/internal/compiler/parser/Scanner", "setSource", "([C)V", false);
        Label l16 = new Label();
        mv.visitLabel(l16);
        mv.visitLineNumber(6027, l16);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "compilationUnit", "Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;");
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "scanner", "Lorg/eclipse/wst/jsdt/internal/compiler/parser/Scanner;");
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Scanner", "source", "[C");
        // sourceEnd becomes the source length minus one, the index of the last character: a
        // 10-character source gives sourceEnd 9.
        mv.visitInsn(ARRAYLENGTH);
        mv.visitInsn(ICONST_1);
        mv.visitInsn(ISUB);
        mv.visitFieldInsn(PUTFIELD, "org/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration", "sourceEnd", "I");
        Label l17 = new Label();
        mv.visitLabel(l17);
        mv.visitLineNumber(6029, l17);
        Label l18 = new Label();
        // The normal path skips the exceptional copy of the cleanup and jumps to l18, where the
        // same cleanup runs before the return.
        mv.visitJumpInsn(GOTO, l18);
        mv.visitLabel(l4);
        // The throwable from the try range is held in slot 8 while the cleanup runs, then ATHROW
        // rethrows it unchanged.
        mv.visitVarInsn(ASTORE, 8);
        Label l19 = new Label();
        mv.visitLabel(l19);
        mv.visitLineNumber(6030, l19);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "compilationUnit", "Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;");
        mv.visitVarInsn(ASTORE, 5);
        Label l20 = new Label();
        mv.visitLabel(l20);
        mv.visitLineNumber(6031, l20);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitInsn(ACONST_NULL);
        mv.visitFieldInsn(PUTFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "compilationUnit", "Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;");
        Label l21 = new Label();
        mv.visitLabel(l21);
        mv.visitLineNumber(6033, l21);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "diet", "Z");
        Label l22 = new Label();
        // IFNE skips the flag update when diet is true; otherwise 16 is ORed into bits, so bits 0
        // becomes 16 and bits 16 stays 16.
        mv.visitJumpInsn(IFNE, l22);
        mv.visitVarInsn(ALOAD, 5);
        mv.visitInsn(DUP);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration", "bits", "I");
        mv.visitIntInsn(BIPUSH, 16);
        mv.visitInsn(IOR);
        mv.visitFieldInsn(PUTFIELD, "org/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration", "bits", "I");
        mv.visitLabel(l22);
        mv.visitLineNumber(6034, l22);
        mv.visitVarInsn(ALOAD, 8);
        mv.visitInsn(ATHROW);
        // The normal exit repeats the cleanup. The unit is read into slot 5 before compilationUnit
        // is set to null, so the returned value survives the clearing.
        mv.visitLabel(l18);
        mv.visitLineNumber(6030, l18);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "compilationUnit", "Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;");
        mv.visitVarInsn(ASTORE, 5);
        Label l23 = new Label();
        mv.visitLabel(l23);
        mv.visitLineNumber(6031, l23);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitInsn(ACONST_NULL);
        mv.visitFieldInsn(PUTFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "compilationUnit", "Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;");
        Label l24 = new Label();
        mv.visitLabel(l24);
        mv.visitLineNumber(6033, l24);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/parser/Parser", "diet", "Z");
        Label l25 = new Label();
        mv.visitJumpInsn(IFNE, l25);
        mv.visitVarInsn(ALOAD, 5);
        mv.visitInsn(DUP);
        mv.visitFieldInsn(GETFIELD, "org/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration", "bits", "I");
        mv.visitIntInsn(BIPUSH, 16);
        mv.visitInsn(IOR);
        mv.visitFieldInsn(PUTFIELD, "org/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration", "bits", "I");
        mv.visitLabel(l25);
        mv.visitLineNumber(6035, l25);
        mv.visitVarInsn(ALOAD, 5);
        mv.visitInsn(ARETURN);
        Label l26 = new Label();
        mv.visitLabel(l26);
        // These debug entries name the slots over label ranges; slots 5 and 6 each get two ranges
        // because each is assigned on two separate paths.
        mv.visitLocalVariable("this", "Lorg/eclipse/wst/jsdt/internal/compiler/parser/Parser;", null, l3, l26, 0);
        mv.visitLocalVariable("sourceUnit", "Lorg/eclipse/wst/jsdt/internal/compiler/env/ICompilationUnit;", null, l3, l26, 1);
        mv.visitLocalVariable("compilationResult", "Lorg/eclipse/wst/jsdt/internal/compiler/CompilationResult;", null, l3, l26, 2);
        mv.visitLocalVariable("start", "I", null, l3, l26, 3);
        mv.visitLocalVariable("end", "I", null, l3, l26, 4);
        mv.visitLocalVariable("unit", "Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;", null, l20, l18, 5);
        mv.visitLocalVariable("unit", "Lorg/eclipse/wst/jsdt/internal/compiler/ast/CompilationUnitDeclaration;", null, l23, l26, 5);
        mv.visitLocalVariable("contents", "[C", null, l1, l2, 6);
        mv.visitLocalVariable("contents", "[C", null, l13, l17, 6);
        mv.visitLocalVariable("abortException", "Lorg/eclipse/wst/jsdt/internal/compiler/problem/AbortCompilationUnit;", null, l14, l13, 7);
        // The stack peaks at 7 at the constructor call (this, this, new unit, its duplicate,
        // reporter, compilationResult, 0); nine locals cover slots 0 through 8.
        mv.visitMaxs(7, 9);
        mv.visitEnd();
        return true;
        
    }
}
