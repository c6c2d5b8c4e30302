/*
 * Check-box action that switches the JSF outline between display modes. Each instance holds one
 * mode and adds itself to a shared group list when constructed. Its checked state is read from the
 * mode of the JFaceNodeAdapterFactoryForJSF registered on the viewer's IDOMModel input. Running an
 * unchecked action stores the mode in the plugin preferences under "outline.mode", applies it to
 * the factory, refreshes the viewer and leaves only itself checked within the group.
 */
package com.privavik.eclipse.jsf.action;

import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.sse.model.JFaceNodeAdapterFactoryForJSF;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.wst.sse.core.internal.model.FactoryRegistry;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public class ChangeOutlineModeAction extends Action {
	final private int mode;

	private final TreeViewer viewer;

	/**
	 * Shared among the actions of one group; the constructor appends this action so run can
	 * uncheck its siblings.
	 */
	private final List actionGroup;

	public ChangeOutlineModeAction(final String name, final TreeViewer viewer, final int mode, final List actionGroup) {
		super(name, AS_CHECK_BOX);
		this.viewer = viewer;
		this.mode = mode;
		this.actionGroup = actionGroup;
		actionGroup.add(this);
	}

	/**
	 * Returns null when the viewer input is not an IDOMModel.
	 */
	public JFaceNodeAdapterFactoryForJSF getFactory() {
		final Object input = this.viewer.getInput();
		if (input instanceof IDOMModel) {
			FactoryRegistry factoryRegistry = ((IDOMModel) input).getFactoryRegistry();
			Class<?> jfaceNodeAdapterClass = jfaceNodeAdapterClass();
			return (JFaceNodeAdapterFactoryForJSF) factoryRegistry.getFactoryFor(jfaceNodeAdapterClass);
		}
		return null;
	}

	/**
	 * Syncs the check mark with the factory's current mode before reporting it, so it reflects
	 * mode changes made through other actions.
	 */
	@Override
	public boolean isChecked() {
		final JFaceNodeAdapterFactoryForJSF factory = getFactory();
		if (factory != null)
			this.setChecked(factory.getMode() == this.mode);
		return super.isChecked();
	}

	@Override
	public void run() {
		final JFaceNodeAdapterFactoryForJSF factory = getFactory();
		if (!isChecked() && factory != null) {
			JSFCore.getDefault().getPluginPreferences().setValue("outline.mode", this.mode);
			factory.setMode(this.mode);
			viewer.refresh();

			Iterator i = this.actionGroup.iterator();
			while (i.hasNext()) {
				IAction action = (IAction) i.next();
				action.setChecked(action == this);
			}
		}
	}
	
	static Class jfaceNodeAdapterClass;

	/**
	 * Loads the adapter interface by name once and caches it in the static field; a missing class
	 * surfaces as NoClassDefFoundError.
	 */
	private static Class jfaceNodeAdapterClass() {
		if (jfaceNodeAdapterClass == null)
			try {
				jfaceNodeAdapterClass = Class.forName("org.eclipse.wst.sse.ui.internal.contentoutline.IJFaceNodeAdapter");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		return jfaceNodeAdapterClass;
	}
}
