// Stand-in for the Niagara framework: array helpers.
package com.tridium.util;

import java.util.Arrays;

public final class ArrayUtil
{
  /** A copy one longer, ending with o, of the same array type. */
  public static Object[] addOne(Object[] a, Object o)
  {
    Object[] b = Arrays.copyOf(a, a.length + 1);
    b[a.length] = o;
    return b;
  }
}
