/*
 * Wraps calls to the Qcloud Vod API module. Each operation builds a config map (credential fields,
 * request method GET, default region "gz") and a parameter map, calls a named action, and parses
 * the JSON reply with Gson into a bean. Results are reported only by broadcast Intents sent
 * through the stored Context. Each Async method starts a new Thread that runs the matching
 * blocking method. loadCategoryTree finds a three-level class path in the DescribeAllClass reply
 * and calls queryVodInfo, which for photo classes calls fetchPhotoUrls once per file, in order.
 * The parsed replies and photo lists are instance fields shared by every thread started from one
 * manager.
 */
package com.peltanix.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qcloud.Module.Vod;
import com.qcloud.QcloudApiModuleCenter;
import com.qqApi.bean.CreateNewClass;
import com.qqApi.bean.DataResult;
import com.qqApi.bean.Delete;
import com.qqApi.bean.DescribeVodInfo;
import com.qqApi.bean.DescribeVodPlayUrls;
import com.qqApi.bean.MDescribeAll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class VodManager {

	/**
	 * These are put into every config map under "SecretId" and "SecretKey".
	 */
	public final String secretId = "YOUR_SECRET_ID";
	public final String secretKey = "YOUR_SECRET_KEY";

	/**
	 * Each holds the last parsed reply of its kind, and each call replaces it. fetchPhotoUrls
	 * reads vodInfo to find the last file index.
	 */
	private DescribeVodInfo vodInfo;
	private DescribeVodPlayUrls playUrls;
	private CreateNewClass createClassResult;
	private Delete deleteResult;
	private MDescribeAll describeAllResult;

	private Gson gson;

	private Context context;

	/**
	 * These are parallel lists of derived photo URLs and the file ids they came from. They are
	 * sent together in the photo broadcast.
	 */
	private ArrayList<String> photoUrls;
	private ArrayList<String> photoFileIds;

	/**
	 * The context is kept for sendBroadcast and for showing toasts. Both photo lists start empty.
	 */
	public VodManager(Context context) {
		gson = new Gson();
		photoUrls = new ArrayList<String>();
		photoFileIds = new ArrayList<String>();
		this.context = context;
	}

	/**
	 * Runs loadVodInfo on a new thread. Its result comes only as a broadcast.
	 */
	public void loadVodInfoAsync(final int classId, final String action) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadVodInfo(classId, action);
			}
		});
		thread.start();
	}

	/**
	 * Fetches up to 100 files of class classId (pageSize 100). A non-photo fileType gets the whole
	 * parsed DescribeVodInfo and the classId broadcast under action. A "PHOTO" fileType resolves
	 * each file's URLs on this same thread, one after another.
	 */
	public void queryVodInfo(final int classId, final String action,
			final String fileType) {
		TreeMap<String, Object> config = new TreeMap<String, Object>();
		config.put("SecretId", secretId);
		config.put("SecretKey", secretKey);
		config.put("RequestMethod", "GET");
		config.put("DefaultRegion", "gz");
		QcloudApiModuleCenter service = new QcloudApiModuleCenter(new Vod(), config);
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("classId", classId);
		params.put("pageSize", 100);
		try {
			String json_result = service.call("DescribeVodInfo", params);
			Log.i("QQCloud",
					"视频信息列表 = " + new com.qcloud.Utilities.Json.JSONObject(json_result));
			vodInfo = new DescribeVodInfo();
			vodInfo = gson.fromJson(json_result, DescribeVodInfo.class);
			// The match ignores case, so "Photo" takes the photo branch, while "" or "VIDEO" takes
			// the broadcast branch. A null fileType throws here, and the catch below only logs it.
			if (fileType.isEmpty() || !fileType.equalsIgnoreCase("PHOTO")) {
				Intent intent = new Intent(action);
				intent.putExtra("describeInfo", vodInfo);
				intent.putExtra("classid", classId);
				context.sendBroadcast(intent);
			} else {
				// The lists are made fresh rather than cleared, so earlier loads do not carry
				// over. A list already placed in an earlier Intent is left alone.
				photoUrls = new ArrayList<String>();
				photoFileIds = new ArrayList<String>();
				for (int i = 0; i < vodInfo.fileSet.size(); i++) {
					String fileId = vodInfo.fileSet.get(i).fileId;
					fetchPhotoUrls(fileId, fileType, action, i);
				}
				// With no files, the last index is 0 - 1 = -1, which no loop index reaches, so
				// this branch sends the broadcast instead.
				if (vodInfo.fileSet.isEmpty()) {
					Intent intent = new Intent(action);
					intent.putStringArrayListExtra("photos", photoUrls);
					intent.putStringArrayListExtra("fileIds", photoFileIds);
					context.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			// Any failure in the call, parsing or broadcast is only logged, and no broadcast goes
			// out.
			Log.i("QQCloud", "获取视频信息列表.error.msg = " + e.getMessage());
		}
	}

	/**
	 * Runs loadPlayUrl on a new thread. The result arrives as an "action_video_url" broadcast.
	 */
	public void loadPlayUrlAsync(final String fileId) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadPlayUrl(fileId);
			}
		});
		thread.start();
	}

	/**
	 * Runs createClass on a new thread. loadCategoryTree uses this for missing levels.
	 */
	public void createClassAsync(final String newClassName, final int parentId) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				createClass(newClassName, parentId);
			}
		});
		thread.start();
	}

	/**
	 * Runs deleteVodFile on a new thread, which is why its toasts must be posted to the main
	 * looper.
	 */
	public void deleteVodFileAsync(final String fileID, final String fileType) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				deleteVodFile(fileID, fileType);
			}
		});
		thread.start();
	}

	/**
	 * Runs sendCategoryNames on a new thread. The result arrives as an "edu_categary_names"
	 * broadcast.
	 */
	public void sendCategoryNamesAsync(final String parentName, final String action, final int pageSize, final int pageNo) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				sendCategoryNames(parentName, action, pageSize, pageNo);
			}
		});
		thread.start();
	}

	/**
	 * Resolves play URLs for one file. i must be that file's index in vodInfo.fileSet, because it
	 * decides whether this call sends the broadcast.
	 */
	public void fetchPhotoUrls(final String fileId, final String fileType,
			final String action, final int i) {
		TreeMap<String, Object> config = new TreeMap<String, Object>();
		config.put("SecretId", secretId);
		config.put("SecretKey", secretKey);
		config.put("RequestMethod", "GET");
		config.put("DefaultRegion", "gz");
		QcloudApiModuleCenter service = new QcloudApiModuleCenter(new Vod(), config);
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("fileId", fileId);
		try {
			String json_result = service.call("DescribeVodPlayUrls", params);
			Log.i("QQCloud",
					"照片地址 = " + new com.qcloud.Utilities.Json.JSONObject(json_result));
			playUrls = new DescribeVodPlayUrls();
			playUrls = gson.fromJson(json_result, DescribeVodPlayUrls.class);

			// When called from queryVodInfo this test is always true, because only that method's
			// photo branch calls here.
			if (!fileType.isEmpty() && fileType.equalsIgnoreCase("PHOTO")) {
				if (playUrls.playSet.size() > 0) {
					for (int j = 0; j < playUrls.playSet.size(); j++) {
						// 后缀名
						String url = playUrls.playSet.get(j).url;
						String subUrl = url.substring(0, url.lastIndexOf("."));
						subUrl = subUrl + ".jpg";
						// photoUrls and photoFileIds grow in step, so index n of one matches index
						// n of the other. queryVodInfo starts both afresh for each load.
						photoUrls.add(subUrl);
						photoFileIds.add(fileId);
					}
				}
			}
			// Only the call for the last index of vodInfo.fileSet broadcasts, and the calls run
			// one after another, so the broadcast carries the URLs gathered for every file. If
			// fileSet is empty, queryVodInfo broadcasts the empty lists itself.
			if (i == vodInfo.fileSet.size() - 1) {
				Intent intent = new Intent(action);
				intent.putStringArrayListExtra("photos", photoUrls);
				intent.putStringArrayListExtra("fileIds", photoFileIds);
				context.sendBroadcast(intent);
			}
		} catch (Exception e) {
			Log.i("QQCloud", "获取照片.error.msg = " + e.getMessage());
		}
	}

	public void loadCategoryTreeAsync(
			final String subClassName, final String topClassName, final String className, final String action) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadCategoryTree(subClassName, topClassName, className, action);
			}
		});
		thread.start();
	}

	/**
	 * Sends the same DescribeVodInfo request as queryVodInfo but always broadcasts the whole
	 * result, whatever the file type.
	 */
	public void loadVodInfo(int classId, String action) {
		TreeMap<String, Object> config = new TreeMap<String, Object>();
		config.put("SecretId", secretId);
		config.put("SecretKey", secretKey);
		config.put("RequestMethod", "GET");
		config.put("DefaultRegion", "gz");
		QcloudApiModuleCenter service = new QcloudApiModuleCenter(new Vod(), config);
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("classId", classId);
		params.put("pageSize", 100);
		try {
			String json_result = service.call("DescribeVodInfo", params);
			Log.i("QQCloud",
					"视频信息列表 = " + new com.qcloud.Utilities.Json.JSONObject(json_result));
			vodInfo = new DescribeVodInfo();
			vodInfo = gson.fromJson(json_result, DescribeVodInfo.class);
			// Receivers must register for the fixed action "describeInfo". The action parameter
			// plays no part here.
			Intent intent = new Intent("describeInfo");
			intent.putExtra("describeInfo", vodInfo);
			intent.putExtra("classid", classId);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Log.i("QQCloud", "获取视频信息列表.error.msg = " + e.getMessage());
		}

	}

	/**
	 * Fetches play URLs for one file and broadcasts the parsed DescribeVodPlayUrls bean itself,
	 * not a string, under extra "url".
	 */
	public void loadPlayUrl(String fileId) {
		TreeMap<String, Object> config = new TreeMap<String, Object>();
		config.put("SecretId", secretId);
		config.put("SecretKey", secretKey);
		config.put("RequestMethod", "GET");
		config.put("DefaultRegion", "gz");
		QcloudApiModuleCenter service = new QcloudApiModuleCenter(new Vod(), config);
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("fileId", fileId);
		try {
			String json_result = service.call("DescribeVodPlayUrls", params);
			Log.i("QQCloud",
					"获取视频播放地址 = "
							+ new com.qcloud.Utilities.Json.JSONObject(json_result));
			playUrls = new DescribeVodPlayUrls();
			playUrls = gson.fromJson(json_result, DescribeVodPlayUrls.class);
			Intent intent = new Intent("action_video_url");
			intent.putExtra("url", playUrls);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Log.i("QQCloud", "获取视频播放地址.error.msg = " + e.getMessage());
		}
	}

	/**
	 * Creates a class named className under parentId. The reply is only stored in
	 * createClassResult; nothing is broadcast, so callers do not learn the new id.
	 */
	public void createClass(String className, int parentId) {
		TreeMap<String, Object> config = new TreeMap<String, Object>();
		config.put("SecretId", secretId);
		config.put("SecretKey", secretKey);
		config.put("RequestMethod", "GET");
		config.put("DefaultRegion", "gz");
		QcloudApiModuleCenter service = new QcloudApiModuleCenter(new Vod(), config);
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("className", className);
		params.put("parentId", parentId);
		try {
			String json_result = service.call("CreateClass", params);
			Log.i("QQCloud", "创建视频分类 json_result = "
					+ new com.qcloud.Utilities.Json.JSONObject(json_result));
			createClassResult = new CreateNewClass();
			createClassResult = gson.fromJson(json_result, CreateNewClass.class);
		} catch (Exception e) {
			System.out.println("error..." + e.getMessage());
		}
	}

	/**
	 * Fetches the whole class tree. For each top-level class whose name matches parentName
	 * ignoring case, it maps every direct subclass name to its id. The action, pageSize and pageNo
	 * arguments enter neither the request nor the broadcast.
	 */
	public void sendCategoryNames(String parentName, String action, int pageSize,
			int pageNo) {
		// 创建Service请求
		TreeMap<String, Object> config = new TreeMap<String, Object>();
		config.put("SecretId", secretId);
		config.put("SecretKey", secretKey);
		config.put("RequestMethod", "GET");
		config.put("DefaultRegion", "gz");

		QcloudApiModuleCenter service = new QcloudApiModuleCenter(new Vod(), config);
		TreeMap<String, Object> params = new TreeMap<String, Object>();

		try {// 请求服务
			String json_result = service.call("DescribeAllClass", params);

			Log.i("QQCloud",
					"获取所有分类层级 = " + new com.qcloud.Utilities.Json.JSONObject(json_result));

			describeAllResult = new MDescribeAll();
			describeAllResult = gson.fromJson(json_result, MDescribeAll.class);

			List<DataResult> data = describeAllResult.data;
			// HashMap is Serializable, which lets putSerializable carry it in the Bundle.
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			for (int k = 0; k < data.size(); k++) {
				String parent = data.get(k).info.name;

				if (parent != null && parent.equalsIgnoreCase(parentName)) {
					for (int p = 0; p < data.get(k).subclass.size(); p++) {
						String key = data.get(k).subclass.get(p).info.name;
						int value = data.get(k).subclass.get(p).info.id;
						// Duplicate names overwrite earlier ones. If two matching parents each
						// hold "Math" with ids 5 and then 9, the map keeps 9.
						map.put(key, value);
					}
				}
			}
			Intent intent = new Intent("edu_categary_names");
			Bundle bundle = new Bundle();
			bundle.putSerializable("names", map);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Log.i("print", "获取所有分类层级.error..." + e.getMessage());
		}
	}

	/**
	 * Looks up topClassName, then subClassName, then className in the tree. It queries each
	 * matching leaf's files, passing className as the file type.
	 */
	public void loadCategoryTree(String subClassName, String topClassName,
			String className, String action) {

		// 创建Service请求
		TreeMap<String, Object> config = new TreeMap<String, Object>();
		config.put("SecretId", secretId);
		config.put("SecretKey", secretKey);
		config.put("RequestMethod", "GET");
		config.put("DefaultRegion", "gz");

		QcloudApiModuleCenter service = new QcloudApiModuleCenter(new Vod(), config);
		TreeMap<String, Object> params = new TreeMap<String, Object>();

		try {// 请求服务
			String json_result = service.call("DescribeAllClass", params);

			Log.i("QQCloud",
					"获取所有分类层级 = " + new com.qcloud.Utilities.Json.JSONObject(json_result));

			describeAllResult = new MDescribeAll();
			describeAllResult = gson.fromJson(json_result, MDescribeAll.class);

			List<DataResult> data = describeAllResult.data;
			// This walks three levels matched case-insensitively: top class, then subclass, then
			// leaf. A level where no sibling matches starts one createClassAsync request on a new
			// thread.
			for (int i = 0; i < data.size(); i++) {
				String parent = data.get(i).info.name;

				if (parent != null && parent.equalsIgnoreCase(topClassName)) {
					boolean subClassFound = false;
					for (int j = 0; j < data.get(i).subclass.size(); j++) {
						String subClass = data.get(i).subclass.get(j).info.name;
						if (subClass != null
								&& subClass.equalsIgnoreCase(subClassName)) {
							subClassFound = true;
							boolean classFound = false;
							for (int k = 0; k < data.get(i).subclass.get(j).subclass
									.size(); k++) {
								String lastClass = data.get(i).subclass.get(j).subclass
										.get(k).info.name;
								if (lastClass != null
										&& lastClass
												.equalsIgnoreCase(className)) {
									classFound = true;
									int classId = data.get(i).subclass.get(j).subclass
											.get(k).info.id;
									// Runs synchronously on this thread. If several leaves match,
									// each query resets the photo lists and sends its own
									// broadcast.
									queryVodInfo(classId, action, className);
								}
							}
							if (!classFound) {
								// The new class is not queried in this call, so a later
								// loadCategoryTree call is needed to load its files.
								createClassAsync(className, data.get(i).subclass.get(j).info.id);
							}
						}
					}
					if (!subClassFound) {
						// Only the missing subclass is created here; the leaf under it is not. For
						// example, with A present and B missing, B is created under A's id, and C
						// can only be created by a later pass that finds A/B.
						createClassAsync(subClassName, data.get(i).info.id);
					}
				}
			}
		} catch (Exception e) {
			Log.i("print", "获取所有分类层级.error..." + e.getMessage());
		}
	}

	/**
	 * Deletes one file with priority 0. fileType ("PHOTO" or "VIDEO", ignoring case) picks the
	 * success broadcast; any other type gets neither a broadcast nor a toast. A null codeDesc
	 * throws and falls to the catch.
	 */
	private void deleteVodFile(String fileId, final String fileType) {

		TreeMap<String, Object> config = new TreeMap<String, Object>();
		config.put("SecretId", secretId);
		config.put("SecretKey", secretKey);
		config.put("RequestMethod", "GET");
		config.put("DefaultRegion", "gz");
		QcloudApiModuleCenter service = new QcloudApiModuleCenter(new Vod(), config);
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("fileId", fileId);
		params.put("priority", 0);

		try {
			// 请求服务
			String json_result = service.call("DeleteVodFile", params);
			deleteResult = new Delete();
			deleteResult = new Gson().fromJson(json_result, Delete.class);

			if (fileType.equalsIgnoreCase("PHOTO")) {
				if (deleteResult.codeDesc.equalsIgnoreCase("Success")) {
					Intent intent = new Intent("delete_success_photo");
					context.sendBroadcast(intent);
				} else {
					// A Toast needs a Looper thread, and this code runs on the thread from
					// deleteVodFileAsync, so the toast is posted to the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			if (fileType.equalsIgnoreCase("VIDEO")) {
				if (deleteResult.codeDesc.equalsIgnoreCase("Success")) {
					Intent intent = new Intent("delete_success_video");
					context.sendBroadcast(intent);
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		} catch (Exception e) {
			// Errors here go to standard output rather than Log, with no broadcast or toast.
			System.out.println("error..." + e.getMessage());
		}
	}
}
