/*
 * Adapter for an Angular project folder on disk. package.json is parsed and cached with its
 * modification time, and the cache supplies the project name. A load fails unless @angular/core
 * appears among the dependencies, devDependencies or peerDependencies.
 * validateAngularExternalProject turns those failures into an IStatus. getTSConfigFiles does not
 * read package.json; it walks the directory tree and returns the outermost folders that contain a
 * tsconfig.json, not the files themselves.
 */
package com.privavik.eclipse.modernweb.angular2.core.project.internal;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.core.project.IAngularExternalProject;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AngularExternalProject implements IAngularExternalProject {

  private static final String PACKAGE_JSON_FILE_NAME = "package.json";
  private static final String TSCONFIG_FILE_NAME = "tsconfig.json";
  private static final String DEPENDENCIES = "dependencies";
  private static final String DEV_DEPENDENCIES = "devDependencies";
  private static final String PEER_DEPENDENCIES = "peerDependencies";
  private static final String ANGULAR_DEPENDENCY_NAME = "@angular/core";

  private File projectDir;
  private String projectName;

  private JsonObject packageConfig;
  private long packageConfigTimestamp;

  public AngularExternalProject(File file) {
    projectDir = file;
  }

  @Override
  public String getProjectName() {
    return projectName;
  }

  @Override
  public File getProjectDir() {
    return projectDir;
  }

  /**
   * Returns an error status when package.json is missing or fails to load, with the exception's
   * message in the second case, and OK otherwise.
   */
  public IStatus validateAngularExternalProject()
  {
    File packageJsonFile = new File( getProjectDir(), 
                                     PACKAGE_JSON_FILE_NAME );
      
    if( !packageJsonFile.exists() )
      return new Status( IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.core",
                         "Invalid angular project directory: file 'package.json' not found.");
      
    try 
    {
      loadAngularPackageConfig();
    } 
    catch( PrivavikCoreException e ) 
    {
      return new Status( IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.core", e.getMessage(), e );
    }
      
    return Status.OK_STATUS;
  }

  public void loadAngularPackageConfig() throws PrivavikCoreException 
  {
    File packageConfigFile = new File( projectDir, PACKAGE_JSON_FILE_NAME );
    // A missing file forces a reload, which then fails, so a deleted package.json is reported
    // instead of being served from the cache.
    if( packageConfig == null || !packageConfigFile.exists()
              || packageConfigFile.lastModified() != packageConfigTimestamp )
    {
      try( FileReader fr = new FileReader( packageConfigFile ) ) 
      {
        packageConfig = ( JsonObject )Json.parse( fr );
        
        // A package.json without "name" gives an empty name. The name is set before the dependency
        // check, so it is updated even when that check fails.
        projectName = packageConfig.getString( "name", "" );
        
        // The timestamp is stored only after this check passes. If it throws, a later call
        // reloads the file and repeats the check.
        checkAngular2Dependency();
        packageConfigTimestamp = packageConfigFile.lastModified();
      } 
      catch( Exception e ) 
      {
        throw new PrivavikCoreException( Angular2CorePlugin.getDefault(), e );
      }
    }
  }
    
  private void checkAngular2Dependency() throws PrivavikCoreException
  {
    JsonValue depValue =  packageConfig.get( DEPENDENCIES );
    if( depValue != null )
    {
      JsonObject  depepndencies = depValue.asObject();
      if( depepndencies.get( ANGULAR_DEPENDENCY_NAME  ) != null )
        return;
    }
      
    depValue =  packageConfig.get( DEV_DEPENDENCIES );
    if( depValue != null )
    {
      JsonObject  devDep = depValue.asObject();
      if( devDep != null && devDep.get( ANGULAR_DEPENDENCY_NAME  ) != null )
        return;
    }
      
    depValue =  packageConfig.get( PEER_DEPENDENCIES );
    if( depValue != null )
    {
      JsonObject  peerDep = packageConfig.get( PEER_DEPENDENCIES ).asObject();
      if( peerDep != null && peerDep.get( ANGULAR_DEPENDENCY_NAME  ) != null )
        return;
    }
      
    throw new PrivavikCoreException( "Invalid Angular project: '@angular/core' dependency not found", 
                                      Angular2CorePlugin.getDefault() );
  }

  @Override
  public List<File> getTSConfigFiles() throws CoreException {
    return detectTsConfigLocations( projectDir );
  }
    
  private static List<File> detectTsConfigLocations( File root )
  {
    List<File> tsConfigs = new ArrayList<File>();
    checkTsConfigLocation( root, tsConfigs );
      
    return tsConfigs;
  }
    
  /**
   * A folder with its own tsconfig.json is recorded and not descended into, so any tsconfig.json
   * below it is not listed. If the root has one, the result holds only the root.
   */
  private static void checkTsConfigLocation( File folder, List<File> tsConfigs )
  {
    File file = new File( folder, TSCONFIG_FILE_NAME );
    if( file.exists() )
    {
      tsConfigs.add( folder );
        
      return;
    }
      
    String folderName = folder.getName();
    // Dependency folders are skipped so installed packages do not add their own tsconfig files.
    if(    "node_modules".equals( folderName ) 
        || "bower_components".equals( folderName ) )
    {
      return;
    }
      
    File[] children = folder.listFiles();
    // listFiles gives null for a path that is not a directory or cannot be read, and that branch
    // is then dropped.
    if( children == null )
      return;
      
    for( File child : children )
    {
      if( child.isDirectory() )
      {
        checkTsConfigLocation( child, tsConfigs );
      }
      else
      if( TSCONFIG_FILE_NAME.equals( child.getName() ) )
      {
        // Only the outermost folders are kept. A recorded folder whose path prefixes this one
        // means this one is nested and is dropped. Recorded folders under this one are removed.
        // For example, a recorded /p/src/app is replaced by /p/src.
        String currentPath = folder.getAbsolutePath();
        for( Iterator<File> fit = tsConfigs.iterator();  fit.hasNext(); )
        {
          String detectedPath = fit.next().getAbsolutePath();
          if( currentPath.startsWith( detectedPath ) )
            return;
          
          if( detectedPath.startsWith( currentPath ) )
          {
            fit.remove();
          }
        }
          
        tsConfigs.add( folder );
      }
    }
  }

}
