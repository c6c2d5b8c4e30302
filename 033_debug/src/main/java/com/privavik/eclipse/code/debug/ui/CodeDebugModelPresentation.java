/*
 * Label and editor mapping for debug elements. Files, and line breakpoints whose resource is a
 * file, open in the editor chosen by PlatformEditorUtil. Scopes, mock variables and inspect
 * expressions get icons, stack frames get a name-and-line label, and a value's string becomes its
 * detail. The listener and attribute methods do nothing, and isLabelProperty always returns false,
 * so no property change triggers a label refresh.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.model.CodeInspectExpression;
import com.privavik.eclipse.code.debug.model.CodeMockVariable;
import com.privavik.eclipse.code.debug.model.CodeScope;
import com.privavik.eclipse.code.debug.ui.breakpoints.CodeLineBreakpoint;
import com.privavik.eclipse.code.ui.common.PlatformEditorUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class CodeDebugModelPresentation implements IDebugModelPresentation {

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	@Override
	public IEditorInput getEditorInput(Object element) {
		if (element instanceof IFile)
			return new FileEditorInput((IFile) element);
		// A breakpoint whose resource is not a file gets null, so no editor is opened for it.
		if(element instanceof CodeLineBreakpoint) {
			if(((CodeLineBreakpoint)element).getResource() instanceof IFile) {
				return new FileEditorInput((IFile) ((CodeLineBreakpoint)element).getResource());
			}
		}
		return null;
	}

	@Override
	public String getEditorId(IEditorInput input, Object element) {
		if (input instanceof IFileEditorInput) {
			IFileEditorInput editorInput = (IFileEditorInput) input;
			return PlatformEditorUtil.getEditorId(editorInput.getFile());
		}
		return null;
	}

	@Override
	public void setAttribute(String attribute, Object value) {

	}

	@Override
	public Image getImage(Object element) {
		// Checked in order; any other element gets a null image.
		if (element instanceof CodeScope) {
			return CodeDebug.getDefault().getImage(CodeDebugImageConstants.SCOPE_ICON);
		}
		if (element instanceof CodeMockVariable) {
			return CodeDebug.getDefault().getImage(CodeDebugImageConstants.LOAD_VAR_ICON);
		}
		if (element instanceof CodeInspectExpression) {
			return CodeDebug.getDefault().getImage(CodeDebugImageConstants.INSPECT_ICON);
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		try {
			if (!(element instanceof IStackFrame))
				return null;
			IStackFrame stackFrame = (IStackFrame) element;
			return stackFrame.getName() + " line: " + stackFrame.getLineNumber(); //$NON-NLS-1$
		} catch (DebugException e) {
			CodeDebug.getDefault().log(e);
		}
		return null;
	}

	@Override
	public void computeDetail(IValue value, IValueDetailListener listener) {
		// Starting from "" guarantees the listener is always called, even when getValueString
		// returns null or throws.
		String detail = ""; //$NON-NLS-1$
		try {
			String valueString = value.getValueString();
			if (valueString != null) {
				detail = valueString;
			}
		} catch (DebugException e) {
			CodeDebug.getDefault().log(e);
		}
		listener.detailComputed(value, detail);
	}

}
