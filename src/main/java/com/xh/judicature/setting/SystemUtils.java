/*
 * Small static helpers for the app's settings screens. They cover relative date labels, list
 * height measurement, a network check and blank-string tests. They also read and write
 * SharedPreferences, serialize objects to private files and save a bitmap as a PNG on external
 * storage. The methods share no state. The only call between them is getTime handing the month and
 * day it formats to getDate.
 */
package com.xh.judicature.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemUtils {

	/**
	 * Builds a short label from a two-digit month and day. Only the day of the month is compared
	 * with today. Example: today is the 15th and day "14", so temp is 1 and the result is "昨天".
	 */
	public static String getDate(String month, String day) {
		
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss"); // 设置日期格式
		Date d = new Date();
		String now = sdf.format(d);
		String nowMonth = now.substring(5, 7);
		// Characters 8 to 10 of the "yyyy-MM-dd HH:mm:ss" string are the day of the month. A day
		// later than today gives a negative temp, which falls to the default branch.
		int temp = Integer.parseInt(now.substring(8, 10))
				- Integer.parseInt(day);
		
		String time = null;
		switch (temp) {
			case 0:// 日期减0为当天的日期
				time = "今天";
				break;
			case 2:// 日期减2为前天的日期
				time = "前天";
				break;
			case 1: // 日期减1为昨天的日期
				time = "昨天";
				break;
			default:
				// parseInt drops leading zeros, so month "03" and day "05" give "3月5日".
				time = Integer.parseInt(month) + "月" + Integer.parseInt(day)
						+ "日";
				break;
		}
		return time;
	}

	/**
	 * 获取时间 传入时间戳
	 */
	public static String getTime(long times) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss"); // 设置日期格式
		String time = null;

		try {
			Date currentdate = new Date();
			long del = (currentdate.getTime() / 1000 - times) / 60;
			System.out.println(currentdate.getTime());
			System.out.println(del);
			Timestamp now = new Timestamp(System.currentTimeMillis());// 获取系统当前时间
			System.out.println("now-->" + now);
			String nowTime = sdf.format(new Timestamp(times));

			time = nowTime.substring(11, 16);
			String nowMonth = nowTime.substring(5, 7);
			String nowDay = nowTime.substring(8, 10);
			System.out.println("getDate(month, day)------"
					+ SystemUtils.getDate(nowMonth, nowDay));
			time = SystemUtils.getDate(nowMonth, nowDay);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * IntToLong装换
	 */
	public static long IntToLong(int seconds) {
		// The cast comes before the multiply so the product is computed in long. For example,
		// 3,000,000 seconds gives 3,000,000,000 ms, which is beyond Integer.MAX_VALUE.
		return (long) seconds * 1000;
	}
	/**
	 * Sizes a ListView to the full height of its rows so it can sit inside a scrolling parent. The
	 * cast throws ClassCastException if the adapter is not a BaseAdapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus the dividers between them. Example: 3 rows of 50 px with a 2 px divider give
		// 150 + 2 × 2 = 154.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/** 判断是否有网络可用 */
	public static boolean isNetworkAvailable(Context mContext) {
		// Returns false for a null context, a missing service or a null array. It returns true as
		// soon as any reported network is CONNECTED.
		if (mContext != null) {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] info = cm.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean isNull(String s) {
		// The literal strings "null" and "无" count as blank, as well as null and "".
		if (s == null || s.equals("") || s.equals("null") || s.equals("无")) {
			return true;
		} else {
			return false;
		}
	}

	/** 清空SharedPreferences */
	public static void deleteToSP(Context ctx, String title) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(title,
				Context.MODE_PRIVATE).edit();
		// commit writes synchronously, so the file is cleared before this returns.
		editor.clear().commit();
	}

	/** 用于将 value 存放到标题为 title ，键为key 的 SharedPreferences 中 */
	public static void saveToSP(Context ctx, String title, String key,
			String value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(title,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/** 从标题为 title 的 SharedPreferences 中读取键为 key 的值 */
	public static String getFromSP(Context ctx, String title, String key) {
		SharedPreferences prefs = ctx.getSharedPreferences(title,
				Context.MODE_PRIVATE);
		// A missing key yields "" rather than null.
		return prefs == null ? "" : prefs.getString(key, "");
	}

	/**
	 * 从本地文件中读取反序列化后的对象
	 */
	public static Object loadDataFromLocal(Context context, String key) {
		FileInputStream fis = null;
		ObjectInputStream objIn = null;
		Object result = null;
		// Any failure leaves result null. A stream that was never opened is not closed.
		try {
			fis = context.openFileInput(key);
			objIn = new ObjectInputStream(fis);
			result = objIn.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (objIn != null)
					objIn.close();
				if (fis != null)
					fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 将对象序列化保存到本地文件中
	 */
	public static String saveDataToLocal(Context ctx, String key, Object data) {
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objOut = null;
		String message = "";
		try {
			fileOutputStream = ctx.openFileOutput(key, Context.MODE_PRIVATE);
			objOut = new ObjectOutputStream(fileOutputStream);

			objOut.writeObject(data);
			System.out.println(fileOutputStream +"fos");
			System.out.println(objOut+"oos");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				objOut.close();
				fileOutputStream.close();
				message = "保存成功";
			} catch (IOException e) {
				message = "没有数据";
				e.printStackTrace();
			}
		}
		return message;
	}
	/** 将传入的bitmap图片保存到sd卡 */
	public static String saveBitmapToSdCard(String fileName, Bitmap bitmap) {
		String saveMessage = "";
		// Nothing is written unless external storage is mounted, and the result is "无SD卡".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				// 得到要保存的目录
				File fileDir = new File("/sdcard/DirImages/");
				// 得到要保存的文件
				File saveFile = new File("/sdcard/DirImages/" + fileName
						+ ".png");
				// 如果该片目录不存在则新建目录
				if (!fileDir.exists()) {
					// mkdir creates only the last directory level.
					fileDir.mkdir();
				}
				// 如果要保存的文件不存在则新建文件
				if (!saveFile.exists()) {
					saveFile.createNewFile();
				}
				// FileOutputStream 为写操作流对象
				FileOutputStream fileOutputStream = new FileOutputStream(
						saveFile);
				// PNG is lossless, so the quality value of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100,
						fileOutputStream); // 压缩图片到流中
				fileOutputStream.close(); // 关闭流
				saveMessage = "保存成功!";
			} catch (FileNotFoundException e) {
				// A FileNotFoundException gets its own message. Every other exception, including
				// one from createNewFile or compress, is reported as "SD卡未安装".
				saveMessage = "没有找到文件";
				e.printStackTrace();
			} catch (Exception e) {
				saveMessage = "SD卡未安装";
				e.printStackTrace();
			}
		} else {
			saveMessage = "无SD卡";
		}
		return saveMessage;
	}
}
