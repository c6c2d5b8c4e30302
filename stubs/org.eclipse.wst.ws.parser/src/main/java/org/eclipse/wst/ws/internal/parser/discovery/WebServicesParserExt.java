// Stand-in for WTP's org.eclipse.wst.ws.parser (served by no registry): the parser with the discovery extensions, which
// are not rebuilt; it reads WSDL documents as WebServicesParser does.
package org.eclipse.wst.ws.internal.parser.discovery;

import org.eclipse.wst.ws.internal.parser.wsil.WebServicesParser;

public class WebServicesParserExt extends WebServicesParser {
}
