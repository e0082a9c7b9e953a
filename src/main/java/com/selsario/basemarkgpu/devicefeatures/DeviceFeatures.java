package com.selsario.basemarkgpu.devicefeatures;

/*
Contains only the most basic optional features of the GPU.
*/
final class DeviceFeatures {
	boolean textureCompressionASTC;
	boolean textureCompressionETC2;
	/**
	 * Set for the BPTC (BC7) format in the OpenGL query.
	 */
	boolean textureCompressionBC;
	
	DeviceFeatures(){}
}
