/*
 * Adapts loopj JSON responses to a single error hook. Successes go to the library's default
 * handling. Each of the three failure overloads joins the throwable and the response body into one
 * message and passes it to reportError with a tag. Subclasses override reportError to act on
 * failures.
 */
package com.belralio.mechatlibrary.c;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonResultHandler extends JsonHttpResponseHandler{




    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
    }

    /**
     * Unlike the other two failure overloads, this one does not call super, and it is the only one
     * that passes the error body on as errorResponse.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        String errorMessage = throwable + " " + errorResponse ;
        // Concatenating with "" turns a null throwable into the text "null" instead of throwing.
        // Only this overload can produce the "timed out" tag.
        if((throwable + "").contains("timed out"))
            reportError(errorResponse, "timed out", errorMessage);
        else
            reportError(errorResponse, "unknow", errorMessage);
        return;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        String errorMessage = throwable + " " + errorResponse ;
        // Array and string bodies reach reportError only inside the message text; errorResponse is
        // null.
        reportError(null, "unknow", errorMessage);
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        super.onFailure(statusCode, headers, response, throwable);
        String errorMessage = throwable + " " + response ;
        reportError(null, "unknow", errorMessage);
    }

    // Does nothing by default; subclasses override it to handle errors.
    public void reportError(JSONObject errorResponse, String errorTag, String errorMessage) {
    }
}
