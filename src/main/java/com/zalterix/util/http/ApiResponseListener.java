/*
 * A callback base for API calls: subclasses override onFinish to use the parsed response of
 * responseType, and onFail to react to an error, which by default is only logged.
 */
package com.zalterix.util.http;

import com.zalterix.model.api.ApiResponse;
import com.zalterix.util.Log;

import java.util.List;

public class ApiResponseListener<T> {
    final Class<T> responseType;

    public ApiResponseListener(Class<T> responseType) {
        this.responseType = responseType;
    }

    public void onFinish(ApiRequest request, T response) throws Exception {
    }

    public void onFail(ApiRequest request, int code, List<NameValuePair> headers, String errMsg, ApiResponse response, Throwable exception) {
        Log.i("api", request + " failed: " + code + " " + errMsg);
    }
}
