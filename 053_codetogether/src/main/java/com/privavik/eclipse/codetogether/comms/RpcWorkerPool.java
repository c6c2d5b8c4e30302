package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class works as a simple instant thread pool: it allows to submit a large amount (> concurrent
 * max) of short runnables for execution using a fixed number of threads.
 *
 */
public class RpcWorkerPool {

    private static final RpcWorkerPool instance = new RpcWorkerPool();

    private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    private RpcWorkerPool() {
        // Five fixed workers drain one unbounded queue, so add never blocks and tasks beyond five
        // wait in arrival order.
        for (int i = 0; i < 5; i++) {
            Thread t = new Thread("rpc-worker-" + i) {
                public void run() {
                    while (true) {
                        try {
                            Runnable task = queue.take();
                            task.run();
                        } catch (Exception ex) {
                            CodeTogetherCore.log(ex);
                        }
                    }
                };
            };
            // Daemon workers do not keep the JVM alive.
            t.setDaemon(true);
            t.start();
        }
    }

    public static RpcWorkerPool getInstance() {
        return instance;
    }

    public void add( Runnable task ) {
        queue.add(task);
    }
}
