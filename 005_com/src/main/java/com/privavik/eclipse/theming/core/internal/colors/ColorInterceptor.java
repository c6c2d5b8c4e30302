package com.privavik.eclipse.theming.core.internal.colors;

import com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS;
import com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor;
import com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The colorInterceptor class recolors colors at a construction level based upon the presence
 * of the color and the callers within the stack. This class also contains all of the colors defined
 * for use with the constants used in {@link Display} and elsewhere
 */
public class ColorInterceptor {
	
	/**
	 * Contains the color Replacements.
	 * @see #interceptColor(int,int,int)
	 */
	private static Replacement[] colors;
	
	/**
	 * Flag that indicates if a dark theme is active
	 */
	private static boolean darkActive;
	/**
	 * Contains the converted replacement colors
	 */
	private static RGB[] convertedColors;
	
	/**
	 * Class identifying a color replacement
	 */
	private static class Replacement{
		/**
		 * Replace originalColor with replacementColor only when stackClass appears in the stack
		 * that created the color.
		 */
		RGB originalColor;
		RGB replacementColor;
		String stackClass;
	}
	
	/**
	 * Attempts to retrieve a color replacement if the passed color is to be replaced in
	 * the given class that called the {@link Color} class.
	 * 
	 * @param red The red value of the intercepted color
	 * @param green The green value of the intercepted color
	 * @param blue The blue value of the intercepted color
	 * @return the replacement color, or {@code null} if the color is not replaced
	 */
	public static RGB interceptColor(int red, int green, int blue) {	

		// Null until init() reaches its assignment; until then nothing is intercepted.
		if(colors == null){
			return null;
		}

		// The stack is captured lazily, at most once per call, and only when some original RGB
		// matches.
		StackTraceElement[] stack = null;
		for(Replacement next : colors){
			if(next.originalColor.red == red && next.originalColor.green == green && next.originalColor.blue == blue){
				
				//grab the stack if we haven't already
				if(stack == null){
					stack = Thread.currentThread().getStackTrace();
				}
				//search for the stack class
				for(StackTraceElement e : stack){
					// The class name must match exactly. The first matching entry in extension
					// order wins.
					if(e.getClassName().equals(next.stackClass)){
						return next.replacementColor;
					}
				}
			}
		}
		
		
		return null;
	}
	
