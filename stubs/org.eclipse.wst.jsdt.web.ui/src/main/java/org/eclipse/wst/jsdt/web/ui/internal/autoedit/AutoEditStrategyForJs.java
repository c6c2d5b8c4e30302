// Stand-in for the JavaScript web tools' editor UI (served by no registry): the auto-edit strategy
// for script in web pages, here the text editors' own line indenting strategy (a new line keeps the
// indentation of the line before it).
package org.eclipse.wst.jsdt.web.ui.internal.autoedit;

import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;

public class AutoEditStrategyForJs extends DefaultIndentLineAutoEditStrategy {
}
