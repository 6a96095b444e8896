/*
 * Stand-in for the platform's internal com.android.internal.util.Predicate, which Android removed
 * at API 30 and which ACRA 4.9.2 still loads when it starts; the interface is all it needs.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
