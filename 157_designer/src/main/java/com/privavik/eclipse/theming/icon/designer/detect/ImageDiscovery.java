/*
 * Finds the image shown at a point inside an SWT control and maps it to a replacement candidate,
 * and swaps every occurrence of a candidate's image across all shells of the default display.
 * Detection is static and chosen by control type. Replacement creates a private instance holding
 * the target candidate and a cache, then walks each shell's control tree recursively. For each
 * image it finds, check asks the service for that image's candidate, and prepareImage creates the
 * replacement image once per original image and reuses it after that.
 */
package com.privavik.eclipse.theming.icon.designer.detect;

import com.privavik.eclipse.theming.core.services.ImageReplacementCandidate;
import com.privavik.eclipse.theming.core.services.ImageReplacementService;
import com.privavik.eclipse.theming.icon.designer.IconsDesignerPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ImageDiscovery {

	/**
	 * Shared service used both to find an image's candidate and to supply replacement descriptors.
	 */
	private static final ImageReplacementService replaceService = ImageReplacementService
			.getInstance();

	/**
	 * Returns null when there is no image at the point, and passes on the exception for
	 * unsupported control types.
	 */
	public static ImageReplacementCandidate detectImageReplacementFor(
			Control control, Point point) throws UnknownControlException {
		Image i = detectImageFrom(control, point);
		if (i != null) {
			return replaceService.getReplacementCandidateFor(i);
		}
		return null;
	}

	/**
	 * Item-based controls look up the item under the point, and return null when there is none.
	 * Labels and buttons ignore the point and return their single image.
	 */
	public static Image detectImageFrom(Control control, Point point)
			throws UnknownControlException {
		if (control instanceof ToolBar) {
			ToolBar tb = (ToolBar) control;
			ToolItem item = tb.getItem(point);
			if (item != null) {
				// A disabled tool item shows its disabled image if it has one, so that image is
				// preferred. Otherwise the normal image is returned.
				Image i = !item.isEnabled() ? item.getDisabledImage() : null;
				if (i != null) {
					return i;
				}
				return item.getImage();
			} else {
				return null;
			}
		} else if (control instanceof Tree) {
			Tree tr = (Tree) control;
			TreeItem item = tr.getItem(point);
			if (item != null) {
				Image i = item.getImage();
				if (i != null) {
					return i;
				}
				// When the item's main image is null, columns are scanned in order and the first
				// non-null image wins. With no columns, the loop is skipped and null results.
				for (int idx = 0; idx < tr.getColumnCount(); idx++) {
					i = item.getImage(idx);
					if (i != null) {
						return i;
					}
				}
				return null;
			} else {
				return null;
			}
		} else if (control instanceof CLabel) {
			CLabel label = (CLabel) control;
			return label.getImage();
		} else if (control instanceof Label) {
			Label label = (Label) control;
			return label.getImage();
		} else if (control instanceof Table) {
			Table tb = (Table) control;
			TableItem item = tb.getItem(point);
			if (item != null) {

				Image i = item.getImage();
				if (i != null) {
					return i;
				}
				for (int idx = 0; idx < tb.getColumnCount(); idx++) {
					i = item.getImage(idx);
					if (i != null) {
						return i;
					}
				}
				return null;
			} else {
				return null;
			}
		} else if (control instanceof CTabFolder) {
			CTabFolder tf = (CTabFolder) control;
			CTabItem item = tf.getItem(point);
			if (item != null) {
				return item.getImage();
			} else {
				return null;
			}
		} else if (control instanceof TabFolder) {
			TabFolder tf = (TabFolder) control;
			TabItem item = tf.getItem(point);
			if (item != null) {
				return item.getImage();
			} else {
				return null;
			}
		} else if (control instanceof Button) {
			Button b = (Button) control;
			return b.getImage();
		} else {
			// Any other control, including a plain composite, is reported by class name.
			throw new UnknownControlException(control.getClass().getName());
		}
	}

	/**
	 * Each call builds a new instance, so the replacement cache starts empty every time. Any
	 * exception is logged rather than thrown, and this ends the walk over the remaining shells.
	 */
	public static void replaceImagesFor(ImageReplacementCandidate candidate) {
		try {
			ImageDiscovery discovery = new ImageDiscovery();
			discovery.candidate = candidate;
			for (Shell next : Display.getDefault().getShells()) {
				discovery.replaceImageFor(next);
			}
		} catch (Exception e) {
			IconsDesignerPlugin.getDefault().log(e);
		}
	}

	/**
	 * Maps an original image to the replacement created for it, so one original yields one new
	 * image per call.
	 */
	Map<Image, Image> replacements = new HashMap<Image, Image>();
	/**
	 * Target candidate; it must be set before check runs, because check calls equals on it.
	 */
	ImageReplacementCandidate candidate;

	private ImageDiscovery() {

	}

	/**
	 * Children are visited before the control's own images. A composite such as a ToolBar, Tree or
	 * Table goes through both the recursion and its type branch.
	 */
	protected void replaceImageFor(Control control) {
		try {
			if (control instanceof Composite) {
				Composite c = (Composite) control;
				Control[] children = c.getChildren();
				if (children != null) {
					for (Control next : children) {
						replaceImageFor(next);
					}
				}
			}
			if (control instanceof ToolBar) {
				ToolBar tb = (ToolBar) control;
				for (ToolItem item : tb.getItems()) {
					if (item != null) {
						// check returns non-matching images unchanged, so every non-null image is
						// set again, to itself unless it was replaced.
						Image replacement = check(item.getImage());
						if (replacement != null) {
							item.setImage(replacement);
						}
						replacement = check(item.getDisabledImage());
						if (replacement != null) {
							item.setDisabledImage(replacement);
						}
						replacement = check(item.getHotImage());
						// Only the hot image is tested for disposal here; the normal and disabled
						// images are set without that test.
						if (replacement != null && !replacement.isDisposed()) {
							item.setHotImage(replacement);
						}
					}
				}
			} else if (control instanceof CoolBar) {
				CoolBar tb = (CoolBar) control;
				for (CoolItem item : tb.getItems()) {
					if (item != null) {
						Image replacement = check(item.getImage());
						if (replacement != null && !replacement.isDisposed()) {
							item.setImage(replacement);
						}
					}
				}
			} else if (control instanceof Tree) {
				Tree tr = (Tree) control;
				// Root items and all their nested child items are visited by this loop.
				for (TreeItem item : allItems(tr.getItems())) {
					if (item != null) {
						Image replacement = check(item.getImage());
						if (replacement != null) {
							item.setImage(replacement);
						}
						// Column images are checked after the main image. For example, with 3
						// columns, indexes 0, 1 and 2 are each checked and set.
						for (int idx = 0; idx < tr.getColumnCount(); idx++) {
							replacement = check(item.getImage(idx));
							if (replacement != null) {
								item.setImage(idx, replacement);
							}
						}
					}
				}
			} else if (control instanceof CLabel) {
				CLabel label = (CLabel) control;
				Image i = check(label.getImage());
				if (i != null && !i.isDisposed()) {
					label.setImage(i);
				}
			} else if (control instanceof Label) {
				Label label = (Label) control;
				Image i = check(label.getImage());
				if (i != null && !i.isDisposed()) {
					label.setImage(i);
				}
			} else if (control instanceof Table) {
				Table tb = (Table) control;
				for (TableItem item : tb.getItems()) {
					if (item != null) {
						Image replacement = check(item.getImage());
						if (replacement != null) {
							item.setImage(replacement);
						}
						for (int idx = 0; idx < tb.getColumnCount(); idx++) {
							replacement = check(item.getImage(idx));
							if (replacement != null) {
								item.setImage(idx, replacement);
							}
						}
					}
				}
			} else if (control instanceof CTabFolder) {
				CTabFolder tf = (CTabFolder) control;
				for (CTabItem item : tf.getItems()) {
					if (item != null) {
						Image replacement = check(item.getImage());
						if (replacement != null && !replacement.isDisposed()) {
							item.setImage(replacement);
						}
					}
				}
			} else if (control instanceof TabFolder) {
				TabFolder tf = (TabFolder) control;
				for (TabItem item : tf.getItems()) {
					if (item != null) {
						Image replacement = check(item.getImage());
						if (replacement != null && !replacement.isDisposed()) {
							item.setImage(replacement);
						}
					}
				}
			} else if (control instanceof Button) {
				Button b = (Button) control;
				Image i = check(b.getImage());
				if (i != null && !i.isDisposed()) {
					b.setImage(i);
				}
			}
		} catch (Exception e) {
			// Controls that reject an image with an IllegalArgumentException
			// are skipped
			if (e instanceof IllegalArgumentException) {
				return;
			}
			// Other exceptions travel up the recursion to replaceImagesFor, which logs them.
			throw e;
		}
	}

	/**
	 * Depth-first preorder: for roots A (children A1, A2) and B, the result is A, A1, A2, B.
	 */
	private static List<TreeItem> allItems(TreeItem[] items) {
		List<TreeItem> all = new ArrayList<TreeItem>();
		for (TreeItem item : items) {
			all.add(item);
			all.addAll(allItems(item.getItems()));
		}
		return all;
	}

	/**
	 * A null image passes through, and an image whose candidate differs is returned as is. A match
	 * goes to prepareImage, which returns null when no replacement exists, so callers skip the
	 * setter.
	 */
	public Image check(Image i) {
		if (i != null
				&& candidate.equals(replaceService
						.getReplacementCandidateFor(i))) {
			i = prepareImage(i);
		}
		return i;
	}

	private Image prepareImage(Image original) {
		// The cache is keyed by the original image object, so an image shared by many widgets gets
		// one shared replacement.
		Image i = replacements.get(original);
		if (i != null) {
			return i;
		}

		ImageDescriptor anImgDescriptor = replaceService
				.getReplacementFor(candidate);
		// With no descriptor, nothing is cached, so the service is asked again for the next
		// matching image.
		if (anImgDescriptor != null) {
			i = anImgDescriptor.createImage();
			replacements.put(original, i);
		}

		return i;
	}
}
