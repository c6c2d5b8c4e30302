/*
 * Renders each row of the content-assist table: a suggestion's label with the parts matched by the
 * shared PrefixMatcher emphasized, plus an icon chosen from the suggestion's type. Any other row
 * object, such as a placeholder string, is shown through toString with the parent's image.
 */
package com.privavik.eclipse.code.ui.contentassist;

import com.privavik.eclipse.code.core.engine.model.Suggestion;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

class ContentAssistLabelProvider extends LabelProvider
		implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	
	private PrefixMatcher prefixMatcher;
	
	public ContentAssistLabelProvider(PrefixMatcher prefixMatcher) {
		this.prefixMatcher = prefixMatcher;
	}
	
	@Override
	public StyledString getStyledText(Object element) {
		if (element instanceof Suggestion) {
			Suggestion sugg = (Suggestion) element;
			String text = sugg.getLabel();
			StyledString buff = new StyledString();
			StyledString.Styler matchStyler = StyledString.COUNTER_STYLER;
			// When dots are not tolerated, the label up to and including its first dot is drawn as
			// decoration and matching starts after it, the same offset convention getMatchRegions
			// uses.
			int ind = prefixMatcher.isTolerateDots() ? -1 : text.indexOf('.');
			if (ind >= 0) {
				buff.append(text.substring(0, ind + 1),
						StyledString.DECORATIONS_STYLER);
			}
			if (matchStyler != null) {
				IRegion[] prefixRegions = prefixMatcher.getMatchRegions(text);
				int lastInd = ind + 1;
				// Regions come in increasing offset order, so unmatched gaps are appended plain
				// between them; for label "getValue" and pattern "gV", g and V are emphasized
				// while "et" and "alue" stay plain.
				for (IRegion reg : prefixRegions) {
					if (lastInd < reg.getOffset()) {
						buff.append(
								text.substring(lastInd, reg.getOffset()));
					}
					buff.append(
							text.substring(reg.getOffset(),
									reg.getOffset() + reg.getLength()),
							matchStyler);
					lastInd = reg.getOffset() + reg.getLength();
				}
				if (lastInd < text.length()) {
					buff.append(text.substring(lastInd));
				}
			} else {
				buff.append(text);
			}
			return buff;
		} else {
			return new StyledString(element.toString());
		}
	}
	
	@Override
	public Image getImage(Object element) {
		if (element instanceof Suggestion) {
			// Unknown or missing types fall back to the default icon.
			TypeIcon icon = TypeIcon
					.byName(((Suggestion) element).getType());
			return icon.getImage();
		}
		return super.getImage(element);
	}
}
