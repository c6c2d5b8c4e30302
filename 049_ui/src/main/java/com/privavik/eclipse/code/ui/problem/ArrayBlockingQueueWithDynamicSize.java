/*
 * Extends ArrayBlockingQueue so that put blocks against a limit read from IDynamicQueueSize on
 * each check, not against the fixed capacity. The constructor reads the parent's private lock,
 * notFull condition, count field and enqueue method by reflection. put then repeats the parent's
 * wait-then-insert loop with those members. If the reflection setup or a reflective call fails, it
 * logs the problem and falls back to the ordinary put.
 */
package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.ui.CodeUI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ArrayBlockingQueueWithDynamicSize<E> extends ArrayBlockingQueue<E> {
    private static final long serialVersionUID = 363984987268975880L;
    /**
     * Gives the current limit; it is read again each time put wakes up.
     */
    private IDynamicQueueSize size; 
    private ReentrantLock lock;
    private Condition notFull;
    private Field count;
    private Method enqueue;
    /**
     * True only when every reflected member was found; otherwise put uses the ordinary put.
     */
    private boolean cleanlySetup;

    public ArrayBlockingQueueWithDynamicSize(int capacity, IDynamicQueueSize size) {
        super(capacity);
        this.size = size;

        try {
            this.lock = (ReentrantLock) getPrivate("lock");
            this.notFull = (Condition) getPrivate("notFull");
            this.count = getField("count");
            this.enqueue = getMethod("enqueue", Object.class);
            cleanlySetup = true;
        } catch(Throwable t) {
            CodeUI.getDefault().log("Unable to setup array blocking queue with dynamic size", t);
            // we'll put the work onto the queue later
            cleanlySetup = false;
        }
    }
    
    private Object getPrivate(String name) throws NoSuchFieldException, IllegalAccessException {
        Field f = getField(name);
        Object r = f.get(this);
        return r;
    }

    private Field getField(String name) throws NoSuchFieldException {
        Field f = ArrayBlockingQueue.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Method getMethod(String name, Class<?> ... parameterTypes) throws NoSuchMethodException {
        Method m = ArrayBlockingQueue.class.getDeclaredMethod(name, parameterTypes); 
        m.setAccessible(true);
        return m;
    }
    
    @Override
    public void put(E e) throws InterruptedException {
        if ( ! cleanlySetup ) {
            // something is messed up. add to the queue but don't try to do it with reflection
            super.put(e);
            return;
        }
        
        checkNotNull(e);
        try {
            final ReentrantLock lock = this.lock;
            lock.lockInterruptibly();
            try {
                while ((int)count.get(this) >= size.getQueueSize())
                    notFull.await();
                enqueue.invoke(this, e);
            } finally {
                lock.unlock();
            }
        } catch(InterruptedException ie) {
            throw ie;
        } catch(Throwable t) {
            CodeUI.getDefault().log("Unable to queue validation work", t);
            super.put(e);
        }
    }
    
    private static void checkNotNull(Object v) {
        if (v == null)
            throw new NullPointerException();
    }
    
}
