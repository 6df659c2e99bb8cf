/*
 * Maps app files onto a jdxk folder under external storage: per-course download folders with
 * image, voice and video subfolders, a video cache folder, and a course folder for serialized
 * objects. Most path getters create missing folders along the way, but getCoursePath only builds
 * the path. It also measures file and folder sizes and checks for a file extension.
 */
package com.welrovex.jdxkcompoents.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileUtils {
	/** 文件下载目录 */
	public static final String DOWNLOAS_FILES = "downloads";
	public static final String OBJECT_FILES = "course";
	public static final String CACHE_FILES = "cache";

	// 获取平台sdcard 下的文件夹
	public static File getPath(String dirName) {
		File file = null;
		file = new File(Environment.getExternalStorageDirectory() + "/jdxk/" + dirName);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/** 获取文件夹根目录 */
	public static String getRootPath() {
		File file = null;
		file = new File(Environment.getExternalStorageDirectory() + "/jdxk");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	// 获取每个课程的路径
	public static File getCoursePath(long courseId) {
		File file = null;
		// Same path as getCourseFilesPath, but the folder is not created here.
		String path = getPath(DOWNLOAS_FILES).getPath() + "/" + courseId;
		file = new File(path);
		return file;
	}

	// 获取课程图片文件中一个文件的路径
	public static File getCourseImagePath(long courseId, String urlPath) {
		File file = null;
		String imagePath = getCourseFilesPath(courseId).getPath() + "/image";
		File courseImageFile = new File(imagePath);
		if (!courseImageFile.exists()) {
			courseImageFile.mkdirs();
		}
		// Naming the file by the MD5 of the URL maps one URL to one file name, so the same image
		// is stored once per course.
		String fileName = Util.getMD5(urlPath);
		file = new File(courseImageFile, fileName);
		return file;
	}

	// 获取课程路径
	public static File getCourseIndexPath() {
		File file = null;
		String path = getPath(DOWNLOAS_FILES).getPath() + "/";
		file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	// 获取课程语音文件夹中一个文件的路径
	public static File getCourseVoicePath(long courseId, String urlPath) {
		File file = null;
		String videoPath = getCourseFilesPath(courseId).getPath() + "/voice";
		File voiceFile = new File(videoPath);
		if (!voiceFile.exists()) {
			voiceFile.mkdirs();
		}
		// Takes the text after the last '/', so "a/b/c.mp3" gives "c.mp3"; with no slash
		// lastIndexOf is -1 and the whole string is used. Two URLs ending in the same name share
		// one file.
		String fileName = "" + urlPath.subSequence(urlPath.lastIndexOf("/") + 1, urlPath.length());
		file = new File(voiceFile, fileName);
		return file;
	}

	// 获取课程压缩包文件夹
	public static File getCourseFilesPath(long courseId) {
		File file = null;
		String path = getPath(DOWNLOAS_FILES).getPath() + "/" + courseId;
		file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	// 获取视频缓存路径
	public static File getVideoCacheFilesPath() {
		String path = getPath(CACHE_FILES).getPath() + File.separator + "video";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	// 获取课程视频文件夹中一个文件的路径
	public static File getCourseVideoPath(long courseId, String urlPath) {
		File file = null;
		String videoPath = getCourseFilesPath(courseId).getPath() + "/video";
		File videoFile = new File(videoPath);
		if (!videoFile.exists()) {
			videoFile.mkdirs();
		}
		String fileName = Util.getMD5(urlPath);
		file = new File(videoFile, fileName);
		return file;
	}

	/** 根据文件名保存 object */
	public static void serializeObj(Serializable obj, String saveName) throws IOException {
		// Writes under the course object folder, replacing any file of that name; the stream is
		// closed even if writeObject fails.
		ObjectOutputStream obs = new ObjectOutputStream(new FileOutputStream(FileUtils.getPath(OBJECT_FILES).getPath()
				+ "/" + saveName));
		try {
			obs.writeObject(obj);
		} finally {
			obs.close();
		}
	}

	/**
	 * Reads back what serializeObj wrote under the same name. A missing file or unknown class
	 * throws, and the caller must cast the result.
	 */
	public static Object deserializePerson(String fileName) throws Exception {
		ObjectInputStream obs = new ObjectInputStream(new FileInputStream(FileUtils.getPath(OBJECT_FILES).getPath()
				+ "/" + fileName));
		Object objPerson;
		try {
			objPerson = obs.readObject();
		} finally {
			obs.close();
		}
		return objPerson;
	}

	// 获取文档大小，文件不存在时会创建空文件
	public static long getFileSize(File f) {
		long size = 0;
		FileInputStream fis = null;
		try {
			// A missing file is created empty and reported as 0 bytes; any error is printed and
			// also gives 0.
			if (!f.exists()) {
				f.createNewFile();
			} else {
				fis = new FileInputStream(f);
				// available() returns an int, so sizes above Integer.MAX_VALUE cannot be reported
				// exactly.
				size = fis.available();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e2) {
			}
		}
		return size;
	}

	// 获取文件夹大小 递归
	public static long getFileSizes(File f) throws IOException {
		long size = 0;
		// listFiles returns null for a plain file or on an I/O error, so those give 0; subfolders
		// are summed by recursion.
		File flist[] = f.listFiles();
		if (flist != null) {
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSizes(flist[i]);
				} else {
					size = size + getFileSize(flist[i]);
				}
			}
		}
		return size;
	}

	/**
	 * 判断文件是否包含类型
	 */
	public static boolean hasExtentsion(String filename) {
		int dotpos = filename.lastIndexOf(".");
		// True only when a dot exists and is not the last character: "a.mp3" is true, "a." false,
		// "a" false, ".cfg" true.
		return dotpos > -1 && dotpos < (filename.length() - 1);
	}

}
