/*
 * Form activity for a category. It reads an optional CategoryPost from the "post" extra and shows
 * its label, plus the first media URL as the background field. On save it rebuilds the post from
 * the fields and posts to /item-category, or to /item-category/{id} when "isEdit" is set. On
 * success it returns the server's itemCategory as JSON under "object" and finishes; on failure it
 * shows the error message and stays open.
 */
package com.zalterix.catalog.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalterix.amino.R;
import com.zalterix.app.NVActivity;
import com.zalterix.model.Media;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.model.api.ItemCategoryResponse;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;
import com.zalterix.util.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

// A category's label and background picture; creates it ("isEdit" false) or edits it, answering "object".
public class CategoryPostActivity extends NVActivity {
    CategoryPost post;
    EditText label;
    EditText background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_post);
        post = JacksonUtils.readAs(getIntent().getStringExtra("post"), CategoryPost.class);
        // When readAs yields null an empty post is used, so the field reads and writes below need
        // no null checks.
        if (post == null) {
            post = new CategoryPost();
        }
        label = (EditText) findViewById(R.id.label);
        background = (EditText) findViewById(R.id.background);
        label.setText(post.label);
        // Only the first media's url is shown; a null or empty list leaves the field blank.
        background.setText(post.mediaList == null || post.mediaList.isEmpty() ? null : post.mediaList.get(0).url);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    void save() {
        // An empty label stops here: no request is sent and the toast tells the user why.
        if (TextUtils.isEmpty(label.getText())) {
            Toast.makeText(this, R.string.catalog_category_no_label, Toast.LENGTH_SHORT).show();
            return;
        }
        post.label = label.getText().toString();
        // The media list is rebuilt from scratch. An empty background field sends an empty list,
        // replacing any earlier media; otherwise the list holds one image with that URL.
        List<Media> media = new ArrayList<>();
        if (!TextUtils.isEmpty(background.getText())) {
            media.add(new Media(Media.TYPE_IMAGE, background.getText().toString()));
        }
        post.mediaList = media;
        // In edit mode the path uses the "id" extra, not a field of post; e.g. isEdit true with id
        // "c7" posts to /item-category/c7.
        boolean edit = getIntent().getBooleanExtra("isEdit", false);
        ApiRequest.Builder b = ApiRequest.builder().post()
                .path(edit ? "/item-category/" + getIntent().getStringExtra("id") : "/item-category")
                .param("label", post.label).param("mediaList", post.mediaList);
        // The form has no parent field, so parentCategoryId is kept from the incoming post and
        // sent only when set.
        if (post.parentCategoryId != null) {
            b.param("parentCategoryId", post.parentCategoryId);
        }
        ApiService api = getService("api");
        api.exec(b.build(), new ApiResponseListener<ItemCategoryResponse>(ItemCategoryResponse.class) {
            @Override
            public void onFinish(ApiRequest request, ItemCategoryResponse response) throws Exception {
                setResult(Activity.RESULT_OK, new Intent().putExtra("object", JacksonUtils.writeAsString(response.itemCategory)));
                finish();
            }

            @Override
            public void onFail(ApiRequest request, int code, List<NameValuePair> headers, String errMsg, ApiResponse response, Throwable exception) {
                // The base listener's handling runs first. Then the message is shown and the
                // activity stays open, so the form can be saved again.
                super.onFail(request, code, headers, errMsg, response, exception);
                Toast.makeText(CategoryPostActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
