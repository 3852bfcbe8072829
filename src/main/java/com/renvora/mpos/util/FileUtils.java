/*
 * Static helpers for local files. They derive a name or suffix from a path or URL, create
 * directories, delete files recursively, copy through NIO channels, write Base64-decoded bytes to
 * a file and read a text file. The String overload of copyFile prepares the target directory, then
 * hands off to the File overload.
 */
package com.renvora.mpos.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public class FileUtils {

	/**
	 * 获取文件名称
	 * 
	 * @param pathandname
	 * @return
	 */
	public static String getFileName(String pathandname) {
		// Null or empty paths give ""; any other path gives the part after the last separator.
		if (!TextUtils.isEmpty(pathandname)) {
			File f = new File(pathandname);
			return f.getName();
		}
		return "";
	}

	/**
	 * 创建文件夹目录
	 * 
	 * @param path
	 * @return
	 */
	public static boolean makeDirs(String path) {
		File f = new File(path);
		// Returns true whenever something already exists at the path, even a plain file; otherwise
		// it returns the result of mkdirs.
		if (!f.exists()) {
			return f.mkdirs();
		} else {
			return true;
		}
	}

	/**
	 * 删除File或者目录下的所有文件
	 * 
	 * @param file
	 */
	public static void deleteFile(File file) {
		// Only non-directory entries are deleted. Directories are walked but left in place, so an
		// empty folder tree remains, and the result of each delete is ignored.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		} else {
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 拷贝文件. 目标文件的目录不存在会创建
	 * copyFile
	 *
	 * @param oldFilePath 原文件路径
	 * @param newFilePath 目标文件路径
	 * @return
	 */
	public static long copyFile(String oldFilePath, String newFilePath) {
		long size = 0;
		try {
			if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath)) {
				return size;
			}
			String dirPath = "";
			String fileName = "";
			// Splits the target at its last separator into a directory and a name. A path with no
			// separator makes substring throw, which the catch turns into 0.
			int lastPathSeparator = newFilePath.lastIndexOf(File.separator);
			dirPath = newFilePath.substring(0, lastPathSeparator);
			fileName = newFilePath.substring(lastPathSeparator + 1);
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Returns the File overload's byte count, which is -1 when the source does not exist.
			return copyFile(new File(oldFilePath), new File(dirPath), fileName);
		} catch (Exception e) {
		}
		return size;
	}

	/**
	 * 复制文件. copyFile
	 * 
	 * @param from
	 *            源文件
	 * @param to
	 *            拷贝到的目录
	 * @param newName
	 *            拷贝到新文件名称
	 * @return 参数无效时返回-1，复制失败返回0
	 */
	public static long copyFile(File from, File to, String newName) {
		// -1 means a missing source, a missing target directory or a null name; 0 means the copy
		// itself failed.
		if (!from.exists() || !to.exists() || newName == null) {
			return -1;
		}
		File newFile = new File(to, newName);
		// Any existing target file is deleted first so the copy replaces it.
		if (newFile.exists()) {// 判断文件是否存在，如果存在则删除
			newFile.delete();
		}
		FileChannel fromChannel = null;
		FileChannel toChannel = null;
		long size = 0;
		try {
			fromChannel = new FileInputStream(from).getChannel();
			toChannel = new FileOutputStream(new File(to, newName)).getChannel();
			// The returned size is the source length, read before the transfer.
			size = fromChannel.size();
			fromChannel.transferTo(0, fromChannel.size(), toChannel);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			size = 0;
		} catch (IOException e) {
			e.printStackTrace();
			size = 0;
		} finally {
			try {
				if (fromChannel != null) {
					fromChannel.close();
				}
				if (toChannel != null) {
					toChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * 根据文件路径获取文件名称的后缀名
	 */
	public static String getSuffix(String path) {
		if(!TextUtils.isEmpty(path)){
			// Splits on dots and returns the last piece, so "a/b.tar.gz" gives "gz". A name
			// without a dot comes back whole. "." splits to an empty array, so it returns null.
			String[] split = path.split("\\.");
			if(split != null && split.length >0){
				return split[split.length-1];
			}
		}
		return null;
	}

	/**
	 * 将Base64数据解码后写入本地文件
	 */
	public static boolean decoderBase64File(String base64Code, String savePath) {
		// Decoding runs outside the try, so malformed Base64 throws IllegalArgumentException to
		// the caller instead of returning false.
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		try {
			File file = new File(savePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream truncates an existing file, so afterwards the file holds exactly
			// the decoded bytes.
			FileOutputStream out = new FileOutputStream(savePath);
			try {
				out.write(buffer);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String readContentFromFile(File file){
		StringBuffer output = new StringBuffer();
		// Null, missing or directory input yields "".
		if(file!= null && file.exists()){
			if(file.isDirectory()){
				return output.toString();
			}
			try{
				InputStream instream = new FileInputStream(file);
				try {
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);

					String line = "";

					while((line = buffreader.readLine()) != null){
						// Every line, the last one included, is followed by "\n" whatever line
						// endings the file used; bytes are decoded with the default charset.
						output.append(line);
						output.append("\n");
					}
				} finally {
					instream.close();
				}
			}
			catch(FileNotFoundException e){
				// Read errors are only logged, so the caller receives whatever was read before the
				// failure.
				Log.d("TestFile", "The File doesn't not exist.");
			}
			catch(IOException e){
				Log.d("TestFile", e.getMessage());
			}
		}

		return output.toString();
	}

	public static String getImageNameFromUrlWithToken(String imagePath){
		try {
			if(TextUtils.isEmpty(imagePath)){
				return imagePath;
			}

			// Null, empty, and values not starting with "http" are returned unchanged.
			if(!imagePath.startsWith("http")){
				return imagePath;
			}

			// Drops everything after '?', then returns the last '/' segment, so a URL ending in
			// /img/a.png?token=x gives "a.png".
			String[] splitWithSymbol = imagePath.split("\\?");
			String realUrl = imagePath;
			if(splitWithSymbol.length > 1){
				realUrl = splitWithSymbol[0];
			}

			String[] splitPrefixUrl = realUrl.split("/");

			return splitPrefixUrl[splitPrefixUrl.length - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If any exception is thrown, the input is returned unchanged.
		return imagePath;
	}
}
