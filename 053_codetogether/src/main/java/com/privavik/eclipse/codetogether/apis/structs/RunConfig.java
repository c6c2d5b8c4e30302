/*
 * Run configuration with id, name, a type from TEST, TASK, LAUNCH or BUILD, and free-form string
 * details.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import java.util.Map;

public class RunConfig {
	public enum RunType {
		TEST, TASK, LAUNCH, BUILD
	};

	public String id;
	public String name;
	public RunType type;
	
	public Map<String,String> details;
}
