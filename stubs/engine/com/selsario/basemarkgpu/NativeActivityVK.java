package com.selsario.basemarkgpu;

/**
 * Stand-in for the native Vulkan benchmark engine, which is not part of this source. There is no
 * engine here: like NativeActivityGL it finishes at once with RESULT_CANCELED.
 */
public class NativeActivityVK extends NativeActivityGL {
}
