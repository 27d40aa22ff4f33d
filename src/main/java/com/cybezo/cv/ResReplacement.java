/*
 * Lets a host map each replaceable text kind to its own resource id, one lookup per text.
 */
package com.cybezo.cv;

/**
 * Lets an app give its own resources for the scan screens' texts; a result of 0 or less keeps the
 * library's own.
 */
public interface ResReplacement {
    int getResId(ResType resType);
}
