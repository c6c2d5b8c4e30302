// Stand-in for the patched wsgen of the web-services tools that the product shipped (webservices-tools.jar). The
// served JAX-WS RI 2.1.5 wsgen runs the endpoint through Sun's apt (com.sun.mirror), which no Java since 8 holds, so
// this class does wsgen's work with the served pieces that still run: the served WsgenOptions read the command line
// and load the endpoint class, the served runtime modeler builds its model, and the served WSDL generator writes the
// WSDL and its schemas to -r (else -d). The request/response wrapper beans that the modeler asks for and the
// endpoint's classpath lacks are written as sources to -s and compiled to -d by the JDK's compiler, as wsgen does. It
// adds what the product's JaxWSBUJob calls: the console error reporter that every diagnostic goes to.
package com.sun.tools.ws.wscompile;

import com.sun.tools.ws.processor.modeler.wsdl.ConsoleErrorReporter;
import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.model.AbstractSEIModelImpl;
import com.sun.xml.ws.model.RuntimeModeler;
import com.sun.xml.ws.wsdl.writer.WSDLGenerator;
import com.sun.xml.ws.wsdl.writer.WSDLResolver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.Holder;

public class WsgenTool {

    private final OutputStream out;
    private ConsoleErrorReporter errorReporter;

    public WsgenTool(OutputStream out) {
        this.out = out;
    }

