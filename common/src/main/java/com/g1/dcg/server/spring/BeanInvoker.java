/*
 * Single-method interface that takes a bean name, a method name and arguments, and returns an
 * Object.
 */
package com.g1.dcg.server.spring;

public interface BeanInvoker {

	Object invoke(String beanName, String methodName, Object... params) throws NoSuchMethodException, IllegalAccessException;
}
