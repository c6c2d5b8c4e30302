/*
 * Lets each thread pick its own SSL socket factory by replacing the JDK's cached default socket
 * factory with an instance that dispatches per thread. addSSLSocketFactoryForCurThread installs
 * that instance by reflection on the first call only, then records the caller's factory for the
 * current thread. Every socket and cipher-suite call then looks up the calling thread's factory.
 * If the thread has none, the call falls back to the factory that was default before installation.
 */
package com.privavik.eclipse.blue.websphere.admin.proxy.internal;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.WeakHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

@SuppressWarnings("unchecked")
public class MultiplexingSSLSocketFactory extends SSLSocketFactory {

    /**
     * Private static field of SSLSocketFactory that caches the default factory. It is opened once
     * at class load, and a failure there fails class initialization.
     */
    private static Field sslFactoryField;

    static {
        try {
            sslFactoryField = SSLSocketFactory.class.getDeclaredField("theFactory");
            sslFactoryField.setAccessible(true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized static void addSSLSocketFactoryForCurThread(SSLSocketFactory factory) {
        SSLSocketFactory defaultFactory;
        try {
            defaultFactory = (SSLSocketFactory)sslFactoryField.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Checking the class name, rather than using instanceof, also recognizes an instance of
        // this class loaded by another class loader; the map is then reached through that
        // instance's own class.
        if (defaultFactory == null
                || !defaultFactory.getClass().getName()
                        .equals("com.privavik.eclipse.blue.websphere.admin.proxy.internal.MultiplexingSSLSocketFactory")) {
            // Wrapping the current default keeps it as the fallback for threads that have no
            // entry.
            defaultFactory = new MultiplexingSSLSocketFactory(defaultFactory);
            try {
                sslFactoryField.set(null, defaultFactory);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        try {
            Field factoryMapField = defaultFactory.getClass().getDeclaredField("map");
            factoryMapField.setAccessible(true);

            WeakHashMap<Thread, SSLSocketFactory> map = (WeakHashMap<Thread, SSLSocketFactory>)factoryMapField
                    .get(defaultFactory);
            synchronized (map) {
                // Keys are weak, so a thread's entry disappears once the thread is garbage
                // collected; a second call from the same thread replaces its factory.
                map.put(Thread.currentThread(), factory);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Per-thread factories; every read and write locks on this map.
     */
    private WeakHashMap<Thread, SSLSocketFactory> map = new WeakHashMap<Thread, SSLSocketFactory>();
    private SSLSocketFactory defaultFactory;
    
    private MultiplexingSSLSocketFactory(SSLSocketFactory curDefaultFactory) {
        // A null factory or the JDK's DefaultSSLSocketFactory class is not kept. SSLContext's
        // default factory is used instead, or SSLSocketFactory.getDefault if no default context
        // exists.
        if (curDefaultFactory != null
                && !curDefaultFactory.getClass().getName().equals("javax.net.ssl.DefaultSSLSocketFactory"))
            defaultFactory = curDefaultFactory;
        else
            try {
                defaultFactory = SSLContext.getDefault().getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                defaultFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
            }
    }

    /**
     * Returns the factory registered for the calling thread, or the fallback. Every override below
     * delegates through this, so the choice is made on each call.
     */
    private SSLSocketFactory getFactory() {
        synchronized (map) {
            SSLSocketFactory result = map.get(Thread.currentThread());
            if (result == null)
                return defaultFactory;
            else
                return result;
        }
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return getFactory().createSocket(s, host, port, autoClose);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return getFactory().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return getFactory().getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return getFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return getFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
            UnknownHostException {
        return getFactory().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return getFactory().createSocket(address, port, localAddress, localPort);
    }
}
