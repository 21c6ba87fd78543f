/*
 * Field annotation kept at runtime that holds a required string value and a bindOnClick flag,
 * which stays false unless it is set explicitly.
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
public @interface BindView {
	@NotNull
	String value();
	boolean bindOnClick() default false;
}
