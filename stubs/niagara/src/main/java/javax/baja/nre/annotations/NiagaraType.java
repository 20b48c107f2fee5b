// Stand-in for the Niagara framework: marks a Niagara type (read by the slot-o-matic, not at run time).
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface NiagaraType
{
}
