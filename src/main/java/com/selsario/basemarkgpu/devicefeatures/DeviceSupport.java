package com.selsario.basemarkgpu.devicefeatures;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/*
	Collects OpenGL and Vulkan device specific features (such as texture compression support) from OpenGLFeatures.java and VulkanFeatures.java and provides them to other classes when queried.
*/
public class DeviceSupport {
	public enum TextureCompression{ETC2, ASTC, BC7}
	public enum API{OpenGL, Vulkan}
	
	/**
	 * Both APIs are queried before the api check, so any call also loads the Vulkan native
	 * library.
	 */
	public static boolean getTextureCompressionSupport(API api, TextureCompression compression){
		boolean isSupported = false;
		DeviceFeatures vulkanFeatures = VulkanFeatures.getFeatures();
		DeviceFeatures openglFeatures = OpenGLFeatures.getFeatures();
		
		if(api == API.OpenGL){
			isSupported = getTextureCompression(openglFeatures, compression);
		}else if(api == API.Vulkan){
			isSupported = getTextureCompression(vulkanFeatures, compression);
		}
		
		return isSupported;
	}
	
	/**
	 * Vulkan comes before OpenGL in the list, and the list is empty when neither reports support.
	 */
	public static ArrayList<String> getSupportedAPIs(){
		ArrayList<String> apis = new ArrayList<>();
		
		if(VulkanFeatures.isSupported()){
			apis.add("Vulkan");
		}
		if(OpenGLFeatures.isSupported()){
			apis.add("OpenGL");
		}
		
		return apis;
	}
	
	/**
	 * BC7 maps to the general BC flag. Features that could not be queried, such as OpenGL's when
	 * no EGL context could be made, support nothing.
	 */
	private static boolean getTextureCompression(DeviceFeatures features, TextureCompression compression){
		boolean isSupported = false;
		if(features == null)
			return isSupported;
		switch (compression) {
			case ETC2:
				isSupported = features.textureCompressionETC2;
				break;
			case ASTC:
				isSupported = features.textureCompressionASTC;
				break;
			case BC7:
				isSupported = features.textureCompressionBC;
				break;
		}
		
		return isSupported;
	}
	
	/**
	 * Matching ignores case, so "OpenGL" and "OPENGL" both parse; any other text throws
	 * IllegalArgumentException.
	 */
	public static API getApiFromString (String api){
        switch(api.toLowerCase()){
            case "opengl":
                return API.OpenGL;
            case "vulkan":
                return API.Vulkan;
            default:
                throw new IllegalArgumentException("Unrecognized api!");
        }
    }
	
	/**
	 * Same case-insensitive match; unknown names throw InvalidParameterException, a subclass of
	 * IllegalArgumentException.
	 */
	public static TextureCompression getTextureCompressionFromString(String compression){
        switch (compression.toLowerCase()){
            case "etc2":
                return TextureCompression.ETC2;
            case "astc":
                return TextureCompression.ASTC;
            case "bc7":
                return TextureCompression.BC7;
            default:
                throw new InvalidParameterException("Unrecognized compression!");
        }
    }
}
