/*
 * Offers two ways to highlight a word in a text: CONTAINS marks the first case-insensitive
 * occurrence or nothing, and CAMEL_CASE first deletes lower-case ASCII letters and whitespace,
 * then applies CONTAINS to what remains.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.model.Highlight;

import java.util.Collections;
import java.util.List;

interface QuickOpenFilterProvider {
  List<Highlight> highlights(String word, String searchIn);

  enum Providers implements QuickOpenFilterProvider {
    CONTAINS {
      @Override
      public List<Highlight> highlights(String word, String searchIn) {
        int start = searchIn.toLowerCase().indexOf(word.toLowerCase());
        return (start != -1) ? Collections.singletonList(new Highlight(start, start + word.length()))
            : Collections.<Highlight> emptyList();
      }
    },
    CAMEL_CASE {
      @Override
      public List<Highlight> highlights(String word, String searchIn) {
        // For example, "HashMap" becomes "HM".
        searchIn = searchIn.replaceAll("[a-z\\s]", "");
        return CONTAINS.highlights(word, searchIn);
      }
    }
  }
}
