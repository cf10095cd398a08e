// Stand-in for the Niagara framework's SortUtil: sorts Comparable elements.
package javax.baja.nre.util;

import java.util.Arrays;

public final class SortUtil
{
  public static void sort(Object[] a) { Arrays.sort(a); }
}
