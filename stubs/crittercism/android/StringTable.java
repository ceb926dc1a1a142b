// Stand-in for the Crittercism SDK's table of user-visible strings (looked up by number).
package crittercism.android;

import android.util.SparseArray;

public final class StringTable {
  private static final SparseArray<String> strings = new SparseArray<String>();

  static {
    strings.put(29, "Loading...");
  }

  public static String getString(int id) {
    return strings.get(id, "");
  }
}
