/*
 * Implemented by each event DTO so that a parent can nest its children's objects in the same way.
 */
package io.belriza;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/*package*/ interface JSONEncodable {

	@NonNull
	JSONObject toJSON(@NonNull Formatter formatter) throws JSONException;
}
