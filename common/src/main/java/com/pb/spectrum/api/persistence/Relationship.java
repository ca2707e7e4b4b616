package com.pb.spectrum.api.persistence;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Relationship {

	String type() default "";

	Lifecycle lifecycle() default Lifecycle.REFERENCED;

	/**
	 * REFERENCED relates to a node stored on its own; EMBEDDED is stored within its owner.
	 */
	enum Lifecycle {
		REFERENCED, EMBEDDED
	}
}
