/*
 * Rewrites the Cocoa drawWidget method so that its first setFill and setStroke calls use gray 0.5
 * with alpha 0.15 and 0.3. weave finds the index of each first call, and replaceColors walks back
 * from it to overwrite the constants pushed before it.
 */
package com.privavik.eclipse.theming.core.internal.colors;

import com.privavik.eclipse.theming.core.AbstractWeaverExtension;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class FixToolItem extends AbstractWeaverExtension {

	@Override
	protected void weave(ClassNode classNode) {
		MethodNode drawWidget = findMethod(classNode, "drawWidget", //$NON-NLS-1$ 
				"(JLorg/eclipse/swt/internal/cocoa/NSGraphicsContext;Lorg/eclipse/swt/internal/cocoa/NSRect;)V"); //$NON-NLS-1$
		if (drawWidget != null) {
			int setFillCall = -1;
			int setStrokeCall = -1;
			for (int i = 0; i < drawWidget.instructions.size(); i++) {
				AbstractInsnNode insn = drawWidget.instructions.get(i);
				if (insn instanceof MethodInsnNode) {
					MethodInsnNode methodInsN = (MethodInsnNode) insn;
					// Only the first call of each name is recorded. Both must be found, or the
					// method is left unchanged.
					if (setFillCall == -1 && methodInsN.name.equals("setFill")) { //$NON-NLS-1$
						setFillCall = i;
					}
					if (setStrokeCall == -1
							&& methodInsN.name.equals("setStroke")) { //$NON-NLS-1$
						setStrokeCall = i;
					}
				}
			}
			if (setFillCall != -1 && setStrokeCall != -1) {
				replaceColors(drawWidget.instructions, setFillCall, 0.5f, 0.5f,
						0.5f, 0.15f);
				replaceColors(drawWidget.instructions, setStrokeCall, 0.5f,
						0.5f, 0.5f, 0.3f);
			}
		}
	}

	/**
	 * Walks backward from offset, giving the nearest LDC alpha, then blue, green and red. It stops
	 * after the fourth and never checks index 0.
	 */
	private void replaceColors(InsnList instructions, int offset, float red,
			float green, float blue, float alpha) {
		int i = offset;
		int n = 0;
		while (i > 0) {
			AbstractInsnNode insn = instructions.get(i);
			if (insn instanceof LdcInsnNode) {
				LdcInsnNode ldcInsN = (LdcInsnNode) insn;
				n++;
				switch (n) {
				case 1:
					// The constants are stored as Double, so each loads as a double whatever the
					// float argument.
					ldcInsN.cst = new Double(alpha);
					break;
				case 2:
					ldcInsN.cst = new Double(blue);
					break;
				case 3:
					ldcInsN.cst = new Double(green);
					break;
				case 4:
					ldcInsN.cst = new Double(red);
					return;
				}
			}
			i--;
		}
	}

}
