/*
 * Lazily created singleton that resolves android.os.ServiceManager.getService(String) by
 * reflection and hands out BaseSystemService wrappers. getService reuses or creates one wrapper
 * per class name, fetches the binder by that wrapper's service name, and rebinds the wrapper
 * through setServiceToken on each call.
 */
package com.pelmetix.lib.runtime;

import java.util.concurrent.ConcurrentHashMap;

import tiny.lib.misc.utils.Reflector;

public final class ServiceManager {
    private Reflector.M getService;
    private ConcurrentHashMap<String, BaseSystemService> servicesMap;

    /**
     * Null when the lookup method was not found or no name is given.
     */
    private Object getServiceToken(String svcName) {
        return  (getService == null || svcName == null) ? null : getService.invoke(null, svcName);
    }

    /**
     * Wrappers are keyed by their class name, and a failed create is not cached, so it is retried
     * on the next call.
     */
    private BaseSystemService getServiceHolder(Class<? extends BaseSystemService> baseClass) {
        if (baseClass == null) { return null; }
        final String klass = baseClass.getName();
        BaseSystemService res = servicesMap.get(klass);
        if (res == null) {
            res = BaseSystemService.create(baseClass);
            if (res != null) { servicesMap.put(klass, res); }
        }
        return res;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    private Object getServiceAsInterface(Object serviceToken, Reflector.M asInterface) {
        return (serviceToken == null || asInterface == null || !asInterface.isFound) ?
                null : asInterface.invoke(null, serviceToken);
    }

    /**
     * Returns null when no wrapper can be built or no token is returned; otherwise it returns the
     * shared cached wrapper, rebound to a freshly fetched token.
     */
    public static <T extends BaseSystemService> T getService(Class<T> svcClass) {
        BaseSystemService res = Holder.inst.getServiceHolder(svcClass);
        if (res == null) { return null; }

        Object token = Holder.inst.getServiceToken(res.getServiceName());
        if (token == null) { return null; }

        res.setServiceToken(token);
        return (T) res;
    }

    public static TelephonySystemService getTelephony() {
        return getService(TelephonySystemService.class);
    }

    private ServiceManager() {
        getService = Reflector.findMethod(Reflector.findClass("android.os", "ServiceManager"),
                "getService", String.class);
        // Clearing an unresolved lookup makes getServiceToken return null rather than invoke it.
        if (!getService.isFound) { getService = null; }
        servicesMap = new ConcurrentHashMap<String, BaseSystemService>();
    }

    /**
     * The holder class is initialized on first use, so the singleton is built only when getService
     * is first called.
     */
    private static final class Holder {
        static ServiceManager inst = new ServiceManager();
    }
}
