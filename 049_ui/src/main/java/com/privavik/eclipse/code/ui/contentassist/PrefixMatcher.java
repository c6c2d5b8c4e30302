/*
 * Builds a case-insensitive regex from the typed leading word, in which each letter or digit may
 * be followed by further identifier characters, and reports which characters of a label matched.
 * Unless dots are tolerated, only the text after a label's first dot is tested, with region
 * offsets shifted back to the full label.
 */
package com.privavik.eclipse.code.ui.contentassist;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public final class PrefixMatcher {
	private Pattern pattern;
	private final boolean tolerateDots;
	
	public PrefixMatcher(boolean toleratedDots) {
		this.tolerateDots = toleratedDots;
	}
	
	public void updatePattern(String pattern) {
		this.originalPattern = pattern;
		this.pattern = createPattern(pattern);
	}

	private String originalPattern;

	/** The text the pattern was last made from. */
	public String getOriginalPattern() {
		return originalPattern;
	}
	
	public boolean isTolerateDots() {
		return tolerateDots;
	}
	
	public boolean matches(String text) {
		return pattern.matcher(stripPrefix(text)).matches();
	}
	
	/**
	 * With no pattern yet, no regions are returned. Each capture group stands for one pattern
	 * character, so regions map character by character; e.g. pattern "b" on "Foo.bar" tests "bar"
	 * and gives region (4, 1).
	 */
	public IRegion[] getMatchRegions(String text) {
		if (pattern == null) {
			return new IRegion[0];
		}
		int ind = text.indexOf('.');
		if (ind >= 0 && !tolerateDots) {
			text = text.substring(ind + 1);
			ind++;
		} else {
			ind = 0;
		}
		
		Matcher matcher = pattern.matcher(text);
		List<IRegion> result = new ArrayList<IRegion>();
		if (matcher.find()) {
			for (int i = 1; i <= matcher.groupCount(); i++) {
				result.add(new Region(ind + matcher.start(i),
						matcher.end(i) - matcher.start(i)));
			}
		}
		return result.toArray(new IRegion[result.size()]);
	}
	
	private String stripPrefix(String text) {
		if (tolerateDots) {
			return text;
		}
		int ind = text.indexOf('.');
		if (ind >= 0) {
			return text.substring(ind + 1);
		} else {
			return text;
		}
	}
	
	/**
	 * Other characters are escaped in their own group, a typed * becomes the group (.*), and each
	 * letter or digit becomes its own group followed by a lazy run of identifier characters. "gV"
	 * thus yields ^(?i)(g)[A-Za-z0-9_$]*?(V)[A-Za-z0-9_$]*?.*, which matches "getValue" and also
	 * "gxv"; an empty word gives ^(?i).*, matching everything with no groups.
	 */
	private Pattern createPattern(String pattern) {
		String regex = pattern;
		regex = regex.replaceAll("([^\\p{Alpha}0-9_\\$])", "(\\\\$1)");
		regex = regex.replace("\\*", ".*");
		regex = regex.replaceAll("([\\p{Alpha}0-9_\\$])", "\\($1\\)[A-Za-z0-9_\\$]*?");
		regex = new StringBuilder("(?i)").append(regex).toString();
		regex = new StringBuilder("^").append(regex).append(".*").toString();
		return Pattern.compile(regex);
	}
}
