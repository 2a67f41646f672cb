/*
 * Sends HTTP requests with Apache HttpClient and turns the server's JSON (and a few XML) replies
 * into strings, maps, arrays and model objects. The header-bearing request methods (jsonDataPut,
 * jsonDataGet, jsonDataAppGet, jsonDataDelete, jsonDataPostPay) each build a request with
 * 10-second connect and read timeouts and Source, Uid and AccessToken headers, run it on a new
 * DefaultHttpClient, and return the body or a string derived from the status. The JSON parsers
 * catch the parse exception, print it and return whatever they filled in before the failure, while
 * parseString and parseStringTrue pass exceptions to the caller. getIsAvailable chains jsonDataGet
 * with JSON parsing, and getUserStuMap writes counts into UserPreference as a side effect.
 */
package com.dradalio.firstwatch.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.dradalio.firstwatch.model.Attendance;
import com.dradalio.firstwatch.model.ChildLocation;
import com.dradalio.firstwatch.model.ChildMaps;
import com.dradalio.firstwatch.model.VersionInfo;
import com.dradalio.firstwatch.model.YhCode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 * 返回json格式 Data数据工具类
 * 
 */
public class JsonUtil {

	/**
	 * Written by postForm; the other methods declare a local result that hides it. It is written
	 * without locking, so concurrent calls can see each other's values.
	 */
	private static String result = "";

