// Stand-in for the Niagara framework: one value of a @NiagaraEnum range.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Range
{
  String value();
  int ordinal() default -1;
}
