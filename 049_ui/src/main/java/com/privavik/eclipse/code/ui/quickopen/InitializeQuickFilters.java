/*
 * Registers two quick open handlers with the filter delegate when the job runs. Each handler
 * returns a completed future of true at once and queues its real work on the SWT UI thread. The
 * options handler opens a new QuickOpenInterface from the given options and results. The entries
 * handler either opens a new interface with a sorted set of wrapped actions, or hands the raw
 * results to an interface that is already open with go-to-line text. Both handlers read the static
 * QuickOpenInterface.opened to decide.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.api.IQuickOpenEventSubscription;
import com.privavik.eclipse.code.core.engine.api.IQuickOpenFilterDelegate;
import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.core.engine.model.QuickShowOptions;
import com.privavik.eclipse.code.core.quickopen.QuickOpenDelegateFactory;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.preferences.FilterHelper;
import com.privavik.eclipse.code.vU;

import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A job that initializes the quick open filter delegate integration
 */
public class InitializeQuickFilters extends Job {

  /**
   * Constructor
   */
  public InitializeQuickFilters(String name) {
    super(name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected IStatus run(IProgressMonitor monitor) {
    // Any failure while looking up the delegate or registering is only logged, and the job returns
    // OK_STATUS either way.
    try {
      IQuickOpenFilterDelegate filterDelegate = QuickOpenDelegateFactory.getInstance()
          .getFilterDelegate(IQuickOpenFilterDelegate.class);
      filterDelegate.setGlobalSubscription("GLOBAL_OPTIONS_SUBSCRIPTION",
          (options, initialValue, result) -> handleGlobalOptions(options,
              initialValue, result));

      // Preload the filter helper
      FilterHelper.getInstance();

      // The cast gives the lambda its handler type, and the descriptor id is cast to String before
      // it is passed on.
      filterDelegate.subscribe("GLOBAL_ENTRIES_SUBSCRIPTION",
          (IQuickOpenEventSubscription.QuickOpenShowHandler) (descriptorId, initialValue,
              result) -> handleGlobalEntries((String) descriptorId, initialValue, result));

    } catch (Exception e) {
      CodeUI.getDefault().log(e);
    }
    return Status.OK_STATUS;
  }

  /**
   * Returns null if the helper cannot be obtained, after logging the error.
   */
  private FilterHelper getFilter() {
    try {
      return FilterHelper.getInstance();
    } catch (Exception e) {
      CodeUI.getDefault().log(e);
    }
    return null;
  }

  private CompletableFuture handleGlobalOptions(QuickShowOptions options, String initialValue,
      QuickOpenResult[] result) {
    // if there is already an open quickopen abort this request
    if (QuickOpenInterface.opened == null) {
      Display display = Display.getDefault();
      // If no display is available or it is disposed, nothing opens, but the caller still gets a
      // completed true.
      if (display != null && !display.isDisposed())
        display.asyncExec(() -> {
          // Checked again on the UI thread because another interface may have opened between the
          // check above and this task running.
          if (QuickOpenInterface.opened != null) {
            // avoid double opening scenarios
            return;
          }
          new QuickOpenInterface(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
              QuickOpenOption.fromDescriptorId(options.descriptorId), null).setInput(options, result);
        });
    }
    return CompletableFuture.completedFuture(true);
  }

  private CompletableFuture handleGlobalEntries(String descriptorId, String initialValue, QuickOpenResult[] result) {
    // The provider is built on the calling thread before any check, with a filter helper that may
    // be null.
    final CodeCommandQuickOpenProvider provider = new CodeCommandQuickOpenProvider(getFilter());
    if (QuickOpenInterface.opened == null) {
      Display display = Display.getDefault();
      if (display != null && !display.isDisposed()) {
        display.asyncExec(() -> {
          if (QuickOpenInterface.opened != null) {
            // avoid double opening scenarios
            return;
          }
          // The window is read on the UI thread. Each result is wrapped with its array index, and
          // the TreeSet orders actions by their natural ordering, so of two actions that compare
          // equal only one is kept.
          IWorkbenchWindow workBenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
          // keep the wrapped entries sorted
          TreeSet<QuickOpenAction> actions = IntStream.range(0, result.length)
              .mapToObj(
                  i -> provider.wrapResult(result[i], result[i].getLabel(), i, descriptorId))
              .filter((entry) -> {
                // The entry whose text contains "No commands matching" is always kept; any other
                // entry stays only when shouldFilter returns true for the window.
                boolean isEmpty = entry.toString().contains("No commands matching");
                return isEmpty || provider.shouldFilter(entry, workBenchWindow);
              })
              .collect(Collectors.toCollection(TreeSet::new));
          vU.AS__11116alk23n42cana(() -> {
              new QuickOpenInterface(workBenchWindow, QuickOpenOption.fromDescriptorId(descriptorId), initialValue)
                      .setInput(actions);
          });
        });
      }
    } else {
      Display display = Display.getDefault();
      if (display != null && !display.isDisposed()) {
        display.asyncExec(() -> {
          // only an open go to line quickopen takes the entries
          QuickOpenInterface opened = QuickOpenInterface.opened;
          // Results go only to an open interface whose filter text starts with the go-to-line
          // prefix; otherwise they are dropped.
          if (opened != null && opened.filterText != null && opened.filterText.getText()
              .startsWith(QuickOpenOption.GOTOLINE.getValue())) {
            opened.setInput(descriptorId, result);
          }
        });
      }
    }
    return CompletableFuture.completedFuture(true);
  };
}
