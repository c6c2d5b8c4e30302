/*
 * Answers quick-open queries for Java types. doSearch trims the query and schedules a background
 * job. The job splits the text at its last dot into a package pattern and a type-name pattern,
 * then runs a JDT type-name search over the workspace. Each hit reaches the requestor's
 * acceptType, which resolves an IType handle, builds a result carrying the type match as its data,
 * and computes label highlights against the part after the last dot. When the search ends, whether
 * or not it succeeds, the collected results are wrapped and complete the future that doSearch
 * returned.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.model.Highlight;
import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.CharOperation;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.TypeNameRequestor;
import org.eclipse.jdt.internal.compiler.classfmt.ClassFileConstants;
import org.eclipse.jdt.internal.compiler.env.IDependent;
import org.eclipse.jdt.internal.compiler.impl.CompilerOptions;
import org.eclipse.jdt.internal.core.Openable;
import org.eclipse.jdt.internal.core.PackageFragmentRoot;
import org.eclipse.jdt.internal.core.search.AbstractJavaSearchScope;
import org.eclipse.jdt.internal.core.search.JavaSearchTypeNameMatch;
import org.eclipse.jdt.internal.core.search.JavaWorkspaceScope;
import org.eclipse.jdt.internal.core.util.HandleFactory;
import org.eclipse.jdt.internal.core.util.HashtableOfArrayToObject;
import org.eclipse.jdt.internal.core.util.Util;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class JavaTypeQuickOpenProvider extends AbstractQuickOpenProvider {

  /**
   * Collects one QuickOpenResult per type reported by the search engine, in arrival order; the
   * handle caches below are shared by both path-resolution helpers and are reset together whenever
   * the package fragment root changes.
   */
  private class JavaTypeNameRequestor extends TypeNameRequestor {
    /**
     * Filled only by acceptType and read by the job after the search returns.
     */
    List<QuickOpenResult> results = new ArrayList<>();
    /**
     * Only the query text after its last dot; highlights are computed against it, not against the
     * search patterns.
     */
    private String matching;

    JavaTypeNameRequestor(String matching) {
      this.matching = matching;
    }

    /**
     * Used by handleFactory to resolve paths, and cast to AbstractJavaSearchScope to look up
     * package fragment roots.
     */
    private IJavaSearchScope scope = new JavaWorkspaceScope();

    private HandleFactory handleFactory = new HandleFactory();

    /**
     * Path of the root resolved last: a jar path in createTypeFromJar, the root's internal path in
     * createTypeFromPath.
     */
    private String lastPkgFragmentRootPath;

    private IPackageFragmentRoot lastPkgFragmentRoot;

    /**
     * Package fragments of lastPkgFragmentRoot keyed by package segments; replaced by an empty
     * table each time the root changes, so entries never outlive their root.
     */
    private HashtableOfArrayToObject packageHandles;

    private Object lastProject; // used to compute complianceValue

    /**
     * Source level of lastProject, recomputed only when a package named enum turns up in a
     * different project.
     */
    private long complianceValue;

    @Override
    public void acceptType(int modifiers, char[] packageName, char[] simpleTypeName,
            char[][] enclosingTypeNames, String path) {
      // The type is null when the path cannot be resolved, and the result is still added.
      IType type = getType(modifiers, packageName, simpleTypeName, enclosingTypeNames, path);
      JavaSearchTypeNameMatch typeMatch = new JavaSearchTypeNameMatch(type, modifiers);
      String name = new String(simpleTypeName);
      String pack = new String(packageName);
      QuickOpenResult result = new QuickOpenResult();
      result.setId(name);
      result.setDescription(pack);
      result.setLabel(name);
      result.setResource(path);
      result.setData(typeMatch);

      // A case-insensitive substring hit comes first: matching "map" against "HashMap" highlights
      // 4 to 7.
      String nameLower = name.toLowerCase();
      String matchingLower = matching.toLowerCase();
      int match = nameLower.indexOf(matchingLower);
      if (match >= 0) {
        result.setLabelHighlights(Collections.singletonList(new Highlight(match,
            match + matching.length())));
      } else if (Character.isUpperCase(matching.charAt(0))) {
        // Otherwise, a query starting with a capital is split before each later capital and each
        // piece is looked up case-sensitively: "HM" against "HashMap" yields "H" at 0 to 1 and "M"
        // at 4 to 5, and pieces that are not found are skipped.
        List<Highlight> highlights = new ArrayList<>();
        int start = 0;
        for (int i = 1; i < matching.length(); i++) {
          if (Character.isUpperCase(matching.charAt(i))) {
            String next = matching.substring(start, i);
            match = name.indexOf(next);
            if (match >= 0) {
              highlights.add(new Highlight(match, match + next.length()));
            }
            start = i;
          }
        }
        {
          // The last piece runs from the final capital to the end; the loop only emits the pieces
          // before it.
          String next = matching.substring(start);
          match = name.indexOf(next);
          if (match >= 0) {
            highlights.add(new Highlight(match, match + next.length()));
          }
        }
        result.setLabelHighlights(highlights);
      }
      // A lower-case query that is not a substring gets no highlights but is still kept.
      results.add(result);
    }

    /**
     * Resolves the reported path to a type handle; any JavaModelException yields null.
     */
    private IType getType(int modifiers, char[] packageName, char[] simpleTypeName,
        char[][] enclosingTypeNames, String path) {
      IType type = null;
      try {
        if (handleFactory != null) {
          // A null openable means the path maps to nothing in the scope, so null is returned.
          Openable openable = handleFactory.createOpenable(path, scope);
          if (openable == null) {
            return type;
          }
          switch (openable.getElementType()) {
            case IJavaElement.COMPILATION_UNIT:
              ICompilationUnit cu = (ICompilationUnit) openable;
              // Walks from the outermost enclosing type inward, then to the simple name: enclosing
              // {Outer, Mid} with name X gives Outer.Mid.X.
              if (enclosingTypeNames != null && enclosingTypeNames.length > 0) {
                type = cu.getType(new String(enclosingTypeNames[0]));
                int l = enclosingTypeNames.length;
                for (int j = 1; j < l; j++) {
                  type = type.getType(new String(enclosingTypeNames[j]));
                }
                type = type.getType(new String(simpleTypeName));
              } else {
                type = cu.getType(new String(simpleTypeName));
              }
              break;

            case IJavaElement.CLASS_FILE:
              // The class file's own type is used; the simple and enclosing names are not
              // consulted.
              type = ((IClassFile) openable).getType();
              break;
          }
        } else {
          // A path without the jar entry separator names a source or class file under a root; with
          // it, a class inside a jar.
          int separatorIndex = path.indexOf(IDependent.JAR_FILE_ENTRY_SEPARATOR);
          type =
              separatorIndex == -1 ? createTypeFromPath(path, new String(simpleTypeName),
                  enclosingTypeNames) : createTypeFromJar(path, separatorIndex);
        }
      } catch (JavaModelException e) {
        // ignore
      }
      return type;
    }

    /**
     * Creates a type from a path to a class file inside a JAR.
     */
    private IType createTypeFromJar(String resourcePath, int separatorIndex)
        throws JavaModelException {
      // Optimization: the package fragment root is reused while the paths
      // stay inside the same JAR file
      if (lastPkgFragmentRootPath == null
          || lastPkgFragmentRootPath.length() > resourcePath.length()
          || !resourcePath.startsWith(lastPkgFragmentRootPath)) {
        // Reached when nothing is cached or the path does not start with the cached jar path; the
        // jar part is everything before the separator.
        String jarPath = resourcePath.substring(0, separatorIndex);
        IPackageFragmentRoot root =
            ((AbstractJavaSearchScope) scope).packageFragmentRoot(resourcePath, separatorIndex,
                jarPath);
        // An unresolvable jar yields null and leaves the previous cache untouched.
        if (root == null) {
          return null;
        }
        lastPkgFragmentRootPath = jarPath;
        lastPkgFragmentRoot = root;
        packageHandles = new HashtableOfArrayToObject(5);
      }
      // Example: entry "p/q/C.class" gives segments p, q, C.class, so length is 2, the package is
      // {p, q} and the class file is C.class; a top-level entry falls into the default package.
      String classFilePath = resourcePath.substring(separatorIndex + 1);
      String[] simpleNames = new Path(classFilePath).segments();
      int length = simpleNames.length - 1;
      String[] pkgName;
      if (length > 0) {
        pkgName = new String[length];
        System.arraycopy(simpleNames, 0, pkgName, 0, length);
      } else {
        pkgName = CharOperation.NO_STRINGS;
      }
      IPackageFragment pkgFragment = (IPackageFragment) packageHandles.get(pkgName);
      if (pkgFragment == null) {
        pkgFragment = ((PackageFragmentRoot) lastPkgFragmentRoot).getPackageFragment(pkgName);
        // Only a package of exactly five segments whose last is enum is checked; the project's
        // source level is read once per project and then cached.
        if (length == 5 && pkgName[4].equals("enum")) { //$NON-NLS-1$

          // if we are in a context where we can be in a enum or not, we
          // have to check compliance
          IJavaProject proj = (IJavaProject) pkgFragment.getAncestor(IJavaElement.JAVA_PROJECT);
          if (!proj.equals(lastProject)) {
            String complianceStr = proj.getOption(JavaCore.COMPILER_SOURCE, true);
            complianceValue = CompilerOptions.versionToJdkLevel(complianceStr);
            lastProject = proj;
          }
          // Such a package is skipped before it is cached, so a later type in it repeats this
          // check.
          if (complianceValue >= ClassFileConstants.JDK1_5) {
            // a package named "enum" is skipped at 1.5 or later
            return null;
          }
        }

        packageHandles.put(pkgName, pkgFragment);
      }
      // The last segment is the class file name, e.g. C.class.
      return pkgFragment.getClassFile(simpleNames[length]).getType();
    }

    /**
     * Creates a type from a file path and a simple type name.
     */
    private IType createTypeFromPath(String resourcePath, String simpleTypeName,
        char[][] enclosingTypeNames) throws JavaModelException {

      // Optimization: the package fragment root is reused while the paths
      // stay below the same root
      int rootPathLength = -1;
      // The cached root is reused only when the path starts with its path followed by '/', so a
      // root /P/src does not claim /P/src2/A.java; the length is assigned only after the prefix
      // test passes.
      if (lastPkgFragmentRootPath == null || !resourcePath.startsWith(lastPkgFragmentRootPath)
          || (rootPathLength = lastPkgFragmentRootPath.length()) <= 0
          || resourcePath.charAt(rootPathLength) != '/') {

        PackageFragmentRoot root =
            (PackageFragmentRoot) ((AbstractJavaSearchScope) scope).packageFragmentRoot(
                resourcePath, -1, null /*
                                        * any enclosing jar
                                        */);
        if (root == null) {
          return null;
        }
        lastPkgFragmentRoot = root;
        // The internal path is cached so that the relative part can be cut off below.
        lastPkgFragmentRootPath = root.internalPath().toString();
        packageHandles = new HashtableOfArrayToObject(5);
      }
      // Drops the root path and its slash: root /P/src and /P/src/a/b/C.java leave a/b/C.java,
      // giving package {a, b} and file C.java.
      resourcePath = resourcePath.substring(lastPkgFragmentRootPath.length() + 1);
      String[] simpleNames = new Path(resourcePath).segments();
      int length = simpleNames.length - 1;
      String[] pkgName;
      if (length > 0) {
        pkgName = new String[length];
        System.arraycopy(simpleNames, 0, pkgName, 0, length);
      } else {
        pkgName = CharOperation.NO_STRINGS;
      }

      IPackageFragment pkgFragment = (IPackageFragment) packageHandles.get(pkgName);
      if (pkgFragment == null) {
        pkgFragment = ((PackageFragmentRoot) lastPkgFragmentRoot).getPackageFragment(pkgName);
        packageHandles.put(pkgName, pkgFragment);
      }
      String simpleName = simpleNames[length];
      if (Util.isJavaLikeFileName(simpleName)) {
        ICompilationUnit unit = pkgFragment.getCompilationUnit(simpleName);
        // Same nesting walk as in getType, but on a unit reached through the cached fragment.
        int etnLength = enclosingTypeNames == null ? 0 : enclosingTypeNames.length;
        IType type =
            etnLength == 0 ? unit.getType(simpleTypeName) : unit.getType(new String(
                enclosingTypeNames[0]));
        if (etnLength > 0) {
          for (int i = 1; i < etnLength; i++) {
            type = type.getType(new String(enclosingTypeNames[i]));
          }
          type = type.getType(simpleTypeName);
          return type;
        }
        return type;
      } else if (org.eclipse.jdt.internal.compiler.util.Util.isClassFileName(simpleName)) {
        IClassFile classFile = pkgFragment.getClassFile(simpleName);
        return classFile.getType();
      }
      return null;
    }

  }

  /**
   * Runs one search off the UI thread and always completes its future, even when the search
   * throws.
   */
  private class JavaTypeSearchJob extends Job {

    private String text;

    private CompletableFuture<List<QuickOpenAction>> completable;

    public JavaTypeSearchJob(String text, CompletableFuture<List<QuickOpenAction>> completable) {
      super("Searching Java types...");
      this.text = text;
      this.completable = completable;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      String typePattern = text;
      String packPattern = "";

      // The highlight text is taken before empty names become '*', so "java." highlights against
      // an empty string, which matches at 0 with an empty range.
      JavaTypeNameRequestor requestor =
          new JavaTypeNameRequestor(text.substring(text.lastIndexOf(".") + 1));
      try {
        // Splits at the last dot: "java.util.Ma" gives package pattern "java*.util*" and type
        // "Ma"; "Map" gives a null package pattern and type "Map".
        int index = text.lastIndexOf(".");
        if (index == -1) {
          if (text.length() == 0)
            text = "*";
          typePattern = text;
          packPattern = null;
        } else {
          packPattern = evaluatePackagePattern(text.substring(0, index));
          String name = text.substring(index + 1);
          // A trailing dot means any type in the matching packages.
          if (name.length() == 0)
            name = "*";
          typePattern = name;
        }
        // Searches the workspace and waits until indexing is ready; the job's monitor is passed in
        // wrapped together with the future.
        SearchEngine engine = new SearchEngine((org.eclipse.jdt.core.WorkingCopyOwner) null);
        int matchRule = 899;
        try {
          engine.searchAllTypeNames(packPattern == null ? null : packPattern.toCharArray(),
              matchRule, typePattern.toCharArray(), matchRule,
              IJavaSearchConstants.TYPE, SearchEngine.createWorkspaceScope(), requestor,
              IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, new FutureWatchingMonitor(completable,
                  monitor));
        } catch (JavaModelException e) {
          CodeUI.getDefault().log(e);
        }
      } finally {
        // Runs even if the search throws, so anyone waiting on the future is released; each result
        // is wrapped with the type pattern and its index.
        List<QuickOpenAction> result = new ArrayList<>(requestor.results.size());
        for (int i = 0; i < requestor.results.size(); i++) {
          result.add(wrapResult(requestor.results.get(i), typePattern, i));
        }
        completable.complete(result);
      }
      return Status.OK_STATUS;
    }
  }

  @Override
  public String getLabel() {
    return "Types :: Java";
  }

  @Override
  public char getPrefix() {
    return '#';
  }

  @Override
  protected CompletableFuture<List<QuickOpenAction>> doSearch(String text,
      IWorkbenchWindow windowContext) {
    // Drops the first character and trims; an empty remainder returns an already completed empty
    // list without scheduling a job.
    text = text.substring(1).trim();
    if (text.length() < 1) {
      CompletableFuture<List<QuickOpenAction>> empty = new CompletableFuture<>();
      empty.complete(Collections.emptyList());
      return empty;
    }
    CompletableFuture<List<QuickOpenAction>> completable = new CompletableFuture<>();
    new JavaTypeSearchJob(text, completable).schedule();
    return completable;
  }

  @Override
  protected void doCommand(QuickOpenResult result) {
    // Opens the workspace file at the result's resource path with the default editor registered
    // for its file name. A type in a library jar or an outside class folder has no workspace file
    // and opens through its Java element.
    IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(result.getResource()));
    if (!file.exists()) {
      try {
        JavaUI.openInEditor(((JavaSearchTypeNameMatch) result.getData()).getType());
      } catch (PartInitException | JavaModelException e) {
        CodeUI.getDefault().log(e);
      }
      return;
    }
    IEditorDescriptor desc =
        PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    try {
      page.openEditor(new FileEditorInput(file), desc.getId());
    } catch (PartInitException e) {
      CodeUI.getDefault().log(e);
    }
  }

  /*
   * Builds the package pattern: every segment without a wildcard of its own
   * gets a trailing '*'; an empty package becomes "?*".
   */
  private String evaluatePackagePattern(String s) {
    StringBuffer buf = new StringBuffer();
    boolean hasWildCard = false;
    // Trace: "java.ut" becomes "java*.ut*" and "j*.u" becomes "j*.u*"; a '*' or '?' exempts only
    // its own segment, since the flag resets at each dot.
    for (int i = 0, len = s.length(); i < len; i++) {
      char ch = s.charAt(i);
      if (ch == '.') {
        if (!hasWildCard)
          buf.append('*');
        hasWildCard = false;
      } else if (ch == '*' || ch == '?') {
        hasWildCard = true;
      }
      buf.append(ch);
    }

    if (!hasWildCard) {
      if (s.length() == 0) {
        buf.append('?');
      }
      buf.append('*');
    }
    return buf.toString();
  }
}
