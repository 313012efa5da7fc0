/*
 * Stand-in for the bank's server (the real one can't be had): what the server serves, filled by
 * the parts (Parts). Methods are served to a logged-in session unless registered as open (before
 * login: checkIMEI, registration ...). validateService dispatches on SERVICE_CODE to the codes
 * registered here.
 */
package stub.bank;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Registry {

    private final Map<String, Method> methods = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, ServiceCode> serviceCodes = new HashMap<>();

    /** A method of a logged-in customer. */
    public void method(String name, Method method) {
        put(name, method);
    }

    /** A method served without login (any session opened by INITNAT). */
    public void openMethod(String name, Method method) {
        put(name, method);
        open.add(key(name));
    }

    /** A validateService SERVICE_CODE. */
    public void serviceCode(String code, ServiceCode serviceCode) {
        if (serviceCodes.put(key(code), serviceCode) != null) {
            throw new IllegalStateException("SERVICE_CODE registered twice: " + code);
        }
    }

    public Method method(String name) {
        return methods.get(key(name));
    }

    public boolean isOpen(String name) {
        return open.contains(key(name));
    }

    public ServiceCode serviceCode(String code) {
        return serviceCodes.get(key(code));
    }

    private void put(String name, Method method) {
        if (methods.put(key(name), method) != null) {
            throw new IllegalStateException("Method registered twice: " + name);
        }
    }

    /** The app compares method names ignoring case, so the server does too. */
    private static String key(String name) {
        return name == null ? "" : name.trim().toUpperCase();
    }
}
