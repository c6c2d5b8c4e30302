/*
 * Contract for a source of app server descriptions: list them, look one up by id or name, and flag
 * standard servers.
 */
package com.privavik.eclipse.appserver;

public interface IAppServerInfoProvider
{
    public IAppServerInfo[] getAppServerInfos( );

    public IAppServerInfo findAppServerInfoById( String id );
    
    public IAppServerInfo findAppServerInfoByName( String name );
    
    public boolean isStdAppServer( IAppServerInfo server );
}
