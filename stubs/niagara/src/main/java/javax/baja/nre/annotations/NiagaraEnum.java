// Stand-in for the Niagara framework: declares the range of a frozen enum.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface NiagaraEnum
{
  Range[] range() default {};
}
