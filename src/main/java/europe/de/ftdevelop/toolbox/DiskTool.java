package europe.de.ftdevelop.toolbox;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** File helpers; errors are swallowed. */
public class DiskTool {

	/** Does the directory exist? Creates it first when create is true. */
	public static boolean isDirectoryAvailable(String path, boolean create) {
		File f = new File(path);
		if (create && !f.isDirectory()) f.mkdirs();
		return f.isDirectory();
	}

	public static void copyFile(String from, String to) {
		copyFile(new File(from), new File(to));
	}

	public static void copyFile(File from, File to) {
		try {
			copy(new FileInputStream(from), to);
		} catch (IOException e) {
			Tools.a("copyFile: " + e);
		}
	}

	/** Copies the stream to the file (parent folders are created) and closes it. */
	static void copy(InputStream in, File to) throws IOException {
		if (to.getParentFile() != null) to.getParentFile().mkdirs();
		try (InputStream i = in; OutputStream o = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			for (int n; (n = i.read(buf)) > 0;) o.write(buf, 0, n);
		}
	}

	/** Deletes a file or a directory with all its content. */
	public static boolean deleteFileOrDirectory(String path) {
		return delete(new File(path), true);
	}

	/** Deletes the directory and its subdirectories only where they are empty; files are kept. */
	public static void deleteDirectory(String path) {
		delete(new File(path), false);
	}

	private static boolean delete(File f, boolean files) {
		File[] list = f.listFiles();
		if (list != null) for (File c : list) if (files || c.isDirectory()) delete(c, files);
		return f.delete();
	}

	/** Writes the text to the app's external files directory. */
	public static void Textdatei_schreiben(Context context, String fileName, String content) {
		File f = new File(context.getExternalFilesDir(null), fileName);
		if (write(f, content)) Tools.ExcepToast(context, "Saved: " + f.getPath());
	}

	public static boolean Textdatei_schreiben_File(Context context, String fullPath, ArrayList<String> lines) {
		return write(new File(fullPath), TextUtils.join("\n", lines));
	}

	/** A relative dir is taken below the external storage root. */
	public static boolean Textdatei_schreiben_File(Context context, String dir, String fileName, ArrayList<String> lines) {
		File d = dir.startsWith("/") ? new File(dir) : new File(Environment.getExternalStorageDirectory(), dir);
		d.mkdirs();
		return Textdatei_schreiben_File(context, new File(d, fileName).getPath(), lines);
	}

	private static boolean write(File f, String text) {
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
			return true;
		} catch (IOException e) {
			Tools.a("write: " + e);
			return false;
		}
	}
}
