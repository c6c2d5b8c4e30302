/*
 * Helpers for showing templates: an author name that falls back to the host part of the detail
 * URL, and text shortening with a trailing ellipsis to fit a pixel width.
 */
package com.privavik.eclipse.dashboard.templates;

import com.privavik.eclipse.dashboard.templates.model.Template;

import org.eclipse.swt.graphics.GC;

public class TemplatesUIUtil {

  private static final String ELLIPSIS = "...";

  public static String getAuthor(Template curTemplate) {
    if (curTemplate.getAuthor() != null) {
      return curTemplate.getAuthor();
    }
    // extract a shorter origin from the detailUrl
    String detailUrl = curTemplate.getDetailUrl();
    if (detailUrl != null) {
      if (detailUrl.startsWith("http://")) {
        detailUrl = detailUrl.substring("http://".length());
      }
      if (detailUrl.startsWith("https://")) {
        detailUrl = detailUrl.substring("https://".length());
      }

      int idx = detailUrl.indexOf('/');
      if (idx >= 0) {
        detailUrl = detailUrl.substring(0, idx);
      }
      return detailUrl;
    } else {
      return "";
    }
  }

  /**
   * Returns null for null input and the text unchanged when it fits, or when the width cannot even
   * hold the ellipsis.
   */
  public static String createTailLabel(String text,
                                        GC gc,
                                        int width) {
    if (text == null) return null;
    int extent = gc.textExtent(text).x;
    if (extent > width) {
      int w = gc.textExtent(ELLIPSIS).x;
      if (width <= w) return text;
      int l = text.length();
      // Starts by dropping two characters and keeps at least one; if even one character plus "..."
      // is too wide, the full text is returned.
      for (int i = l - 2; i > 0; i--) {
        String str = text.substring(0, i) + ELLIPSIS;
        int newWidth = gc.textExtent(str).x;
        if (newWidth <= width) return str;
      }
      return text;
    }
    return text;
  }
}
