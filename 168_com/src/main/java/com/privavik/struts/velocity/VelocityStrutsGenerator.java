package com.privavik.struts.velocity;

import java.io.StringWriter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.eclipse.core.runtime.CoreException;

/**
 * Generates the Java classes of Struts config elements (action, form bean, exception, plug-in) from Velocity
 * templates and writes them through the JDT writer. A method option of 5534 asks for the HttpServletRequest form of
 * a method, 7654 for its ServletRequest form, 0 for none.
 */
public class VelocityStrutsGenerator {

	public static final int HTTP_METHOD = 5534;
	public static final int SERVLET_METHOD = 7654;

	private static final String HEADER = "#if($package != \"\")package $package;\n\n#{end}"; //$NON-NLS-1$

	private static final String ACTION = HEADER
			+ "import org.apache.struts.action.*;\n\n" //$NON-NLS-1$
			+ "/** The action of path $config.path. */\npublic class $name extends Action {\n" //$NON-NLS-1$
			+ "#foreach($request in $requests)\n" //$NON-NLS-1$
			+ "\tpublic ActionForward $method(ActionMapping mapping, ActionForm form, ${request}Request request, ${request}Response response) throws Exception {\n" //$NON-NLS-1$
			+ "\t\treturn null;\n\t}\n#{end}\n}\n"; //$NON-NLS-1$

	private static final String FORM = HEADER
			+ "import org.apache.struts.action.*;\n\n" //$NON-NLS-1$
			+ "/** The form bean $config.name. */\npublic class $name extends ActionForm {\n" //$NON-NLS-1$
			+ "#foreach($p in $config.findFormPropertyConfigs())\n\tprivate $p.type $p.name;\n#{end}\n" //$NON-NLS-1$
			+ "#foreach($p in $config.findFormPropertyConfigs())#set($u = \"${p.name.substring(0, 1).toUpperCase()}${p.name.substring(1)}\")\n" //$NON-NLS-1$
			+ "\tpublic $p.type get${u}() {\n\t\treturn $p.name;\n\t}\n\n" //$NON-NLS-1$
			+ "\tpublic void set${u}($p.type $p.name) {\n\t\tthis.$p.name = $p.name;\n\t}\n#{end}\n" //$NON-NLS-1$
			+ "#foreach($request in $validates)\n" //$NON-NLS-1$
			+ "\tpublic ActionErrors validate(ActionMapping mapping, ${request}Request request) {\n\t\treturn null;\n\t}\n#{end}\n" //$NON-NLS-1$
			+ "#foreach($request in $resets)\n" //$NON-NLS-1$
			+ "\tpublic void reset(ActionMapping mapping, ${request}Request request) {\n\t}\n#{end}\n}\n"; //$NON-NLS-1$

	private static final String JSP = "<%@ taglib uri=\"http://struts.apache.org/tags-html\" prefix=\"html\" %>\n<html:html>\n<body>\n" //$NON-NLS-1$
			+ "<!-- form bean $config.name -->\n#if($action)<html:form action=\"$action\">\n" //$NON-NLS-1$
			+ "#foreach($p in $config.findFormPropertyConfigs())\t$p.name: <html:text property=\"$p.name\" /><br />\n#{end}" //$NON-NLS-1$
			+ "\t<html:submit />\n</html:form>\n#{end}</body>\n</html:html>\n"; //$NON-NLS-1$

	private static final String EXCEPTION = HEADER
			+ "/** The exception of key $config.key. */\npublic class $name extends $superclass {\n" //$NON-NLS-1$
			+ "\tpublic $name() {\n\t\tsuper(#if($app)\"$config.key\"#{end});\n\t}\n}\n"; //$NON-NLS-1$

	private static final String PLUGIN = HEADER
			+ "import javax.servlet.ServletException;\nimport org.apache.struts.action.ActionServlet;\n" //$NON-NLS-1$
			+ "import org.apache.struts.action.PlugIn;\nimport org.apache.struts.config.ModuleConfig;\n\n" //$NON-NLS-1$
			+ "public class $name implements PlugIn {\n" //$NON-NLS-1$
			+ "\tpublic void init(ActionServlet servlet, ModuleConfig config) throws ServletException {\n\t}\n\n" //$NON-NLS-1$
			+ "\tpublic void destroy() {\n\t}\n}\n"; //$NON-NLS-1$

	private final VelocityJdtWriter jdtWriter;
	private final VelocityResourceWriter resourceWriter;
	private final VelocityEngine engine = new VelocityEngine();

