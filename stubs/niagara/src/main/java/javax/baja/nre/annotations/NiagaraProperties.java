// Stand-in for the Niagara framework: holds several @NiagaraProperty.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface NiagaraProperties
{
  NiagaraProperty[] value();
}
