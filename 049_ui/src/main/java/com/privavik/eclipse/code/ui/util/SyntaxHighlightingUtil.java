/*
 * Turns line-relative tokens into SWT style ranges on a StyledText. apply resolves each token's
 * line to an absolute offset, and createStyleRange copies the style registered for the token's
 * color id and positions it there. applyFontStyleToStyleRange then adds italic, bold or underline
 * from the token's space-separated class names. A token whose line cannot be found is logged, and
 * one with no registered color is skipped, so the remaining tokens are still applied.
 */
package com.privavik.eclipse.code.ui.util;

import com.privavik.eclipse.code.core.engine.model.LineToken;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.SyntaxHighlighter;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

public class SyntaxHighlightingUtil {

    public static void apply(StyledText text, List<LineToken> tokens) {

        List<StyleRange> styleRanges = new ArrayList<>();
        // A temporary Document over the widget's text supplies the line-to-offset lookup.
        IDocument doc = new Document(text.getText());

        for (LineToken token : tokens) {
            try {
                int offset = doc.getLineOffset(token.getLineNumber());
                createStyleRange(offset, token).ifPresent(range -> styleRanges.add(range));
            } catch (BadLocationException e) {
                CodeUI.getDefault().log(e);
            }
        }
        try {
            // setStyleRanges replaces every range already on the widget; any exception it throws
            // is swallowed.
            text.setStyleRanges(styleRanges.toArray(new StyleRange[] {}));
        } catch (Exception e) {
            // just ignore
        }
    }

    public static Optional<StyleRange> createStyleRange(int offset, LineToken token) {
        int tokenLength = token.getEndOffset() - token.getStartOffset();
        int tokenColor = token.getFgColorId();

        StyleRange colorStyle = SyntaxHighlighter.getStyleRangeForColor(tokenColor);
        if (colorStyle != null) {
            // Cloned so that the shared style from SyntaxHighlighter is not changed; data is
            // carried over as the same reference.
            StyleRange styleRange = (StyleRange) colorStyle.clone();

            styleRange.data = colorStyle.data;
            // Token offsets are relative to their line. A line starting at 120 with a token from 3
            // to 8 gives start 123 and length 5.
            styleRange.start = offset + token.getStartOffset();
            styleRange.length = tokenLength;

            applyFontStyleToStyleRange(token, styleRange);
            return Optional.of(styleRange);
        }
        return Optional.empty();
    }

    public static void applyFontStyleToStyleRange(LineToken token, StyleRange styleRange) {
        // A null class name leaves the color style's own font settings unchanged.
        if (token.getClassName() == null) {
            return;
        }

        List<String> classNames = Splitter.on(" ").splitToList(token.getClassName());
        if (classNames.contains("mtki")) {
            // |= keeps any font style the color style already carries.
            styleRange.fontStyle |= SWT.ITALIC;
        }
        if (classNames.contains("mtkb")) {
            styleRange.fontStyle |= SWT.BOLD;
        }
        if (classNames.contains("mtku")) {
            styleRange.underline = true;
        }
    }

}
