/*
 * Builds a link post from one URL, which comes from shared text, from a viewed URI, or from a
 * paste dialog. TextCrawler fetches the page, and the callback turns the result into a
 * LinkSummary. That summary is stored as JSON under the post's "pageSnippet" extension, and its
 * first image can be downloaded through a headless SaveImageFragment and imported with
 * PhotoManager. onCreate prepares the dialogs and any incoming URL, and onPostLoaded then starts
 * either the crawl or the paste dialog. The isHandingUrl flag is shared by the dialog listeners,
 * the crawl callback and back handling, so they agree on whether a crawl is under way.
 */
package com.zalterix.link.post;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalterix.amino.R;
import com.zalterix.app.FragmentOnBackListener;
import com.zalterix.app.NVActivity;
import com.zalterix.blog.post.BlogEditFragment;
import com.zalterix.blog.post.BlogPost;
import com.zalterix.media.SaveImageFragment;
import com.zalterix.model.LinkSummary;
import com.zalterix.photos.PhotoManager;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.SoftKeyboard;
import com.zalterix.util.UriUtils;
import com.zalterix.util.crawler.LinkPreviewCallback;
import com.zalterix.util.crawler.SourceContent;
import com.zalterix.util.crawler.TextCrawler;
import com.zalterix.util.dialog.AlertDialog;
import com.zalterix.util.dialog.ProgressDialog;
import com.zalterix.util.text.IMGUtils;

import java.io.File;
import java.util.ArrayList;

public class LinkEditFragment extends BlogEditFragment implements FragmentOnBackListener {

    private TextCrawler textCrawler;
    AlertDialog linkDialog;
    LinkSummary linkSummary;

    ProgressDialog parseLoadingDialog;

    PhotoManager photo;
    String linkUrl;
    LinkPostPreviewLayout postPreviewLayout;

    protected boolean fromShare;

    /**
     * Set to true by the crawler callback's onPre and cleared at the end of onPos; both dismiss
     * listeners and onBackPressed read it to choose between reopening the paste dialog and
     * finishing the activity.
     */
    private boolean isHandingUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textCrawler = new TextCrawler(this);

        parseLoadingDialog = new ProgressDialog(getContext());

