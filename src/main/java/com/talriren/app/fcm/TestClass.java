/*
 * Declares an empty class with no fields or methods.
 */
package com.talriren.app.fcm;

public class TestClass {
}
