/*
 * Reads and writes a field by name through reflection, including private and inherited fields.
 * Both methods search the given class first and then each superclass until the field is found.
 */
package hk.lanberel.ketradepro.util;

import java.lang.reflect.Field;

public class ReflectUtils {

    public static Object getField(Object object, String fieldName) throws Exception {
        // When a Class is passed, the search starts at that class and the lookup reaches its
        // static fields.
        Class<?> clazz = object instanceof Class ? (Class<?>) object : object.getClass();
        Exception th = null;
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (Exception e) {
                if (th == null)
                    th = e;
                clazz = clazz.getSuperclass();
            }
        }
        // Throws the exception from the most-derived class tried once the hierarchy is used up.
        throw th;
    }

    public static void setField(Object object, String fieldName, Object value) throws Exception {
        Class<?> clazz = object instanceof Class ? (Class<?>) object : object.getClass();
        Exception th = null;
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (Exception e) {
                if (th == null)
                    th = e;
                clazz = clazz.getSuperclass();
            }
        }
        // As in getField, the error rethrown is the one from the most-derived class tried.
        throw th;
    }
}
