/*
 * Both helpers find a public method by name and exact parameter types with getMethod, including
 * inherited ones, and then invoke it. Either helper catches any exception.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.lang.reflect.Method;

/**
 * Calls vendor telephony methods that only some devices have; null when the class or method is
 * missing or the call fails. Also serves com.lenovo.lps.sus.telephony.SimIdProvider.
 */
public class ReflectUtils {

    private ReflectUtils() {
    }

    public static Object invoke(Object target, String methodName, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName, types);
            // A null result can also mean the method returned null or is void, and callers can't
            // tell that apart from a failure.
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeClass(String className, String methodName, Class<?>[] types, Object... args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            // The method is invoked with no receiver, so it must be static. An instance method
            // makes invoke throw, and the catch turns that into null.
            return method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }
}