	// 1、判断
	public static HashMap<String, String> getRegisterCertification(String content) {
		// The map exists before parsing, so bad input yields a partly filled map: getString throws
		// at the first missing key, so a reply with userId and registered but no existed gives two
		// entries.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		JSONObject jsonObj;
		try {
			// On Android, getString coerces non-string values to text, so a boolean
			// registered:true is stored as "true".
			jsonObj = new JSONObject(content);
			hashMap.put("userId", (jsonObj.getString("userId")));
			hashMap.put("registered", (jsonObj.getString("registered")));
			hashMap.put("existed", (jsonObj.getString("existed")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	public static String getFileUrlSmall(String json) {
		// Starting at "" means unparsable JSON or a missing smallUrl key both return an empty
		// string, never null.
		String url = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			url = jsonObject.getString("smallUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public static String getFileUrlBig(String json) {
		// Same pattern as getFileUrlSmall but reads bigUrl; any failure returns "".
		String url = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			url = jsonObject.getString("bigUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public static String getUserId(String json) {
		// An unparsable reply or one without userId returns "".
		String userId = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			userId = jsonObject.getString("userId");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userId;
	}

	// Json返回smallUrl
	public static String getFileUrl1(String json) {
		// Reads the same smallUrl key as getFileUrlSmall, with the same empty-string default.
		String url = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			url = jsonObject.getString("smallUrl");
			;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	// Json返回picUrl
	public static String getStartInfo(String json) {
		// Returns "" when the reply can't be parsed or has no picUrl.
		String picUrl = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			picUrl = jsonObject.getString("picUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picUrl;
	}

	/**
	 * PUT请求，提交json数据
	 * 
	 * @param json
	 * @param path
	 * @param uid
	 * @param accessToken
	 * @return
	 */
	public static String jsonDataPut(String json, String path, String uid, String accessToken) {
		// An exception (timeout, unreachable host, malformed path) leaves this empty string as the
		// return value.
		String result = "";

		// Both values are milliseconds: 10 * 1000 gives 10 seconds to connect and 10 seconds of
		// socket inactivity before giving up.
		int REQUEST_TIMEOUT = 10 * 1000;
		int SO_TIMEOUT = 10 * 1000;

		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		HttpPut httpPut = new HttpPut(path);

		try {
			httpPut.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			httpPut.setHeader("Accept-Language", "en-us,en;q=0.5");
			httpPut.setHeader("Content-Type", "application/json;charset=utf-8");
			// Source is a fixed "102"; uid and accessToken are sent exactly as passed in.
			httpPut.setHeader("Source", "102");
			httpPut.setHeader("Uid", uid);
			httpPut.setHeader("AccessToken", accessToken);
			// The body is encoded as UTF-8, matching the charset declared in the Content-Type
			// header.
			httpPut.setEntity(new StringEntity(json, "UTF-8"));
			// A new client is built for each call with the timeout params above; nothing is shared
			// between calls.
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpPut);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				// For a non-200 reply, appending the int to "" gives its decimal text, so a 404
				// returns "404" and the body is dropped; getIsAvailable relies on this digits-only
				// form.
				result += httpResponse.getStatusLine().getStatusCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * POST表单请求
	 * 
	 * @param nameValuePair
	 * @param path
	 * @return
	 */
	public static String postForm(ArrayList<NameValuePair> nameValuePair, String path) {
		// s stays null unless the status is 200, so both a non-200 reply and an exception return
		// null, unlike the header-bearing methods, which return "".
		String s = null;
		HttpPost httpPost = new HttpPost(path);
		try {
			// Pairs are sent as a UTF-8 URL-encoded form; no timeout params or Uid/AccessToken
			// headers are set on this request.
			HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePair, "UTF-8");
			httpPost.setEntity(httpEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 判断返回的状态码为200时，给s赋值
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// The body goes into the static result field first and is then copied to s, which
				// is what the caller gets.
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				s = result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/***
	 * 获取版本信息
	 * 
	 * @param content
	 * @return
	 */
	public static VersionInfo getAppVersion(String content) {
		// Fields read before a failing getString keep their values; later ones keep whatever
		// VersionInfo's constructor gives them.
		VersionInfo version = new VersionInfo();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(content);
			System.out.println("content------------" + content);
			// JSON keys differ from field names: appName fills apkName, appVersion fills
			// versionNumber and appUrl fills versionUrl.
			version.apkName = (jsonObj.getString("appName"));
			version.minVersion = (jsonObj.getString("minVersion"));
			version.versionNumber = (jsonObj.getString("appVersion"));
			version.versionUrl = (jsonObj.getString("appUrl"));
			version.desc = (jsonObj.getString("desc"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getSuccessText(String url) {
		// Three outcomes: the success text on a 200, "" on any other status, and null when the
		// request or parseString throws.
		String result = "";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				// The response stream is parsed as XML, not JSON, and only its success element is
				// read.
				result = parseString(inputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static String parseString(InputStream inputStream) throws Exception {
		String result = "";
		// The whole stream is parsed into a DOM tree; entity reference expansion is switched off
		// on the factory.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(inputStream);
		// Only the first success element counts: <r><success>true</success></r> gives "true", and
		// a document with no success element gives "".
		NodeList node_category = document.getElementsByTagName("success");
		if (node_category.getLength() > 0) {
			Node node = node_category.item(0);
			// If the first child is text its value is returned; an empty <success/> has no child
			// and leaves ""; a child element has a null DOM node value, so null is returned.
			Node valNode = node.getFirstChild();
			if (valNode != null)
				result = valNode.getNodeValue();
		}
		return result;
	}

	public static String parseStringTrue(String xml) throws Exception {
		// Walks the tags in document order, keeping the latest success text and returning videourl
		// text only while that text is "true".
		String videourl = "";
		String success = "";
		ByteArrayInputStream tInputStringStream = null;
		// For null or blank xml no stream is built and the parser is given null input.
		if (xml != null && !xml.trim().equals("")) {
			try {
				// getBytes uses the platform charset, which on Android is UTF-8, matching the
				// encoding passed to setInput.
				tInputStringStream = new ByteArrayInputStream(xml
						.getBytes());
			} catch (Exception e) {
			}
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(tInputStringStream, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("success".equals(parser.getName())) {
					// nextText returns the element's text and leaves the parser on its END_TAG, so
					// the next() below continues after the element.
					success = parser.nextText();
				} else if ("videourl".equals(parser.getName())) {
					// Depends on a "success" element that comes before "videourl" in the document.
					if (success.equals("true")) {
						videourl = parser.nextText();
					} else {
						// The first videourl met without a preceding success of "true" ends
						// parsing: <success>false</success><videourl>x</videourl> returns "".
						return "";
					}
				}
				break;
			}
			eventType = parser.next();

		}
		// With success "true" but no videourl element the result is ""; with several videourl
		// elements the last one wins.
		return videourl;
	}

	// 2、获取验证码
	public static HashMap<String, String> getRegisterCertificationCode(String content) {
		// Same partial-map behaviour as getRegisterCertification: a reply lacking code still
		// returns a map holding userId.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(content);
			hashMap.put("userId", (jsonObj.getString("userId")));
			hashMap.put("code", (jsonObj.getString("code")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * convertStreamToString 将InputStream转换为String
	 * 
	 * @param is
	 * @return s
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		try {
			// Decodes as UTF-8 and reads through a BufferedReader with an 8-character buffer.
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Each line, the last included, gets "\n" appended, so "a\r\nb" becomes "a\nb\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// On a read error, the exception is logged and the text read so far is returned.
			Log.e("DataProvier convertStreamToString", e.getLocalizedMessage(), e);
		}
		return sb.toString();
	}

	public static int[] getWeeks(String content) {
		JSONObject jsonObj;
		// Stays null if parsing fails before allocation (bad JSON or no weeks key); if a later
		// element can't be read as an int, the partly filled array returns with the remaining
		// slots 0.
		int[] selectweeks = null;
		try {
			jsonObj = new JSONObject(content);
			JSONArray jsonArray = jsonObj.getJSONArray("weeks");
			selectweeks = new int[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				selectweeks[i] = jsonArray.getInt(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selectweeks;
	}

	public static HashMap<String, String> getGroupChat(String content) {
		// eventObject and eventType are stored first, then extra fields from data depending on
		// their values; a missing data object leaves just those two keys.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(content);
			// getString throws when either key is absent, so such a message returns an empty map.
			String eventType = jsonObj.getString("eventType");
			String eventObject = jsonObj.getString("eventObject");
			hashMap.put("eventObject", jsonObj.getString("eventObject"));
			hashMap.put("eventType", jsonObj.getString("eventType"));
			// 设备推送过来的群信息
			if (eventObject != null && eventObject.equals("class")) {
				JSONObject sJsonObject = jsonObj.getJSONObject("data");
				hashMap.put("type", sJsonObject.getString("type"));
				hashMap.put("classID", sJsonObject.getString("classID"));
			} else if (eventObject != null && eventObject.equals("ClassHomework")) {
				JSONObject sJsonObject = jsonObj.getJSONObject("data");
				hashMap.put("teacherId", sJsonObject.getString("teacherId"));
				hashMap.put("teacherName", sJsonObject.getString("teacherName"));
				hashMap.put("className", sJsonObject.getString("className"));
			} else if (eventObject != null && eventObject.equals("ClassEvent")) {
				JSONObject sJsonObject = jsonObj.getJSONObject("data");
				hashMap.put("fullName", sJsonObject.getString("fullName"));
				hashMap.put("className", sJsonObject.getString("className"));
				hashMap.put("userId", sJsonObject.getString("userId"));
			} else if (eventObject != null && eventObject.equals("ClassNotice")) {
				JSONObject sJsonObject = jsonObj.getJSONObject("data");
				hashMap.put("teacherId", sJsonObject.getString("teacherId"));
				hashMap.put("teacherName", sJsonObject.getString("teacherName"));
				hashMap.put("className", sJsonObject.getString("className"));
			}
			// 系统推送过来的信息
			else if (eventObject != null && eventObject.equals("news") && eventType != null && eventType.equals("6")) {
				JSONObject sJsonObject = jsonObj.getJSONObject("data");
				hashMap.put("type", sJsonObject.getString("type"));
				hashMap.put("id", sJsonObject.getString("id"));
			} else if (eventObject != null && eventObject.equals("news") && eventType != null && eventType.equals("8")) {
				JSONObject sJsonObject = jsonObj.getJSONObject("data");
				hashMap.put("type", sJsonObject.getString("type"));
			} else if (eventObject != null && eventObject.equals("news") && eventType != null && eventType.equals("4")) {
				JSONObject sJsonObject = jsonObj.getJSONObject("data");
				hashMap.put("type", sJsonObject.getString("type"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * GET请求
	 * 
	 * @param path
	 * @param uid
	 * @param accessToken
	 * @return
	 */
	public static String jsonDataGet(String path, String uid, String accessToken) {
		// Same pattern as jsonDataPut but a GET with no request body.
		String result = "";

		int REQUEST_TIMEOUT = 10 * 1000;
		int SO_TIMEOUT = 10 * 1000;

		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		HttpGet httpGet = new HttpGet(path);

		try {
			httpGet.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			httpGet.setHeader("Accept-Language", "en-us,en;q=0.5");
			httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
			httpGet.setHeader("Source", "102");
			httpGet.setHeader("Uid", uid);
			httpGet.setHeader("AccessToken", accessToken);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				// Non-200 returns the status as text, e.g. "401", and discards the body.
				result += httpResponse.getStatusLine().getStatusCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * GET请求，非200时也返回响应内容
	 * 
	 * @param path
	 * @param uid
	 * @param accessToken
	 * @return
	 */
	public static String jsonDataAppGet(String path, String uid, String accessToken) {
		// Differs from jsonDataGet only for non-200 replies, where the body is returned instead of
		// the code, so callers must inspect error JSON themselves; "" comes only from an
		// exception.
		String result = "";

		int REQUEST_TIMEOUT = 10 * 1000;
		int SO_TIMEOUT = 10 * 1000;

		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		HttpGet httpGet = new HttpGet(path);

		try {
			httpGet.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			httpGet.setHeader("Accept-Language", "en-us,en;q=0.5");
			httpGet.setHeader("Content-Type", "application/json;charset=utf-8");
			httpGet.setHeader("Source", "102");
			httpGet.setHeader("Uid", uid);
			httpGet.setHeader("AccessToken", accessToken);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			} else {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static ArrayList<Attendance> getAttendances(String content) {
		JSONObject jsonObj;
		JSONArray arr; // JSON数组
		// The list grows as records parse, so a failure keeps earlier entries: if the third record
		// lacks cardId, two Attendance objects are returned.
		ArrayList<Attendance> statshowList = new ArrayList<Attendance>();

		try {
			jsonObj = new JSONObject(content);
			arr = jsonObj.getJSONArray("checkInfoList");

			for (int i = 0; i < arr.length(); i++) {
				Attendance attendance = new Attendance();
				JSONObject tmpObj = arr.getJSONObject(i);
				// All eight keys are required per record; any missing one ends the loop at that
				// record.
				attendance.cardDesc = tmpObj.getString("cardDesc");
				attendance.cardId = tmpObj.getString("cardId");
				attendance.creator = tmpObj.getString("creator");
				attendance.descType = tmpObj.getString("descType");
				attendance.id = tmpObj.getString("id");
				attendance.time = tmpObj.getString("time");
				attendance.type = tmpObj.getString("type");
				attendance.userId = tmpObj.getString("userId");
				statshowList.add(attendance);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statshowList;
	}
	
	public static HashMap<String, String> getSignInAfter(String content) {
		// Returns the two counters as text, or a partial or empty map if the reply lacks them.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(content);
			hashMap.put("s_continue_count", (jsonObj.getString("s_continue_count")));
			hashMap.put("totalcount",(jsonObj.getString("totalcount")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	
	// 1、判断
		public static YhCode getCodeCertification(String content) {
			// Unlike the map parsers, any failure returns null instead of a partly filled object.
			YhCode yhCode = new YhCode();
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(content);
				yhCode.flag = (jsonObj.getString("flag"));
				yhCode.hasUsed = (jsonObj.getString("hasUsed"));
				// money is read as an int and turned into decimal text; Android's getInt
				// truncates, so 12.9 becomes "12".
				yhCode.money = ""+(jsonObj.getInt("money"));
			} catch (Exception e) {
				e.printStackTrace();
				yhCode = null;
			}
			return yhCode;
		}
		
		/*******
		 * 发圈返回groupID
		 * @param json
		 * @return
		 */
		public static String getGroupID(String json) {
			// Returns "" when the reply can't be parsed or has no groupID.
			String groupID = "";
			try {
				JSONObject jsonObject = new JSONObject(json);
				groupID = jsonObject.getString("groupID");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return groupID;
		}
		
		
		/**
		 * Same pattern as jsonDataGet but sends DELETE; non-200 replies return the status code as
		 * text.
		 */
		public static String jsonDataDelete(String path, String uid, String accessToken) {
			String result = "";

			int REQUEST_TIMEOUT = 10 * 1000;
			int SO_TIMEOUT = 10 * 1000;

			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
			HttpDelete httpDelete = new HttpDelete(path);

			try {
				httpDelete.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				httpDelete.setHeader("Accept-Language", "en-us,en;q=0.5");
				httpDelete.setHeader("Content-Type", "application/json;charset=utf-8");
				httpDelete.setHeader("Source", "102");
				httpDelete.setHeader("Uid", uid);
				httpDelete.setHeader("AccessToken", accessToken);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpDelete);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				} else {
					result += httpResponse.getStatusLine().getStatusCode();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/*******
		 * 评论返回commentID
		 * @param coment
		 * @return
		 */
		public static String getCommentId(String coment) {
			
			JSONObject obj;
			// Only JSONException is caught; a reply without commentID returns "".
			String commentid = "";
			try {
				obj = new JSONObject(coment);
				if(obj !=null){
					commentid = obj.getString("commentID");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return commentid;
		}
		
		/**
		 * 判断是否开通会员
		 * @param context
		 * @return
		 */
		public static String getIsAvailable(Context context) {
	        // Uses the uid and token stored in UserPreference for this context as request headers.
	        String content = jsonDataGet("https://api.service.example/api/v2/account/isAvailable", UserPreference.getInstance(context).getUid(), UserPreference.getInstance(context).getToken());
	        String result = "";
	        // A digits-only reply is taken as an HTTP status from jsonDataGet (e.g. "403") and
	        // returned unchanged; isDigitsOnly is also true for "", so a failed request returns
	        // "".
	        if (!TextUtils.isDigitsOnly(content)) {
	        	try {
					// Otherwise the isAvailable value is returned, or "" if the body isn't JSON or
					// lacks the key.
					result = new JSONObject(content).getString("isAvailable");
					content = result;
				} catch (JSONException e) {
					e.printStackTrace();
					content = result;
				}
	        }
			return content;
	    }
		
		/**
		 * 获取学生用户映射表
		 * @param content
		 * @param context
		 * @return
		 */
		public static ArrayList<ChildMaps> getUserStuMap(String content, Context context) {
			JSONObject jsonObj;
			ArrayList<ChildMaps> ChildMapArray = new ArrayList<ChildMaps>();
			try {
				jsonObj = new JSONObject(content);
				// The max count is stored before maps is read, so a failure after this point
				// updates it while the child count below is not stored.
				int maxCount = jsonObj.getInt("count");
				UserPreference.getInstance(context).storeChildMaxCount(maxCount);
				JSONArray jsonArray = jsonObj.getJSONArray("maps");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						ChildMaps childmap = new ChildMaps();
						childmap.aliasName = jsonArray.getJSONObject(i).getString("aliasName");
						childmap.id = jsonArray.getJSONObject(i).getString("id");
						childmap.verifyCode = jsonArray.getJSONObject(i).getString("verifyCode");
						childmap.userId = jsonArray.getJSONObject(i).getString("userId");
						childmap.studentId = jsonArray.getJSONObject(i).getString("studentId");
						childmap.userName = jsonArray.getJSONObject(i).getString("userName");
						childmap.stuUserName = jsonArray.getJSONObject(i).getString("stuUserName");
						// Only the first mapping gets flag true; the rest are false.
						if (i == 0) {
							childmap.flag = true;
						} else {
							childmap.flag = false;
						}
						ChildMapArray.add(childmap);
					}
				}
				// Stores the number of mappings actually parsed, 0 for an empty maps array.
				UserPreference.getInstance(context).storeChildCount(ChildMapArray.size());
			} catch (Exception e) {
				e.printStackTrace();
				 
			}
			return ChildMapArray;
		}
		
		/******
		 * 获取到期时间
		 * @param content
		 * @param context
		 * @return
		 */
		public static String getEndTime(String content, Context context) {
			String endTime = "";
			try {
				// Returns endTime as text, or "" on any failure; context is not read.
				endTime = new JSONObject(content).getString("endTime");
			} catch (Exception e) {
				e.printStackTrace();
				 
			}
			return endTime;
		}
		
		public static ChildLocation getChildLocation(String content) {
			JSONArray jsonArray;
			JSONObject jsonObj;
			// Starts as a blank object: if any element fails to parse, even a later one, the
			// assignment below is skipped and this blank ChildLocation is returned, not null.
			ChildLocation childLocation = new ChildLocation();
			ArrayList<ChildLocation> childMapArray = new ArrayList<ChildLocation>();
			try {
				jsonObj = new JSONObject(content);
				jsonArray = jsonObj.getJSONArray("locations");
				if (jsonArray != null && jsonArray.length() > 0) {
					// Every element is parsed, but only the first one is kept as the result.
					for (int i = 0; i < jsonArray.length(); i++) {
						ChildLocation childmap = new ChildLocation();
						childmap.addr = (jsonArray.getJSONObject(i).getString("addr"));
						childmap.gpsType = (jsonArray.getJSONObject(i).getString("gpsType"));
						childmap.latitude = (jsonArray.getJSONObject(i).getString("latitude"));
						childmap.longitude = (jsonArray.getJSONObject(i).getString("longitude"));
						childmap.mapType = (jsonArray.getJSONObject(i).getString("mapType"));
						childmap.power = (jsonArray.getJSONObject(i).getString("power"));
						childmap.uploadTime = (jsonArray.getJSONObject(i).getString("uploadTime"));
						childmap.userId = (jsonArray.getJSONObject(i).getString("userId"));
						 
						childMapArray.add(childmap);
					}
				}
				if (childMapArray.size() > 0) {
					childLocation = childMapArray.get(0);
				}else {
					// An empty or absent-entries array returns null, which callers must check for.
					childLocation = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return childLocation;
		}
		
		
		
		public static ArrayList<ChildLocation> getChildLocationList(String content) {
			JSONArray jsonArray;
			JSONObject jsonObj;
			ArrayList<ChildLocation> childMapArray = new ArrayList<ChildLocation>();
			try {
				jsonObj = new JSONObject(content);
				jsonArray = jsonObj.getJSONArray("locations");
				if (jsonArray != null && jsonArray.length() > 0) {
					// Iterates from the end, so response order [A, B, C] becomes [C, B, A]; a
					// failure partway keeps the entries taken from the end of the array.
					for (int i = jsonArray.length() -1; i >= 0; i--) {
						ChildLocation childmap = new ChildLocation();
						childmap.addr = (jsonArray.getJSONObject(i).getString("addr"));
						childmap.gpsType = (jsonArray.getJSONObject(i).getString("gpsType"));
						childmap.latitude = (jsonArray.getJSONObject(i).getString("latitude"));
						childmap.longitude = (jsonArray.getJSONObject(i).getString("longitude"));
						childmap.mapType = (jsonArray.getJSONObject(i).getString("mapType"));
						childmap.power = (jsonArray.getJSONObject(i).getString("power"));
						childmap.uploadTime = (jsonArray.getJSONObject(i).getString("uploadTime"));
						childmap.userId = (jsonArray.getJSONObject(i).getString("userId"));
						// Every location in the list gets flag false.
						childmap.flag = false;
						childMapArray.add(childmap);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return childMapArray;
		}
		
		
		/**
		 * 支付
		 * 
		 * @param json
		 * @param path
		 * @param uid
		 * @param accessToken
		 * @return
		 */
		public static String jsonDataPostPay(String json, String path, String uid, String accessToken) {
			// Outcomes: "200" on success, "keyerror" or "noenough" for a 500 with a matching error
			// key, "error" for other 500s or statuses, and "" if an exception escapes.
			String result = "";

			int REQUEST_TIMEOUT = 10 * 1000;
			int SO_TIMEOUT = 10 * 1000;

			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
			HttpPost httpPost = new HttpPost(path);

			try {
				httpPost.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				httpPost.setHeader("Accept-Language", "en-us,en;q=0.5");
				httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
				httpPost.setHeader("Source", "102");
				httpPost.setHeader("Uid", uid);
				httpPost.setHeader("AccessToken", accessToken);
				httpPost.setEntity(new StringEntity(json, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				System.out.println("status---------------"+httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// Appending 200 to "" yields the text "200"; the success body is not read.
					result += httpResponse.getStatusLine().getStatusCode();
				} else if (httpResponse.getStatusLine().getStatusCode() == 500) {
					JSONObject jsonObj;
					String key = "";
					try {
						// Expects a body like {"error":{"key":"..."}}; unparsable JSON or a
						// missing key leaves key as "", which maps to "error" below.
						jsonObj = new JSONObject(EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8"));
						key = jsonObj.getJSONObject("error").getString("key");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("1?????????"+key);
					// Exact, case-sensitive matches on the server's error keys decide which short
					// code the caller receives.
					if (key.equals("api.account.paycode.nomatch")) {
						result = "keyerror";
					} else if (key.equals("api.account.money.noenough")) {
						result = "noenough";
					} else {
						System.out.println("?????????"+key);
						result = "error";
					}

				} else {
					result = "error";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

}
