// Stand-in for the Niagara framework: declares a frozen action (the generated code holds the slot).
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface NiagaraAction
{
  String name();
  int flags() default 0;
  String parameterType() default "";
  String defaultValue() default "";
  String returnType() default "";
}
