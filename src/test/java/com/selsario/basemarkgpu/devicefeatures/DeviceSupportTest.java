package com.selsario.basemarkgpu.devicefeatures;

import static org.junit.Assert.*;

import com.selsario.basemarkgpu.devicefeatures.DeviceSupport.API;
import com.selsario.basemarkgpu.devicefeatures.DeviceSupport.TextureCompression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Here Vulkan is Mesa's CPU driver, which reports BC only, and OpenGL is Robolectric's EGL, whose
 * queries report no formats, so OpenGL has only the ETC2 it assumes.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSupportTest {

    @Test
    public void vulkanComesBeforeOpenGl() {
        assertEquals(Arrays.asList("Vulkan", "OpenGL"), DeviceSupport.getSupportedAPIs());
    }

    @Test
    public void compressionSupportFollowsEachApisOwnSource() {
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
        assertThrows(IllegalArgumentException.class, () -> DeviceSupport.getApiFromString("Metal"));
        assertThrows(IllegalArgumentException.class, () -> DeviceSupport.getTextureCompressionFromString("dxt1"));
    }
}
