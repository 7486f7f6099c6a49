/*
 * Appends timestamped lines to one log file per instance under a cache subdirectory. The
 * constructor fixes the path as alias@<creation time>.log and creates the folder with a .nomedia
 * marker. write opens an appending writer on first use and flushes after every line.
 */
package com.iflytek.common.util.log;

import android.content.Context;

import com.iflytek.system.StoragePaths;
import com.iflytek.common.util.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * A write to sd card
 * 
 */
public class LogWriter
{
	private Writer writer;

	private String filePath;

	/**
	 * 
	 * @param context
	 * @param dir
	 *            子目录名,不能为空
	 * @param loggerAlias
	 *            日志别名
	 */
	public LogWriter(Context context, String dir, String loggerAlias)
	{
		File folder = StoragePaths.getCacheFile(context, dir);
		if (!folder.exists())
		{
			folder.mkdirs();
			try {
				File f = new File(folder,".nomedia");
				f.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		this.filePath = folder.getAbsolutePath() + "/" + loggerAlias + "@"
				+ DateUtils.getCurrentDateTime() + ".log";
	}

	private void openWriter()
	{
		if (this.writer == null)
		{
			try
			{
				File file = new File(filePath);
				// Append mode means lines from a reopened writer follow what is already in the
				// file.
				this.writer = new BufferedWriter(new FileWriter(
						file.getAbsolutePath(), true));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public synchronized void write(String text)
	{
		openWriter();
		writeLine(text);
	}

	protected void writeLine(String text)
	{
		try
		{
			this.writer.write('\n');
			String now = DateUtils.formatNow("yyyy-MM-ddHH:mm:ss:SSS");
			StringBuilder builder = new StringBuilder();
			builder.append("[").append(now).append("]").append(text).append(
					"\n");

			this.writer.write(builder.toString());
			this.writer.flush();
		} catch (Exception e)
		{
			e.printStackTrace();
			// Dropping the writer makes the next write reopen the file. If opening failed, the
			// null writer lands here too and the line is lost.
			this.writer = null;
		}
	}

	public void writeException(Throwable e) {
		if (null==e) {
			return;
		}
		else{
			AppLogger.log("日志目录",filePath);
			File f=new File(filePath);
			// The trace is written only when the file does not exist yet, that is, before any line
			// has been written to this path.
			if(!f.exists()){
				try {
					f.createNewFile();
					PrintWriter writer = new PrintWriter(new File(filePath));
					e.printStackTrace(writer);
					e.printStackTrace();
					writer.flush();
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}

}
