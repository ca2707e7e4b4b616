package com.pb.spectrum.platform.server.runtime.api.invoker;

import com.g1.dcg.server.spring.BeanInvoker;

public interface InvokerRuntimeProvider extends BeanInvoker {
    
    /**
     * Invokes a method on a bean
     * 
     * @param beanName bean id
     * @param methodName method name
     * @param params parameters
     * @return method result
     * 
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     */
    @Override
    Object invoke(String beanName, String methodName, Object... params) throws NoSuchMethodException, IllegalAccessException;

}
