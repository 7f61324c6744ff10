/* Part of the Firebase Database stand-in: turns POJOs into tree values and back, through getters and setters. */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

class Mapper {

    /** A tree value for the object: null (nothing to store), a leaf or a node. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        TreeMap<String, Object> node = FirebaseDatabase.newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            // A List or array has no matching public getters, so it yields an empty node and
            // stores nothing, whereas Firebase stores a list under index keys.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                // Only get-prefixed getters count. Firebase also reads public fields and
                // is-prefixed boolean getters, and it honours @Exclude and @PropertyName; this
                // stub does none of these.
                if (name.startsWith("get") && name.length() > 3 && method.getParameterCount() == 0
                        && !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                    try {
                        put(node, property(name), method.invoke(value));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("Cannot read " + name + " of " + value.getClass().getName(), e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(TreeMap<String, Object> node, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            node.put(key, tree);
        }
    }

    /** The tree value as the given type; numbers convert to the type asked for. */
    static Object fromTree(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == Object.class || Map.class.isAssignableFrom(type)) {
            return value;
        }
        if (type == String.class) {
            return value instanceof Map ? fail(value, type) : String.valueOf(value);
        }
        if (type == Boolean.class || type == boolean.class) {
            return value instanceof Boolean ? value : fail(value, type);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Integer.class || type == int.class) {
                return number.intValue();
            } else if (type == Long.class || type == long.class) {
                return number.longValue();
            } else if (type == Double.class || type == double.class) {
                return number.doubleValue();
            } else if (type == Float.class || type == float.class) {
                return number.floatValue();
            } else if (type == Short.class || type == short.class) {
                return number.shortValue();
            } else if (type == Byte.class || type == byte.class) {
                return number.byteValue();
            }
        }
        if (type.isEnum() && value instanceof String) {
            return enumValue(type, (String) value);
        }
        if (!(value instanceof Map)) {
            return fail(value, type);
        }
        Map<String, Object> node = FirebaseDatabase.castNode(value);
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Method method : type.getMethods()) {
                String name = method.getName();
                // Only setters are used, so public fields are never filled, unlike in Firebase.
                if (name.startsWith("set") && name.length() > 3 && method.getParameterCount() == 1
                        && !Modifier.isStatic(method.getModifiers())) {
                    Object child = fromTree(node.get(property(name)), method.getParameterTypes()[0]);
                    if (child != null) {
                        method.invoke(object, child);
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make a " + type.getName() + " from " + value, e);
        }
    }

    /** getUser_id -> user_id, getTimeStamp -> timeStamp (also for setters). */
    private static String property(String methodName) {
        return Character.toLowerCase(methodName.charAt(3)) + methodName.substring(4);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    private static Object fail(Object value, Class<?> type) {
        throw new IllegalArgumentException("Cannot convert " + value + " to " + type.getName());
    }
}
