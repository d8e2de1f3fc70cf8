// Stand-in for io.realm.annotations.PrimaryKey (realm-android-library): its native library is
// Android's own and can't load on this JVM host. Marks the field the in-memory Realm keys objects by.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
