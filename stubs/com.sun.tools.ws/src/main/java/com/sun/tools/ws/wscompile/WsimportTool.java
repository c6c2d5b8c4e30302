// Stand-in for the patched wsimport of the web-services tools that the product shipped (webservices-tools.jar): the
// served JAX-WS RI 2.1.5 tools (com.sun.xml.ws:jaxws-tools, packed into this bundle beside it) do all the work, the
// options, the WSDL modeler, the SEI/service/fault generators and XJC's beans; this class adds what the product's
// JAXWSJob calls and the served tool lacks: a console error reporter that it hands every diagnostic to, and the
// getWSDLModeler hook through which a caller builds, and keeps, the WSDL modeler.
package com.sun.tools.ws.wscompile;

import com.sun.codemodel.JCodeModel;
import com.sun.tools.ws.processor.generator.CustomExceptionGenerator;
import com.sun.tools.ws.processor.generator.SeiGenerator;
import com.sun.tools.ws.processor.generator.ServiceGenerator;
import com.sun.tools.ws.processor.model.Model;
import com.sun.tools.ws.processor.modeler.wsdl.ConsoleErrorReporter;
import com.sun.tools.ws.processor.modeler.wsdl.WSDLModeler;

import java.io.OutputStream;

public class WsimportTool {

    private final OutputStream out;
    private ConsoleErrorReporter errorReporter;

    public WsimportTool(OutputStream out) {
        this.out = out;
    }

    /** Every diagnostic of the next run goes to this reporter (it may abort the run by throwing AbortException). */
    public void setConsoleErrorReporter(ConsoleErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    protected WSDLModeler getWSDLModeler(WsimportOptions options, ErrorReceiver receiver) {
        return new WSDLModeler(options, receiver);
    }

    /**
     * Runs wsimport with a wsimport command line: the Java sources of the WSDL's service, SEIs, faults and schema
     * beans go to -s (or -d). Classes are not compiled (the product always passes -Xnocompile). False on an error.
     */
    public boolean run(String[] args) {
        ConsoleErrorReporter receiver = errorReporter != null ? errorReporter : new ConsoleErrorReporter(out);
        WsimportOptions options = new WsimportOptions();
        try {
            options.parseArguments(args);
            options.validate();
            options.parseBindings(receiver);
            Model model = getWSDLModeler(options, receiver).buildModel();
            if (model == null || receiver.hasError()) {
                return false;
            }
            CustomExceptionGenerator.generate(model, options, receiver);
            SeiGenerator.generate(model, options, receiver);
            ServiceGenerator.generate(model, options, receiver);
            options.getCodeModel().build(new WSCodeWriter(options.sourceDir, options));
            // the schema types: XJC's own code model, written to the same folder
            JCodeModel beans = model.getJAXBModel().getS2JJAXBModel().generateCode(null, receiver);
            if (beans != null) {
                beans.build(new WSCodeWriter(options.sourceDir, options));
            }
            return !receiver.hasError();
        } catch (AbortException e) {
            return false;
        } catch (Exception e) {
            report(receiver, e);
            return false;
        }
    }

    static void report(ErrorReceiver receiver, Exception e) {
        try {
            receiver.error(e);
        } catch (AbortException aborted) {
            // the reporter ends the run: it ends here anyway
        }
    }
}
