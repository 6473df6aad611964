/*
 * Reads a named field from an object through reflection, searching its whole class chain.
 */
package net.torverex.android.ar;

import java.lang.reflect.Field;

/** Reads a private field, for the few states no view shows. */
public class Whitebox {
    /**
     * Walks from the runtime class up through its superclasses, so inherited private fields are
     * found; the subclass field wins on a name clash. Throws NoSuchFieldException when no class
     * declares the name.
     */
    public static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Does the same lookup, but rethrows any failure as an IllegalStateException that wraps the
     * cause.
     */
    public static Object unchecked(Object target, String name) {
        try {
            return field(target, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
