/*
 * Holds the binding variable ids; 0 is the only one.
 */
package com.zaltavio.app.ezzerecharge;

public class BR
{

    public static final int _all = 0;
}
