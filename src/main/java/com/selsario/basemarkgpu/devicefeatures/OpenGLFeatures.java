package com.selsario.basemarkgpu.devicefeatures;

import android.opengl.GLES31;
import android.opengl.GLES31Ext;

import com.selsario.basemarkgpu.EGLHelper;

/*
	Queries OpenGL specific device features, to determine what kind of texture compressions are available.
	Also can determine whether OpenGL is supported in the device or not.
*/
public class OpenGLFeatures {
	private static boolean contextInvalid;
	private static DeviceFeatures deviceFeatures;
	
	/**
	 * Returns null when no EGL context could be made, since the result is stored only on success.
	 */
	public static DeviceFeatures getFeatures(){
		queryFeatures();
		return deviceFeatures;
	}
	
	public static boolean isSupported(){
		queryFeatures();
		return !contextInvalid;
	}
	
	/**
	 * After one successful query this returns at once; a failed context leaves deviceFeatures
	 * null, so later calls query again.
	 */
	private static void queryFeatures(){
		if(deviceFeatures != null)
			return;
		
		DeviceFeatures features = new DeviceFeatures();
		
		// ETC2 is assumed to be supported on every OpenGL device.
        features.textureCompressionETC2 = true;
		
		EGLHelper eglhelper = new EGLHelper();
		try{
			// The GL queries below rely on the context made here.
			eglhelper.getEGLContext();
		}catch (EGLHelper.EGLException e){
			contextInvalid = true;
			return;
		}
		
		// Read back supported extended compressed texture formats.
		int[] numFormats = new int[1];

		// The count sizes the array the second query fills, e.g. 12 formats give a 12-element
		// array.
		GLES31.glGetIntegerv(GLES31.GL_NUM_COMPRESSED_TEXTURE_FORMATS, numFormats, 0);
		int[] formats = new int[numFormats[0]];
		GLES31.glGetIntegerv(GLES31.GL_COMPRESSED_TEXTURE_FORMATS, formats, 0);
		
		for(int format : formats){
			switch(format){
				case GLES31Ext.GL_COMPRESSED_RGBA_ASTC_4x4_KHR:
					features.textureCompressionASTC = true;
					break;
				case 0x8E8C: // GL_COMPRESSED_RGBA_BPTC_UNORM
					features.textureCompressionBC = true;
					break;
			}
		}
		
		eglhelper.releaseEGLContext();
		deviceFeatures = features;
	}
}
