/*
 * Prints an MBean's metadata to standard output. It fetches the MBeanInfo for an ObjectName
 * through the AdminClient, then lists the attributes with their types on one line. Each operation
 * follows on its own line, with its return type and parameter signature.
 */
package com.privavik.eclipse.blue.websphere.admin.proxy.utils;

import com.privavik.eclipse.blue.websphere.admin.proxy.DeploymentException;
import com.ibm.websphere.management.AdminClient;

import edu.emory.mathcs.backport.java.util.Arrays;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;

public class MBeanUtils {
	public static void printAttributes(AdminClient adminClient) throws DeploymentException {
	}

	/**
	 * Print the attributes and methods for a specific object name
	 * 
	 * @param adminClient
	 *            - current AdminClient
	 * @param o
	 *            - object to print
	 * @throws Exception
	 */
	public static void printObjectAttributes(AdminClient adminClient, ObjectName o) throws Exception {
		System.out.println("Attributes for object: " + o);
		MBeanInfo info = adminClient.getMBeanInfo(o);
		System.out.print("Properties: ");
		for (MBeanAttributeInfo attribute : info.getAttributes()) {
			System.out.print(attribute.getName() + "[" + attribute.getType() + "], ");
		}

		System.out.print("\nMethods: ");
		for (MBeanOperationInfo operation : info.getOperations()) {
			try {
				// Arrays.asList wraps the signature array so that each parameter's toString text
				// is printed. Any error while formatting one operation is swallowed, and the loop
				// moves on to the next operation.
				System.out.println(operation.getName() + "[" + operation.getReturnType() + ";" + Arrays.asList(operation.getSignature()) + "], ");
			} catch (Throwable t) {
			}
		}
		// Ends the method list and leaves a blank line after it.
		System.out.println();
		System.out.println();
	}
}
