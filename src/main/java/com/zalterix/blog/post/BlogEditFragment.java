/*
 * Abstract base for post editors. Each subclass names a blog type, and PostManager keeps a draft
 * for that type in the account's preferences. The fields are filled from the draft once the views
 * exist. publish first saves the fields into the draft and validates them. It then shows a
 * progress dialog and uploads local pictures one at a time, rewriting their addresses. Finally it
 * sends the post; on success the draft is cleared and the activity finishes.
 */
package com.zalterix.blog.post;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zalterix.account.AccountService;
import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.model.Media;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.model.api.MediaUploadResponse;
import com.zalterix.util.Callback;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.dialog.ProgressDialog;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;
import com.zalterix.util.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

// The post editor: a draft per post type, its title and content fields, and publishing once valid.
public abstract class BlogEditFragment extends NVFragment {
    /**
     * Created in onCreate, so it is null before that.
     */
    public PostManager postManager;
    public EditText editTitle;
    public EditText editContent;

    /**
     * Suffix of the draft key, so each type keeps its own draft under "postDraft_" plus this
     * value.
     */
    protected abstract String blogType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to add the publish item.
        setHasOptionsMenu(true);
        postManager = new PostManager(this, ((AccountService) getService("account")).getPrefs(), blogType());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain both ids; the fields stay null until this point.
        editTitle = (EditText) view.findViewById(R.id.post_title);
        editContent = (EditText) view.findViewById(R.id.post_content);
    }

    // the draft is read once the subclass has its views
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BlogPost post = postManager.getPost();
        editTitle.setText(post.title);
        editContent.setText(post.content);
        // updateViews runs before onPostLoaded, so the subclass's views already match the draft
        // when the hook runs.
        updateViews();
        onPostLoaded();
    }

    /**
     * Hook for subclasses after the draft is shown; empty here.
     */
    public void onPostLoaded() {
    }

    /**
     * Called on load and, through PostManager.savePost, after every draft save.
     */
    public void updateViews() {
    }

    // the fields into the draft
    public void savePost() {
        // The same draft object is changed and saved back; savePost keeps it because it is not
        // null.
        BlogPost post = postManager.getPost();
        post.title = editTitle.getText().toString();
        post.content = editContent.getText().toString();
        postManager.savePost(post);
    }

    public boolean validateUpload() {
        // Only the title is required here; subclasses can override this and add checks such as
        // validateMediaListMax.
        return validateEditTextNotEmpty(editTitle, R.string.post_error_no_title);
    }

    public boolean validateEditTextNotEmpty(EditText editText, int messageId) {
        // Whitespace counts as empty, so a title of "   " fails.
        if (editText.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public boolean validateMediaListMax(List<Media> list, int max, int messageId) {
        // A null list passes; with max 3 and four items, the toast shows the message formatted
        // with 3 and the check returns false.
        if (list != null && list.size() > max) {
            Toast.makeText(getActivity(), getString(messageId, max), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The string resource id doubles as the menu item id, and onOptionsItemSelected matches on
        // it.
        menu.add(Menu.NONE, R.string.post_publish, 0, R.string.post_publish).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.post_publish) {
            publish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void publish() {
        // Saved before validating, so even a rejected publish keeps the typed text in the draft.
        savePost();
        if (!validateUpload()) {
            return;
        }
        ProgressDialog dlg = new ProgressDialog(getActivity());
        // Clears the draft and closes the screen once the post succeeds.
        dlg.successListener = new Callback<ApiResponse>() {
            @Override
            public void call(ApiResponse obj) {
                postManager.clear();
                getActivity().finish();
            }
        };
        dlg.show();
        uploadLocalMedia(dlg);
    }

    // each picture that is one of the device's own files (file:) goes to the server first, one after another;
    // the post carries the addresses the server answers
    void uploadLocalMedia(final ProgressDialog dlg) {
        final ApiService api = getService("api");
        // Turning the post into a JSON tree lets every object with a "url" field be found, whether
        // in mediaList, extensionMediaList or anywhere inside extensions.
        final ObjectNode tree = JacksonUtils.DEFAULT_MAPPER.valueToTree(postManager.getPost());
        // Only the first local address is handled per call. Each successful upload calls this
        // method again, and the post is sent once no file: address remains. Example: two local
        // pictures lead to two uploads and then one post request.
        for (JsonNode media : tree.findParents("url")) {
            final String url = media.get("url").asText();
            if (!url.startsWith("file:")) {
                continue;
            }
            byte[] data;
            try {
                // For "file:/sdcard/a.jpg" the path is "/sdcard/a.jpg"; the whole file is read
                // into memory.
                data = Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath());
            } catch (IOException e) {
                // A read failure goes to the dialog's failure handler with code -1 and stops
                // publishing.
                dlg.dismissListener.onFail(null, -1, null, null, null, e);
                return;
            }
            api.exec(ApiRequest.builder().post().path("/media/upload").data(data).build(),
                    new ApiResponseListener<MediaUploadResponse>(MediaUploadResponse.class) {
                        @Override
                        public void onFinish(ApiRequest request, MediaUploadResponse response) throws Exception {
                            // Every object holding the same local address is replaced, so a
                            // picture listed twice is uploaded once.
                            for (JsonNode m : tree.findParents("url")) {
                                if (url.equals(m.get("url").asText())) {
                                    ((ObjectNode) m).put("url", response.mediaValue);
                                }
                            }
                            // The draft is saved with the server's address, so a retry after a
                            // later failure does not upload this picture again.
                            postManager.savePost(JacksonUtils.DEFAULT_MAPPER.treeToValue(tree, BlogPost.class));
                            // The next call rebuilds the tree from the saved draft and looks for
                            // the next local address.
                            uploadLocalMedia(dlg);
                        }

                        @Override
                        public void onFail(ApiRequest request, int code, List<NameValuePair> headers, String errMsg, ApiResponse response, Throwable exception) {
                            // A failed upload ends the chain, and the remaining addresses stay
                            // local in the draft.
                            dlg.dismissListener.onFail(request, code, headers, errMsg, response, exception);
                        }
                    });
            // Only one upload runs at a time; the rest continue from onFinish.
            return;
        }
        BlogPost post = postManager.getPost();
        // An edited post goes to "/blog/" plus its blogId, so "b1" gives "/blog/b1"; a new post
        // goes to "/blog".
        ApiRequest.Builder b = ApiRequest.builder().post().path(postManager.isEdit() ? "/blog/" + post.blogId : "/blog")
                .param("type", post.type).param("title", post.title).param("content", post.content)
                .param("mediaList", post.mediaList).param("extensions", post.extensions)
                .param("extensionMediaList", post.extensionMediaList);
        api.exec(b.build(), dlg.dismissListener);
    }
}
