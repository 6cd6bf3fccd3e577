package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone's EGL context and its GPU, found on the test classpath before Android's
 * own (whose GL is native and absent here): its GL10 accepts every call and draws nothing, handing
 * out fresh texture names.
 */
public class EGLContextImpl extends EGLContext {

	private static int textureNames = 0;

	private static final GL10 GL = (GL10) Proxy.newProxyInstance(EGLContextImpl.class.getClassLoader(),
			new Class<?>[] { GL10.class }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("glGenTextures")) {
						int[] names = (int[]) args[1];
						synchronized (EGLContextImpl.class) {
							for (int i = 0; i < (Integer) args[0]; i++) {
								names[(Integer) args[2] + i] = ++textureNames;
							}
						}
					}
					// Calls answer true, 0 or null, not what a real driver reports.
					return method.getReturnType() == boolean.class ? Boolean.TRUE
							: method.getReturnType() == int.class ? Integer.valueOf(0) : null;
				}
			});

	public EGLContextImpl(long context) {
	}

	@Override
	public GL getGL() {
		return GL;
	}
}
