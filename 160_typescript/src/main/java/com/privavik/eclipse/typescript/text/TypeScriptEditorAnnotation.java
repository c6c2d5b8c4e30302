/*
 * A temporary reconcile annotation that paints a quick fix icon when it can be quick-fixed. Errors
 * and warnings each get their own icon. Other types, or annotations that cannot be fixed, use the
 * base painting.
 */
package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.TypeScriptPlugin;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.wst.sse.ui.internal.reconcile.ReconcileAnnotationKey;
import org.eclipse.wst.sse.ui.internal.reconcile.TemporaryAnnotation;

public class TypeScriptEditorAnnotation extends TemporaryAnnotation {
	/**
	 * Both icons are loaded once, when the class is initialised, and are shared by all instances.
	 */
	private static final Image QUICK_FIX_ERR_IMG = TypeScriptPlugin.getDefault().getImage("icons/obj16/quickfix_error_obj.png");
	private static final Image QUICK_FIX_WARN_IMG = TypeScriptPlugin.getDefault().getImage("icons/obj16/quickfix_warning_obj.png");
	private Image fQuickFixImage;
	
	public TypeScriptEditorAnnotation(Position p, String type, String message, ReconcileAnnotationKey key, int problemId) {
		super(p, type, message, key, problemId);
	}
	
	public TypeScriptEditorAnnotation(Position p, String type, String message, ReconcileAnnotationKey key) {
		super(p, type, message, key);
	}
	
	/**
	 * Only the two temporary error and warning types set an image; any other type leaves the field
	 * unchanged.
	 */
	private void initImage() {
		String type = getType();
		if (type.equals("org.eclipse.wst.sse.ui.temp.error")) {
			fQuickFixImage = QUICK_FIX_ERR_IMG;
		} else if (type.equals("org.eclipse.wst.sse.ui.temp.warning")) {
			fQuickFixImage = QUICK_FIX_WARN_IMG;
		}
	}
	
	@Override
	public void paint(GC gc, Canvas canvas, Rectangle r) {
		if (isQuickFixable()) {
			// The image is chosen again on each paint, from the current type.
			initImage();
			// The field is still null for types other than error or warning, so painting falls
			// through to the base class.
			if (fQuickFixImage != null) {
				ImageUtilities.drawImage(fQuickFixImage, gc, canvas, r,
					SWT.CENTER, SWT.TOP);
				return;
			}
		}
		super.paint(gc, canvas, r);
	}
}