    /** Every diagnostic of the next run goes to this reporter (it may abort the run by throwing AbortException). */
    public void setConsoleErrorReporter(ConsoleErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    /** Runs wsgen with a wsgen command line (endpoint class, -cp, -s, -d, -r, -wsdl[:protocol], -servicename, -portname). */
    public boolean run(String[] args) {
        ConsoleErrorReporter receiver = errorReporter != null ? errorReporter : new ConsoleErrorReporter(out);
        WsgenOptions options = new WsgenOptions();
        Thread thread = Thread.currentThread();
        ClassLoader contextLoader = thread.getContextClassLoader();
        try {
            options.parseArguments(args);
            options.validate();
            WrapperLoader loader = new WrapperLoader(options);
            thread.setContextClassLoader(loader);
            Class<?> endpoint = loader.loadClass(options.endpoint.getName());
            loader.endpoint = endpoint;
            BindingID binding = options.protocolSet ? WsgenOptions.getBindingID(options.protocol) : BindingID.parse(endpoint);
            RuntimeModeler modeler = new RuntimeModeler(endpoint, options.serviceName, binding);
            modeler.setClassLoader(loader);
            if (options.portName != null) {
                modeler.setPortName(options.portName);
            }
            AbstractSEIModelImpl model = modeler.buildRuntimeModel();
            if (options.genWsdl) {
                File dir = options.nonclassDestDir != null ? options.nonclassDestDir : options.destDir;
                new WSDLGenerator(model, new FileResolver(dir), binding.createBinding(), null, endpoint).doGeneration();
            }
            return !receiver.hasError();
        } catch (AbortException e) {
            return false;
        } catch (Exception | LinkageError e) {
            WsimportTool.report(receiver, e instanceof Exception ? (Exception) e : new Exception(e.toString(), e));
            return false;
        } finally {
            thread.setContextClassLoader(contextLoader);
        }
    }

    /** Writes the WSDL and each schema under its suggested name into one folder. */
    static class FileResolver implements WSDLResolver {
        private final File dir;

        FileResolver(File dir) {
            this.dir = dir;
        }

        public Result getWSDL(String fileName) {
            return result(fileName);
        }

        public Result getAbstractWSDL(Holder<String> fileName) {
            return result(fileName.value);
        }

        public Result getSchemaOutput(String namespace, Holder<String> fileName) {
            return result(fileName.value);
        }

        private Result result(String fileName) {
            File file = new File(dir, fileName);
            file.getParentFile().mkdirs();
            StreamResult result = new StreamResult(file);
            result.setSystemId(file.toURI().toString());
            return result;
        }
    }

    /**
     * The endpoint's classpath (with -d); a missing class NAME of the endpoint's package + ".jaxws." that is the
     * capitalized name of one of its methods (+ "Response") is written and compiled as that method's wrapper bean.
     */
    static class WrapperLoader extends URLClassLoader {
        private final WsgenOptions options;
        Class<?> endpoint;

        WrapperLoader(WsgenOptions options) {
            super(Options.pathToURLs(options.classpath + File.pathSeparator + options.destDir), WsgenTool.class.getClassLoader());
            this.options = options;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                String source = endpoint == null ? null : wrapperSource(name);
                if (source == null) {
                    throw e;
                }
                try {
                    byte[] bytes = compile(name, source);
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException | URISyntaxException | RuntimeException x) {
                    throw new ClassNotFoundException(name, x);
                }
            }
        }

        String wrapperSource(String name) {
            String pkg = endpoint.getPackage() == null ? "" : endpoint.getPackage().getName();
            String prefix = pkg.isEmpty() ? "jaxws." : pkg + ".jaxws.";
            if (!name.startsWith(prefix) || name.indexOf('.', prefix.length()) >= 0) {
                return null;
            }
            String simple = name.substring(prefix.length());
            boolean response = simple.endsWith("Response");
            for (Method m : endpoint.getMethods()) {
                if (m.getDeclaringClass() == Object.class || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                String cap = Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1);
                if (simple.equals(response ? cap + "Response" : cap)) {
                    return beanSource(prefix.substring(0, prefix.length() - 1), simple, m, response);
                }
            }
            return null;
        }

        private String beanSource(String pkg, String simple, Method m, boolean response) {
            WebService ws = endpoint.getAnnotation(WebService.class);
            String ns = ws != null && !ws.targetNamespace().isEmpty() ? ws.targetNamespace()
                    : RuntimeModeler.getNamespace(pkg.endsWith(".jaxws") ? pkg.substring(0, pkg.length() - 6) : "");
            String element = response ? m.getName() + "Response" : m.getName();
            List<String[]> fields = new ArrayList<>(); // {xml name, java type}
            if (response) {
                if (m.getReturnType() != void.class) {
                    WebResult r = m.getAnnotation(WebResult.class);
                    fields.add(new String[] {r != null && !r.name().isEmpty() ? r.name() : "return", typeName(m.getGenericReturnType())});
                }
            } else {
                Type[] types = m.getGenericParameterTypes();
                for (int i = 0; i < types.length; i++) {
                    WebParam p = null;
                    for (Object a : m.getParameterAnnotations()[i]) {
                        if (a instanceof WebParam) {
                            p = (WebParam) a;
                        }
                    }
                    fields.add(new String[] {p != null && !p.name().isEmpty() ? p.name() : "arg" + i, typeName(types[i])});
                }
            }
            StringBuilder b = new StringBuilder("package ").append(pkg).append(";\n\n");
            b.append("@javax.xml.bind.annotation.XmlRootElement(name = \"").append(element).append("\", namespace = \"").append(ns).append("\")\n");
            b.append("@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)\n");
            b.append("@javax.xml.bind.annotation.XmlType(name = \"").append(element).append("\", namespace = \"").append(ns).append("\", propOrder = {");
            for (int i = 0; i < fields.size(); i++) {
                b.append(i > 0 ? ", " : "").append('"').append(field(i)).append('"');
            }
            b.append("})\npublic class ").append(simple).append(" {\n");
            for (int i = 0; i < fields.size(); i++) {
                b.append("\n    @javax.xml.bind.annotation.XmlElement(name = \"").append(fields.get(i)[0]).append("\", namespace = \"\")\n");
                b.append("    private ").append(fields.get(i)[1]).append(' ').append(field(i)).append(";\n");
            }
            for (int i = 0; i < fields.size(); i++) {
                String f = field(i), t = fields.get(i)[1], cap = Character.toUpperCase(f.charAt(1)) + f.substring(2);
                b.append("\n    public ").append(t).append(" get").append(cap).append("() {\n        return this.").append(f).append(";\n    }\n");
                b.append("\n    public void set").append(cap).append('(').append(t).append(' ').append(f).append(") {\n        this.").append(f)
                        .append(" = ").append(f).append(";\n    }\n");
            }
            return b.append("}\n").toString();
        }

        private static String field(int i) {
            return "_arg" + i;
        }

        private static String typeName(Type type) {
            return type.getTypeName().replace('$', '.');
        }

        /** Writes the source to -s, compiles it to -d against the endpoint's classpath and the JAXB API, returns the class. */
        private byte[] compile(String name, String source) throws IOException, URISyntaxException {
            File sourceDir = options.sourceDir != null ? options.sourceDir : options.destDir;
            File java = new File(sourceDir, name.replace('.', '/') + ".java");
            java.getParentFile().mkdirs();
            Files.write(java.toPath(), source.getBytes(StandardCharsets.UTF_8));
            JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
            String api = new File(XmlElement.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
            String cp = options.classpath + File.pathSeparator + options.destDir + File.pathSeparator + api;
            if (compiler == null || compiler.run(null, null, null, "-nowarn", "-cp", cp, "-d", options.destDir.getPath(),
                    java.getPath()) != 0) {
                throw new IllegalStateException("wrapper bean " + name + " does not compile");
            }
            return Files.readAllBytes(new File(options.destDir, name.replace('.', '/') + ".class").toPath());
        }
    }
}
