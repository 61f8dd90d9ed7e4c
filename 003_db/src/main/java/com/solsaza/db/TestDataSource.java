/*
 * A test data source that wraps each connection in a dynamic proxy, which logs a warning with the
 * creating stack trace if the connection stays open longer than checkTimeout milliseconds.
 * Statements and query results obtained through the proxy are proxied as well. Their getConnection
 * returns the connection proxy, so code under test never reaches the raw connection. Closing the
 * proxy cancels the timer unless autocommit is off, in which case the pending warning's text is
 * replaced.
 */
package com.solsaza.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class TestDataSource extends SmartDataSource{
    /**
     * Milliseconds; copied into each Wrapper in getConnection, so a change affects only
     * connections obtained afterwards.
     */
    private int checkTimeout = 10000;

    @Override
    public Connection getConnection() throws SQLException {
        Connection connection = super.getConnection();
        Wrapper wrapper = new Wrapper();
        wrapper.setDelay(checkTimeout);
        Connection c = wrapper.make(Connection.class, connection);
        // The proxy is stored after it is built because handlers created later for statements
        // return it from getConnection.
        wrapper.setConnection(c);
        return c;
    }

    public void setCheckTimeout(int checkTimeout) {
        this.checkTimeout = checkTimeout;
    }

    public static class Wrapper {
        Logger log = Logger.getLogger(getClass());
        private Connection connection;
        private int delay = 10000;

        public void setConnection(Connection connection) {
            this.connection = connection;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        @SuppressWarnings("unchecked")
        public <T, K>T make(Class<K> interfaceType, T object) {
            // Only this variant passes needWait true, so only the connection proxy starts the
            // close timer; the proxy implements just interfaceType.
            return (T) Proxy.newProxyInstance(object.getClass().getClassLoader(), new Class[]{interfaceType}, new WrapperHandler(object, true));
        }

        @SuppressWarnings("unchecked")
        public <T, K> T make(T object) {
            if (object == null) return null;
            // Proxies the interfaces the object's class directly declares, without a timer; a null
            // result is passed through as null.
            return (T) Proxy.newProxyInstance(object.getClass().getClassLoader(),
                    object.getClass().getInterfaces(), new WrapperHandler(object, false));
        }

        private class WrapperHandler implements InvocationHandler {
            private Object testImpl;
            /**
             * With the default delay of 10000 this reads "not closed for 10 seconds"; integer
             * division drops the fraction, so 1500 gives 1.
             */
            String string = "Connection was not closed for "+(delay/1000)+" seconds: \n";
            private Timer t;

            public WrapperHandler(Object impl, boolean needWait)  {
                testImpl = impl;
                // A daemon timer per handler, so a pending warning never keeps the JVM running;
                // handlers that do not wait cancel it at once.
                t = new Timer("Wait connection close", true);
                // Captured when the handler is built, which is inside the getConnection call, so
                // the warning shows who obtained the connection.
                final StackTraceElement[] stack = new Exception().getStackTrace();
                if (needWait)
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Replacing commas puts each stack frame on its own line.
                        Logger.getLogger(getClass()).warn(string+Arrays.toString(stack).replaceAll(",", "\n"));
                        t.cancel();
                    }
                }, delay);
                else t.cancel();
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("close")){
                    if (testImpl instanceof Connection){
                        if (!((Connection)testImpl).getAutoCommit()) {
                            // The timer keeps running, and when it fires it logs this text in
                            // place of the not-closed message; the close call itself still goes
                            // through.
                            string = "Connection closed, but autocommit is FALSE";
                        } else t.cancel();
                    } else t.cancel();
                }
                // Every proxied statement or result answers getConnection with the connection
                // proxy rather than the real connection.
                if (method.getName().equals("getConnection")) return connection;
                try {
                    // Calls such as createStatement, prepareStatement or executeQuery return
                    // interfaces, which are wrapped so that their getConnection also passes
                    // through the check above.
                    if (method.getName().contains("Statement") && method.getReturnType().isInterface()){
                        return make(method.invoke(testImpl, args));

                    }
                    if (method.getName().contains("Query") && method.getReturnType().isInterface()){
                        return make(method.invoke(testImpl, args));
                    }
                    return method.invoke(testImpl, args);
                } catch (InvocationTargetException e) {
                    // The caller gets the real object's own exception, e.g. its SQLException.
                    throw e.getCause();
                }
            }

        }
    }
}
