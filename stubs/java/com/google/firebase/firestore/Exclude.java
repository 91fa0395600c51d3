// Stand-in for Firestore's @Exclude annotation (firebase-firestore is not served): marks members the
// mapper leaves out. The in-process replacement maps with Gson, which skips the static ones anyway.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ignored by toObject's Gson mapping; Firestore's mapper honours it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Exclude {
}
