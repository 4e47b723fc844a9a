/*
 * Runtime-retained field annotation naming a preference key and, for lists, an element type, so
 * reflection can read both while the app runs.
 */
package app.prefs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PreferenceField {
    String key();
    /**
     * Read only for List fields; String or Integer selects how load parses the stored text.
     */
    Class<?> elementType() default Object.class;
}
