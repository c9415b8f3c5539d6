// Stand-in for Firebase's DataSnapshot: one node of the JSON tree.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The child nodes in Firebase key order: integer keys numerically first, then the rest as strings. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject json) {
            List<String> keys = new ArrayList<>();
            json.keys().forEachRemaining(keys::add);
            keys.sort(DataSnapshot::compareKeys);
            for (String key : keys) {
                Object child = json.opt(key);
                children.add(new DataSnapshot(child == JSONObject.NULL ? null : child));
            }
        }
        return children;
    }

    /** An object node becomes a new cls (no-arg constructor) whose public fields are filled by name. */
    public <T> T getValue(Class<T> cls) {
        if (!(value instanceof JSONObject json)) {
            return cls.cast(value);
        }
        try {
            T result = cls.getDeclaredConstructor().newInstance();
            for (Field field : cls.getFields()) {
                Object v = json.opt(field.getName());
                if (v != null && v != JSONObject.NULL && !Modifier.isStatic(field.getModifiers())) {
                    field.set(result, field.getType() == String.class ? String.valueOf(v) : v);
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot convert to " + cls.getName(), e);
        }
    }

    private static int compareKeys(String a, String b) {
        boolean aInt = a.matches("-?\\d{1,9}");
        boolean bInt = b.matches("-?\\d{1,9}");
        if (aInt && bInt) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        return aInt ? -1 : bInt ? 1 : a.compareTo(b);
    }
}
