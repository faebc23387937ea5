// Part of the Firebase Realtime Database stand-in: the tree's values, paths, ordering and their mapping to Java objects.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

/**
 * Nodes are null (absent), Map (children, never empty), String, Long, Double or Boolean. Nodes
 * are never changed once made: a write copies the maps along its path.
 */
final class Values {
    static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;
    private static final Map<Class<?>, Map<String, Property>> PROPERTIES = new ConcurrentHashMap<>();

    private Values() {
    }

    // ---- paths and the tree

    static String join(String base, String relative) {
        StringBuilder path = new StringBuilder(base);
        for (String segment : relative.split("/")) {
            if (segment.isEmpty()) continue;
            if (path.length() > 0) path.append('/');
            path.append(segment);
        }
        return path.toString();
    }

    /** True when path is parent or lies below it. */
    static boolean contains(String parent, String path) {
        return parent.isEmpty() || path.equals(parent) || path.startsWith(parent + "/");
    }

    static String url(String root, String path) {
        return HttpUrl.get(root).newBuilder().addPathSegments(path.isEmpty() ? ".json" : path + ".json").build().toString();
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, String path) {
        for (String segment : path.isEmpty() ? new String[0] : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(segment);
        }
        return node;
    }

    static Object set(Object node, String path, Object value) {
        return set(node, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
    }

    @SuppressWarnings("unchecked")
    private static Object set(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) return value;
        Map<String, Object> map = node instanceof Map ? new LinkedHashMap<>((Map<String, Object>) node) : new LinkedHashMap<>();
        Object child = set(map.get(segments[index]), segments, index + 1, value);
        if (child == null) map.remove(segments[index]);
        else map.put(segments[index], child);
        return map.isEmpty() ? null : map;
    }

    // ---- ordering

