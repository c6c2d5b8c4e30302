/*
 * Operation identifiers shared by the startup pages and the README operation.
 * CreateAndOpenReadmeOperation switches on these exact strings to pick its template, so changing a
 * value breaks that mapping.
 */
package com.privavik.eclipse.code.angularide.operation;

public class AngularOperationConstants 
{
    public static final String NEW_ANGULAR_PROJECT = "com.privavik.eclipse.modernweb.angular2.ui.newangularprojectstartup";
    
    public static final String NEW_SPRING_PROJECT = "com.privavik.eclipse.startup.spring.newmavenspringappstartup"; 
    
    public static final String NEW_SPRING_BACKEND_PROJECT = "com.privavik.eclipse.startup.spring.newmavenspringappstartup.backend"; 
    
    /**
     * Only this id also makes the README operation replace <project-name> with the trimmed project
     * name.
     */
    public static final String NEW_REST_PROJECT = "com.privavik.eclipse.codefully.ui.newrestprojectstartup"; 
    
    public static final String NEW_NODE_WEBSERVICE_PROJECT = "com.privavik.eclipse.codefully.node.newnodewebservicestartup"; 
    
    public static final String NEW_HTML5_WEBAPP_PROJECT = "com.privavik.eclipse.codefully.ui.newhtml5webstartup"; 
}