	public VelocityStrutsGenerator(VelocityJdtWriter theJdtWriter, VelocityResourceWriter theResourceWriter) {
		jdtWriter = theJdtWriter;
		resourceWriter = theResourceWriter;
		engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute"); //$NON-NLS-1$ //$NON-NLS-2$
		engine.init();
	}

	/** The action class of the mapping's type; Struts 1.0 (version 0) names its method perform, later ones execute. */
	public void createAction(ActionConfig config, FormBeanConfig form, int[] methods, int strutsVersion) throws CoreException {
		VelocityContext context = context(config.getType(), config);
		context.put("method", strutsVersion == 0 ? "perform" : "execute"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		context.put("requests", requests(methods, 0, 1)); //$NON-NLS-1$
		write(config.getType(), ACTION, context);
	}

	/**
	 * The form bean class (methods: validate and reset for HttpServletRequest, then for ServletRequest), when
	 * shouldGenClass and it is no dynamic form, with a field, getter and setter of each form property; a new page jsp
	 * (a project-relative path) for it when one is given; when actionPath is given too, the page holds a form with a
	 * text field of each property that is submitted to that action.
	 */
	public void createActionForm(FormBeanConfig config, int[] methods, String jsp, String actionPath,
			boolean shouldGenClass, boolean dynamic) throws CoreException {
		if (shouldGenClass && !dynamic) {
			VelocityContext context = context(config.getType(), config);
			int[] validates = { methods[0] == HTTP_METHOD ? HTTP_METHOD : 0, methods.length > 2 ? methods[2] : 0 };
			int[] resets = { methods.length > 1 && methods[1] != 0 ? HTTP_METHOD : 0, methods.length > 3 ? methods[3] : 0 };
			context.put("validates", requests(validates, 0, 1)); //$NON-NLS-1$
			context.put("resets", requests(resets, 0, 1)); //$NON-NLS-1$
			write(config.getType(), FORM, context);
		}
		if (jsp != null) {
			VelocityContext context = new VelocityContext();
			context.put("config", config); //$NON-NLS-1$
			context.put("action", actionPath); //$NON-NLS-1$
			resourceWriter.write(jsp, evaluate(JSP, context));
		}
	}

	/** An application exception (a checked Exception whose message is the handler's key). */
	public void createAppException(ExceptionConfig config) throws CoreException {
		createException(config, "Exception", true); //$NON-NLS-1$
	}

	/** A runtime exception of the handler's type. */
	public void createException(ExceptionConfig config) throws CoreException {
		createException(config, "RuntimeException", false); //$NON-NLS-1$
	}

	public void createPlugIn(PlugInConfig config) throws CoreException {
		write(config.getClassName(), PLUGIN, context(config.getClassName(), config));
	}

	private void createException(ExceptionConfig config, String superclass, boolean app) throws CoreException {
		VelocityContext context = context(config.getType(), config);
		context.put("superclass", superclass); //$NON-NLS-1$
		context.put("app", Boolean.valueOf(app)); //$NON-NLS-1$
		write(config.getType(), EXCEPTION, context);
	}

	private static VelocityContext context(String qualifiedName, Object config) {
		int dot = qualifiedName.lastIndexOf('.');
		VelocityContext context = new VelocityContext();
		context.put("package", dot < 0 ? "" : qualifiedName.substring(0, dot)); //$NON-NLS-1$ //$NON-NLS-2$
		context.put("name", qualifiedName.substring(dot + 1)); //$NON-NLS-1$
		context.put("config", config); //$NON-NLS-1$
		return context;
	}

	/** "Http" / "" (ServletRequest) for the chosen options from..to. */
	private static java.util.List<String> requests(int[] methods, int from, int to) {
		java.util.List<String> requests = new java.util.ArrayList<String>();
		for (int i = from; i <= to && i < methods.length; i++)
			if (methods[i] == HTTP_METHOD)
				requests.add("javax.servlet.http.HttpServlet"); //$NON-NLS-1$
			else if (methods[i] == SERVLET_METHOD)
				requests.add("javax.servlet.Servlet"); //$NON-NLS-1$
		return requests;
	}

	private void write(String qualifiedName, String template, VelocityContext context) throws CoreException {
		jdtWriter.write(qualifiedName, evaluate(template, context));
	}

	/** The template filled in with the context. */
	String evaluate(String template, VelocityContext context) {
		StringWriter out = new StringWriter();
		engine.evaluate(context, out, "struts", template); //$NON-NLS-1$
		return out.toString();
	}
}
