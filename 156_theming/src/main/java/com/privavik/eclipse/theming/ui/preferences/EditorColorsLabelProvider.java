/*
 * Returns a ColorTheme's name as its label. With trimming on, names longer than 15 characters are
 * cut to 12 characters plus "...". Any other element gets null text.
 */
package com.privavik.eclipse.theming.ui.preferences;

import com.privavik.taldalin.ColorTheme;

import org.eclipse.jface.viewers.LabelProvider;

public class EditorColorsLabelProvider extends LabelProvider {

	private boolean trimText;

	public EditorColorsLabelProvider(boolean trimText){
		this.trimText = trimText;
	}
	public EditorColorsLabelProvider(){
		this.trimText = false;
	}
	
	@Override
	public String getText(Object element) {

		if (element instanceof ColorTheme) {
			ColorTheme theme = (ColorTheme) element;
			String name = theme.getName();
			// Example: a 20-character name becomes its first 12 characters plus "...", which is 15
			// characters.
			if (trimText && name.length() > 15) {
				name = name.substring(0, 12) + "...";
			}
			return name;
		} else {
			return null;
		}
	}

}
