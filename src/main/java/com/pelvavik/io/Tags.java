/*
 * Defines a closed set of two tag constants.
 */
package com.pelvavik.io;

public enum Tags {
    AndroidRuntime,
    REPORT
}
