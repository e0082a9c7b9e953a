/*
 * Compile-time boolean switches for extra benchmark options and result uploading, fixed at build
 * time.
 */
package com.selsario.basemarkgpu.launcher;

public final class Features
{
    // Enables additional benchmark options
    public static final boolean additionalBenchmarkOptions = false;

    public static final boolean uploadRequired = true;

    public static final boolean uploadResultToPowerBoard = true;

}
