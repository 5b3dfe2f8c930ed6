/*
 * Wraps a listener in a dynamic proxy, so calls whose method name contains "click" or "touch" are
 * bracketed by matching Start and End methods of a second hook object. bind must be called first;
 * invoke then handles every call on the returned proxy.
 */
package io.cynoto.widget.base;

import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

public class ExternalEventUtils implements InvocationHandler{
	
	private Object proxy;
	private Object delegate;
	
	public Object bind(Object delegate,Object proxy){
		this.proxy = proxy;
		this.delegate = delegate;
		// The proxy implements only the interfaces the delegate's own class declares directly, so
		// the caller casts the result to one of those.
		return  Proxy.newProxyInstance(delegate.getClass().getClassLoader(),
                delegate.getClass().getInterfaces(), this);
	}

	@Override
	public Object invoke(Object proxyInstance, Method method,
			Object[] args) throws Throwable {
		Object result = null;
		
		// Name matching ignores case, so onClick and onLongClick both match, and click is tested
		// before touch. Start and End are found with getDeclaredMethod, so they must be declared
		// on the hook's own class with exactly these parameter types. Any failure skips the
		// remaining steps, including the delegate call.
		if(method.getName().toLowerCase(Locale.ROOT).contains("click")){
			final String head = "click";
			try {
				final Class<?> clazz = proxy.getClass();
				final Method start = clazz.getDeclaredMethod(head + "Start",View.class);
				start.invoke(proxy, args);
				result = method.invoke(delegate, args);
				final Method end = clazz.getDeclaredMethod(head + "End", View.class);
				end.invoke(proxy, args);
			} catch (Exception e) {
				// Any failure is printed and the call returns null, or the default value of a
				// primitive return type.
				e.printStackTrace();
			}
		}else if(method.getName().toLowerCase(Locale.ROOT).contains("touch")){
			final String head = "touch";
			try {
				final Class<?> clazz = proxy.getClass();
				final Method start = clazz.getDeclaredMethod(head + "Start",View.class, MotionEvent.class);
				start.invoke(proxy, args);
				result = method.invoke(delegate, args);
				final Method end = clazz.getDeclaredMethod(head + "End", View.class, MotionEvent.class);
				end.invoke(proxy, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Methods matching neither name never reach the delegate and return null, or the
		// default value of a primitive return type.
		if (result == null && method.getReturnType().isPrimitive()
				&& method.getReturnType() != void.class) {
			// Reads element 0 of a new one-element array of the return type, which gives that
			// type's default value, such as false for boolean. For this reason equals and hashCode
			// on the proxy return false and 0.
			result = Array.get(Array.newInstance(method.getReturnType(), 1), 0);
		}
		return result;
	}
}
