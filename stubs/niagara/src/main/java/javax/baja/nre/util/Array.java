// Stand-in for the Niagara framework: an untyped growable array.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.Comparator;

public class Array
{
  public void add(Object o) { list.add(o); }

  public Object get(int i) { return list.get(i); }

  public int size() { return list.size(); }

  public Array sort(Comparator c)
  {
    list.sort(c);
    return this;
  }

  private final ArrayList<Object> list = new ArrayList<>();
}
