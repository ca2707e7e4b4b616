/*
 * Checks, by reflection, that each listed proxy class passes calls through to a provider it is
 * given. For each class, a dynamic-proxy delegate that records calls is installed through the
 * proxy's setter. Every method of the provider interface is then invoked on the proxy with sample
 * arguments. The test checks that the delegate saw the same method and arguments and that its
 * answer came back, then makes it throw and checks that the same exception reaches the caller. The
 * delegate's handler and the test loop share four fields, so answer and failure must be set before
 * each invoke.
 */
package com.pb.spectrum.platform.server.transaction.integration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.pb.spectrum.platform.server.transaction.integration.bundle.ResourceBundleTransactionProviderProxy;
import com.pb.spectrum.platform.server.transaction.integration.history.HistoryTransactionProviderProxy;
import com.pb.spectrum.platform.server.transaction.integration.job.JobTransactionProviderProxy;
import com.pb.spectrum.platform.server.transaction.integration.processflow.ProcessFlowTransactionProviderProxy;
import com.pb.spectrum.platform.server.transaction.integration.report.ReportTransactionProviderProxy;
import com.pb.spectrum.platform.server.transaction.integration.service.ServiceLoggingTransactionProviderProxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

/**
 * Each proxy must hand every call of its provider interface, with its arguments, to the provider
 * handed in, and give back that provider's result or exception.
 */
public class ProviderProxiesTest {

    /**
     * Each class's first implemented interface is taken as its provider interface, and each class
     * needs a public no-argument constructor.
     */
    private static final Class<?>[] PROXIES = {HistoryTransactionProviderProxy.class, JobTransactionProviderProxy.class,
        ResourceBundleTransactionProviderProxy.class, ReportTransactionProviderProxy.class,
        ProcessFlowTransactionProviderProxy.class, ServiceLoggingTransactionProviderProxy.class};

    /**
     * Written by the delegate's handler on each call and read back by the assertions; failure,
     * when non-null, makes the handler throw instead of returning answer.
     */
    private Method called;
    private Object[] calledWith;
    private Object answer;
    private Throwable failure;

    @Test
    public void proxiesForwardCallsArgumentsResultsAndExceptions() throws Exception {
        for (Class<?> proxyClass : PROXIES) {
            Class<?> provider = proxyClass.getInterfaces()[0];
            Object delegate = Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[] {provider}, (proxy, method, args) -> {
                called = method;
                calledWith = args;
                if (failure != null) {
                    throw failure;
                }
                return answer;
            });
            Object proxy = proxyClass.getConstructor().newInstance();
            // The setter must be named "set" plus the interface's simple name and take that
            // interface as its only parameter.
            proxyClass.getMethod("set" + provider.getSimpleName(), provider).invoke(proxy, delegate);
            // getMethods also returns methods the interface inherits, so those are checked too.
            for (Method method : provider.getMethods()) {
                Object[] args = new Object[method.getParameterCount()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = sample(method.getParameterTypes()[i], i);
                }
                // Position 9 keeps the result apart from argument samples, for example an int
                // result of 20 against 11 for the first int argument.
                answer = sample(method.getReturnType(), 9);
                // Cleared so a failure left from the previous method does not make this call
                // throw.
                failure = null;
                Object result = method.invoke(proxy, args);
                assertEquals(method, called);
                // A dynamic proxy's handler receives null rather than an empty array for methods
                // without parameters.
                assertArrayEquals(method.toString(), args.length == 0 ? null : args, calledWith);
                // Primitive results come back boxed again, so only equality can be checked; other
                // results must be the very same object.
                if (method.getReturnType().isPrimitive()) {
                    assertEquals(method.toString(), answer, result);
                } else {
                    assertSame(method.toString(), answer, result);
                }

                Class<?>[] declared = method.getExceptionTypes();
                // Builds the last declared exception type through its String constructor, so that
                // type needs one; methods with no declared exceptions get an unchecked exception
                // instead.
                failure = declared.length > 0 ? (Throwable) declared[declared.length - 1].getConstructor(String.class).newInstance("x")
                        : new IllegalStateException("x");
                try {
                    method.invoke(proxy, args);
                    fail(method.toString());
                } catch (InvocationTargetException e) {
                    // Method.invoke wraps whatever the proxy throws, so the cause must be the
                    // exact object the delegate threw.
                    assertSame(method.toString(), failure, e.getCause());
                }
            }
        }
    }

    /** A value of the type that differs from position to position, or null where none is made. */
    private static Object sample(Class<?> type, int position) throws Exception {
        if (type == void.class) {
            return null;
        }
        // For example, an int at position 0 becomes 11, and a long at position 1 becomes 22.
        if (type == int.class || type == Integer.class) {
            return position + 11;
        }
        if (type == long.class || type == Long.class) {
            return position + 21L;
        }
        if (type == boolean.class || type == Boolean.class) {
            return position % 2 == 0;
        }
        if (type == String.class) {
            return "value" + position;
        }
        if (type.isArray()) {
            return java.lang.reflect.Array.newInstance(type.getComponentType(), position + 1);
        }
        if (type.isEnum()) {
            return type.getEnumConstants()[0];
        }
        // An Object parameter also matches here and receives an ArrayList.
        if (type.isAssignableFrom(ArrayList.class)) {
            return new ArrayList<>(java.util.Collections.singletonList(position));
        }
        if (type.isAssignableFrom(HashSet.class)) {
            return new HashSet<>(java.util.Collections.singletonList(position));
        }
        if (type.isAssignableFrom(HashMap.class)) {
            return new HashMap<>();
        }
        if (type == byte[].class) {
            return new byte[position];
        }
        // Any other type falls back to its public no-argument constructor, or null when it has
        // none.
        try {
            return type.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
