/*
 * Native side of devicefeatures.VulkanFeatures: reads the texture compression features of the
 * first Vulkan physical device. With no instance or no device every flag stays false.
 */
#include <jni.h>
#include <vulkan/vulkan.h>

JNIEXPORT jobject JNICALL
Java_com_selsario_basemarkgpu_devicefeatures_VulkanFeatures_getVulkanFeatures(JNIEnv *env, jclass clazz)
{
    VkPhysicalDeviceFeatures features = {0};

    VkApplicationInfo appInfo = {VK_STRUCTURE_TYPE_APPLICATION_INFO};
    appInfo.apiVersion = VK_API_VERSION_1_0;
    VkInstanceCreateInfo createInfo = {VK_STRUCTURE_TYPE_INSTANCE_CREATE_INFO};
    createInfo.pApplicationInfo = &appInfo;

    VkInstance instance;
    if (vkCreateInstance(&createInfo, NULL, &instance) == VK_SUCCESS) {
        uint32_t deviceCount = 1;
        VkPhysicalDevice device;
        VkResult result = vkEnumeratePhysicalDevices(instance, &deviceCount, &device);
        if ((result == VK_SUCCESS || result == VK_INCOMPLETE) && deviceCount > 0)
            vkGetPhysicalDeviceFeatures(device, &features);
        vkDestroyInstance(instance, NULL);
    }

    jclass featuresClass = (*env)->FindClass(env, "com/selsario/basemarkgpu/devicefeatures/DeviceFeatures");
    if (featuresClass == NULL)
        return NULL;
    jobject deviceFeatures = (*env)->NewObject(env, featuresClass, (*env)->GetMethodID(env, featuresClass, "<init>", "()V"));
    if (deviceFeatures == NULL)
        return NULL;
    (*env)->SetBooleanField(env, deviceFeatures, (*env)->GetFieldID(env, featuresClass, "textureCompressionASTC", "Z"),
                            features.textureCompressionASTC_LDR ? JNI_TRUE : JNI_FALSE);
    (*env)->SetBooleanField(env, deviceFeatures, (*env)->GetFieldID(env, featuresClass, "textureCompressionETC2", "Z"),
                            features.textureCompressionETC2 ? JNI_TRUE : JNI_FALSE);
    (*env)->SetBooleanField(env, deviceFeatures, (*env)->GetFieldID(env, featuresClass, "textureCompressionBC", "Z"),
                            features.textureCompressionBC ? JNI_TRUE : JNI_FALSE);
    return deviceFeatures;
}
