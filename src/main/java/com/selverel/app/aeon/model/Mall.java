package com.selverel.app.aeon.model;

/**
 * A mall; no caller reads or sets any of its fields yet.
 */
public class Mall {
}
