/*
 * Class-level annotation kept at runtime that holds a required string value and a lazyLoad flag
 * that is off by default. It also holds loading and error strings that default to empty.
 */
package tiny.lib.misc.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Documented
@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ContentLayout {
	@NotNull
	String value();

	boolean lazyLoad() default false;

	@NotNull
	String loading() default "";

	@NotNull
	String error() default "";
}
