package com.selsario.basemarkgpu.devicefeatures;

/*
Contains only the most basic optional features of the GPU.
*/
final class DeviceFeatures {
	boolean textureCompressionASTC;
	boolean textureCompressionETC2;
	/**
	 * Set for either the BPTC or the S3TC DXT5 format in the OpenGL query.
	 */
	boolean textureCompressionBC;
	
	DeviceFeatures(){}
}
