package com.pb.spectrum.platform.server.common.logging;

import java.util.ArrayDeque;
import java.util.Deque;

import org.slf4j.Logger;

/**
 * Per-thread stack of the loggers that override all logging calls made on that thread
 * (see Slf4JLoggerAspect).
 */
public final class Slf4JLoggerStack {

	private static final ThreadLocal<Deque<Logger>> STACK = new ThreadLocal<Deque<Logger>>() {
		@Override
		protected Deque<Logger> initialValue() {
			return new ArrayDeque<Logger>();
		}
	};

	private Slf4JLoggerStack() {
	}

	public static void push(Logger logger) {
		STACK.get().push(logger);
	}

	public static Logger pop() {
		return STACK.get().poll();
	}

	/**
	 * The active overriding logger, or null when none is pushed.
	 */
	public static Logger peek() {
		return STACK.get().peek();
	}
}