	/**
	 * Initializes the ColorInterceptor by registering {@link #interceptColor(int,int,int)} with {@link Color},
	 * parses the color replacement extensions and sets the replacement dark colors on {@link Display}
	 */
	public static void init(){

		// If Color has no colorReplacer field, or it can't be set, init stops here and nothing
		// else is changed.
		try {
			Method interceptMethod = ColorInterceptor.class.getMethod("interceptColor", int.class, int.class, int.class);
			Field colorReplacerField = Color.class.getDeclaredField("colorReplacer");
			colorReplacerField.set(null, interceptMethod);
		} catch (Exception e) {
			return;
		}
		
		// Kept in step with replacements. It may hold the same RGB more than once when several
		// entries share an original color.
		List<RGB> colorsToWatch = new ArrayList<>();
		List<Replacement> replacements = new ArrayList<>();
		
		//get replacements and colors
		IConfigurationElement[] ces = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.privavik.eclipse.theming.core.extensions");
		
		IWorkbenchColor wbColor = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme();
		for (IConfigurationElement ce : ces) {
			if ("color-replacement".equals(ce.getName())) {
				for(IConfigurationElement n : ce.getChildren()){
					// A bad entry is skipped on its own. A missing attribute, a non-numeric part
					// or fewer than three parts makes parseRGB throw.
					try {
						Replacement entry = new Replacement();
						entry.originalColor = parseRGB(n.getAttribute("original-rgb"));
						entry.replacementColor = ConvertCSS.getConvertedRGB(n.getAttribute("replacement-rgb"), wbColor);
						entry.stackClass = n.getAttribute("stack-class");
						colorsToWatch.add(entry.originalColor);
						replacements.add(entry);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		try {
			Field colorsToWatchField = Color.class.getDeclaredField("colorsToWatch");
			// If this fails, colors keeps its earlier value (null on the first run), so
			// interception stays off.
			colorsToWatchField.set(null, colorsToWatch.toArray(new RGB[colorsToWatch.size()]));
		} catch (Exception e) {
			//error
			return;
		}
		
		// Published only after Color has been given the colors to watch.
		colors = replacements.toArray(new Replacement[replacements.size()]);
		
		
		try {
			Field replacementColorsField = Display.class.getDeclaredField("replacementDarkColors");
			replacementColorsField.set(null, getReplacementColors());
		} catch (Exception e) {
			//error
			return;
		}
		
		// Updated only when every step above succeeded.
		darkActive = wbColor.isDark();
		
	}
	
	/**
	 * Returns {@code true} if a dark theme is active
	 * @return {@code true} if a dark theme is active
	 */
	public static boolean isDarkActive(){
		return darkActive;
	}
	
	/**
	 * Returns an array of colors for the purpose of color replacement
	 * @return an array of colors for the purpose of color replacement
	 */
	public static RGB[] getCovertedColors() {
		// Computed once. getReplacementColors also assigns convertedColors, so a later init()
		// refreshes this cache.
		if(convertedColors == null){
			convertedColors = getReplacementColors();
		}
		return convertedColors;
	}
	
	/**
	 * Returns an array of colors for the purpose of color replacement, the array is indexed with the DevStyle specific
	 * color codes defined in the appropriate constants defined within the {@link Display} class
	 * @return An array of converted colors, indexed by color constant
	 */
	private static RGB[] getReplacementColors() {
		
		IWorkbenchColor wbColor = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme();
		// There are 37 slots indexed by the Display color constants. Slot 0 is never set, and any
		// slot left null means no replacement.
		RGB[] colors = new RGB[37];
		
		//on all themes
		colors[17] = new RGB(204, 204, 204); //tab-border
		colors[18] = new RGB(128,128,128); //unselected-text
		colors[19] = new RGB(32, 36, 37); //tab-split
		colors[20] = new RGB(32, 36, 37); //tab-gradient
				
		colors[22] = new RGB(47, 52, 54);  // list-selection-background
		colors[31] = new RGB(47, 52, 54); // tab-inactive-background
		colors[29] = new RGB(47, 52, 54); // tree-selection-background
		colors[25] = new RGB(47, 52, 54); // tree-background
		colors[32] = new RGB(47, 52, 54); // tab-active-background
		colors[34] = new RGB(47, 52, 54); // icon-background
		colors[35] = new RGB(47, 52, 54);// background-gradient
		
		colors[23] = new RGB(204, 204, 204); //list-selection-text
		colors[33] = new RGB(204, 204, 204); // tab-inactive-text
		colors[30] = new RGB(204, 204, 204); // tree-selection-text
		colors[28] = new RGB(204, 204, 204); // tree-text
		colors[21] = new RGB(204, 204, 204); // list-text
		colors[24] = new RGB(204, 204, 204); // list-background
		
		if (wbColor.isDark()) { 			
			
			/*
			 * These colors can be disabled with a system property.		
			 */
			if(!Boolean.getBoolean("use.inverted.devstyle.core.colors")){

				colors[3] = new RGB(215,0,0);
				colors[5] = new RGB(35, 200, 46);
				colors[7] = new RGB(255, 255, 51);
				colors[9] = new RGB(57,169,225);
				colors[11] = new RGB(255, 0, 255);
				colors[13] = new RGB(0,255,255);
			}	

			colors[36] = new RGB(111, 197, 238); //any-blue

			// brigher variants
			colors[4] = new RGB(239, 82, 82);
			colors[6] = new RGB(93, 220, 102);
			colors[8] = new RGB(255, 255, 119);
			colors[10] = new RGB(111, 197, 238);
			colors[12] = new RGB(252, 83, 252);
			colors[14] = new RGB(77, 253, 253);						

			colors[27] = new RGB(204, 204, 204); //badge-text
			colors[26] = new RGB(102,136,255); //status-bar-no-progress

		}
		
		//on specific themes
		colors[2] = new RGB(204, 204, 204); //file-text
		colors[16] = new RGB(153, 153, 153); //medium-gray
		colors[15] = new RGB(102, 102, 102); //dark-gray
		
		colors[1] = new RGB(47, 52, 54);  //file-background
		
		//Default special case for light theme; on dark themes these fall through to the conversion
		for (int i = 0; i<colors.length; i++) {
			switch (i) {
			case 17:
			case 18:
			case 19:
			case 20:
				if (!wbColor.isDark())
					colors[i] = null;
				break;
			case 2:
				if (!wbColor.isDark()) {
					colors[i] = new RGB(30, 30, 30);
					break;
				}
			case 1:
				if (!wbColor.isDark()) {
					colors[i] = new RGB(255, 255, 255);
					break;
				}
			case 15:
				if (!wbColor.isDark()) {
					colors[i] = new RGB(160, 160, 160);
					break;
				}

			case 16:
				if (!wbColor.isDark()) {
					colors[i] = new RGB(90, 90, 90);
					break;
				}
			default:
				if (colors[i] != null) {
					colors[i] = ConvertCSS.getConvertedRGB(
							colors[i].red + "," + colors[i].green + "," + colors[i].blue, wbColor);
				}
				break;
			}

		}	
		
		// This side effect also refreshes the cache used by getCovertedColors.
		convertedColors = colors;
		
		return colors;
	}

	/**
	 * Expects "r,g,b" with no spaces: "1, 2, 3" throws NumberFormatException. Parts after the
	 * third are ignored.
	 */
	private static RGB parseRGB(String value) {
		String[] v = value.split(",");
		return new RGB(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]));
	}
}
