/*
 * Timer task that ends the whole JVM with status -1 when it fires.
 */
package com.privavik.eclipse.meexplorer.filter;

import java.util.TimerTask;

class MEFileNameFilter$1 extends TimerTask {
    public void run() {
        System.exit(-1);
    }
}
