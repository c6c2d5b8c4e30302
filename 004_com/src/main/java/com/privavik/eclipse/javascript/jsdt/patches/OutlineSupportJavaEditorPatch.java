/*
 * Rewrites the bytecode of an editor class so that getAdapter builds and caches its outline page
 * in a newly added fTernOutlinePage field, created by TernUIBridge.createContentOutline, instead
 * of using the fOutlinePage field and createOutlinePage. weave treats the presence of that field
 * as the already-applied marker, adds the field, locates getAdapter and hands it to
 * patchGetAdapter. patchGetAdapter walks the instruction list with one cursor and expects a fixed
 * order of instructions. It also retargets the anonymous JavaEditor$4 instantiation at
 * JavaShowInSource.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

public class OutlineSupportJavaEditorPatch extends AbstractPatch {

    /**
     * Returns false when fTernOutlinePage already exists and true once getAdapter is rewritten.
     * The field is added before getAdapter is looked up, so a missing or unmatched getAdapter
     * leaves the class holding the new field; that is why those failures throw instead of
     * returning false.
     */
    protected boolean weave(final ClassNode cn)
            throws PartiallyAppliedPatchException {
        for (final Object o : cn.fields) {
            final FieldNode field = (FieldNode) o;
            if (field.name.equals("fTernOutlinePage")) {
                // patch already applied
                return false;
            }
        }
        // add field
        cn.visitField(ACC_PRIVATE, "fTernOutlinePage",
                "Lorg/eclipse/ui/views/contentoutline/IContentOutlinePage;",
                null, null);
        final MethodNode getter = findMethod(cn, "getAdapter",
                "(Ljava/lang/Class;)Ljava/lang/Object;");
        if (getter == null) {
            throw new PartiallyAppliedPatchException();
        }
        if (!patchGetAdapter(getter)) {
            throw new PartiallyAppliedPatchException();
        }
        return true;
    }

    /**
     * Returns false only when the first GETFIELD is absent or does not read fOutlinePage, before
     * any instruction has been touched. Every later mismatch throws, because earlier instructions
     * have already been rewritten. The searches share the cursor start, so each one begins where
     * the previous match stopped, and the expected instructions must appear in the order written
     * here.
     */
    private boolean patchGetAdapter(final MethodNode getter)
            throws PartiallyAppliedPatchException {
        // code for:
        // if (fOutlinePage == null) {
        // fOutlinePage = createOutlinePage();
        // }
        AbstractInsnNode start = getter.instructions.getFirst();
        while (start != null && start.getOpcode() != Opcodes.GETFIELD) {
            start = start.getNext();
        }
        if (start == null) {
            return false;
        }
        FieldInsnNode fin = (FieldInsnNode) start;
        // Nothing has been modified yet, so this is a plain refusal rather than a partial
        // application.
        if (!fin.name.equals("fOutlinePage")) {
            return false;
        }

        // The descriptor is rewritten along with the name because the added field is typed as
        // IContentOutlinePage.
        fin.name = "fTernOutlinePage";
        fin.desc = "Lorg/eclipse/ui/views/contentoutline/IContentOutlinePage;";

        // createOutlinePage
        while (start != null && start.getOpcode() != Opcodes.INVOKEVIRTUAL) {
            start = start.getNext();
        }
        if (start == null) {
            throw new PartiallyAppliedPatchException();
        }
        MethodInsnNode min = (MethodInsnNode) start;
        if (!min.name.equals("createOutlinePage")) {
            throw new PartiallyAppliedPatchException();
        }
        // The this reference pushed as the receiver of the virtual call becomes the single
        // JavaEditor argument of the static call. The operand stack therefore keeps its shape and
        // no load needs to be added.
        min.setOpcode(Opcodes.INVOKESTATIC);
        min.owner = "org/eclipse/wst/jsdt/ui/TernUIBridge";
        min.name = "createContentOutline";
        min.desc = "(Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;)Lorg/eclipse/ui/views/contentoutline/IContentOutlinePage;";

        // storing result of createOutlinePage
        while (start != null && start.getOpcode() != Opcodes.PUTFIELD) {
            start = start.getNext();
        }

        if (start == null) {
            throw new PartiallyAppliedPatchException();
        }
        fin = (FieldInsnNode) start;
        // The store is taken to be the first PUTFIELD after the call. Renaming it keeps the
        // created page cached in fTernOutlinePage, where the rewritten null check finds it on
        // later calls.
        if (!fin.name.equals("fOutlinePage")) {
            throw new PartiallyAppliedPatchException();
        }
        fin.name = "fTernOutlinePage";
        fin.desc = "Lorg/eclipse/ui/views/contentoutline/IContentOutlinePage;";

        // the result is returned:
        // return fOutlinePage;
        while (start != null && start.getOpcode() != Opcodes.GETFIELD) {
            start = start.getNext();
        }

        // This search starts on the PUTFIELD just matched, which cannot match GETFIELD, so it
        // lands on the next read, the value being returned.
        if (start == null) {
            throw new PartiallyAppliedPatchException();
        }
        fin = (FieldInsnNode) start;
        if (!fin.name.equals("fOutlinePage")) {
            throw new PartiallyAppliedPatchException();
        }
        fin.name = "fTernOutlinePage";
        fin.desc = "Lorg/eclipse/ui/views/contentoutline/IContentOutlinePage;";

        // replace the anonymous JavaEditor$4 instantiation with JavaShowInSource
        while (start != null) {
            // Any TypeInsnNode is examined, not only NEW. The first one whose type is JavaEditor$4
            // is retargeted, and the loop breaks with the cursor left on it.
            if (start instanceof TypeInsnNode) {
                TypeInsnNode tin = (TypeInsnNode) start;
                if ("org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor$4"
                        .equals(tin.desc)) {
                    // de-anonymous this code stub
                    tin.desc = "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaShowInSource";
                    break;
                }
            }
            start = start.getNext();
        }
        if (start == null) {
            throw new PartiallyAppliedPatchException();
        }
        // fix the call to constructor to the JavaShowInSource
        while (start != null) {
            // The first method instruction owned by JavaEditor$4 after that type instruction is
            // taken as its constructor call.
            if (start instanceof MethodInsnNode) {
                MethodInsnNode min1 = (MethodInsnNode) start;
                if ("org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor$4"
                        .equals(min1.owner)) {
                    min = min1;
                    break;
                }
            }
            start = start.getNext();
        }
        if (start == null) {
            throw new PartiallyAppliedPatchException();
        }
        // Only the owner and descriptor change and the name is kept. Because the descriptor is
        // replaced outright, the values already pushed for the old call must fit a single
        // JavaEditor parameter.
        min.owner = "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaShowInSource";
        min.desc = "(Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;)V";
        return true;
    }

}
