/*
 * Builds the descriptor for choosing the system-wide installation, whose value is
 * DEFAULT_VER_CONSTANT. Its label shows the detected version: no suffix when the version is null,
 * "(not found)" when it is empty, and otherwise the version in parentheses.
 */
package com.privavik.eclipse.code.angular.version;

import com.privavik.eclipse.code.common.core.versions.BasicGlobalVerisonProvider;
import com.privavik.eclipse.code.common.core.versions.IGlobalVersionCallback;

import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public class GlobalAngularIDEVersionProvider extends BasicGlobalVerisonProvider {

	public GlobalAngularIDEVersionProvider( String command, IGlobalVersionCallback versionCallback ) {
		super( command, versionCallback );
	}
	
	public DataModelPropertyDescriptor createGlobalVerPropDescriptor() {
		String msg = "Use system installation";
		
		String globalVersion = getGlobalVersion();
		if( globalVersion != null ) {
			if( "".equals( globalVersion ) ) {
				msg += " (not found)";
			} else {
				msg += " (" + globalVersion + ")";
			}
		}
		return new DataModelPropertyDescriptor( 
				"DEFAULT_VER_CONSTANT", msg );
	}
}
