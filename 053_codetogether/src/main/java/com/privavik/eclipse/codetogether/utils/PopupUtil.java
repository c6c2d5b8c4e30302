/*
 * Shows notification popups on the SWT UI thread and returns futures completed with each popup's
 * open() result. A single shared status popup lives in static fields. Each status update cancels
 * the pending closer, closes the old popup and opens a replacement that closes itself after a
 * minute. Other popups are independent and may auto-close through a PopupCloser job. Icons are
 * created lazily, once per ImageType, and reused afterwards.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.ui.trans.DeliveryBrandingProvider;
import com.privavik.eclipse.codetogether.ui.trans.TransNotificationPopup;
import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.WebIcon;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

public class PopupUtil {
	/**
	 * The timeouts are milliseconds passed to Job.schedule: 60 s for auto-closing and status
	 * popups, and 5 s by default for temporary ones.
	 */
	private static final int POPUP_ICON_SIZE = 32;
	private static final int AUTO_CLOSE_TIMEOUT = 60000;
	private static final int POPUP_TIMEOUT = 5000;
	private static final int STATUS_POPUP_TIMEOUT = 60 * 1000;
	private static Image checkImage;
	private static Image exclamationImage;
	private static Image connectingImage;
	private static Image authorizingImage;
	private static Image closeImage;
	/**
	 * These are written only inside asyncExec on the UI thread, but updateStatusPopup also reads
	 * statusCloser on the caller's thread to cancel it.
	 */
	private static TransNotificationPopup statusPopup;
	private static PopupCloser statusCloser;

	public enum ImageType {
		CHECK, EXCLAMATION, CONNECTING, AUTHORIZING, CLOSE
	};

	public static void closeStatusPopup() {
		// Closing is queued, so it runs after any status update already queued. A missing or
		// disposed shell is skipped.
		Display.getDefault().asyncExec(() -> {
			if (statusPopup != null && statusPopup.getShell() != null && !statusPopup.getShell().isDisposed()) {
				statusPopup.close();
			}
		});
	}

	public static CompletableFuture<Integer> updateStatusPopup(final String title, final String message,
			final ImageType imagetype, final String[] links) {
		CompletableFuture<Integer> future = new CompletableFuture<>();
		// Stops the old timeout job from firing; the old popup itself is closed below on the UI
		// thread before the replacement opens.
		if (statusCloser != null) {
			statusCloser.cancel();
		}

		Display.getDefault().asyncExec(() -> {
			if (statusPopup != null && statusPopup.getShell() != null && !statusPopup.getShell().isDisposed()) {
				statusPopup.close();
			}
			statusPopup = createPopup(title, message, imagetype, links);
			statusCloser = new PopupCloser(statusPopup);
			statusCloser.schedule(STATUS_POPUP_TIMEOUT);

			int response = statusPopup.open();
			// Completes on the UI thread with open()'s return code, as the only value the caller
			// receives.
			future.complete(response);
		});

		return future;
	}

	public static CompletableFuture<Integer> showPopup(String title, String message, ImageType imagetype,
			String[] links) {
		return showPopup(title, message, imagetype, links, false);
	}

	public static CompletableFuture<Integer> showPopup(String title, String message, ImageType imagetype,
			String[] links, boolean autoClose) {
		CompletableFuture<Integer> future = new CompletableFuture<>();

		// Waiting on the returned future from the UI thread would never finish, since this queued
		// runnable cannot run until that thread is free.
		Display.getDefault().asyncExec(() -> {
			TransNotificationPopup popup = createPopup(title, message, imagetype, links);

			// Without autoClose, the popup stays until the user or other code closes it.
			if (autoClose) {
				PopupCloser closer = new PopupCloser(popup);
				closer.schedule(AUTO_CLOSE_TIMEOUT);
			}

			int response = popup.open();
			future.complete(response);
		});

		return future;
	}

	public static TransNotificationPopup createPopup(String title, String message, ImageType imagetype,
			String[] links) {
		Image image = getImage(imagetype);
		DeliveryBrandingProvider brandingProvider = new DeliveryBrandingProvider();
		// The parent is the active shell, which is null when no workbench window exists. The
		// branding provider is tied to the popup's lifetime through onDispose.
		TransNotificationPopup popup = new TransNotificationPopup(brandingProvider, PlatformUIUtil.getActiveShell(),
				title, message, image, links);
		popup.onDispose(() -> {
			brandingProvider.dispose();
		});
		return popup;
	}

	public static void showTemporaryPopup(String title, String message, ImageType imagetype) {
		showTemporaryPopup(title, message, imagetype, POPUP_TIMEOUT);
	}

	/**
	 * Unlike showPopup, builds and opens on the calling thread with no links. It disposes the
	 * branding provider directly after open() returns instead of through onDispose.
	 */
	public static void showTemporaryPopup(String title, String message, ImageType imagetype, int timeout) {
		Image image = getImage(imagetype);
		DeliveryBrandingProvider brandingProvider = new DeliveryBrandingProvider();
		TransNotificationPopup popup = new TransNotificationPopup(brandingProvider, PlatformUIUtil.getActiveShell(),
				title, message, image, null);
		PopupCloser closer = new PopupCloser(popup);
		closer.schedule(timeout);
		popup.open();
		brandingProvider.dispose();
	}

	private static Image getImage(ImageType imageType) {
		// A null type gives a popup without an icon.
		if (imageType == null) {
			return (null);
		}

		// Each case builds its icon on first request at 32 pixels with a fixed color, then returns
		// the cached image.
		switch (imageType) {
		case CHECK:
			if (checkImage == null) {
				checkImage = WebIcon.lookupByID("materialdesign:check-circle-outline", false).createImage(IconColor.green,
						POPUP_ICON_SIZE);
			}
			return (checkImage);

		case EXCLAMATION:
			if (exclamationImage == null) {
				exclamationImage = WebIcon.lookupByID("fontawesome:exclamation", false).createImage(IconColor.orange,
						POPUP_ICON_SIZE);
			}
			return (exclamationImage);

		case CONNECTING:
			if (connectingImage == null) {
				connectingImage = WebIcon.lookupByID("materialdesign:account-network", false)
						.createImage(IconColor.foreground, POPUP_ICON_SIZE);
			}
			return (connectingImage);

		case AUTHORIZING:
			if (authorizingImage == null) {
				authorizingImage = WebIcon.lookupByID("materialdesign:security-network", false)
						.createImage(IconColor.foreground, POPUP_ICON_SIZE);
			}
			return (authorizingImage);

		case CLOSE:
			if (closeImage == null) {
				closeImage = WebIcon.lookupByID("materialdesign:close-circle-outline", false).createImage(IconColor.red,
						POPUP_ICON_SIZE);
			}
			return (closeImage);

		default:
			return (null);
		}
	}

	/**
	 * System UIJob bound to the default display. When it fires, it closes the popup only if its
	 * shell still exists, so an already closed popup is left alone.
	 */
	private static class PopupCloser extends UIJob {
		private TransNotificationPopup popup;

		public PopupCloser(TransNotificationPopup popup) {
			super(Display.getDefault(), "close popup");
			this.popup = popup;
			// System jobs are not shown in the workbench progress UI.
			setSystem(true);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			if (popup != null && popup.getShell() != null && !popup.getShell().isDisposed()) {
				popup.close();
			}
			return (Status.OK_STATUS);
		}

	}
}
