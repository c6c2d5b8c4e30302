package com.privavik.eclipse.blue.websphere.configuration;

import java.io.File;
import java.nio.file.Files;

/**
 * A WebSphere installation with one profile made for tests: profile AppSrv01 (the default), cell
 * c1, node n1, server server1, administrative security on for wasadmin, SOAP port 8880 and admin
 * console port 9060.
 */
public class TestProfile {

	public final File install, profile, cell, node, server;

	public TestProfile(File root) throws Exception {
		install = new File(root, "was");
		profile = new File(root, "profiles/AppSrv01");
		cell = new File(profile, "config/cells/c1");
		node = new File(cell, "nodes/n1");
		server = new File(node, "servers/server1");
		server.mkdirs();
		write(new File(install, "properties/profileRegistry.xml"), "<profiles>"
				+ "<profile isDefault=\"false\" name=\"Dmgr01\" path=\"/elsewhere\"/>"
				+ "<profile isDefault=\"true\" name=\"AppSrv01\" path=\"" + profile + "\"/></profiles>");
		write(new File(cell, "cell.xml"), "<cell/>");
		write(new File(node, "node.xml"), "<node/>");
		write(new File(cell, "security.xml"), "<security:Security xmlns:security=\"s\" xmlns:xmi=\"x\" enabled=\"true\" activeUserRegistry=\"WIM_1\">"
				+ "<userRegistries xmi:id=\"LDAP_1\" primaryAdminId=\"ldapadmin\"/>"
				+ "<userRegistries xmi:id=\"WIM_1\" primaryAdminId=\"wasadmin\"/></security:Security>");
		write(new File(node, "serverindex.xml"), "<serverindex:ServerIndex xmlns:serverindex=\"i\">"
				+ "<serverEntries serverName=\"server1\">"
				+ "<specialEndpoints endPointName=\"SOAP_CONNECTOR_ADDRESS\"><endPoint host=\"localhost\" port=\"8880\"/></specialEndpoints>"
				+ "<specialEndpoints endPointName=\"WC_adminhost\"><endPoint host=\"*\" port=\"9060\"/></specialEndpoints>"
				+ "</serverEntries></serverindex:ServerIndex>");
		write(new File(cell, "variables.xml"), vars("LOG_ROOT", "${USER_INSTALL_ROOT}/logs"));
		write(new File(node, "variables.xml"), vars("USER_INSTALL_ROOT", profile.getPath()));
		write(new File(server, "variables.xml"), vars("SERVER_LOG_ROOT", "${LOG_ROOT}/server1", "USER_INSTALL_ROOT", ""));
		write(new File(server, "server.xml"), "<process:Server xmlns:process=\"p\" xmlns:xmi=\"x\">"
				+ "<outputStreamRedirect fileName=\"${SERVER_LOG_ROOT}/SystemOut.log\"/>"
				+ "<processDefinitions><jvmEntries debugMode=\"false\" debugArgs=\"-agentlib:jdwp=transport=dt_socket,address=7777,suspend=n\" genericJvmArguments=\"\">"
				+ "<systemProperties xmi:id=\"Property_3\" name=\"a\" value=\"1\"/>"
				+ "<systemProperties xmi:id=\"Property_12\" name=\"b\" value=\"2\"/>"
				+ "</jvmEntries></processDefinitions></process:Server>");
	}

	public static String vars(String... pairs) {
		StringBuilder b = new StringBuilder("<variables:VariableMap xmlns:variables=\"v\">");
		for (int i = 0; i < pairs.length; i += 2)
			b.append("<entries symbolicName=\"").append(pairs[i]).append("\" value=\"").append(pairs[i + 1]).append("\"/>");
		return b.append("</variables:VariableMap>").toString();
	}

	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}
}
