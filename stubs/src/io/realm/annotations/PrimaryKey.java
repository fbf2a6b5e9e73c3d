// Stand-in for the Realm database library (io.realm), not served here: marks the field objects are upserted by.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** FIELD only, so kotlinc puts it on a property's backing field, where the store reads it. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PrimaryKey {
}
