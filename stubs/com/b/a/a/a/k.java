/*
 * Stand-in for a one-method weigher interface of an obfuscated outside cache library, as
 * implemented by cache/BitmapSizer: a(value) gives the value's weight.
 */
package com.b.a.a.a;

public interface k<V> {

    int a(V value);
}
