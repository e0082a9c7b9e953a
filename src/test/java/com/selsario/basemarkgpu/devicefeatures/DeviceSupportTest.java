/*
 * Tests DeviceSupport under Robolectric. It checks the order of the reported APIs, which texture
 * compression formats each API claims, parsing of API and format names regardless of case, and
 * what happens when no OpenGL context can be made. The last test swaps in an EGL shadow whose
 * initialisation fails. It clears OpenGLFeatures' cached statics before and after that test, so
 * that neither an earlier answer nor this failure carries into other tests.
 */
package com.selsario.basemarkgpu.devicefeatures;

import static org.junit.Assert.*;

import com.selsario.basemarkgpu.devicefeatures.DeviceSupport.API;
import com.selsario.basemarkgpu.devicefeatures.DeviceSupport.TextureCompression;

import android.opengl.EGL14;
import android.opengl.EGLDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Here Vulkan is Mesa's CPU driver, which reports BC only, and OpenGL is Robolectric's EGL, whose
 * queries report no formats, so OpenGL has only the ETC2 it assumes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSupportTest {

    @Test
    public void vulkanComesBeforeOpenGl() {
        // The list order is part of the contract: Vulkan is listed before OpenGL.
        assertEquals(Arrays.asList("Vulkan", "OpenGL"), DeviceSupport.getSupportedAPIs());
    }

    @Test
    public void compressionSupportFollowsEachApisOwnSource() {
        // Every format is checked for both APIs, so a format leaking from one API's list into the
        // other's fails here.
        assertTrue(DeviceSupport.getTextureCompressionSupport(API.Vulkan, TextureCompression.BC7));
        assertFalse(DeviceSupport.getTextureCompressionSupport(API.Vulkan, TextureCompression.ETC2));
        assertFalse(DeviceSupport.getTextureCompressionSupport(API.Vulkan, TextureCompression.ASTC));

        assertTrue(DeviceSupport.getTextureCompressionSupport(API.OpenGL, TextureCompression.ETC2));
        assertFalse(DeviceSupport.getTextureCompressionSupport(API.OpenGL, TextureCompression.BC7));
        assertFalse(DeviceSupport.getTextureCompressionSupport(API.OpenGL, TextureCompression.ASTC));
    }

    @Test
    public void namesParseWhateverTheirCase() {
        assertEquals(API.OpenGL, DeviceSupport.getApiFromString("OPENGL"));
        assertEquals(TextureCompression.BC7, DeviceSupport.getTextureCompressionFromString("bc7"));
        // Unknown names throw IllegalArgumentException instead of giving a default value.
        assertThrows(IllegalArgumentException.class, () -> DeviceSupport.getApiFromString("Metal"));
        assertThrows(IllegalArgumentException.class, () -> DeviceSupport.getTextureCompressionFromString("dxt1"));
    }

    /** A device whose EGL cannot be initialised, so no OpenGL context can be made. */
    @Implements(EGL14.class)
    public static class NoEglShadow extends ShadowEGL14 {
        @Implementation
        protected static boolean eglInitialize(EGLDisplay display, int[] major, int majorOffset, int[] minor, int minorOffset) {
            // Returning false, whatever display is passed, makes every EGL initialisation fail
            // while this shadow is active.
            return false;
        }
    }

    /** OpenGLFeatures keeps its answer in statics; clearing them makes the next call ask the device. */
    public static void forgetOpenGlQuery() throws ReflectiveOperationException {
        // The names must match OpenGLFeatures' private statics exactly; if either is renamed,
        // getDeclaredField throws NoSuchFieldException.
        Field features = OpenGLFeatures.class.getDeclaredField("deviceFeatures");
        Field invalid = OpenGLFeatures.class.getDeclaredField("contextInvalid");
        features.setAccessible(true);
        invalid.setAccessible(true);
        // Both fields are static, so the target object passed to set is null.
        features.set(null, null);
        invalid.set(null, false);
    }

    @Test
    @Config(shadows = NoEglShadow.class)
    public void withoutAnOpenGlContextOpenGlSupportsNoCompression() throws Exception {
        // Cleared first so that an answer cached by an earlier test with working EGL is not
        // reused.
        forgetOpenGlQuery();
        try {
            // With initialisation failing, OpenGL drops out of the list, and even ETC2 is not
            // reported for it.
            assertEquals(Arrays.asList("Vulkan"), DeviceSupport.getSupportedAPIs());
            assertFalse(DeviceSupport.getTextureCompressionSupport(API.OpenGL, TextureCompression.ETC2));
        } finally {
            // Cleared again so that the failed state does not stay cached for tests that run later
            // in the same JVM.
            forgetOpenGlQuery();
        }
    }
}
