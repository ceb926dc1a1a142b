// Stand-in for the menu wrappers of ActionBarSherlock (3 and 4): shows a platform android.view.Menu
// or MenuItem under the library's menu interface, each call going to the platform object.
package com.actionbarsherlock.internal.view;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public final class MenuWrapper {
    private MenuWrapper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T wrap(Class<T> type, final Object target) {
        if (target == null || type.isInstance(target)) {
            return (T) target;
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
