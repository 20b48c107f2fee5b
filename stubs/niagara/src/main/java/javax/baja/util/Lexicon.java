// Stand-in for the Niagara framework: a module's lexicon (the code only makes one).
package javax.baja.util;

public class Lexicon
{
  public static Lexicon make(Class cls) { return new Lexicon(); }
}