    /** Keys that are 32-bit integers come first, by number; the rest follow as strings. */
    static int compareKeys(String a, String b) {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    /** Firebase's order across types: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    /** The query's children in its order, limited to those at or after its start. */
    @SuppressWarnings("unchecked")
    static LinkedHashMap<String, Object> children(Object node, Query query) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (node instanceof Map) entries.addAll(((Map<String, Object>) node).entrySet());
        entries.sort((a, b) -> {
            int order = query.orderBy == null ? 0
                    : compareValues(get(a.getValue(), query.orderBy), get(b.getValue(), query.orderBy));
            return order != 0 ? order : compareKeys(a.getKey(), b.getKey());
        });
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            if (query.orderBy != null && query.start != null
                    && compareValues(get(entry.getValue(), query.orderBy), query.start) < 0) continue;
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /** What a value listener on the query sees. */
    static Object view(Object node, Query query) {
        if (query.orderBy == null) return node;
        Map<String, Object> children = children(node, query);
        return children.isEmpty() ? null : children;
    }

    /** 20 characters: the time in 8, then 12 random ones counted up within one millisecond. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now != lastPushTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
            lastPushTime = now;
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now >>>= 6) key[i] = PUSH_CHARS.charAt((int) (now & 63));
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    // ---- Java objects to tree values

    static Object parse(String json) {
        return GSON.fromJson(json, Object.class);
    }

    @SuppressWarnings("unchecked")
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 9007199254740992.0 ? (Object) (long) number : (Object) number;
        }
        // Short and Byte become longs here; the library throws DatabaseException for number types
        // other than int, long, float and double.
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else if (value instanceof Collection) {
            // Any Collection is written here; the library serializes only Lists and throws
            // DatabaseException for other collections.
            int index = 0;
            for (Object item : (Collection<Object>) value) putChild(map, String.valueOf(index++), toTree(item));
        } else {
            // Arrays land here and, having no properties, become null; the library throws
            // DatabaseException when asked to serialize an array.
            for (Map.Entry<String, Property> entry : properties(value.getClass()).entrySet()) {
                Property property = entry.getValue();
                try {
                    if (property.getter != null) putChild(map, entry.getKey(), toTree(property.getter.invoke(value)));
                    else if (property.field != null) putChild(map, entry.getKey(), toTree(property.field.get(value)));
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Could not read " + entry.getKey() + " of " + value.getClass().getName());
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object child) {
        if (child != null) map.put(key, child);
    }

    // ---- tree values to Java objects

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type) {
        if (value == null) return null;
        if (type instanceof WildcardType) return convert(value, ((WildcardType) type).getUpperBounds()[0]);
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        Type[] arguments = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (raw == Object.class) return value;
        if (raw == String.class) {
            if (value instanceof String) return value;
        } else if (raw == Boolean.class || raw == boolean.class) {
            if (value instanceof Boolean) return value;
        } else if (raw == Long.class || raw == long.class) {
            if (value instanceof Long) return value;
            if (value instanceof Double && Math.abs((Double) value) <= Long.MAX_VALUE) return ((Double) value).longValue();
        } else if (raw == Integer.class || raw == int.class) {
            if (value instanceof Number && ((Number) value).doubleValue() >= Integer.MIN_VALUE
                    && ((Number) value).doubleValue() <= Integer.MAX_VALUE) return ((Number) value).intValue();
        } else if (raw == Double.class || raw == double.class) {
            if (value instanceof Number) return ((Number) value).doubleValue();
        } else if (raw == Float.class || raw == float.class) {
            if (value instanceof Number) return ((Number) value).floatValue();
        } else if (raw.isEnum()) {
            if (value instanceof String) {
                try {
                    return Enum.valueOf((Class) raw, (String) value);
                } catch (IllegalArgumentException e) {
                    throw new DatabaseException("No enum constant " + value + " in " + raw.getName());
                }
            }
        } else if (value instanceof Map) {
            Map<String, Object> node = (Map<String, Object>) value;
            List<String> keys = new ArrayList<>(node.keySet());
            keys.sort(Values::compareKeys);
            // The map's key type is not checked; the library throws DatabaseException unless map
            // keys are Strings.
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (String key : keys) map.put(key, convert(node.get(key), arguments == null ? Object.class : arguments[1]));
                return map;
            }
            // Any Collection type gets an ArrayList here; the library reads only into Lists and
            // throws for other collection types.
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                for (String key : keys) list.add(convert(node.get(key), arguments == null ? Object.class : arguments[0]));
                return list;
            }
            return toBean(node, raw);
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + raw.getName());
    }

    private static Object toBean(Map<String, Object> node, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName() + " has no constructor without arguments");
        }
        Map<String, Property> properties = properties(type);
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            Property property = properties.get(entry.getKey());
            // The library logs a warning for such a key unless the class carries
            // IgnoreExtraProperties.
            if (property == null) continue;
            try {
                if (property.setter != null) {
                    property.setter.invoke(bean, convert(entry.getValue(), property.setter.getGenericParameterTypes()[0]));
                } else if (property.field != null) {
                    property.field.set(bean, convert(entry.getValue(), property.field.getGenericType()));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not set " + entry.getKey() + " of " + type.getName());
            }
        }
        return bean;
    }

    private static final class Property {
        Method getter;
        Method setter;
        Field field;
    }

    /**
     * Bean properties by stored key: getX/isX/setX methods and public fields, renamed by
     * PropertyName; Exclude on the accessor or on a field of the same name leaves one out.
     */
    private static Map<String, Property> properties(Class<?> type) {
        return PROPERTIES.computeIfAbsent(type, c -> {
            Map<String, Property> properties = new LinkedHashMap<>();
            Set<String> excluded = new HashSet<>();
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) continue;
                    if (field.isAnnotationPresent(Exclude.class)) excluded.add(field.getName());
                    else if (Modifier.isPublic(modifiers)) property(properties, field.getName(), field.getAnnotation(PropertyName.class)).field = field;
                }
            }
            for (Method method : c.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) continue;
                String name = method.getName();
                int count = method.getParameterCount();
                Class<?> returns = method.getReturnType();
                String base;
                if (count == 0 && name.startsWith("get") && name.length() > 3 && returns != void.class) base = name.substring(3);
                else if (count == 0 && name.startsWith("is") && name.length() > 2 && (returns == boolean.class || returns == Boolean.class)) base = name.substring(2);
                else if (count == 1 && name.startsWith("set") && name.length() > 3) base = name.substring(3);
                else continue;
                String plain = Character.toLowerCase(base.charAt(0)) + base.substring(1);
                if (method.isAnnotationPresent(Exclude.class) || excluded.contains(plain)) continue;
                Property property = property(properties, plain, method.getAnnotation(PropertyName.class));
                if (count == 0) property.getter = method;
                else property.setter = method;
            }
            return properties;
        });
    }

    private static Property property(Map<String, Property> properties, String name, PropertyName rename) {
        return properties.computeIfAbsent(rename != null ? rename.value() : name, key -> new Property());
    }
}
