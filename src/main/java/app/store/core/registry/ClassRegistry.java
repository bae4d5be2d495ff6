package app.store.core.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Name to class table filled by ClientRegistrar.registerClasses.
 */
public final class ClassRegistry {

    private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

    private ClassRegistry() {
    }

    public static synchronized void register(String name, Class<?> type) {
        classes.put(name, type);
    }
}
