package com.selsario.basemarkgpu;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts for the Hardware Info page, read on the device itself.
 */
public class HardwareInfo {

    /**
     * JSON text with "model" (manufacturer and model) and "os" ("Android" and the release).
     */
    public static String getGeneralDeviceInformation(Context context) {
        JSONObject generalInfo = new JSONObject();
        try {
            generalInfo.put("model", Build.MANUFACTURER + " " + Build.MODEL);
            generalInfo.put("os", "Android " + Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return generalInfo.toString();
    }

    /**
     * The distinct processor names that /proc/cpuinfo gives in its "model name" or "Hardware"
     * lines.
     */
    public static ArrayList<String> getCPUNames() {
        ArrayList<String> cpuNames = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] field = line.split(":", 2);
                String key = field[0].trim();
                if (field.length == 2 && (key.equals("model name") || key.equals("Hardware"))) {
                    String name = field[1].trim();
                    if (!name.isEmpty() && !cpuNames.contains(name)) {
                        cpuNames.add(name);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuNames;
    }

    /**
     * The OpenGL ES renderer name, empty when no context can be made or the driver names none.
     */
    public static ArrayList<String> getGPUNames() {
        ArrayList<String> gpuNames = new ArrayList<>();
        EGLHelper eglHelper = new EGLHelper();
        try {
            eglHelper.getEGLContext();
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            if (renderer != null && !renderer.isEmpty()) {
                gpuNames.add(renderer);
            }
            eglHelper.releaseEGLContext();
        } catch (EGLHelper.EGLException e) {
            e.printStackTrace();
        }
        return gpuNames;
    }

    /**
     * The device's total memory as one line in MB.
     */
    public static ArrayList<String> getRAMModules(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        ArrayList<String> ramModules = new ArrayList<>();
        ramModules.add(memoryInfo.totalMem / (1024 * 1024) + " MB");
        return ramModules;
    }
}
