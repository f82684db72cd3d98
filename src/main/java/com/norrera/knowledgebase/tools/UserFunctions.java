/*
 * Wraps requests to remote web services: each public method builds a list of name/value pairs and
 * passes it, with one of the static URLs, to jsonParser.getJSONFromUrl. Each method returns the
 * JSONObject it gets back. Most requests carry a "tag" pair that names the operation, followed by
 * the operation's own fields. The calls share only the one parser that the constructor creates,
 * and they need no order between them.
 */
package com.norrera.knowledgebase.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// this class will be talking with http server
public class UserFunctions {

	// reference our object
	private JSONParser jsonParser;
	
	// url to the webservices
	private static String webURL = "https://admin.kbservice.example/pages/web_services_test.php";
	/**
	 * Endpoint used by newThread, getThread and getForumCategories; the other requests go to
	 * webURL or ejabaURL.
	 */
	private static String webURL2 = "http://192.168.0.102/test_pdo.php";
	/**
	 * Used only by regEjaba.
	 */
	private static String ejabaURL = "https://192.168.102.43/ejaba/webservice.php";
	/**
	 * The tag values below are sent as the "tag" parameter of the matching request.
	 */
	private static String login_tag = "login";
	private static String password_tag = "pass";
	private static String sms_tag = "sms";
	private static String insert_user = "insertuser";
	private static String new_thread = "new_thread";
	private static String new_forum = "new_forum";
	private static String new_ad = "new_ad";
	private static String get_forum_category = "get_forum_category";
	private static String get_forums = "get_forums";
	private static String get_threads = "get_threads";
	private static String get_threads_comments = "get_threads_comments";
	private static String get_ads_category = "get_ads_category";
	private static String get_ads = "get_ads";
	private static String get_ads_comments = "get_ads_comments";
	
	private static String reg_ejaba = "reguser_ejaba";

	// constructor
	public UserFunctions() {
		// One parser per UserFunctions instance, reused by every request method.
		jsonParser = new JSONParser();
	}
	
	/**
	 * function make Login Request
	 * 
	 * @param username
	 * @param password
	 * */
	public JSONObject loginUser(String username, String password) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The tag comes first, followed by the credentials for the login operation.
		params.add(new BasicNameValuePair("tag", login_tag));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		JSONObject json = jsonParser.getJSONFromUrl(webURL, params);
		// return json
		return json;
	}
	
	public JSONObject regEjaba(String username, String password, String phoneNo, String regId) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Registration sends the reg_ejaba tag, the credentials, the phone number and regId to
		// ejabaURL instead of webURL.
		params.add(new BasicNameValuePair("tag", reg_ejaba));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("phoneNo", phoneNo));
		params.add(new BasicNameValuePair("regId", regId));
		JSONObject json = jsonParser.getJSONFromUrl(ejabaURL, params);
		// return json
		return json;
	}

	/**
	 * function make Forgot Password Request
	 * 
	 * @param email
	 * */
	public JSONObject forgotPassword(String email) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Uses password_tag, so the server is asked about a password with only the email supplied.
		params.add(new BasicNameValuePair("tag", password_tag));
		params.add(new BasicNameValuePair("email", email));
		JSONObject json = jsonParser.getJSONFromUrl(webURL, params);
		// return json
		return json;
	}
	/**
	 * function make SMS Request
	 * 
	 * @param phoneNo
	 * */
	public JSONObject sms(String phoneNo) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", sms_tag));
		// The phone number is sent under the key "myHttpData", not "phoneNo".
		params.add(new BasicNameValuePair("myHttpData", phoneNo));
		JSONObject json = jsonParser.getJSONFromUrl(webURL, params);
		// return json
		return json;
	}

	/**
	 * function make Insert User Request
	 * */
	public JSONObject insertUser(String phoneNo, String projectId,
			String username, String password, String name, String email,
			String regId,String filename, String encodeImage) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", insert_user));
		params.add(new BasicNameValuePair("phoneNo", phoneNo));
		// projectId is sent under the key "appId".
		params.add(new BasicNameValuePair("appId", projectId));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("filename", filename));
		// The image is passed as the given encodeImage string, together with its filename.
		params.add(new BasicNameValuePair("image", encodeImage));
		
		JSONObject json = jsonParser.getJSONFromUrl(webURL, params);
		// return json
		Log.e("JSONinsert", json.toString());
		return json;
	}

	/**
	 * function make New Thread Request
	 * 
	 * @param topic_title
	 * @param data
	 * */
	public JSONObject newThread(String topic_title, String data) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Thread creation sends its tag, the title and the body data to webURL2.
		params.add(new BasicNameValuePair("tag", new_thread));
		params.add(new BasicNameValuePair("topic_title", topic_title));
		params.add(new BasicNameValuePair("data", data));

		JSONObject json = jsonParser.getJSONFromUrl(webURL2, params);
		// return json
		return json;
	}

	/**
	 * function make Get Thread Request
	 * 
	 * @param id
	 * */
	public JSONObject getThread(String id) {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// This request carries only the id, with no "tag" pair.
		params.add(new BasicNameValuePair("id", id));

		JSONObject json = jsonParser.getJSONFromUrl(webURL2, params);
		// return json
		return json;
	}

	/**
	 * function make Forum Categories Request
	 * */
	public JSONObject getForumCategories() {
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Sends an empty parameter list, so the request has neither a tag nor any fields.
		JSONObject json = jsonParser.getJSONFromUrl(webURL2, params);
		// return json
		return json;
	}
}
