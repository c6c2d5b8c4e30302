/*
 * Builds the syntax-colouring rules for RAML on top of the YAML scanner. Each RAML token kind
 * takes its colour, bold, italic and underline settings from the RAML plug-in's preference store.
 * Text matched by no rule gets the text editor's foreground colour from the editor store. Rules
 * are tried in the order added: resource paths, '|' mappings, traits, methods, keys, then '#'
 * comments, so an earlier rule wins where two could match. All attributes are computed once, in
 * the constructor.
 */
package com.privavik.eclipse.editor.raml.editor;

import com.privavik.eclipse.editor.raml.RamlPlugin;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dadacoalition.yedit.editor.ColorManager;
import org.dadacoalition.yedit.editor.scanner.YAMLScanner;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.WordPatternRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * This class tells the editor which rules to use in case a token is found and
 * which color is associated to a given token.
 * 
 */
public class RamlScanner extends YAMLScanner {

	/**
	 * A regex character class, not a literal word: it matches any single one of the characters t,
	 * r, a, i, s and ':'.
	 */
	private static final String PATTERN = "[traits:]";

	/**
	 * Used by the attribute helpers to turn preference RGB values into colours.
	 */
	private ColorManager colorManager;

	/**
	 * Creates the rules of the Raml Scanner. Every rule is called in the order
	 * that they are added and the first one that returns a token is the one
	 * that applies.
	 */
	public RamlScanner(ColorManager colorManager,
			final IPreferenceStore editorPreferenceStore) {
		super(colorManager);
		this.colorManager = colorManager;

		// Token styles come from the RAML plug-in store; only the default token uses
		// editorPreferenceStore.
		IPreferenceStore store = RamlPlugin.getDefault().getPreferenceStore();
		TextAttribute mapAttr = tokenAttribute(store,
				"colorMapPreference", "boldMapPreference",
				"italicMapPreference", "underlineMapPreference");
		IToken mapToken = new RamlToken(mapAttr, RamlToken.MAP);

		TextAttribute traitsAttr = tokenAttribute(store,
				"colorTraitsPreference", "boldTraitsPreference",
				"italicTraitsPreference",
				"underlineTraitsPreference");
		IToken traitsToken = new RamlToken(traitsAttr, RamlToken.TRAITS);

		TextAttribute resourceAttr = tokenAttribute(store,
				"colorResourcePreference",
				"boldResourcePreference",
				"italicResourcePreference",
				"underlineResourcePreference");
		IToken resourceToken = new RamlToken(resourceAttr, RamlToken.RESOURCE);

		TextAttribute methodAttr = tokenAttribute(store,
				"colorMethodPreference", "boldMethodPreference",
				"italicMethodPreference",
				"underlineMethodPreference");
		IToken methodToken = new RamlToken(methodAttr, RamlToken.METHOD);

		TextAttribute keyAttr = tokenAttribute(store,
				"colorKeyPreference", "boldKeyPreference",
				"italicKeyPreference", "underlineKeyPreference");
		IToken keyToken = new RamlToken(keyAttr, RamlToken.KEY);

		TextAttribute commentAttr = tokenAttribute(store,
				"colorCommentPreference",
				"boldCommentPreference",
				"italicCommentPreference",
				"underlineCommentPreference");
		IToken commentToken = new RamlToken(commentAttr, RamlToken.COMMENT);

		ArrayList<IRule> rules = new ArrayList<IRule>();
		rules.add(new ResourceRule(resourceToken));
		rules.add(new MapRule(mapToken));
		// The detector starts a word only at 't' and continues over any character allowed by
		// PATTERN, so the rule is not limited to the exact word "traits:".
		rules.add(new WordPatternRule(new IWordDetector() {

			private Pattern characterPattern = Pattern.compile(PATTERN);

			public boolean isWordStart(char c) {
				if (c == 't') {
					return true;
				}
				return false;
			}

			public boolean isWordPart(char c) {
				Matcher m = characterPattern.matcher(new Character(c)
						.toString());
				if (m.matches()) {
					return true;
				}
				return false;
			}
		}, "t", ":", traitsToken));
		rules.add(new MethodRule(methodToken));
		rules.add(new RamlKeyRule(keyToken));
		rules.add(new EndOfLineRule("#", commentToken));

		// setRules takes an array, so the ordered list is copied into one of the same size.
		IRule[] rulesArray = new IRule[rules.size()];
		rules.toArray(rulesArray);
		setRules(rulesArray);

		// default Token
		setDefaultReturnToken(new RamlToken(getDefaultAttribute(editorPreferenceStore), RamlToken.DEFAULT));
	}

	private TextAttribute getDefaultAttribute(
			IPreferenceStore editorPreferenceStore) {
		// The default text is plain, with no bold, italic or underline.
		int style=0;
		// The colour is the text editor's foreground preference, read from the editor store and
		// not the RAML store.
		RGB color = PreferenceConverter.getColor(editorPreferenceStore,
				"AbstractTextEditor.Color.Foreground");
		
		return new TextAttribute(colorManager.getColor(color), null, style);
	}

	/**
	 * This method takes all the different preferences for a token and returns a
	 * TextAttribute that can be used inside a RamlToken.
	 */
	private TextAttribute tokenAttribute(IPreferenceStore store,
			String colorPrefs, String boldPrefs, String italicPrefs,
			String underlinePrefs) {
		// Each enabled flag ORs in its bit; bold plus underline, for example, gives SWT.BOLD |
		// TextAttribute.UNDERLINE.
		int style = 0;
		boolean isBold = store.getBoolean(boldPrefs);
		if (isBold) {
			style |= SWT.BOLD;
		}
		boolean isItalic = store.getBoolean(italicPrefs);
		if (isItalic) {
			style |= SWT.ITALIC;
		}
		boolean isUnderline = store.getBoolean(underlinePrefs);
		if (isUnderline) {
			style |= TextAttribute.UNDERLINE;
		}
		RGB color = PreferenceConverter.getColor(store, colorPrefs);
		// A null background leaves the viewer's own background in place.
		TextAttribute attr = new TextAttribute(colorManager.getColor(color),
				null, style);
		return attr;
	}
}
