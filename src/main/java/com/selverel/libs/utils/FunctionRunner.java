/*
 * Wraps an object and the name of one of its public no-argument methods so the call can run as a
 * Runnable, for example posted to a Handler or started on a Thread. Each run looks the method up
 * again by reflection and invokes it on the stored object.
 */
package com.selverel.libs.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * class for calling a funtion as a runnable.
 *
 */
public class FunctionRunner implements Runnable {
	public Object object;
	public String functionName;
	Method method;

	public FunctionRunner() { }

	public FunctionRunner(Object object, String fuctionName) {
		this.object = object;
		this.functionName = fuctionName;
	}

	void update() {
		try {
			method = object.getClass().getMethod(functionName);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("method not found " + functionName, e);
		}
	}

	public Method getMethod() throws NoSuchMethodException {
		return object.getClass().getMethod(functionName);
	}

	@Override
	public void run() {
		try {
			Method method = getMethod();
			method.invoke(object);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("method not found " + functionName, e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("could not call " + functionName, e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("could not call " + functionName, e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(functionName + " failed", e.getCause());
		}
	}
}
