/*
 * Lets the user create a favorite. The save button calls post(), which checks the label, sends the
 * label and text to the server, and on the reply announces the new item through NotificationCenter
 * under "new" before finishing. When started with the boolean extra "pickOnFinish", it also
 * returns the created item as JSON in the "item" extra with RESULT_OK.
 */
package com.zalterix.item.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalterix.amino.R;
import com.zalterix.app.NVActivity;
import com.zalterix.model.api.ItemResponse;
import com.zalterix.notification.Notification;
import com.zalterix.notification.NotificationCenter;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;

// A new favorite: a label and a text. "pickOnFinish" answers the new "item".
public class ItemPostActivity extends NVActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_post);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    void post() {
        // The label is trimmed, so one made only of spaces counts as empty and is refused with a
        // toast. The text is sent untrimmed.
        String label = ((EditText) findViewById(R.id.label)).getText().toString().trim();
        if (TextUtils.isEmpty(label)) {
            Toast.makeText(this, R.string.catalog_category_no_label, Toast.LENGTH_SHORT).show();
            return;
        }
        ApiService api = getService("api");
        api.exec(ApiRequest.builder().post().path("/item").param("label", label)
                .param("content", ((EditText) findViewById(R.id.content)).getText().toString()).build(),
                new ApiResponseListener<ItemResponse>(ItemResponse.class) {
                    @Override
                    public void onFinish(ApiRequest request, ItemResponse response) throws Exception {
                        // Posted on every successful reply, picked or not, so listeners elsewhere
                        // learn of the new item.
                        NotificationCenter.post(new Notification("new", response.item));
                        // Without the extra, no result is set, and the caller receives
                        // RESULT_CANCELED when the activity finishes.
                        if (getIntent().getBooleanExtra("pickOnFinish", false)) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra("item", JacksonUtils.writeAsString(response.item)));
                        }
                        finish();
                    }
                });
    }
}
