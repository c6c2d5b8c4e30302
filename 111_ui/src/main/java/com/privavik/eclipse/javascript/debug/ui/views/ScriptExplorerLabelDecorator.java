/*
 * Adds a small overlay to the icon of each script element to show whether that script is linked to
 * workspace source, as reported by WorkspaceSourceLinkInfoProvider. Decoration is deferred while
 * the status is still being computed. Each queried wrapper is remembered by its script reference.
 * When the provider calls back with finished scripts, a label-changed event for the matching
 * wrappers is fired on the UI thread so the viewer redraws them. Overlay images are cached in a
 * local resource manager that lives as long as this decorator.
 */
package com.privavik.eclipse.javascript.debug.ui.views;

import com.privavik.eclipse.javascript.debug.core.sourcelookup.WorkspaceSourceLinkInfoProvider;
import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;

import java.util.WeakHashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDelayedLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;

public class ScriptExplorerLabelDecorator extends BaseLabelProvider
		implements IDelayedLabelDecorator,
		WorkspaceSourceLinkInfoProvider.ILinkStatusInfoListener {

	private static final ImageDescriptor OVR_LINKED = JSDebugUI.getDefault()
			.getImageDescriptor("icons/ovr8/linked.png");
	private static final ImageDescriptor OVR_NOT_LINKED = JSDebugUI
			.getDefault().getImageDescriptor("icons/ovr8/not-linked.png");

	private final ResourceManager resourceManager = new LocalResourceManager(
			JFaceResources.getResources());

	/**
	 * Keys are held weakly, so an entry disappears once its script reference is no longer
	 * reachable elsewhere. The map is used under its own lock by both the decoration path and the
	 * link callback.
	 */
	private WeakHashMap<ScriptReference, ScriptWrapper> wrapperMappings = new WeakHashMap<>();
	
	public Image decorateImage(Image image, Object element) {
		if (element instanceof ScriptWrapper) {
			ImageDescriptor overlay;
			// A COMPUTING status, or any other status, leaves the image undecorated. The later
			// callback triggers a repaint once the status is known.
			switch (getLinkstatus((ScriptWrapper)element)) {
			case LINKED:
				overlay = OVR_LINKED;
				break;
			case NOT_LINKED:
				overlay = OVR_NOT_LINKED;
				break;
			case COMPUTING:
			default:
				return image;
			}
			DecorationOverlayIcon decorated = new DecorationOverlayIcon(image,
					overlay, IDecoration.BOTTOM_LEFT);
			// The resource manager creates the combined image and caches it, and it is released in
			// dispose rather than by callers.
			return resourceManager.get(decorated);
		}
		return image;
	}

	public String decorateText(String text, Object element) {
		return text;
	}
	
	public boolean prepareDecoration(Object element, String originalText) {
		if (element instanceof ScriptWrapper) {
			// Returning false while the status is COMPUTING tells the viewer the decoration is not
			// ready yet.
			if (getLinkstatus((ScriptWrapper)element) != WorkspaceSourceLinkInfoProvider.LinkStatus.COMPUTING)
				return true;
			else
				return false;
		}
		return true;
	}

	private WorkspaceSourceLinkInfoProvider.LinkStatus getLinkstatus(
			ScriptWrapper wrapper) {
		
		// The wrapper is recorded before the status query so that the callback started by that
		// query can map the reference back to it.
		synchronized (wrapperMappings) {
			wrapperMappings.put(wrapper.getScriptReference(), wrapper);
		}
		
		// Passing this decorator registers it as the listener that receives linkInfoComputed.
		return WorkspaceSourceLinkInfoProvider.getLinkStatus(wrapper
				.getScriptReference(), this);
	}

	@Override
	public void dispose() {
		super.dispose();
		resourceManager.dispose();
	}

	public void linkInfoComputed(ScriptReference[] scripts) {
		// A slot stays null if no wrapper was recorded for that reference or its entry has already
		// been dropped from the weak map.
		final ScriptWrapper[] wrappers = new ScriptWrapper[scripts.length];
		synchronized (wrapperMappings) {
			for (int i=0; i < scripts.length; i++) {
				wrappers[i] = wrapperMappings.get(scripts[i]);
			}
		}
		// The event is fired on the display thread through asyncExec, because viewers must be
		// updated from the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(new LabelProviderChangedEvent(
						ScriptExplorerLabelDecorator.this, wrappers));
			}
		});
	}
}
