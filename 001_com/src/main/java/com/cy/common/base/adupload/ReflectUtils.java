package com.cy.common.base.adupload;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Reads private fields of SDK objects. */
public class ReflectUtils {
    public interface FieldFilter {
        boolean accept(Field field);
    }

    /** The value of the field [name] declared by the object's class or a superclass; null if absent. */
    public static Object getFieldValue(Object target, String name) {
        if (target == null) return null;
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /** The values of the fields the object's class declares that pass the filter (all when it is null). */
    public static List<Object> getFieldValues(Object target, FieldFilter filter) {
        List<Object> values = new ArrayList<>();
        if (target == null) return values;
        for (Field f : target.getClass().getDeclaredFields()) {
            if (filter != null && !filter.accept(f)) continue;
            try {
                f.setAccessible(true);
                values.add(f.get(target));
            } catch (Throwable ignored) {
            }
        }
        return values;
    }
}
