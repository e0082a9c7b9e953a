package com.selsario.basemarkgpu.launcher;

import android.content.Context;
import android.net.ConnectivityManager;

import com.selsario.basemarkgpu.devicefeatures.DeviceSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilityFunctions {

    @Deprecated
    public static boolean checkAssetAvailability(String assetPath) {
        final ArrayList<String> existingFiles = getAvailableBenchmarkFiles(assetPath);
        return !existingFiles.isEmpty();
    }

    /**
     * This function checks if there is a working connection between the test device and the Powerboard.
     *
     * @param context Context of the current application, used to get the ConnectivityManager
     * @return Boolean indicating connection status, true=connection to the Powerboard exists
     */
    public static boolean hasConnectionToPowerboard(Context context) {
        // Check if connection exists with ConnectivityManager
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active, connected network the Powerboard test is never started.
        if (manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected()) {
            // Run the connection test on a separate thread and wait for its result
            ConnectionTester connectionTester = new ConnectionTester();
            // The caller still blocks because the thread is joined at once. Only the work itself
            // runs off the calling thread.
            Thread thread = new Thread(connectionTester);
            thread.start();
            try {
                thread.join();
                // join() makes the tester thread's write to connectionSuccess visible here.
                return connectionTester.connectionSuccess;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Function returns a list of selsario benchmark files in a specified directory.
     *
     * @param assetPath The path in which we search for files
     * @return List including all found benchmark (.bsb) files
     */
    public static ArrayList<String> getAvailableBenchmarkFiles(String assetPath) {
        ArrayList<String> existingFiles = new ArrayList<>();

        final File folder = new File(assetPath);
        final File[] fileList = folder.listFiles();
        // Missing or unreadable directory: no files available
        if (fileList == null)
            return existingFiles;

        // Only bare names are returned, not paths. Their order follows listFiles(), which is
        // unspecified, and the first-match lookup depends on that order.
        for(File file : fileList)
            if (file.isFile() && file.getPath().endsWith(".bsb"))
                existingFiles.add(file.getName());

        return existingFiles;
    }

    /**
     * Function to check if the test file exists and the API support of the device used for this configuration.
     *
     * @param assetPath          The path to the folder where test files are searched for
     * @param compressionFormat  The specified texture compression format
     * @param apiString          The API to check for
     * @return A boolean indicating if the test is available and supported by the device.
     */
    public static boolean checkIfAssetExistsAndIsSupported(String assetPath, String compressionFormat, String apiString) {
        final ArrayList<String> existingFiles = getAvailableBenchmarkFiles(assetPath);
        final String selectedFilename = getBenchmarkFileMatchingCompressionFormat(compressionFormat, existingFiles);

        // An empty name means no file matched the format. Device support is then not queried.
        if (!selectedFilename.isEmpty()) {
            DeviceSupport.API api = DeviceSupport.getApiFromString(apiString);
            DeviceSupport.TextureCompression textureCompression = DeviceSupport.getTextureCompressionFromString(compressionFormat);
            return DeviceSupport.getTextureCompressionSupport(api, textureCompression);
        } else return false;
    }

    /**
     * Function to quickly retrieve the contents from given file.
     *
     * @param fileName Name of the file
     * @return Returns the contents in a string format
     */
    public static String getTextFileContents(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
            String line;
            // readLine() drops line terminators, so lines are joined with no separator: "a\nb"
            // becomes "ab". On an IOException, whatever was read so far is returned.
            while ((line = br.readLine()) != null)
                stringBuilder.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Function returns the texture compression format from the full filename by looking for "astc", "bc7" and "etc2" -labels.
     *
     * @param filename The name of the benchmark file
     * @return Returns the correct extension if found. Empty string is returned if none was found
     */
    public static String getTextureCompressionFormatFromFilename(String filename) {
        // Default value created if extension is not found with astc, bc7 or etc2
        String extension = "";
        // First check for astc
        if (filename.contains("_astc")) extension = "astc";
        // Second check for bc7
        else if (filename.contains("_bc7")) extension = "bc7";
            // Last check for etc2
        else if (filename.contains("_etc2")) extension = "etc2";
        // The order of checks decides ties: a name holding both "_astc" and "_bc7" gives "astc". A
        // format without the leading underscore is not recognised, and an empty string is
        // returned.
        return extension;
    }

    /**
     * Function returns a set of unique TCFs from the benchmark files that are supported by the chosen API.
     * @param fileLocation The path in which benchmark files are searched for
     * @param api The chosen API
     * @return The unique supported TCFs from the found benchmark files
     */
    public static Set<String> getAllExistingAndSupportedFilesByChosenApi(String fileLocation, String api) {
        // List all available files from external storage
        final ArrayList<String> benchmarkFiles = getAvailableBenchmarkFiles(fileLocation);
        // Set including all unique tcf values
        Set<String> existingTcfs = new HashSet<>();

        // Loop through the filenames and add each tcf to existingTcfs
        for (String file : benchmarkFiles)
            existingTcfs.add(getTextureCompressionFormatFromFilename(file));

        // Set for existing and supported (by its API) texture compression formats
        Set<String> existingAndSupportedTcfSet = new HashSet<>();

        // The set holds each format once, so support is checked once per format however many files
        // share it.
        DeviceSupport.API apiInput = DeviceSupport.getApiFromString(api);
        // Loop through existing texture compressions
        for (String tcf : existingTcfs) {
            DeviceSupport.TextureCompression tcfInput = DeviceSupport.getTextureCompressionFromString(tcf);
            // Pass chosen API and TCF to the function
            boolean result = DeviceSupport.getTextureCompressionSupport(apiInput, tcfInput);
            // If this TCF is supported by the current device, add to the existingAndSupportedTcfSet
            if (result) existingAndSupportedTcfSet.add(tcf);
        }
        return existingAndSupportedTcfSet;
    }

    /**
     * Function to search for the correct benchmark file from a list of files by a given texture compression format (tcf).
     *
     * @param compressionFormat  Specified texture compression format
     * @param files              List of benchmark files where search is targeted
     * @return Returns the filename of the benchmark file with the given texture compression format.
     * If it is not found, returns a blank String.
     */
    public static String getBenchmarkFileMatchingCompressionFormat(String compressionFormat, ArrayList<String> files) {
        String filename = "";

        for (String file : files) {
            // This is a substring match and the first file in list order wins. An empty format
            // matches any file, since contains("") is always true.
            if (file.contains(compressionFormat)) {
                filename = file;
                break;
            }
        }
        return filename;
    }

    /**
     * Function used to read the result JSON file and return it as a String.
     *
     * @param file The result JSON file
     * @return The result JSON file content as a String
     */
    public static String readJSONFile (File file) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // Content is decoded as UTF-8. Any exception, including a missing file, yields null.
            return new String(buffer, "UTF-8");

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Function used to remove the file of given file path.
     *
     * @param filePath Path of the file
     */
    public static void removeFile(String filePath) {
        File file = new File(filePath);
        if(file.exists()) {
            // A missing path is a no-op, and the result of delete() is ignored.
            file.delete();
        }
    }

    /**
     * Function used to validate if the upload for given result file has been successful
     * @param file File object representation of the result file
     * @return Boolean True if the upload was successful
     */
    public static boolean validateResultUpload(File file) {
        // When no upload is required, every result file counts as uploaded.
        if (Features.uploadRequired) {
            String contents = UtilityFunctions.readJSONFile(file);
            // A missing or unreadable file has no contents and counts as a failed upload.
            if (contents == null) return false;
            try {
                JSONObject jsonObject = new JSONObject(contents);
                // A missing "result" object or "url" string throws JSONException, which is
                // reported as a failed upload. Only a non-empty url counts as success.
                JSONObject jsonResultObject = jsonObject.getJSONObject("result");

                String url = jsonResultObject.getString("url");
                return !url.isEmpty();

            } catch (JSONException e) {
                return false;
            }
        }
        else return true;
    }

    /**
     * Function formats given mode and test size inputs ready to be uploaded
     * @param mode Benchmarks mode
     * @param size Benchmarks test size
     * @return String The edited mode and size
     */
    public static String getEditedTestType(String mode, String size) {
        String editedString = mode;
        // Custom mode and the 'Medium' size keep the mode unchanged
        if (!mode.equals("Custom") && !size.equals("Medium")) {
            // OfficialNative mode is then called OfficialNativeSimple
            if (mode.equals("OfficialNative")) {
                editedString = "OfficialNativeSimple";
            } else {
                // Replace 'Medium' with 'Simple'
                editedString = editedString.replace("Medium", "Simple");
            }
        }
        return editedString;
    }
}
