package com.dradalio.firstwatch.util;

import org.json.JSONException;
import org.json.JSONObject;

public class CSBService {

	/** The reply's "ret" ("0" is success); "" when the reply has none. */
	public String getASXId(String json) {
		try {
			// Input that is not a JSON object also gives "".
			return new JSONObject(json).optString("ret", "");
		} catch (JSONException e) {
			return "";
		}
	}
}
