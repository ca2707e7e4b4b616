/*
 * Intercepts executions of SLF4J Logger methods. When Slf4JLoggerStack holds a logger, it sends
 * the call to that logger instead of the one the call was made on. Level methods,
 * LocationAwareLogger.log and boolean methods such as isDebugEnabled are redirected by looking up
 * the same method on the stack's logger through reflection. getName still runs on the original
 * logger but gets the overriding logger's name as a prefix. Loggers whose name contains
 * no_service_override keep their own behaviour. Each pointcut excludes executions inside the
 * matching helper, so the redirected call is not intercepted a second time.
 */
package com.pb.spectrum.platform.server.common.logging;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;

/**
 * The Slf4JLoggerAspect class provides a mechanism to allow rerouting of all logging calls during 
 * an execution flow to a custom Slf4J Logger type
 */

@Aspect
public class Slf4JLoggerAspect {
	/**
	 * Substring checked against the target logger's name; any name containing it opts that logger
	 * out of redirection.
	 */
	private static final String NO_SERVICE_OVERRIDE = "no_service_override";

	/**
	 * Covers every boolean-returning Logger method, not only the isXxxEnabled checks.
	 */
	@Around(value="isEnabled()")
	public Object aroundCall(ProceedingJoinPoint pjp) throws Throwable {
		return callLogger(pjp);
	}
	
	@Around(value="getName()")
	public Object aroundGetName(ProceedingJoinPoint pjp) throws Throwable {
		return callGetName(pjp);
	}
	
	@Around(value="log()")
	public void aroundLocationAwareLoggerLog(ProceedingJoinPoint pjp) throws Throwable {
		aroundLocationAwareLogger(pjp);
	}
	
	/**
	 * One advice serves all five level pointcuts, because aroundLogger resolves the method from
	 * the intercepted signature.
	 */
	@Around(value="error() || warn() || info() || debug() || trace()")
	public void aroundLog(ProceedingJoinPoint pjp) throws Throwable {
		aroundLogger(pjp);
	}
	
	//
	// These are the pointcuts that define when we change behavior
	//
	
	//Catch calls to LocationAwareLogger's log method
	@Pointcut("execution(void org.slf4j.spi.LocationAwareLogger+.log(org.slf4j.Marker, String, int, String, Object[], Throwable)) && !cflow(withinAroundLocationAwareLogger())")
	public void log() {}
	//Catch calls to Logger's logging methods like debug, info, etc...
	@Pointcut(value="execution(void org.slf4j.Logger+.error(..)) && !cflow(withinAroundLogger())")
	public void error() {}
	@Pointcut(value="execution(void org.slf4j.Logger+.warn(..)) && !cflow(withinAroundLogger())")
	public void warn() {}
	@Pointcut(value="execution(void org.slf4j.Logger+.info(..)) && !cflow(withinAroundLogger())")
	public void info() {}
	@Pointcut(value="execution(void org.slf4j.Logger+.debug(..)) && !cflow(withinAroundLogger())")
	public void debug() {}
	@Pointcut(value="execution(void org.slf4j.Logger+.trace(..)) && !cflow(withinAroundLogger())")
	public void trace() {}
	/**
	 * Matches by return type alone, so the stack's logger class needs a public method with the
	 * same name and parameters for every boolean method that gets called.
	 */
	@Pointcut(value="execution(boolean org.slf4j.Logger+.*(..)) && !cflow(withinCallLogger())")
	public void isEnabled() {}
	@Pointcut(value="execution(String org.slf4j.Logger.getName()) && !cflow(withinGetName())")
	public void getName() {}
	
	/**
	 * Used with cflow so that the getName call on the overriding logger, made inside callGetName,
	 * is not advised again and prefixed twice.
	 */
	@Pointcut(value="execution(* com.pb.spectrum.platform.server.common.logging.Slf4JLoggerAspect.callGetName(org.aspectj.lang.ProceedingJoinPoint))")
	public void withinGetName() {}
	
