/*
 * Draws a 16x16 checkbox that toggles an installed extension between enabled and disabled. A click
 * flips the extension's flag at once and asks CodeService to apply the change asynchronously. If
 * the call fails, the flag is reverted; if it reports a reload is needed, registered listeners are
 * notified. Each paint picks an icon and a tooltip from the current state.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ExtensionEnablementButton extends Canvas implements PaintListener {

	/**
	 * A mouseUp counts as a click only after a mouseDown on this control, so a release that began
	 * elsewhere is ignored.
	 */
	private final class ExtensionEnablementMouseListener implements MouseListener {
		private boolean clicking;

		public void mouseUp(MouseEvent event) {
			if (clicking) {
				clicking = false;
				// Extensions installed in this session cannot be toggled until a reload; the
				// painted icon and tooltip say so.
				if (ExtensionsService.getInstance().isExtensionJustInstalled(extension))
					return;
				// The flag is flipped before the service call, so the redraw below shows the
				// requested state right away.
				extension.setEnabled(!extension.isEnabled());
				final boolean requestedState = extension.isEnabled();
				CompletableFuture<Boolean> future;
				if (extension.isEnabled()) {
					future = CodeService.getService().enableEntension(extension.getId(), false);
				} else {
					future = CodeService.getService().disableEntension(extension.getId(), false);					
				}
				// Listeners hear about the change only when the future completes with true.
				future.thenAccept((reloadNeeded)-> {
					if (reloadNeeded) {
						for (IExtensionEnablementListener listener : listeners) {
							listener.extensionEnablementChanged(extension);
						}
					}
				});
				// On failure the flag returns to its previous value, and a redraw is queued if the
				// control still exists.
				future.exceptionally((error) -> {
					extension.setEnabled(!requestedState);
					if (!isDisposed()) {
						getDisplay().asyncExec(() -> {
							if (!isDisposed())
								redraw();
						});
					}
					return null;
				});
				if(!isDisposed()) {
					getDisplay().asyncExec(new Runnable() {						
						@Override
						public void run() {
							redraw();							
						}
					});
				}
			}
		}

		@Override
		public void mouseDown(MouseEvent event) {
			clicking = true;
		}

		public void mouseDoubleClick(MouseEvent event) {
		}
	}

	private InstalledExtension extension;
	/**
	 * Being a set, a listener added twice is notified once.
	 */
	Set<IExtensionEnablementListener> listeners = new HashSet<>();
	private static final int SIZE = 16;

	public void addListener(IExtensionEnablementListener listener) {
		listeners.add(listener);
	}
	
	ExtensionEnablementButton(Composite parent, InstalledExtension extension) {
		super(parent, SWT.NONE);

		if (!PlatformUIUtil.isDevStyleInUse())
			setBackground(parent.getBackground());
		
		this.extension = extension;
		
		setSize(16, 16);
		addPaintListener(this);
		addMouseListener(new ExtensionEnablementMouseListener());
		setToolTipText("Enable or disable this extension in CodeMix");
	}
	
	/**
	 * Ignores the size hints; the button is always SIZE by SIZE.
	 */
	@Override
	public Point computeSize(int hSize, int vSize, boolean changed) {
		return new Point(SIZE, SIZE);
	}

	/**
	 * Each paint creates its image, draws it fully opaque, and disposes it straight away. The gray
	 * icon marks a just-installed extension, and the checked or blank icon follows the enabled
	 * flag.
	 */
	public void paintControl(PaintEvent e) {
		Image image = null;
		boolean enabled = extension.isEnabled();
		String name = extension.getDisplayName() != null ? extension.getDisplayName() : extension.getName();
		if (ExtensionsService.getInstance().isExtensionJustInstalled(extension)) {
			image = WebIcon.lookupByID("ionicons:android-checkbox-outline", false).createImage(IconColor.gray, SIZE);
			((Control)e.widget).setToolTipText("Reload is needed in order to enable "+name);
		} else if (enabled) {
			if (image == null)
				image = WebIcon.lookupByID("ionicons:android-checkbox-outline", false).createImage(IconColor.foreground, SIZE);
			((Control)e.widget).setToolTipText(name + " is enabled");
		} else {
			if (image == null)
				image = WebIcon.lookupByID("ionicons:android-checkbox-outline-blank", false).createImage(IconColor.foreground, SIZE);
			((Control)e.widget).setToolTipText("Click to enable "+name);
		}
		e.gc.setAlpha(0xFF);
		e.gc.drawImage(image, 0, 0);
		image.dispose();
	}
}
