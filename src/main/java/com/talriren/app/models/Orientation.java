/*
 * Names two directions, with ordinals VERTICAL 0 and HORIZONTAL 1.
 */
package com.talriren.app.models;

public enum Orientation {
    VERTICAL, HORIZONTAL
}
