/*
 * Declares an empty model class with no fields, methods or behaviour.
 */
package com.selverel.app.aeon.model;

public class SampleModel {

}
