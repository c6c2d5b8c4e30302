/*
 * Patches Tree so that, in CDDS_ITEMPOSTPAINT, the image size Point is passed through a new
 * private scaleIfNeeded before the SetRect call inside the block guarded by drawImage. weave first
 * checks for a marker field and returns if it is present, so a second run adds neither a second
 * scaleIfNeeded nor a second call. The patch first reads the local variable table to find the
 * slots of size and drawImage. It then scans the instructions for an IFEQ on drawImage, then for
 * the first SetRect after it, and then walks back to that statement's line entry and inserts the
 * call there. getCommonSuperClass answers type-pair queries from a fixed table without loading any
 * class.
 */
package com.privavik.eclipse.theming.core.internal.extensions;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public class FixTreeHiDPI extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		
		// check if we processed class already
		if (findField(classNode, "weaverBreaker", "Z") != null) {
			return;
		}
		
		// mark node as processed for future runs
		FieldVisitor fv = classNode.visitField(0, "weaverBreaker", "Z", null, null);
		fv.visitEnd();

		// scale the drawn image size in CDDS_ITEMPOSTPAINT on high DPI
		{
			MethodNode mn = findMethod(classNode, "CDDS_ITEMPOSTPAINT", "(Lorg/eclipse/swt/internal/win32/NMTVCUSTOMDRAW;JJ)Lorg/eclipse/swt/internal/win32/LRESULT;");
			if (mn != null) {
				// A slot stays -1 when its name is missing from the table; with drawImageID at -1,
				// no ILOAD can match, so no call is injected.
				int sizeID = -1, drawImageID = -1;
				// Slots come from the debug local variable table, so the patch depends on the
				// class carrying one; if several entries share a name, the last one wins.
				for (Object localVar : mn.localVariables) {
					if (localVar instanceof LocalVariableNode) {
						LocalVariableNode lvn = (LocalVariableNode) localVar;
						if (lvn.name.equals("size")) {
							sizeID = lvn.index;
						}
						if (lvn.name.equals("drawImage")) {
							drawImageID = lvn.index;
						}
					}
				}
				InsnList nodes = mn.instructions;
				boolean drawBlockFound = false;
				for (int i=0;i<nodes.size();i++) {
					AbstractInsnNode node = nodes.get(i);
					
					// set draw flag
					if (node instanceof JumpInsnNode) {
						JumpInsnNode jin = (JumpInsnNode) node;
						// An IFEQ right after an ILOAD of the drawImage slot marks the start of
						// the `if (drawImage)` block; once set, the flag stays true for the rest
						// of the scan.
						if (jin.getOpcode() == Opcodes.IFEQ) {
							AbstractInsnNode node2 = nodes.get(i-1);
							if (node2 instanceof VarInsnNode) {
								VarInsnNode vinNode = (VarInsnNode) node2;
								if (vinNode.getOpcode() == Opcodes.ILOAD) {
									if (vinNode.var == drawImageID) {
										drawBlockFound = true;
									}
								}
									
							}
						}
					}
					
					//inject our code
					if (drawBlockFound) {
						if (node instanceof MethodInsnNode) {
							MethodInsnNode min = (MethodInsnNode) node;
							// Only the first SetRect after the flag is patched; the break below
							// ends the outer scan.
							if ("SetRect".equals(min.name)) {
								// Walks back from the SetRect call to the nearest line-number
								// node, the start of the statement holding the call, so the
								// scaling runs before that statement loads its arguments.
								for (int f=i;f>0;f--) {
									node = nodes.get(f);
									if (node instanceof LineNumberNode) {
										nodes.remove(node);
										((LineNumberNode) node).line = ((LineNumberNode) node).line++;
										// Replaces the removed line entry with one reporting the
										// next source line, bound to the same start label.
										nodes.insertBefore(nodes.get(f), new LineNumberNode(((LineNumberNode) node).line + 1, ((LineNumberNode) node).start));
										// Indices count after the remove and insert: the new line
										// entry sits at f, so the call goes before the node two
										// places past it.
										injectBefore(nodes, nodes.get(f+2), sizeID);
										break;
									}
								}
								break;
							}
						}
					}
					
				}
			}
		}
		//scaleIfNeeded
		{
			// Replaces size.x with DPIUtil.autoScaleUp(size.x) only when
			// Display.useReplacementIcons is set and the device zoom is exactly 200; y is never
			// touched. For example, a zoom of 150 skips scaling, because the test is equality with
			// 200.
			MethodVisitor mv = classNode.visitMethod(Opcodes.ACC_PRIVATE, "scaleIfNeeded", "(Lorg/eclipse/swt/graphics/Point;)V", null, null);
			mv.visitCode();
			Label l0 = new Label();
			mv.visitLabel(l0);
			mv.visitLineNumber(944, l0);
			mv.visitFieldInsn(Opcodes.GETSTATIC, "org/eclipse/swt/widgets/Display", "useReplacementIcons", "Z");
			Label l2 = new Label();
			mv.visitJumpInsn(Opcodes.IFEQ, l2);
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "getDeviceZoom", "()I", false);
			mv.visitIntInsn(Opcodes.SIPUSH, 200);
			mv.visitJumpInsn(Opcodes.IF_ICMPNE, l2);
			Label l3 = new Label();
			mv.visitLabel(l3);
			mv.visitLineNumber(945, l3);
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			// Size is loaded twice: once as the PUTFIELD target and once to read x, giving max
			// stack 2.
			mv.visitVarInsn(Opcodes.ALOAD, 1);
			mv.visitFieldInsn(Opcodes.GETFIELD, "org/eclipse/swt/graphics/Point", "x", "I");
			mv.visitMethodInsn(Opcodes.INVOKESTATIC, "org/eclipse/swt/internal/DPIUtil", "autoScaleUp", "(I)I", false);
			mv.visitFieldInsn(Opcodes.PUTFIELD, "org/eclipse/swt/graphics/Point", "x", "I");
			mv.visitLabel(l2);
			mv.visitLineNumber(947, l2);
			// l2 is reached from both jumps and from the fall-through with the same locals, hence
			// F_SAME.
			mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
			mv.visitInsn(Opcodes.RETURN);
			Label l5 = new Label();
			mv.visitLabel(l5);
			mv.visitLocalVariable("this", "Lorg/eclipse/swt/widgets/Tree;", null, l0, l5, 0);
			mv.visitLocalVariable("size", "Lorg/eclipse/swt/graphics/Point;", null, l0, l5, 1);
			mv.visitMaxs(2, 2);
			mv.visitEnd();
		}

	}
	
	/**
	 * Emits this.scaleIfNeeded(local i) before the given node; i must be the slot of a Point, and
	 * INVOKESPECIAL is used because the target is private.
	 */
	private void injectBefore(InsnList nodes, AbstractInsnNode node, int i) {
		InsnList insns = new InsnList();
		insns.add(new VarInsnNode(Opcodes.ALOAD, 0));
		insns.add(new VarInsnNode(Opcodes.ALOAD, i));
		insns.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, "org/eclipse/swt/widgets/Tree", "scaleIfNeeded", "(Lorg/eclipse/swt/graphics/Point;)V", false));
		nodes.insertBefore(node, insns);
	}

	@Override
	protected String getCommonSuperClass(String type1, String type2) {
		// Each check tests one argument order unless it uses "or": (Composite, Control) gives
		// Control, while (Control, Composite) drops to Object. RECT or TVINSERTSTRUCT on either
		// side gives Object, TEXTMETRICW or TEXTMETRICA gives TEXTMETRIC, and any other pair gives
		// Object.
		if (type1.equals("org/eclipse/swt/widgets/Composite") && (type2.equals("org/eclipse/swt/widgets/Control") || type2.equals("org/eclipse/swt/widgets/Label")))
			return "org/eclipse/swt/widgets/Control";		
		if (type1.equals("org/eclipse/swt/widgets/Control") && type2.equals("org/eclipse/swt/widgets/Label"))
			return "org/eclipse/swt/widgets/Control";		
		if (type1.equals("org/eclipse/swt/widgets/Control") && type2.equals("org/eclipse/swt/internal/cocoa/NSGraphicsContext"))
			return "java/lang/Object";
		if ("org/eclipse/swt/internal/win32/RECT".equals(type1) || "org/eclipse/swt/internal/win32/RECT".equals(type2))
			return "java/lang/Object";	
		if ("org/eclipse/swt/internal/win32/TVINSERTSTRUCT".equals(type1) || "org/eclipse/swt/internal/win32/TVINSERTSTRUCT".equals(type2))
			return "java/lang/Object";	
		if ("org/eclipse/swt/widgets/Tree".equals(type1) && "org/eclipse/swt/widgets/Control".equals(type2))
			return "org/eclipse/swt/widgets/Control";	
		if ("org/eclipse/swt/internal/win32/TEXTMETRICW".equals(type1) || "org/eclipse/swt/internal/win32/TEXTMETRICW".equals(type2))
			return "org/eclipse/swt/internal/win32/TEXTMETRIC";	
		if ("org/eclipse/swt/internal/win32/TEXTMETRICA".equals(type1) || "org/eclipse/swt/internal/win32/TEXTMETRICA".equals(type2))
			return "org/eclipse/swt/internal/win32/TEXTMETRIC";	

				
		return "java/lang/Object";		
	}	
	
	

}