        // If the progress dialog is dismissed while the flag is still set, for example by the user
        // cancelling it, the paste dialog reopens for another try and the flag is cleared.
        parseLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isHandingUrl) {
                    showLinkPasteDialog();
                    isHandingUrl = false;
                }
            }
        });

        linkDialog = new AlertDialog(getContext());

        // Dismissing the paste dialog ends the activity unless a crawl has been flagged as
        // started, so leaving the dialog without a link never leaves an empty editor behind.
        linkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isHandingUrl) {
                    getActivity().finish();
                }
            }
        });

        photo = getService("photo");

        // Any non-null EXTRA_TEXT is taken whole as the link and marks the fragment as started
        // from a share.
        if (getActivity().getIntent().getExtras() != null) {
            CharSequence url = getActivity().getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (url != null) {
                fromShare = true;
                linkUrl = url.toString();
            }
        }

        // The link is the opened URI as it stands: port, encoded path, query and fragment kept
        if (!fromShare && getActivity().getIntent().getAction() != null && getActivity().getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            // This branch is reached only when no EXTRA_TEXT was found, so shared text wins over
            // view data.
            Uri uri = getActivity().getIntent().getData();
            linkUrl = uri.toString();
            fromShare = true;
        }

    }

    @Override
    protected String blogType() {
        return "link";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.post_link_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postPreviewLayout = (LinkPostPreviewLayout) view.findViewById(R.id.link_preview_layout);
    }

    @Override
    public void onPostLoaded() {
        super.onPostLoaded();
        // Only new posts enter the link flow. A draft that already has content gets its stored
        // summary restored into the field, so a later savePost writes it back instead of skipping
        // it.
        if (!postManager.isEdit()) {
            if (postManager.getPost() == null || postManager.getPost().isEmpty()) {
                if (fromShare) {
                    makePreviewForSharedLink();
                } else {
                    showLinkPasteDialog();
                }
            } else {
                BlogPost post = postManager.getPost();
                if (post.extensions != null && post.getLinkSummary() != null) {
                    linkSummary = post.getLinkSummary();
                }
            }
        }
    }

    /**
     * Marks the draft as a link post and stores it before crawling, so the result delivered to
     * callback.onPos attaches to a saved post.
     */
    private void makePreviewForSharedLink() {
        BlogPost post = postManager.getPost();
        if (post != null) {
            post.type = BlogPost.TYPE_LINK;
        }
        postManager.savePost(post);
        textCrawler.makePreview(callback, linkUrl);

    }

    @Override
    public void updateViews() {
        super.updateViews();
        updateLinkView();
    }

    /**
     * One AlertDialog is reused, and returning early while it is shown keeps repeated calls from
     * the back handler, a failed crawl or the progress dismiss from rebuilding it on screen.
     */
    private void showLinkPasteDialog() {

        if (linkDialog != null && linkDialog.isShowing()) {
            return;
        }

        linkDialog.setTitle(getString(R.string.link_post_title));

        final EditText editText = linkDialog.setEditText();

        editText.setHint(getString(R.string.link_post_title_hint));

        linkDialog.clearButtons();

        // Cancel ends the activity unless it is already finishing.
        linkDialog.addButton(getString(com.zalterix.lib.R.string.cancel), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        });

        final TextView btnCrawler = (TextView) linkDialog.addButton(getString(com.zalterix.lib.R.string.done), AlertDialog.FLAG_PRIMARY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the crawler judges the URL itself, and an empty
                // final URL in onPos brings this dialog back with an error toast.
                linkUrl = editText.getText().toString();
                if (TextUtils.isEmpty(linkUrl)) {
                    Toast.makeText(getContext(), getString(R.string.link_invalid), Toast.LENGTH_LONG).show();
                } else {
                    textCrawler.makePreview(callback, linkUrl);
                    SoftKeyboard.hideSoftKeyboard(editText);
                }
            }
        });

        // The Done button starts out matching any text already in the field, and the watcher below
        // keeps it in step on every edit.
        if (!TextUtils.isEmpty(editText.getText())) {
            enableView(btnCrawler);
        } else {
            disableView(btnCrawler);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (btnCrawler != null) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        enableView(btnCrawler);
                    } else {
                        disableView(btnCrawler);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        linkDialog.show();

    }

    /**
     * A disabled button has a gray background and ignores clicks; enableView restores the green
     * background and clickability; both skip a null view.
     */
    private void disableView(TextView btnCrawler) {
        if (btnCrawler != null) {
            btnCrawler.setBackgroundDrawable(getContext().getResources().getDrawable(com.zalterix.lib.R.drawable.button_round_gray));
            btnCrawler.setClickable(false);
        }
    }

    private void enableView(TextView btnCrawler) {
        if (btnCrawler != null) {
            btnCrawler.setBackgroundDrawable(getContext().getResources().getDrawable(com.zalterix.lib.R.drawable.button_round_green));
            btnCrawler.setClickable(true);
        }
    }


    /**
     * The base class saves first, and the link summary is then written on top of the stored post.
     */
    @Override
    public void savePost() {
        super.savePost();
        saveLinkSummary();
    }

    /**
     * Does nothing when there is no summary. Otherwise it serializes the summary into extensions,
     * creating the node if needed, and stores the post, using a new BlogPost when none is loaded.
     */
    private void saveLinkSummary() {
        BlogPost post = postManager.getPost();
        if (post == null) {
            post = new BlogPost();
        }
        if (linkSummary != null) {
            if (post.extensions == null) {
                post.extensions = JacksonUtils.createObjectNode();
            }
            JsonNode node = JacksonUtils.DEFAULT_MAPPER.convertValue(linkSummary, JsonNode.class);
            post.extensions.put("pageSnippet", node);
            if (linkSummary.mediaList != null) {
                if (post.extensionMediaList == null) {
                    post.extensionMediaList = new ArrayList<>();
                }
                // The list is replaced only when the summary's first media is missing from it.
                // Example: an existing [A, B] with first media C becomes [C], while first media A
                // leaves [A, B] unchanged.
                if (linkSummary.mediaList != null && linkSummary.mediaList.size() > 0 && !post.extensionMediaList.contains(linkSummary.mediaList.get(0))) {
                    post.extensionMediaList = new ArrayList<>();
                    post.extensionMediaList.add(linkSummary.mediaList.get(0));
                }
            }
            postManager.savePost(post);
        }
    }

    /**
     * The summary is read back from the stored post, so the preview shows what was saved; a null
     * post clears both the field and the preview.
     */
    protected void updateLinkView() {
        BlogPost post = postManager.getPost();
        if (post == null) {
            linkSummary = null;
        } else {
            linkSummary = post.getLinkSummary();
        }
        postPreviewLayout.setLinkSummary(linkSummary);
    }

    LinkPreviewCallback callback = new LinkPreviewCallback() {

        @Override
        public void onPre() {
            // The progress dialog is shown before the flag is set; onPos clears the flag after
            // every branch, including failure.
            if (parseLoadingDialog != null) {
                parseLoadingDialog.show();
            }
            isHandingUrl = true;
        }

        @Override
        public void onPos(SourceContent sourceContent, boolean directSave) {
            parseLoadingDialog.dismiss();
            // An empty final URL is the failure signal: the preview is marked failed, a toast is
            // shown and the paste dialog reopens.
            if (TextUtils.isEmpty(sourceContent.getFinalUrl())) {
                postPreviewLayout.showFail(true);

                Toast.makeText(getContext(), getString(R.string.link_post_show_error), Toast.LENGTH_LONG).show();
                showLinkPasteDialog();

            } else {
                // With directSave, the summary body becomes the final URL and is saved at once,
                // with no image download and no title fill.
                if (directSave) {
                    linkSummary = new LinkSummary(sourceContent);
                    linkSummary.body = sourceContent != null ? sourceContent.getFinalUrl() : null;
                    saveLinkSummary();
                    savePost();

                } else {
                    linkSummary = new LinkSummary(sourceContent);
                    if (linkUrl != null) {
                        String extractLink =
                                UriUtils.extractUrl(linkUrl);
                        if ((TextUtils.isEmpty(linkUrl)) && !TextUtils.isEmpty(extractLink)) {
                            linkSummary.setLink(extractLink);
                        }
                    }

                    // Saved before the download, so the draft keeps the summary even if the
                    // download never reports back.
                    saveLinkSummary();
                    // Video thumbnails ("ytv://") are not downloaded and imported
                    if (linkSummary.getFirstMedia() != null && (!TextUtils.isEmpty(linkSummary.getFirstMedia().url)) && (!linkSummary.getFirstMedia().url.startsWith("ytv://"))) {

                        // On success, the downloaded file is imported under "link" and its result
                        // replaces the first media's URL. The finally block saves and fills the
                        // title even when the import throws.
                        saveImage(linkSummary.getFirstMediaUrl(), new SaveImageFragment.SaveImageCallBack() {
                            @Override
                            public void onSaveSuccess(File file) {
                                if (file == null) {
                                    return;
                                }

                                try {
                                    linkSummary.getFirstMedia().url = photo.importPhoto("link", Uri.parse("file://" + file.getPath()));
                                } catch (Exception e) {
                                    e.printStackTrace();

                                } finally {
                                    if (linkSummary != null) {
                                        saveLinkSummary();
                                        editTitle.setText(linkSummary.getTitle());
                                    }
                                    savePost();
                                }
                            }

                            @Override
                            public void onSaveFail(File file) {
                                // When the download fails, the media list is dropped so the post
                                // does not point at an image that could not be fetched; the title
                                // is still filled from the summary.
                                if (linkSummary != null) {
                                    linkSummary.mediaList = null;
                                    saveLinkSummary();
                                    editTitle.setText(linkSummary.getTitle());
                                }
                                savePost();
                            }
                        });

                    } else {
                        // With no image to download, the summary is saved and the title filled at
                        // once.
                        saveLinkSummary();
                        editTitle.setText(linkSummary.getTitle());
                        savePost();
                    }

                }
            }

            isHandingUrl = false;
        }
    };

    /**
     * A back press during a crawl reopens the paste dialog and consumes the event. A back press
     * while the paste dialog is shown finishes the activity but returns false, so default back
     * handling still runs.
     */
    @Override
    public boolean onBackPressed(NVActivity nvActivity) {
        if (isHandingUrl) {
            showLinkPasteDialog();
            return true;
        } else if (linkDialog != null && linkDialog.isShowing()) {
            getActivity().finish();
        }
        return false;
    }


    /**
     * One headless fragment is kept under the "saveImage" tag. executePendingTransactions attaches
     * a newly added fragment before save(url) runs. Each call replaces the callback, so only the
     * latest caller receives results, and nothing happens when the fragment is detached.
     */
    private void saveImage(String url, SaveImageFragment.SaveImageCallBack callBack) {
        if (getActivity() != null) {
            SaveImageFragment fragment = (SaveImageFragment) getActivity().getSupportFragmentManager().findFragmentByTag("saveImage");
            if (fragment == null) {
                fragment = new SaveImageFragment();
                getActivity().getSupportFragmentManager().beginTransaction().add(fragment, "saveImage").commitAllowingStateLoss();
                getActivity().getSupportFragmentManager().executePendingTransactions();
            }
            fragment.setSaveImageCallBack(callBack);
            fragment.save(url);
        }
    }

    /**
     * An upload needs a non-empty title, a link summary on the post, and at most 25 media items.
     * When filterRefIds returns true, the post is saved first so the checks below read the updated
     * post.
     */
    @Override
    public boolean validateUpload() {
        if (!validateEditTextNotEmpty(editTitle, R.string.post_error_no_title)) {
            return false;
        }
        if (IMGUtils.filterRefIds(editContent.getText(), postManager.getPost().mediaList)) {
            savePost();
        }
        BlogPost post = postManager.getPost();
        if (post.getLinkSummary() == null) {
            return false;
        }
        return validateMediaListMax(post.mediaList, 25, R.string.post_media_n);
    }

}
