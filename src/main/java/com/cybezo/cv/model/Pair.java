/*
 * Holds two public, mutable values of independent types, and callers read or replace either field
 * directly.
 */
package com.cybezo.cv.model;

/**
 * Two values; second may be replaced after construction.
 */
public class Pair<F, S> {
    public F first;
    public S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
