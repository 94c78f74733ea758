/*
 * Parses one JSON message string into flat public fields and keeps the raw text, which toString
 * returns. Top-level keys fill the header fields. The content key, either an object or an array
 * whose first element is used, fills the rest. A content array whose first element has type NameID
 * is instead stored whole as text. A key that is absent or JSON null leaves its default, and a
 * parse error stops filling fields without throwing.
 */
package com.pelvavik.phone.message;

import android.util.Log;

import com.pelvavik.phone.util.Logger;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBody implements Serializable {
	private static final String TAG = "Msg Service/MessageBody";
	public String msg_op = "";
	public String msg_type = "";
	public String aut_id = "";
	public String msg_aut = "";
	public String app = "";
	public String gid = "";
	public String name = "";
	public String type = "";
	public String mode = "";
	public String description = "";
	public String date = "";
	public String time = "";
	public String url = "";
	public String fileid = "";
	public String id = "";
	public String cmd = "";
	public String pwd = "";
	public String nameIdList = "";
	public int value = 0;
	public int cyclicity = 0;
	public int aut_sts = 0;
	public int msg_sn = 0;
	public int msg_sum = 0;
	public int snd_sts = 0;
	public int snd_last_sn = 0;
	public boolean haveContent = false;
	public boolean haveValue = false;
	public boolean contentNameList = false;

	/**
	 * Raw input as given; stays null for the no-argument constructor, so toString then returns
	 * null.
	 */
	public String mSrcString = null;

	public MessageBody() {
		msg_op = "";
		msg_type = "";
		aut_id = "";
		msg_aut = "";
		name = "";
		type = "";
		mode = "";
		description = "";
		date = "";
		time = "";
		url = "";
		fileid = "";
		id = "";
		nameIdList = "";
		value = 0;
		aut_sts = 0;
		msg_sn = 0;
		msg_sum = 0;
		snd_sts = 0;
		gid = "";
		app = "";
		cmd = "";
		snd_last_sn = 0;
		haveValue = false;
		contentNameList = false;
		haveContent = false;
		haveValue = false;
		mSrcString = null;
	}

	public MessageBody(String msg) {
		mSrcString = msg;
		// A null input is only logged; every field keeps its default.
		if (msg == null) {
			Log.e(TAG, "MessageBody: input is null");
		} else {
			try {
				JSONObject msgBody = new JSONObject(mSrcString);
				if (msgBody.has("msg_op") && !msgBody.isNull("msg_op")) {
					msg_op = msgBody.getString("msg_op");
				}
				if (msgBody.has("msg_aut") && !msgBody.isNull("msg_aut")) {
					msg_aut = msgBody.getString("msg_aut");
				}
				if (msgBody.has("aut_id") && !msgBody.isNull("aut_id")) {
					aut_id = msgBody.getString("aut_id");
				}

				if (msgBody.has("msg_type") && !msgBody.isNull("msg_type")) {
					msg_type = msgBody.getString("msg_type");
				}

				if (msgBody.has("aut_sts") && !msgBody.isNull("aut_sts")) {
					aut_sts = msgBody.getInt("aut_sts");
				}
				if (msgBody.has("msg_sn") && !msgBody.isNull("msg_sn")) {
					msg_sn = msgBody.getInt("msg_sn");
					Debug("msg_sn " + msg_sn);
				}
				// Read after msg_sn, so sync_index wins when both are present: msg_sn 3 with
				// sync_index 7 leaves msg_sn at 7.
				if (msgBody.has("sync_index") && !msgBody.isNull("sync_index")) {
					msg_sn = msgBody.getInt("sync_index");
					Debug("sync_index " + msg_sn);
				}
				if (msgBody.has("msg_sum") && !msgBody.isNull("msg_sum")) {
					msg_sum = msgBody.getInt("msg_sum");
					Debug("msg_sum " + msg_sum);
				}
				if (msgBody.has("snd_sts") && !msgBody.isNull("snd_sts")) {
					snd_sts = msgBody.getInt("snd_sts");
				}
				if (msgBody.has("app") && !msgBody.isNull("app")) {
					app = msgBody.getString("app");
				}
				if (msgBody.has("gid") && !msgBody.isNull("gid")) {
					Debug("gid " + msgBody.getString("gid"));
					gid = msgBody.getString("gid");
				}

				if (msgBody.has("cmd") && !msgBody.isNull("cmd")) {
					cmd = msgBody.getString("cmd");
				}

				if (msgBody.has("snd_last_sn") && !msgBody.isNull("snd_last_sn")) {
					snd_last_sn = msgBody.getInt("snd_last_sn");
				}

				if (msgBody.has("content") && !msgBody.isNull("content")) {
					haveContent = true;

					JSONObject con = null;
					// "content":[],"content":{xxx : xxx }
					try {// 检测content是否为array类型
							// Throws JSONException when content is an array, which sends parsing
							// to the array branch; content of any other type also fails there and
							// ends in the outer catch.
							con = msgBody.getJSONObject("content");
					} catch (JSONException e) {
						JSONArray contentArr = msgBody.getJSONArray("content");

						if (contentArr != null && contentArr.length() > 0) {
							// Only the first element is parsed, and it must be an object or the
							// outer catch ends parsing; an empty array leaves con null, so
							// haveContent is true but no content field is set.
							con = contentArr.getJSONObject(0);
							if (con.has("type") && !con.isNull("type")) {
								// On a NameID match the constructor returns with nameIdList
								// filled, so value, cyclicity and the other content fields keep
								// their defaults.
								if (con.getString("type").compareToIgnoreCase("NameID") == 0) {
									this.contentNameList = true;
									this.nameIdList = contentArr.toString();
									Log.d(TAG, "content array:" + nameIdList);
									return;// 此处不额外解析 "name","type"等子字段
								}
							}
						}
					}
					if (con != null && con.length() > 0) {
						Debug("content :" + con.toString());
						if (con.has("name") && !con.isNull("name")) {
							name = con.getString("name");
							Debug("name: " + name);
						}
						if (con.has("type") && !con.isNull("type")) {
							type = con.getString("type");
							Debug("type: " + type);
						}
						if (con.has("mode") && !con.isNull("mode")) {
							mode = con.getString("mode");
							Debug("mode: " + mode);
						}
						if (con.has("desc") && !con.isNull("desc")) {
							description = con.getString("desc");
							Debug("desc: " + description);
						}
						if (con.has("date") && !con.isNull("date")) {
							date = con.getString("date");
							Debug("date: " + date);
						}
						if (con.has("time") && !con.isNull("time")) {
							time = con.getString("time");
							Debug("time: " + time);
						}
						if (con.has("url") && !con.isNull("url")) {
							url = con.getString("url");
							Debug("url: " + url);
						}
						if (con.has("fileid") && !con.isNull("fileid")) {
							fileid = con.getString("fileid");
							Debug("fileid" + fileid);
						}
						if (con.has("id") && !con.isNull("id")) {
							Debug("content.id = " + con.getString("id"));
							// A string value of null in any case is skipped as well as JSON null.
							// An array or object id is kept as its JSON text, so [1,2] becomes the
							// string "[1,2]". Any other value is stored via getString.
							if (!con.getString("id").equalsIgnoreCase("null")) {
								try {
									id = con.getJSONArray("id").toString();
								} catch (JSONException e) {
									try {
										id = con.getJSONObject("id").toString();
									} catch (JSONException ee) {
										id = con.getString("id");
									}
								}
								Debug("id " + id);
							}
						}
						if (con.has("pwd") && !con.isNull("pwd")) {
							pwd = con.getString("pwd");
							Debug("pwd: " + pwd);
						}
						// Unlike the other keys, there is no null check here: a JSON null value
						// makes getInt throw, the outer catch then skips cyclicity, and haveValue
						// stays false.
						if (con.has("value")) {
							value = con.getInt("value");
							this.haveValue = true;
							Debug("value = " + value);
						}
						if (con.has("cyclicity")) {
							try {
								JSONArray cyclicitys = con.getJSONArray("cyclicity");

								for (int i = 0; i < cyclicitys.length(); i++) {
									int day = cyclicitys.getInt(i); // 将该天对应的位设置为1
									// A list of [1,3] gives 0b1010, which is 10. Java uses only
									// the low five bits of an int shift count, so day 32 sets bit
									// 0.
									cyclicity |= (1 << day);
								}
							} catch (JSONException e) {
								// A non-array cyclicity or a non-integer element resets the mask
								// to 0, dropping bits already set.
								cyclicity = 0;
							}
							Debug("cyclicity" + cyclicity);
						}
					}
				}
			} catch (Exception e) {
				// Fields read before the failing key keep their values; the exception does not
				// reach the caller.
				Logger.error(TAG, "parse MessageBody is err :" + e.getMessage());
			}

		}
	}

	/**
	 * Empty body, so every Debug call in the parser produces no output.
	 */
	private void Debug(String msg) {
	}

	@Override
	public String toString() {
		return this.mSrcString;
	}

}
