/*
 * Turns per-line colour tokens into SWT style ranges for a code editor. tokensChanged stores
 * tokens, grouped by 1-based line number, in the document's lineTokens map, then invalidates and
 * redraws the affected lines. The platform then asks the DamagerRepairer for a presentation.
 * fillPresentation builds it by turning each stored token into a StyleRange through
 * createStyleRange. Colours come from a static map that updateColors fills and every instance
 * shares, so that map has to be filled before any token can be drawn.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.engine.model.LineToken;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.util.SyntaxHighlightingUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SyntaxHighlighter {

	/**
	 * An implementation of IPresentationDamager that cooperates with the syntax
	 * highlighter to supply StyleRanges.
	 */
	public class DamagerRepairer extends DefaultDamagerRepairer {
		int docLines;

		public DamagerRepairer() {
			super(new RuleBasedScanner());
		}

		/**
		 * Create the TextPresentation.
		 */
		public void createPresentation(TextPresentation presentation, ITypedRegion damage) {
			SyntaxHighlighter.this.fillPresentation(viewer.getDocument(), presentation, damage);
		}
	}
	
	public void fillPresentation(CodeDocument doc, TextPresentation presentation, IRegion damage) {
		Range range = CodeDocumentUtil.getRange(damage.getOffset(), damage.getLength(), viewer.getDocument());
		for (int l = range.getStartLineNumber(); l <= range.getEndLineNumber(); l++) {
			if (doc.lineTokens.containsKey(l))
				for (LineToken token : doc.lineTokens.get(l)) {
					int docLine = l - 1;

					StyleRange styleRange = null;
					styleRange = createStyleRange(doc, docLine, token);
					if (styleRange != null) {
						IRegion mr = new Region(styleRange.start, styleRange.length);
						if (mr != null) {
							styleRange.start = mr.getOffset();
							styleRange.length = mr.getLength();
							// Merging rather than replacing lets the token style combine with
							// attributes already present in the presentation.
							presentation.mergeStyleRange(styleRange);
						}
					}
				}
		}
	}

	private DamagerRepairer damagerRepairer;
	private CodeSourceViewer viewer;

	/**
	 * The viewer must be a CodeSourceViewer, otherwise the cast throws ClassCastException.
	 */
	public SyntaxHighlighter(ISourceViewer viewer) {
		super();
		this.viewer = (CodeSourceViewer) viewer;
		damagerRepairer = new DamagerRepairer();
	}

	public DamagerRepairer getDamagerRepairer() {
		return damagerRepairer;
	}

	/**
	 * Drops the tokens of lines startLine to endLine inclusive, even on lines that receive no new
	 * token. It then files each new token under its own line number, which may lie outside that
	 * span.
	 */
	public void tokensChanged(int startLine, int endLine, List<LineToken> tokens) {
		CodeDocument document = viewer.getDocument();
		for (int l = startLine; l <= endLine; l++)
			document.lineTokens.remove(l);
		for (LineToken token : tokens) {
			int line = token.getLineNumber();
			if (!document.lineTokens.containsKey(line))
				document.lineTokens.put(line, Lists.newArrayList());
			document.lineTokens.get(line).add(token);
		}
		// Invalidates from column 1 of startLine to the end of endLine so that the damager
		// repairer rebuilds exactly those lines.
		try {
			Region range = CodeDocumentUtil.rangeToRegion(document, new Range(1, startLine, 1 + CodeDocumentUtil.lineWidth(document, endLine-1),
					endLine));
			viewer.invalidateTextPresentation(range.getOffset(), range.getLength());
			IRegion widgetRegion = viewer.modelRange2WidgetRange(range);
			// modelRange2WidgetRange gives null when the range is not shown in the widget, and
			// then there is nothing to redraw.
			if (widgetRegion != null) {
				viewer.getTextWidget().redrawRange(widgetRegion.getOffset(),
						widgetRegion.getLength(), true);
			}
		} catch (BadLocationException e) {
			CodeUI.debug(e);
		}
	}

	/**
	 * Template style per colour id, static and shared by all highlighters, and replaced as a whole
	 * by updateColors.
	 */
	private static Map<Integer, StyleRange> colorsByID = Maps.newHashMap();

	/**
	 * Token offsets are columns within the line, so the start is the line offset plus the column
	 * and the length is clipped at the line's end. For example, a token from 8 to 15 on a
	 * 10-character line gets length 2. Returns null for empty tokens, out-of-range positions or
	 * colour ids without a template. Any exception is wrapped in a RuntimeException naming the
	 * line and token.
	 */
	public StyleRange createStyleRange(IDocument document, int line, LineToken token) {
		if (token.getEndOffset() - token.getStartOffset() <= 0)
			return null;
		try {
			int tokenOffset = token.getStartOffset();
			int tokenLength = token.getEndOffset() - token.getStartOffset();
			int tokenColor = token.getFgColorId();
			if (line <= document.getNumberOfLines()) {
				int offset = document.getLineOffset(line) + tokenOffset;
				int lineLen = document.getLineLength(line);
				int length = Math.min(tokenLength, lineLen - tokenOffset);
				if (offset + length <= document.getLength() && length > 0) {
					StyleRange color = colorsByID.get(tokenColor);
					if (color == null) {
						String text = document.get(offset, length);
						CodeUI.debug("Missing mapper for: " + text + " -> " + tokenColor);
						return null;
					}
					// Cloning leaves the shared template untouched while font style, start and
					// length are set for this token.
					StyleRange styleRange = (StyleRange) color.clone();
					SyntaxHighlightingUtil.applyFontStyleToStyleRange(token, styleRange);
	
					styleRange.data = color.data;
					styleRange.start = offset;
					styleRange.length = length;
					return styleRange;	
				}
			}
			CodeUI.debug("Invalid color token change: " + line + ' ' + tokenOffset + ' ' + tokenLength);
			return null;
		} catch (Exception e) {
			throw new RuntimeException("Failed to create style range: " + line + ", " + token, e);
		}
	}

	void dispose() {
	}

	public static StyleRange getStyleRangeForColor(int colorID) {
		return colorsByID.get(colorID);
	}
	
	/**
	 * Each array index becomes a colour id, and entries that are null or lack a leading '#' leave
	 * that id unmapped. The six hex digits after '#' give red, green and blue, so "#FF8000"
	 * becomes RGB(255, 128, 0). Display.getCurrent() is only non-null on the UI thread, so this
	 * has to run there.
	 */
	public static void updateColors(String[] map) {
		colorsByID.clear();
		for (int i = 0; i < map.length; i++) {
			if (map[i] == null || !map[i].startsWith("#"))
				continue;
			StyleRange color= new StyleRange();
			String s= map[i].substring(1);
		
			String r= s.substring(0, 2);
			String g= s.substring(2, 4);
			String b= s.substring(4, 6);
			
			color.foreground = new Color(Display.getCurrent(), new RGB(Integer.parseInt(r, 16), Integer.parseInt(g, 16), Integer.parseInt(b, 16)));
			colorsByID.put(i, color);
		}
	}
}
