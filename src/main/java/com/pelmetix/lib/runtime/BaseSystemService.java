/*
 * Wraps a hidden Android system service interface that is reached only through reflection. Each
 * subclass supplies the interface class name and the registered service name. The constructor
 * resolves the interface, its nested Stub class and the Stub's asInterface(IBinder) method.
 * ServiceManager then fetches the binder token and passes it to setServiceToken, which turns it
 * into the proxy that every MethodInfo invokes on. MethodInfo objects are cached per alias through
 * getMethod, and their calls log failures and return false or null instead of throwing.
 */
package com.pelmetix.lib.runtime;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import tiny.lib.log.L;
import tiny.lib.misc.utils.Reflector;

public abstract class BaseSystemService {
    static final String TAG = "BaseSystemService";

    /**
     * stubClass is looked up as the nested "$Stub" class of the interface named by
     * getServiceClassName.
     */
    final Class<?> svcClass, stubClass;
    final Reflector.M asInterface;

    /**
     * Proxy that all MethodInfo calls target; it stays null until setServiceToken succeeds, so
     * calls made before that pass a null target.
     */
    private Object serviceObject;
    private final HashMap<String, MethodInfo> methods;

    /**
     * Each call replaces the proxy; if asInterface was never resolved, the earlier proxy is kept.
     */
    void setServiceToken(Object serviceToken) {
        if (asInterface == null) { return; }
        serviceObject = asInterface.invoke(null, serviceToken);
    }

    public abstract String getServiceClassName();
    public abstract String getServiceName();

    /**
     * The abstract getServiceClassName runs before any subclass field initializers, so
     * implementations must return a value without relying on their own instance fields.
     */
    public BaseSystemService() {
        final String svcName = getServiceClassName();
        svcClass = Reflector.findClass(svcName);
        stubClass = Reflector.findClass(svcName + "$Stub");
        asInterface = Reflector.findMethod(stubClass, "asInterface", IBinder.class);

        methods = new HashMap<String, MethodInfo>();
    }

    /**
     * Needs an accessible no-argument constructor; any exception, including one thrown by that
     * constructor, is logged and reported as null.
     */
    public static BaseSystemService create(Class<? extends BaseSystemService> baseClass) {
        try {
            return baseClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            L.e(TAG, "Can't create service from %s", baseClass.getName());
        }
        return null;
    }

    protected class MethodInfo {
        private Reflector.M method;
        private final String name;

        MethodInfo(String name, Class<?>... params) {
            method = Reflector.findMethod(svcClass, name, params);
            this.name = name;
        }

        /**
         * A SecurityException, thrown directly or as the direct cause (exact class only), clears
         * method, so later calls skip invoking and return false or null; other failures are only
         * logged.
         */
        private void logInvokeException(Exception e) {
            Throwable cause = e.getCause();
            if (e instanceof SecurityException || (cause != null && cause.getClass() == SecurityException.class)) {
                L.e("SecurityException on invoke(%s.%s): ", e, getServiceClassName(), name);
                method = null;
            } else {
                L.e("Exception on invoke(%s.%s): ", e, getServiceClassName(), name);
            }
        }

        /**
         * Returns true only when the method was resolved and the invocation did not throw.
         */
        public boolean callVoid(Object... args) {
            try {
                if (method != null) {
                    method.invokeUnsafe(serviceObject, args);
                    return true;
                }
            } catch (InvocationTargetException e) {
                logInvokeException(e);
            } catch (SecurityException s) {
                logInvokeException(s);
            } catch (Exception e) {
                L.e("Method.m.invoke(%s.%s): ", e, getServiceClassName(), name);
            }
            return false;
        }

        @SuppressWarnings({"UnusedDeclaration"})
        public <T> T callObject(Object... args) {
            try {
                if (method != null) {
                    return method.invokeUnsafe(serviceObject, args);
                }
            } catch (InvocationTargetException e) {
                logInvokeException(e);
            } catch (SecurityException s) {
                logInvokeException(s);
            } catch (Exception e) {
                L.e("Method.m.invoke(%s.%s): ", e, getServiceClassName(), name);
            }
            return null;
        }
    }

    /**
     * The first call for an alias fixes the name and parameter types; for example getMethod("foo",
     * null, String.class) caches under "foo", and a later call with the same alias but other
     * parameters gets that cached entry.
     */
    protected MethodInfo getMethod(String name, String alias, Class<?>... params) {
        if (alias == null) { alias = name; }
        MethodInfo mi = methods.get(alias);
        if (mi == null) {
            methods.put(alias, mi = new MethodInfo(name, params));
        }
        return mi;
    }
}
