/*
 * Field annotation kept at runtime that carries a BindMiscType; ExActivity tags its contentView
 * and actionBar fields with it.
 */
package tiny.lib.misc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface BindMisc {
	@NotNull
	public BindMiscType value();
}
