/*
 * Checks that a benchmark file matches a stored checksum. It hashes the file with MD5, reading it
 * in 8 KB chunks, and compares the lowercase hex digest with the text of a validation file.
 * getInstance creates one shared instance lazily, and that instance holds no state between calls.
 */
package com.selsario.basemarkgpu.launcher;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BenchmarkFileValidator {
	private static BenchmarkFileValidator benchmarkValidator;

	private BenchmarkFileValidator(){}

	public static BenchmarkFileValidator getInstance(){
		if(benchmarkValidator == null){
			benchmarkValidator = new BenchmarkFileValidator();
		}
		return benchmarkValidator;
	}

	/**
	 * The comparison is exact, so the stored text must be the 32 lowercase hex digits produced
	 * below. A benchmark file that cannot be read has no hash and is not valid.
	 */
	public boolean isBenchmarkFileValid(String benchmarkFilePath, String validationFilePath){
		File file = new File(benchmarkFilePath);
		String hash = createHashFromFile(file);
		String fileHash = UtilityFunctions.getTextFileContents(validationFilePath);
		return fileHash.equals(hash);
	}

	private String createHashFromFile(File file){
		final String hashingAlgorithm = "MD5";
		MessageDigest digest = getMessageDigestForAlgorithm(hashingAlgorithm);
		return createHashWithMessageDigest(file, digest);
	}

	private String createHashWithMessageDigest(File file, MessageDigest digest){
		InputStream fis = null;
		try{
			fis = new FileInputStream(file);
		}catch(FileNotFoundException e){
			Log.e("ERROR", "Error when creating FileInputStream!", e);
			return null;
		}

		byte[] buffer = new byte[8192];
		int length = 0;

		try {
			// read returns -1 at end of file, which ends the loop, and each chunk adds only its
			// first length bytes to the digest.
			while((length = fis.read(buffer)) > 0) {
				digest.update(buffer, 0, length);
			}
			byte[] bytes = digest.digest();
			// Signum 1 reads the 16 digest bytes as a positive number, so a leading byte of 0x80
			// or more does not produce a minus sign.
			BigInteger bigInt = new BigInteger(1,bytes);

			String hex = bigInt.toString(16);
			// toString drops leading zeros, so a digest whose first byte is 0x0a yields only 31
			// digits. Right-aligning in 32 characters and turning the padding spaces into zeros
			// puts the leading 0 back.
			hex = String.format("%32s", hex);
			hex = hex.replace(' ', '0');
			return hex;
		} catch (IOException e) {
			Log.e("ERROR","Error when reading file for MD5",e);
			return null;
		}finally {
			try {
				if(fis != null){
					fis.close();
				}
				fis = null;
			} catch (IOException e) {
				Log.e("ERROR","Failed to close input stream from hashable file!",e);
			}
		}
	}

	private MessageDigest getMessageDigestForAlgorithm(String hashingAlgorithm){
		try {
			return MessageDigest.getInstance(hashingAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			Log.e(hashingAlgorithm,"Error when creating message digest!", e);
		}
		return null;
	}

}
