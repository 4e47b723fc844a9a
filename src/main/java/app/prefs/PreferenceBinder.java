/*
 * Copies values between public fields marked with PreferenceField and SharedPreferences keys,
 * choosing the getter or putter by each field's declared type. load reads into an object and
 * persist writes one through an editor; both walk into non-null, non-static public fields that
 * lack the annotation, so nested settings objects share the same preferences. Lists are stored as
 * a single string joined by '|'. Any reflection or parse failure is rethrown as a
 * RuntimeException.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PreferenceBinder {
    /**
     * Fills annotated public fields from prefs, using each field's current value as the default
     * when a key is absent. A stored list replaces the list's contents. Static fields are not
     * recursed into.
     */
    public static <T> T load(SharedPreferences prefs, T target) {
        try {
            // getFields returns only public fields, inherited ones included, so annotated fields
            // that are not public are ignored.
            for(Field field : target.getClass().getFields())
                if(field.isAnnotationPresent(PreferenceField.class)) {
                    PreferenceField annotation = field.getAnnotation(PreferenceField.class);
                    String key = annotation.key();
                    Class<?> elementType = annotation.elementType();
                    
                         // Passing the current value as the default leaves a field unchanged when
                         // its key is absent.
                         if(field.getType() == int.class)    field.set(target, prefs.getInt   (key, field.getInt   (target)));
                    else if(field.getType() == float.class)  field.set(target, prefs.getFloat (key, field.getFloat (target)));
                    else if(field.getType() == long.class)   field.set(target, prefs.getLong  (key, field.getLong  (target)));
                    else if(field.getType() == boolean.class)field.set(target, prefs.getBoolean(key, field.getBoolean(target)));
                    else if(field.getType() == String.class) field.set(target, prefs.getString (key, (String) field.get(target)));
                    else if(field.getType() == List.class && elementType == String.class && prefs.contains(key)) {
                        ((List<String>) field.get(target)).clear();
                        ((List<String>) field.get(target)).addAll(storedItems(prefs, key));
                    } else if(field.getType() == List.class && elementType == Integer.class && prefs.contains(key)) {
                        ((List<Integer>) field.get(target)).clear();
                        for(String id : storedItems(prefs, key))
                            ((List<Integer>) field.get(target)).add(TextUtils.isEmpty(id) ? 0 : Integer.parseInt(id));
                    }
                } else if(field.get(target) != null && !Modifier.isStatic(field.getModifiers()) && Object.class.isAssignableFrom(field.getType()))
                        load(prefs, field.get(target));
                
            return target;
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A stored list's items; the empty string that write stores for an empty list gives none.
     */
    private static List<String> storedItems(SharedPreferences prefs, String key) {
        String joined = prefs.getString(key, "");
        // The -1 limit keeps trailing empty items, so "a|" gives ["a", ""] rather than ["a"].
        return joined.isEmpty() ? new ArrayList<String>() : Arrays.asList(joined.split("\\|", -1));
    }

    /**
     * Mirrors load's type dispatch and recursion, putting each value into the editor without
     * committing.
     */
    private static void write(SharedPreferences.Editor prefs, Object target) {
        try {
            for(Field field : target.getClass().getFields())
                if(field.isAnnotationPresent(PreferenceField.class)) {
                    String key = field.getAnnotation(PreferenceField.class).key();

                         if(field.getType() == int.class)    prefs.putInt   (key, field.getInt    (target));
                    else if(field.getType() == float.class)  prefs.putFloat (key, field.getFloat  (target));
                    else if(field.getType() == long.class)   prefs.putLong  (key, field.getLong   (target));
                    else if(field.getType() == boolean.class)prefs.putBoolean(key, field.getBoolean(target));
                    else if(field.getType() == String.class) prefs.putString(key, (String) field.get(target));
                    else if(field.getType() == List.class)   prefs.putString(key, TextUtils.join("|", (List<?>) field.get(target)));
                } else if(field.get(target) != null && !Modifier.isStatic(field.getModifiers()) && Object.class.isAssignableFrom(field.getType()))
                    write(prefs, field.get(target));

        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void persist(SharedPreferences prefs, Object dataSource) {
        try {
            SharedPreferences.Editor ed = prefs.edit();
            write(ed, dataSource);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background; a failure inside write throws before this, so nothing is committed.
            ed.apply();
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
}
