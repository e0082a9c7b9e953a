package com.selsario.basemarkgpu.devicefeatures;

/*
	Queries Vulkan supported texture compression features from the host device through native code.
	Vulkan is considered supported if any of the queried texture compressions is available.
*/

public class VulkanFeatures{
	private static DeviceFeatures deviceFeatures = null;
	public static DeviceFeatures getFeatures(){
		// The native result is cached once it is non-null.
		if (deviceFeatures == null)
			deviceFeatures = getVulkanFeatures();
		return deviceFeatures;
	}
	
	public static boolean isSupported(){
		getFeatures();
		// Vulkan counts as supported only if at least one compression flag is set.
		return deviceFeatures.textureCompressionASTC || deviceFeatures.textureCompressionETC2 || deviceFeatures.textureCompressionBC;
	}
	
	private static native DeviceFeatures getVulkanFeatures();
	
	// Load native library.
	static{
		// Runs on first use of the class, before any native method can be called.
		System.loadLibrary("VulkanFeatures");
	}
}
