/*
 * Looks up classes, fields and no-argument methods by name through reflection, caching each hit in
 * a ConcurrentHashMap. Every lookup and access swallows exceptions and reports failure as null, or
 * as 0 for int fields, so callers can't tell a missing member from a null or zero value. Misses
 * are never cached, so a failed lookup repeats its full search on every call.
 */
package app.session;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectionUtils {
    public static Map<String, Field> fieldCache = new ConcurrentHashMap<String, Field>();
    public static Map<String, Class> classCache = new ConcurrentHashMap<>();
    public static Map<String, Method> methodCache = new ConcurrentHashMap<>();

    /**
     * The key depends only on the member name and the class name, not on the Class object. Classes
     * with the same name from different loaders therefore share an entry.
     */
    public static String cacheKey(String memberName, Class classObj) {
        return memberName + "#" + classObj.getName();
    }

    /**
     * Class.forName uses the caller's class loader and initializes the class on its first load.
     */
    public static Class getClassByName(String className) {
        Class classObj = null;

        classObj = classCache.get(className);
        if (classObj == null) {
            try {
                classObj = Class.forName(className);
                classCache.put(className, classObj);
            } catch (Exception e) {

            }
        }

        return classObj;
    }

    /**
     * Only no-argument methods are looked up. Null comes back when none is found, when invoke
     * throws, or when the method itself returns null.
     */
    public static Object invokeMethod(Object targetObj, String methodName, Object... params) {
        Object res = null;

        Method method = findMethod(methodName, targetObj);
        if (method == null) return null;
        try {
            res = method.invoke(targetObj, params);
        } catch (Exception e) {

        }

        return res;
    }

    /**
     * A null targetObj throws inside the try and also yields null. setAccessible runs on every
     * call, whether or not the field came from the cache.
     */
    public static Object getFieldValue(String fieldName, Object targetObj) {
        try {
            Field field = findField(fieldName, targetObj.getClass());
            if (field == null) return null;
            field.setAccessible(true);
            return field.get(targetObj);
        } catch (Exception e) {

        }

        return null;
    }

    public static void cacheField(String fieldName, Class classObj, Field field) {
        fieldCache.put(cacheKey(fieldName, classObj), field);
    }

    public static int getIntFieldValue(String fieldName, Object targetObj) {
        try {
            Field field = findField(fieldName, targetObj.getClass());
            if (field == null) return 0;
            field.setAccessible(true);
            Object value = field.get(targetObj);
            // A value that is not an Integer yields 0 as well.
            if (!(value instanceof Integer)) return 0;
            return ((Integer)value).intValue();
        } catch (Exception e) {

        }

        return 0;
    }

    /**
     * Searches declared fields of any access from classObj up to, but not including, Object. A hit
     * in a superclass is cached under the requested class: asking for mWindow on a subclass stores
     * the key "mWindow#" plus the subclass name, and the next call skips the walk.
     */
    public static Field findField(String fieldName, Class classObj) {
        Field f = getCachedField(fieldName, classObj);
        if (f != null) return f;

        // walk up the hierarchy, but cache under the class that was asked for
        Class current = classObj;
        while (current != Object.class) {
            Field[] fields = current.getDeclaredFields();
            for (Field field : fields) {
                if (fieldName.equals(field.getName())) {
                    cacheField(fieldName, classObj, field);
                    return field;
                }
            }

            current = current.getSuperclass();
        }

        return null;
    }

    public static Field getCachedField(String fieldName, Class classObj) {
        return ReflectionUtils.fieldCache.get(cacheKey(fieldName, classObj));
    }

    public static Method findMethod(String methodName, Object targetObj) {
        return findMethodInClass(methodName, targetObj.getClass());
    }

    /**
     * Uses the same key as cacheKey, but in a separate map, so a field and a method with the same
     * name do not collide.
     */
    public static Method findMethodInClass(String methodName, Class classObj) {
        String key = cacheKey(methodName, classObj);
        Method method = null;

        method = ReflectionUtils.methodCache.get(key);
        if (method != null) return method;

        // getMethod finds public methods, including inherited ones. getDeclaredMethod is the
        // fallback for non-public methods declared on classObj itself, so non-public inherited
        // methods are not found.
        try {
            method = classObj.getMethod(methodName, new Class[0]);
            ReflectionUtils.methodCache.put(key, method);
        } catch (Exception e) {

        }

        if (method == null) {
            try {
                method = classObj.getDeclaredMethod(methodName, new Class[0]);
                ReflectionUtils.methodCache.put(key, method);
            } catch (Exception e) {

            }
        }

        // The accessible flag is set on the same object that went into the cache, so later cached
        // returns can skip this step.
        if (method != null) {
            try {
                method.setAccessible(true);
            } catch (Exception e) {

            }
        }

        return method;
    }
}
