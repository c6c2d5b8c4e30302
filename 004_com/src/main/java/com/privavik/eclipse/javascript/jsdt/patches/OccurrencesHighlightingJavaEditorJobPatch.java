/*
 * Replaces the woven class's updateOccurrenceAnnotations with hand-built bytecode that gets
 * occurrence positions from TernUIBridge instead of from the syntax tree. weave removes the old
 * method, then emits the new body through an ASM MethodVisitor in execution order. The new body
 * cancels any pending finder job and returns early when marking is off, the selection is null or
 * the document is null. It also returns while the caret stays inside the last matched word;
 * otherwise it builds an OccurrencesFinderJob from the found positions and runs it at once.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.tree.ClassNode;

public class OccurrencesHighlightingJavaEditorJobPatch extends
		AbstractPatch {

	/**
	 * Returns false and adds nothing when removeMethod finds no method with this exact name and
	 * descriptor; otherwise returns true after adding the replacement.
	 */
	@Override
	protected boolean weave(ClassNode wovenClass) {

		// Name and descriptor must match the old method exactly, both to remove it and so that
		// callers linked against that signature resolve to the new body.
		final String NAME = "updateOccurrenceAnnotations";
		final String DESC = "(Lorg/eclipse/jface/text/ITextSelection;Lorg/eclipse/wst/jsdt/core/dom/JavaScriptUnit;)V";
		final String OWNER = "org/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor";

		if (!removeMethod(wovenClass, NAME, DESC))
			return false;

		MethodVisitor mv = wovenClass.visitMethod(ACC_PROTECTED, NAME, DESC,
				null, null);
		mv.visitCode();
		Label l0 = new Label();
		mv.visitLabel(l0);
		mv.visitLineNumber(2794, l0);
		// A pending job from an earlier selection is cancelled before any early return, so none of
		// those returns leaves a stale job running; cancel's boolean result is dropped with POP.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OWNER, "fOccurrencesFinderJob",
				"Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor$OccurrencesFinderJob;");
		Label l1 = new Label();
		mv.visitJumpInsn(IFNULL, l1);
		Label l2 = new Label();
		mv.visitLabel(l2);
		mv.visitLineNumber(2795, l2);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OWNER, "fOccurrencesFinderJob",
				"Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor$OccurrencesFinderJob;");
		mv.visitMethodInsn(INVOKEVIRTUAL, OWNER + "$OccurrencesFinderJob",
				"cancel", "()Z", false);
		mv.visitInsn(POP);
		mv.visitLabel(l1);
		mv.visitLineNumber(2797, l1);
		// Flag value zero means marking is off, so the method returns; it returns next if the
		// selection argument is null.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OWNER, "fMarkOccurrenceAnnotations", "Z");
		Label l3 = new Label();
		mv.visitJumpInsn(IFNE, l3);
		Label l4 = new Label();
		mv.visitLabel(l4);
		mv.visitLineNumber(2798, l4);
		mv.visitInsn(RETURN);
		mv.visitLabel(l3);
		mv.visitLineNumber(2800, l3);
		mv.visitVarInsn(ALOAD, 1);
		Label l5 = new Label();
		mv.visitJumpInsn(IFNONNULL, l5);
		Label l6 = new Label();
		mv.visitLabel(l6);
		mv.visitLineNumber(2801, l6);
		mv.visitInsn(RETURN);
		mv.visitLabel(l5);
		mv.visitLineNumber(2803, l5);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitMethodInsn(INVOKEVIRTUAL, OWNER, "getSourceViewer",
				"()Lorg/eclipse/jface/text/source/ISourceViewer;", false);
		mv.visitMethodInsn(INVOKEINTERFACE,
				"org/eclipse/jface/text/source/ISourceViewer", "getDocument",
				"()Lorg/eclipse/jface/text/IDocument;", true);
		mv.visitVarInsn(ASTORE, 3);
		Label l7 = new Label();
		mv.visitLabel(l7);
		mv.visitLineNumber(2804, l7);
		mv.visitVarInsn(ALOAD, 3);
		Label l8 = new Label();
		mv.visitJumpInsn(IFNONNULL, l8);
		Label l9 = new Label();
		mv.visitLabel(l9);
		mv.visitLineNumber(2805, l9);
		mv.visitInsn(RETURN);
		mv.visitLabel(l8);
		mv.visitLineNumber(2807, l8);
		// Documents that are not IDocumentExtension4 have no modification stamp, so they jump to
		// l10 and always do a fresh lookup; slots 4 to 7 are written only on the other path, which
		// is why their local-variable ranges end at l10.
		mv.visitVarInsn(ALOAD, 3);
		mv.visitTypeInsn(INSTANCEOF,
				"org/eclipse/jface/text/IDocumentExtension4");
		Label l10 = new Label();
		mv.visitJumpInsn(IFEQ, l10);
		Label l11 = new Label();
		mv.visitLabel(l11);
		mv.visitLineNumber(2808, l11);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEINTERFACE,
				"org/eclipse/jface/text/ITextSelection", "getOffset", "()I",
				true);
		mv.visitVarInsn(ISTORE, 4);
		Label l12 = new Label();
		mv.visitLabel(l12);
		mv.visitLineNumber(2809, l12);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitTypeInsn(CHECKCAST, "org/eclipse/jface/text/IDocumentExtension4");
		mv.visitMethodInsn(INVOKEINTERFACE,
				"org/eclipse/jface/text/IDocumentExtension4",
				"getModificationStamp", "()J", true);
		mv.visitVarInsn(LSTORE, 5);
		Label l13 = new Label();
		mv.visitLabel(l13);
		mv.visitLineNumber(2810, l13);
		// A long takes two slots, so the stamp sits in 5 and 6 and the cached region in 7, giving
		// the 8 locals passed to visitMaxs.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OWNER, "fMarkOccurrenceTargetRegion",
				"Lorg/eclipse/jface/text/IRegion;");
		mv.visitVarInsn(ASTORE, 7);
		Label l14 = new Label();
		mv.visitLabel(l14);
		mv.visitLineNumber(2811, l14);
		// Returns when a cached region exists, the stamp is unchanged and the caret lies inside
		// the region, both ends included. With region offset 10 and length 5, caret 12 passes 10
		// <= 12 and 12 <= 15 and returns; caret 16 fails the second test and jumps to l15.
		mv.visitVarInsn(ALOAD, 7);
		Label l15 = new Label();
		mv.visitJumpInsn(IFNULL, l15);
		mv.visitVarInsn(LLOAD, 5);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OWNER,
				"fMarkOccurrenceModificationStamp", "J");
		mv.visitInsn(LCMP);
		mv.visitJumpInsn(IFNE, l15);
		Label l16 = new Label();
		mv.visitLabel(l16);
		mv.visitLineNumber(2812, l16);
		mv.visitVarInsn(ALOAD, 7);
		mv.visitMethodInsn(INVOKEINTERFACE,
				"org/eclipse/jface/text/IRegion", "getOffset", "()I", true);
		mv.visitVarInsn(ILOAD, 4);
		mv.visitJumpInsn(IF_ICMPGT, l15);
		mv.visitVarInsn(ILOAD, 4);
		mv.visitVarInsn(ALOAD, 7);
		mv.visitMethodInsn(INVOKEINTERFACE,
				"org/eclipse/jface/text/IRegion", "getOffset", "()I", true);
		mv.visitVarInsn(ALOAD, 7);
		mv.visitMethodInsn(INVOKEINTERFACE,
				"org/eclipse/jface/text/IRegion", "getLength", "()I", true);
		mv.visitInsn(IADD);
		mv.visitJumpInsn(IF_ICMPGT, l15);
		Label l17 = new Label();
		mv.visitLabel(l17);
		mv.visitLineNumber(2813, l17);
		mv.visitInsn(RETURN);
		// Recomputes the word around the caret with JavaWordFinder and stores it with the current
		// stamp, so the next call compares against them.
		mv.visitLabel(l15);
		mv.visitLineNumber(2815, l15);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitVarInsn(ILOAD, 4);
		mv.visitMethodInsn(INVOKESTATIC,
				"org/eclipse/wst/jsdt/internal/ui/text/JavaWordFinder",
				"findWord",
				"(Lorg/eclipse/jface/text/IDocument;I)Lorg/eclipse/jface/text/IRegion;",
				false);
		mv.visitFieldInsn(PUTFIELD, OWNER, "fMarkOccurrenceTargetRegion",
				"Lorg/eclipse/jface/text/IRegion;");
		Label l18 = new Label();
		mv.visitLabel(l18);
		mv.visitLineNumber(2816, l18);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(LLOAD, 5);
		mv.visitFieldInsn(PUTFIELD, OWNER,
				"fMarkOccurrenceModificationStamp", "J");
		// Both paths meet here; the search uses the full selection offset and length, not the word
		// region above.
		mv.visitLabel(l10);
		mv.visitLineNumber(2819, l10);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEINTERFACE,
				"org/eclipse/jface/text/ITextSelection", "getOffset", "()I",
				true);
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKEINTERFACE,
				"org/eclipse/jface/text/ITextSelection", "getLength", "()I",
				true);
		mv.visitMethodInsn(INVOKESTATIC,
				"org/eclipse/wst/jsdt/ui/TernUIBridge",
				"findOccurences",
				"(Lorg/eclipse/jface/text/IDocument;II)Ljava/util/List;",
				false);
		// Slot 4 is reused for the returned list, since the int offset's range ended at l10.
		mv.visitVarInsn(ASTORE, 4);
		Label l19 = new Label();
		mv.visitLabel(l19);
		mv.visitLineNumber(2821, l19);
		// Passes the editor as outer instance, the document, the list converted with toArray(new
		// Position[size]) so an empty result gives a zero-length array, and the selection; the new
		// job replaces the one cancelled at the start.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitTypeInsn(NEW, OWNER + "$OccurrencesFinderJob");
		mv.visitInsn(DUP);
		mv.visitVarInsn(ALOAD, 0);
		mv.visitVarInsn(ALOAD, 3);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitVarInsn(ALOAD, 4);
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List", "size", "()I",
				true);
		mv.visitTypeInsn(ANEWARRAY, "org/eclipse/jface/text/Position");
		mv.visitMethodInsn(INVOKEINTERFACE, "java/util/List", "toArray",
				"([Ljava/lang/Object;)[Ljava/lang/Object;", true);
		mv.visitTypeInsn(CHECKCAST, "[Lorg/eclipse/jface/text/Position;");
		mv.visitVarInsn(ALOAD, 1);
		mv.visitMethodInsn(INVOKESPECIAL, OWNER + "$OccurrencesFinderJob",
				"<init>",
				"(Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor;Lorg/eclipse/jface/text/IDocument;[Lorg/eclipse/jface/text/Position;Lorg/eclipse/jface/viewers/ISelection;)V",
				false);
		mv.visitFieldInsn(PUTFIELD, OWNER, "fOccurrencesFinderJob",
				"Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor$OccurrencesFinderJob;");
		Label l20 = new Label();
		mv.visitLabel(l20);
		mv.visitLineNumber(2825, l20);
		// Runs the job synchronously on the calling thread with a NullProgressMonitor instead of
		// scheduling it, and drops the returned IStatus.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, OWNER, "fOccurrencesFinderJob",
				"Lorg/eclipse/wst/jsdt/internal/ui/javaeditor/JavaEditor$OccurrencesFinderJob;");
		mv.visitTypeInsn(NEW,
				"org/eclipse/core/runtime/NullProgressMonitor");
		mv.visitInsn(DUP);
		mv.visitMethodInsn(INVOKESPECIAL,
				"org/eclipse/core/runtime/NullProgressMonitor", "<init>", "()V",
				false);
		mv.visitMethodInsn(INVOKEVIRTUAL, OWNER + "$OccurrencesFinderJob",
				"run",
				"(Lorg/eclipse/core/runtime/IProgressMonitor;)Lorg/eclipse/core/runtime/IStatus;",
				false);
		mv.visitInsn(POP);
		Label l21 = new Label();
		mv.visitLabel(l21);
		mv.visitLineNumber(2826, l21);
		mv.visitInsn(RETURN);
		Label l22 = new Label();
		mv.visitLabel(l22);
		mv.visitLocalVariable("this", "L" + OWNER + ";", null, l0, l22, 0);
		mv.visitLocalVariable("selection",
				"Lorg/eclipse/jface/text/ITextSelection;", null, l0, l22, 1);
		mv.visitLocalVariable("astRoot",
				"Lorg/eclipse/wst/jsdt/core/dom/JavaScriptUnit;", null, l0, l22, 2);
		mv.visitLocalVariable("document",
				"Lorg/eclipse/jface/text/IDocument;", null, l7, l22, 3);
		mv.visitLocalVariable("offset", "I", null, l12, l10, 4);
		mv.visitLocalVariable("currentModificationStamp", "J", null, l13, l10, 5);
		mv.visitLocalVariable("markOccurrenceTargetRegion",
				"Lorg/eclipse/jface/text/IRegion;", null, l14, l10, 7);
		mv.visitLocalVariable("positions", "Ljava/util/List;",
				"Ljava/util/List<Lorg/eclipse/jface/text/Position;>;", l19, l22,
				4);
		mv.visitMaxs(7, 8);
		mv.visitEnd();

		return true;
	}
}
