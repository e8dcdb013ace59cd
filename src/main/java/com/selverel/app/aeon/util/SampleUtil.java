/*
 * Declares an empty public class with no fields or methods.
 */
package com.selverel.app.aeon.util;

public class SampleUtil {
}
