/*
 * Declares an empty class with no members.
 */
package com.zaltavio.app.ezzerecharge;

public class DataBindingInfo {}
