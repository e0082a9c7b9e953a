/*
 * Creates an EGL display, an OpenGL ES 3 config that supports pbuffers, a context and a 1x1
 * pbuffer surface, and binds them to the calling thread; releaseEGLContext undoes all of that. The
 * three handle fields are the state the two methods share. They start as the NO_ sentinels so that
 * release can tell which steps ran. Each failed step goes through failed, which builds the
 * exception from the current EGL error and then releases whatever the earlier steps created, so a
 * caller that catches it has nothing left to clean up.
 */
package com.selsario.basemarkgpu;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * Makes an OpenGL ES 3 context with a 1x1 pbuffer surface current on the calling thread, so that
 * GLES queries work without a window.
 */
public class EGLHelper {
    /**
     * The message reads eglGetError when the exception is constructed, so it must be built before
     * any other EGL call resets the error.
     */
    public static class EGLException extends Exception {
        EGLException(String step) {
            super(step + " failed, EGL error 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;

    public EGLContext getEGLContext() throws EGLException {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The version array receives the major number at index 0 and the minor at index 1. Because
        // of the short circuit, eglInitialize is never called on NO_DISPLAY, and in that case
        // failed's release returns at once.
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw failed("eglInitialize");
        }

        int[] configAttributes = {
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        // Only one config is asked for. configCount is checked because eglChooseConfig can succeed
        // with zero matches, which would leave configs[0] null.
        if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0) || configCount[0] == 0) {
            throw failed("eglChooseConfig");
        }

        // Client version 3 matches the ES3 renderable bit that the config was chosen with.
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw failed("eglCreateContext");
        }

        // A 1x1 surface is enough, since the context only has to be current for queries, not for
        // drawing.
        int[] surfaceAttributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttributes, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw failed("eglCreatePbufferSurface");
        }

        // From here on, GLES calls made on this thread go to this context until releaseEGLContext
        // unbinds it.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw failed("eglMakeCurrent");
        }
        return context;
    }

    /**
     * Unbinds and destroys what getEGLContext made, then terminates the display.
     */
    public void releaseEGLContext() {
        // With nothing initialised or already released this returns early, so a second call, or a
        // call from failed after eglGetDisplay gave NO_DISPLAY, does nothing.
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        // The context and surface are unbound first so that the destroy calls below apply to
        // objects that are no longer current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, surface);
        }
        if (context != null && context != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(display, context);
        }
        EGL14.eglTerminate(display);
        // Resetting to the sentinels lets a later getEGLContext start afresh and makes a repeated
        // release return at the check above.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
    }

    // The error is read before the release, which would reset it.
    private EGLException failed(String step) {
        EGLException exception = new EGLException(step);
        releaseEGLContext();
        // Returned rather than thrown, so each caller writes "throw failed(...)" and that branch
        // visibly ends there.
        return exception;
    }
}
