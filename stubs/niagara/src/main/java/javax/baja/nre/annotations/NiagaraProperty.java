// Stand-in for the Niagara framework: declares a frozen property (the generated code holds the slot).
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
@Repeatable(NiagaraProperties.class)
public @interface NiagaraProperty
{
  String name();
  String type();
  String defaultValue();
  int flags() default 0;
  Facet[] facets() default {};
}
