/*
 * Tests UtilityFunctions and BenchmarkFileValidator against small files written into a JUnit
 * temporary folder. It covers how a chosen quality rewrites the test type, which data formats
 * count for an API, when a result file counts as uploaded, and how a data file is compared with
 * its .md5 file. The folder is new for each test and removed after it.
 */
package com.selsario.basemarkgpu.launcher;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;

/** The rules that the runs, results and downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class BenchmarkRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates or overwrites the file in the temporary folder and returns it, so its path can be
     * passed straight on.
     */
    private File write(String name, String text) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    @Test
    public void qualityEditsTheTestType() {
        // Official types have their quality replaced (Medium becomes Simple), the native type has
        // the quality appended, and Custom is returned unchanged.
        assertEquals("OfficialMedium", UtilityFunctions.getEditedTestType("OfficialMedium", "Medium"));
        assertEquals("OfficialSimple", UtilityFunctions.getEditedTestType("OfficialMedium", "Simple"));
        assertEquals("OfficialNativeSimple", UtilityFunctions.getEditedTestType("OfficialNative", "Simple"));
        assertEquals("Custom", UtilityFunctions.getEditedTestType("Custom", "Simple"));
    }

    @Test
    public void onlyBenchmarkFilesThatTheApiSupportsCount() throws IOException {
        // Only plain .bsb files count. The .valid and .md5 names share the prefix yet add no
        // format, and each API keeps only its own format, so bc7 counts for Vulkan and not for
        // OpenGL.
        for (String name : new String[] {"medium_etc2.bsb", "medium_etc2.bsb.valid", "medium_bc7.bsb", "simple_astc.bsb.md5"}) {
            write(name, "");
        }
        String path = folder.getRoot().getPath();
        assertEquals(Collections.singleton("etc2"), UtilityFunctions.getAllExistingAndSupportedFilesByChosenApi(path, "OpenGL"));
        assertEquals(Collections.singleton("bc7"), UtilityFunctions.getAllExistingAndSupportedFilesByChosenApi(path, "Vulkan"));
        // A directory that does not exist gives an empty set rather than an exception.
        assertTrue(UtilityFunctions.getAllExistingAndSupportedFilesByChosenApi(path + "/missing", "OpenGL").isEmpty());
    }

    @Test
    public void onlyAResultWithAPowerBoardUrlCountsAsUploaded() throws IOException {
        // Only a non-empty result.url counts; an empty url, a missing url, text that is not JSON
        // and a missing file all give false.
        assertTrue(UtilityFunctions.validateResultUpload(write("a.json", "{\"result\":{\"url\":\"https://powerboard.assets.example/a\"}}")));
        assertFalse(UtilityFunctions.validateResultUpload(write("b.json", "{\"result\":{\"url\":\"\"}}")));
        assertFalse(UtilityFunctions.validateResultUpload(write("c.json", "{\"result\":{\"score\":1}}")));
        assertFalse(UtilityFunctions.validateResultUpload(write("d.json", "not json")));
        assertFalse(UtilityFunctions.validateResultUpload(new File(folder.getRoot(), "missing.json")));
    }

    @Test
    public void md5KeepsItsLeadingZeroAndAcceptsATrailingNewline() throws IOException {
        String data = write("data.bsb", "data 43").getPath();
        BenchmarkFileValidator validator = BenchmarkFileValidator.getInstance();
        // The stored digest with its leading zero and a trailing newline is accepted. The same
        // digest without that zero, 31 characters long, is rejected, so the comparison must keep
        // the digest's full 32-digit form.
        assertTrue(validator.isBenchmarkFileValid(data, write("ok.md5", "087fc468f5adcab7c91ad9b58f85a76f\n").getPath()));
        assertFalse(validator.isBenchmarkFileValid(data, write("short.md5", "87fc468f5adcab7c91ad9b58f85a76f").getPath()));
    }
}
