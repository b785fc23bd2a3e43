package com.mm.mediasdk.dynamicresources.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * This class consists exclusively of static methods that use reflection to
 * obtain a variety of field and method names or {@link Field} and {@link Method}
 * objects. To reduce usage of reflection api, reuse objects
 * when possible and limit number of field and method lookups to minimum.
 *
 * @see #getField(Object, String)
 * @see #getMethod(Object, String, Class[])
 */
public final class ReflectionUtils {

    /**
     * Searches for a field in a class hierarchy of an object.
     *
     * @param object    the Object to search for the field
     * @param fieldName the name of searched field
     * @return a field if it is found
     * @throws NoSuchFieldException no such class field
     */
    public static Field getField(final Object object, final String fieldName) throws NoSuchFieldException {
        // Lookup starts at the runtime class, not the declared type, and walks up through
        // superclasses.
        Class<?> clazz = object.getClass();

        while (clazz != null) {
            try {
                // getDeclaredField sees private fields of this class only, hence the manual walk
                // up the hierarchy.
                Field field = clazz.getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    // Access is opened so private and protected fields can be read or written by
                    // callers.
                    field.setAccessible(true);
                }
                return field;
            } catch (final NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }

        // Reached only after Object's superclass (null) has been searched without a match.
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + object.getClass());
    }

    /**
     * Searches for a method in a class hierarchy of an object.
     *
     * @param object     the Object to search for the method
     * @param methodName the name of searched method
     * @param paramTypes searched method paramtypes
     * @return a method if it is found
     * @throws NoSuchMethodException no such class method
     */
    public static Method getMethod(final Object object, final String methodName, Class<?>... paramTypes)
            throws NoSuchMethodException {
        Class<?> clazz = object.getClass();

        while (clazz != null) {
            try {
                // Parameter types must match exactly; a subclass argument type will not match a
                // declared supertype.
                Method method = clazz.getDeclaredMethod(methodName, paramTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }

        // Overloads with other parameter lists are not considered; the message lists the requested
        // types.
        throw new NoSuchMethodException("Method " + methodName + " with parameters " +
                Arrays.asList(paramTypes) + " not found in " + object.getClass());
    }
}
