/*
 * A titleless, non-cancelable spinner. Callers pass dismissListener to a request and set
 * successListener before the reply arrives.
 */
package com.zalterix.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalterix.amino.R;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.util.Callback;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.NameValuePair;

import java.util.List;

// Shown while a request runs: its dismissListener closes it, then calls successListener, or shows the error.
public class ProgressDialog extends Dialog {
    public Callback<ApiResponse> successListener;

    public final ApiResponseListener<ApiResponse> dismissListener = new ApiResponseListener<ApiResponse>(ApiResponse.class) {
        @Override
        public void onFinish(ApiRequest request, ApiResponse response) throws Exception {
            dismiss();
            // If successListener is null, a success only closes the dialog.
            if (successListener != null) {
                successListener.call(response);
            }
        }

        @Override
        public void onFail(ApiRequest request, int code, List<NameValuePair> headers, String errMsg, ApiResponse response, Throwable exception) {
            // The superclass handling runs before the dialog closes and the toast appears.
            super.onFail(request, code, headers, errMsg, response, exception);
            dismiss();
            // A null errMsg falls back to the generic request_failed text.
            Toast.makeText(getContext(), errMsg == null ? getContext().getString(R.string.request_failed) : errMsg, Toast.LENGTH_LONG).show();
        }
    };

    public ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close it; the listener's callbacks do.
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
