/*
 * Checked exception type with no members of its own.
 */
package com.google.android.vending.licensing.a;

public final class b
        extends Exception
{
}
