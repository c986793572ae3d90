/*
 * Collects the values of a class's static final String fields that carry FilterAction with
 * isSupport true. Fields failing any check, or whose value cannot be read, are skipped silently.
 */
package com.evbefen.xiaomi.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Stack;

public class StaticReflectUtils {

    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FilterAction{
        boolean isSupport() default true;
    }

    public static List<String> getActionList(Class<?> cls) {

        // The Stack is used only as a List, and its order follows getDeclaredFields, which the JVM
        // does not guarantee.
        List<String> ls = new Stack<String>();
        Field[] fields = cls.getDeclaredFields();
        for (Field f : fields) {
            int nMod = f.getModifiers();
            // Requires the declared type to be exactly String, so other field types are never
            // read.
            if (Modifier.isFinal(nMod) && Modifier.isStatic(nMod) && f.getGenericType() == String.class) {

                FilterAction jf = f.getAnnotation(FilterAction.class);
                if (jf != null && jf.isSupport()) {
                    try {
                        // Passing null works only for static fields. setAccessible is never
                        // called, so a private field throws here, as does a null value, and the
                        // field is dropped.
                        String action = f.get(null).toString();
                        ls.add(action);
                    } catch (Exception e) {
                    }
                }
            }

        }
        return ls;

    }

}
