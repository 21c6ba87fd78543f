/*
 * Field annotation kept at runtime that holds a required string value and three flags. required
 * defaults to true, while bindOnChanged and bindOnClick default to false, so callers must opt in
 * to those.
 */
package tiny.lib.misc.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NotNull;

@Documented
@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface BindPreference {
	@NotNull
	String value();
	boolean required() default true;
	boolean bindOnChanged() default false;
	boolean bindOnClick() default false;
}
