package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the phone's EGL library and GPU, which EGLContext.getEGL() hands out: Android's own
 * is native and absent here, and this one comes first on the test classpath. It accepts every
 * call, its context is an EGLContextImpl stand-in, and each frame swapped to the screen is handed
 * to frameWatcher, where a test can follow the game loops.
 */
public class EGLImpl implements EGL10 {

	private static final EGLDisplay DISPLAY = new EGLDisplay() {
	};
	private static final EGLSurface SURFACE = new EGLSurface() {
	};
	private static final EGLConfig CONFIG = new EGLConfig() {
	};
	private static final EGLContext CONTEXT = new EGLContextImpl(1);

	/**
	 * Told of each frame swapped to the screen, on the thread that swaps it.
	 */
	public static volatile Runnable frameWatcher;

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		Runnable watcher = frameWatcher;
		if (watcher != null) {
			watcher.run();
		}
		return true;
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
		if (configs != null && size > 0) {
			configs[0] = CONFIG;
		}
		// One match whatever attribs ask, where real EGL filters by them.
		count[0] = 1;
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
		return eglChooseConfig(display, null, configs, size, count);
	}

	public EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return DISPLAY;
	}

	public EGLDisplay eglGetCurrentDisplay() {
		return DISPLAY;
	}

	/**
	 * Same context every call, unlike real EGL.
	 */
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
		return CONTEXT;
	}

	public EGLContext eglGetCurrentContext() {
		return CONTEXT;
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
		return SURFACE;
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
		return SURFACE;
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
		return SURFACE;
	}

	public EGLSurface eglGetCurrentSurface(int readDraw) {
		return SURFACE;
	}

	public int eglGetError() {
		return EGL_SUCCESS;
	}

	public String eglQueryString(EGLDisplay display, int name) {
		return "";
	}

	public boolean eglInitialize(EGLDisplay display, int[] version) {
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
		return true;
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	/**
	 * Returns true without writing value[0], which real EGL fills with the attribute.
	 */
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		return true;
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		return true;
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		return true;
	}

	public boolean eglReleaseThread() {
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
