/*
 * Class-level annotation kept at runtime that holds a required string value and three optional
 * ways to name a preference: a plain string, a resource id that defaults to 0, and a resource-name
 * string.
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
public @interface PreferencesXml {
	@NotNull
	String value();

	@NotNull
	String prefName() default "";

	int prefNameResId() default 0;

	@NotNull
	String prefNameResIdName() default "";
}