	@Pointcut("execution(* com.pb.spectrum.platform.server.common.logging.Slf4JLoggerAspect.callLogger(org.aspectj.lang.ProceedingJoinPoint))")
	public void withinCallLogger() {}
	
	@Pointcut("execution(void com.pb.spectrum.platform.server.common.logging.Slf4JLoggerAspect.aroundLocationAwareLogger(org.aspectj.lang.ProceedingJoinPoint))")
	public void withinAroundLocationAwareLogger() {}

	@Pointcut(value="execution(void com.pb.spectrum.platform.server.common.logging.Slf4JLoggerAspect.aroundLogger(org.aspectj.lang.ProceedingJoinPoint))")
	public void withinAroundLogger() {}
	
	/**
	 * Prefixes the Logger name with the name of the overriding logger, if one is active
	 */
	private Object callGetName(ProceedingJoinPoint pjp) throws Throwable {
		// For example, a logger named com.x.Foo with an overriding logger named svc returns <svc>
		// com.x.Foo.
		String name = (String)pjp.proceed();
		Logger logger = Slf4JLoggerStack.peek();
		if(logger != null) {
			return "<" + logger.getName() + "> " +name;
		} else {
			return name;
		}
	}
	
	//Redirects boolean Logger methods (such as isDebugEnabled) to the overriding logger
	private Object callLogger(ProceedingJoinPoint pjp) throws Throwable {
		try {
			Logger logger = Slf4JLoggerStack.peek();
			Logger targetLogger = (Logger)pjp.getTarget();
			// getTarget is the logger the call was made on; the marker check is done on its name,
			// not on the overriding logger's name.
			if(logger != null && !targetLogger.getName().contains(NO_SERVICE_OVERRIDE)) {
				Class loggerClass = logger.getClass();
				MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
				// getMethod finds only public methods, so a missing match throws
				// NoSuchMethodException, which reaches the catch below.
				Method method = loggerClass.getMethod(methodSignature.getName(), methodSignature.getParameterTypes());
				if(!method.isAccessible()) {
					method.setAccessible(true);
				}
				// Exceptions thrown by the overriding logger arrive wrapped in
				// InvocationTargetException, because the call is made through reflection.
				return method.invoke(logger, pjp.getArgs());
			} else {
				return pjp.proceed();
			}
			
		} catch (Throwable e) {
			// Writes the failing signature to standard output instead of SLF4J, then rethrows the
			// exception unchanged.
			System.out.println("Error occurred in " + pjp.getSignature());
			throw e;
		}
	}
	
	//Redirects LocationAwareLogger.log calls to the overriding logger
	private void aroundLocationAwareLogger(ProceedingJoinPoint pjp) throws Throwable {
		Logger logger = Slf4JLoggerStack.peek();
		Logger targetLogger = (Logger)pjp.getTarget();
		if(logger != null && !targetLogger.getName().contains(NO_SERVICE_OVERRIDE)) {
			MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
			// The name is fixed to log because this advice only handles the
			// LocationAwareLogger.log pointcut.
			Method method = logger.getClass().getMethod("log", methodSignature.getParameterTypes());
			if(!method.isAccessible()) {
				method.setAccessible(true);
			}
			method.invoke(logger, pjp.getArgs());
		} else {
			pjp.proceed();
		}
	}
	
	/**
	 * Same redirection as callLogger, but for the void level methods and without the catch that
	 * prints the failing signature.
	 */
	private void aroundLogger(ProceedingJoinPoint pjp) throws Throwable {
		Logger logger = Slf4JLoggerStack.peek();
		Logger targetLogger = (Logger)pjp.getTarget();
		if(logger != null && !targetLogger.getName().contains(NO_SERVICE_OVERRIDE)) {
			MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
			Class loggerClass = logger.getClass();
			Method method = loggerClass.getMethod(methodSignature.getName(),methodSignature.getParameterTypes());
			if(!method.isAccessible()) {
				method.setAccessible(true);
			}
			method.invoke(logger, pjp.getArgs());
		} else {
			pjp.proceed();
		}
	}

}
