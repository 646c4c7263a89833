package jp.ac.prilevik.gamesoft.a_sanjo15;

import java.lang.reflect.Field;

/** Reads a scene's private field, for tests that check what a scene holds. */
final class Reflect {
    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        // getDeclaredField sees only the class's own fields, so the search walks up to inherited
        // ones.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // No class in the chain declares the name.
        throw new AssertionError("no field " + name);
    }
}
