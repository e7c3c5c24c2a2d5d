/*
 * Names three order states, with ordinals COMPLETED 0, ACTIVE 1 and INACTIVE 2.
 */
package com.talriren.app.models;

public enum OrderStatus {
    COMPLETED, ACTIVE, INACTIVE
}
