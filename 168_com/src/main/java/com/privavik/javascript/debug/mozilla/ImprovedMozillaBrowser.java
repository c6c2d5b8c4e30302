/*
 * Embeds a Mozilla browser in an SWT widget, taking the XPCOM runtime from a folder inside the
 * org.eclipse.swt bundle and using a temporary profile directory. createMozillaInstance starts
 * embedding only while the inherited static mozilla flag is false; otherwise it returns the
 * existing instance. The static profileDir is created on first start, and a shutdown hook ends
 * embedding and deletes it. On Linux, onShow later fits the native window to the widget's client
 * area.
 */
package com.privavik.javascript.debug.mozilla;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.AbstractMozillaBrowser;
import org.eclipse.swt.browser.MozillaBrowser;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.nsIBaseWindow;
import org.osgi.framework.Bundle;

public class ImprovedMozillaBrowser extends MozillaBrowser {

      private static final String MOZILLA_DIR = "/mozilla";

      private static final String XPCOM_OS_DIR = "$nl$/XPCOM/os/";

      private static final String HOST_PLUGIN_ID = "org.eclipse.swt";

      private static File profileDir;

      public ImprovedMozillaBrowser(Composite parent, int style) {
          super(parent, style);
      }

      /**
       * Left empty so SWT does not reject this subclass of a library widget.
       */
      protected void checkSubclass() {
      }

      public Mozilla createMozillaInstance() throws Exception {
            if (!AbstractMozillaBrowser.mozilla) {
                String os = Platform.getOS();
                // On Linux this resolves "$nl$/XPCOM/os/linux/mozilla", and the $nl$ segment lets
                // FileLocator pick a locale-specific variant.
                File grePath = getLocalPath(XPCOM_OS_DIR
                      + os + MOZILLA_DIR);
                System.setProperty("GRE_HOME", grePath.getPath());

                // profileDir is static, so only one profile directory is made per JVM.
                if (profileDir == null) {
                    createTempProfileDir();
                }

                Mozilla mozilla = Mozilla.getInstance();

                LocationProvider locProvider = new LocationProvider(grePath,
                      profileDir);
                // The same directory is passed as both the GRE and the application directory.
                mozilla.initEmbedding(grePath, grePath, locProvider);
                return mozilla;
            } else {
                return Mozilla.getInstance();
            }
      }

      private File getLocalPath(String mozillaPath) throws IOException {
          Bundle bundle = Platform.getBundle(HOST_PLUGIN_ID);

          URL entry = FileLocator.find(bundle, new Path(mozillaPath), null);
          
          // toFileURL turns a bundle URL into a file URL, extracting the entry to disk if needed.
          entry = FileLocator.toFileURL(entry);
          return new File(entry.getPath()).getCanonicalFile();
      }
         
      protected void onShow(Event event) {
          if (Platform.getOS().equals("linux")) {
            Display display = event.display;
            // Runs after the current event is handled; the widget may be disposed by then, hence
            // the check.
            display.asyncExec(new Runnable() {
               public void run() {
                  if (isDisposed()) return;
                  Rectangle rect = getClientArea();
                  // IID of nsIBaseWindow
                  nsIBaseWindow baseWindow = (nsIBaseWindow)getWebBrowser().queryInterface("{046bc8a0-8015-11d3-af70-00a024ffc08c}");
                  baseWindow.setPositionAndSize(rect.x, rect.y, rect.width, rect.height, true);
               }
            });
          }
      }

      private static void createTempProfileDir() throws IOException {
          // createTempFile reserves a unique name; the file is deleted and recreated as a
          // directory with that name.
          File profile = File.createTempFile("swt-mozilla-", null);
          // First delete the temporary file
          profile.delete();

          // Clean up any other remaining profiles
          File[] files = profile.getParentFile().listFiles(
                new TemporaryProfileFileFilter());
          for (int i = 0; i < files.length; i++) {
              deleteDir(files[i]);
          }

          // create the new temporary profile directory
          profile.mkdir();

          profileDir = profile;

          // Embedding is ended before the profile it uses is deleted.
          Runtime.getRuntime().addShutdownHook(new Thread() {
              public void run() {
                  Mozilla.getInstance().termEmbedding();
                  deleteDir(profileDir);
              }
          });
      }

      /**
       * Children are deleted before their parent, because File.delete fails on a non-empty
       * directory.
       */
      private static void deleteDir(File dir) {
          File[] files = dir.listFiles();
          for (int i = 0; i < files.length; i++) {
              if (files[i].isDirectory()) {
                  deleteDir(files[i]);
              }
              files[i].delete();
          }
          dir.delete();
      }

   }
