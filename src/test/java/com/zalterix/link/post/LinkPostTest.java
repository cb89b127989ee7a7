/*
 * Drives the link-post screen under Robolectric against a stub server that is started before each
 * test and stopped after it. Each test opens LinkPostActivity with an Intent through open(), takes
 * its "edit" fragment, and works the paste dialog, title and content fields as a user would.
 * Fetching a page runs in the background, so the tests poll with TestSupport.waitFor or let time
 * pass with TestSupport.run before checking the post held by the fragment's postManager. The
 * activity field always points at the screen opened last, which later view lookups rely on.
 */
package com.zalterix.link.post;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalterix.amino.R;
import com.zalterix.amino.TestSupport;
import com.zalterix.app.FragmentWrapperActivity;
import com.zalterix.blog.post.BlogPost;
import com.zalterix.feed.BlogAllListFragment;
import com.zalterix.list.NVListFragment;
import com.zalterix.model.Media;
import com.zalterix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkPostTest {
    /**
     * Its address() prefixes every page URL, so each link the screen fetches is served by this
     * stub.
     */
    StubServer server;
    /**
     * Each open() overwrites this, so findViewById calls after a reopen read the new screen, not
     * the first one.
     */
    LinkPostActivity activity;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer("u-tom");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume; the cast assumes a
     * LinkEditFragment was added under the tag "edit", and a missing tag would give null here.
     */
    LinkEditFragment open(Intent intent) {
        activity = Robolectric.buildActivity(LinkPostActivity.class, intent).setup().get();
        return (LinkEditFragment) activity.getSupportFragmentManager().findFragmentByTag("edit");
    }

    /**
     * Passes once the post has a link summary; with imported true it also waits until the first
     * media URL starts with "file:", meaning the page's picture has been saved on the device.
     */
    static void waitForSummary(final LinkEditFragment f, final boolean imported) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BlogPost post = f.postManager.getPost();
                // The && and || short-circuit, so getFirstMediaUrl is only reached when a summary
                // exists and imported is true; a picture link (imported false) needs no local
                // copy.
                return post.getLinkSummary() != null
                        && (!imported || post.getLinkSummary().getFirstMediaUrl().startsWith("file:"));
            }
        });
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Children of R.id.buttons in dialog order; the tests use index 1 as the done button.
     */
    static TextView button(LinkEditFragment f, int index) {
        return (TextView) ((LinearLayout) f.linkDialog.findViewById(R.id.buttons)).getChildAt(index);
    }

    @Test
    public void aSharedLinkIsPreviewedWithItsPictureAndTitle() throws Exception {
        // The shared text has a leading space and a trailing newline around the URL, so the link
        // must still be picked out of it.
        LinkEditFragment f = open(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, " " + server.address() + "/web/moved\n"));
        waitForSummary(f, true);
        assertEquals("Zalterix season two announced", f.editTitle.getText().toString());
        BlogPost post = f.postManager.getPost();
        assertEquals(BlogPost.TYPE_LINK, post.type);
        // The post keeps /web/article.html, not the shared /web/moved, so the stored link is where
        // the move led.
        assertEquals(server.address() + "/web/article.html", post.getLinkSummary().link);
        assertEquals("The studio confirms a second season for next spring.", post.getLinkSummary().body);
        // A "file:" URL shows the page picture was copied to the device rather than kept as a web
        // address.
        assertTrue(post.extensionMediaList.get(0).url.startsWith("file:"));
        View preview = activity.findViewById(R.id.link_preview_layout);
        assertEquals("Zalterix season two announced", text(preview, R.id.title));
        // On success the failure marker stays hidden.
        assertEquals(View.GONE, preview.findViewById(R.id.link_fail).getVisibility());

        // the draft comes back after a restart
        LinkEditFragment again = open(new Intent());
        // Gives the reopened screen time to restore the saved draft before its title is read.
        TestSupport.run(200);
        assertEquals("Zalterix season two announced", again.editTitle.getText().toString());
        // A restored draft already has its link, so the paste dialog is not offered.
        assertFalse(again.linkDialog.isShowing());
    }

    @Test
    public void aViewOrStyledLinkIsTakenAsItStands() throws Exception {
        // The view Intent's data is kept exactly, with its query string and both parameters.
        LinkEditFragment f = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/news/today?id=5&x=1")));
        assertEquals("http://localhost/news/today?id=5&x=1", f.linkUrl);
        // The port, the percent escape and the fragment all survive unchanged; nothing is decoded.
        f = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost:8443/news/a%20b/page.html#part2")));
        assertEquals("https://localhost:8443/news/a%20b/page.html#part2", f.linkUrl);
        // another app shares styled text
        f = open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, new SpannableString("https://localhost/news")));
        // EXTRA_TEXT here is a CharSequence, not a String, and the link is still read from it.
        assertEquals("https://localhost/news", f.linkUrl);
    }

    @Test
    public void thePasteDialogAsksForALinkAndAFailedPageAsksAgain() throws Exception {
        final LinkEditFragment f = open(new Intent());
        TestSupport.run(200);
        assertTrue(f.linkDialog.isShowing());
        // An Intent with no link opens the paste dialog.
        assertEquals("Share a link", text(f.linkDialog.getWindow().getDecorView(), R.id.title));
        TextView done = button(f, 1);
        // performClick still runs the click listener on a view that is not clickable, so this
        // reaches the empty-field toast instead of being ignored.
        assertFalse(done.isClickable());
        done.performClick();
        assertEquals("Please enter a link", ShadowToast.getTextOfLatestToast());

        // Shown again before typing, so the steps below work whatever the empty click did to the
        // dialog.
        f.linkDialog.show();
        EditText edit = (EditText) f.linkDialog.findViewById(R.id.edit_text);
        edit.setText(server.address() + "/web/missing.html");
        // Any text in the field makes the done button clickable.
        assertTrue(button(f, 1).isClickable());
        button(f, 1).performClick();
        // The page is fetched in the background, so the test waits for the failure toast rather
        // than checking at once.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "The link could not be read".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.link_fail).getVisibility());
        // After the failure the dialog comes back by itself, the screen stays open and no summary
        // is set.
        TestSupport.run(200);
        assertTrue(f.linkDialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(f.postManager.getPost().getLinkSummary());

        // text without a link is offered the dialog again, and the screen stays
        edit.setText("no link in here");
        button(f, 1).performClick();
        // Lets the dialog reappear after text that holds no link.
        TestSupport.run(500);
        assertTrue(f.linkDialog.isShowing());
        assertFalse(activity.isFinishing());

        // a page is previewed with its picture, and the screen stays
        edit.setText(server.address() + "/web/article.html");
        button(f, 1).performClick();
        waitForSummary(f, true);
        // The picture loads after the summary is set, so the preview image is awaited separately.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) activity.findViewById(R.id.link_preview_layout).findViewById(R.id.image)).getDrawable() != null;
            }
        });
        assertEquals("Zalterix season two announced", text(activity.findViewById(R.id.link_preview_layout), R.id.title));
        assertFalse(f.linkDialog.isShowing());
        assertFalse(activity.isFinishing());
        // Clears the post so the next waitForSummary cannot pass on the article's summary left
        // from this step.
        f.postManager.clear();

        // a picture link is saved as it is
        edit.setText(server.address() + "/web/poster.png");
        button(f, 1).performClick();
        waitForSummary(f, false);
        // A picture link is stored as the summary body as typed.
        assertEquals(server.address() + "/web/poster.png", f.postManager.getPost().getLinkSummary().body);
    }

    @Test
    public void backWhileALinkIsHandledGoesBackToTheDialog() throws Exception {
        LinkEditFragment f = open(new Intent());
        TestSupport.run(200);
        EditText edit = (EditText) f.linkDialog.findViewById(R.id.edit_text);
        edit.setText(server.address() + "/web/plain.html");
        button(f, 1).performClick();
        // The dialog closes while the typed link is being handled.
        assertFalse(f.linkDialog.isShowing());
        // Back during that work brings the dialog back instead of leaving the screen.
        activity.onBackPressed();
        assertTrue(f.linkDialog.isShowing());
        assertFalse(activity.isFinishing());
        // back from the dialog itself leaves
        f.linkDialog.dismiss();
        TestSupport.run(500);
        f.linkDialog.show();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void publishingNeedsATitleALinkSummaryAndAtMost25Pictures() throws Exception {
        LinkEditFragment f = open(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, server.address() + "/web/plain.html"));
        waitForSummary(f, true);
        // The title comes from the fetched page.
        assertEquals("Fan wiki", f.editTitle.getText().toString());

        f.editTitle.setText("");
        f.publish();
        assertEquals("Please give your post a title", ShadowToast.getTextOfLatestToast());

        f.editTitle.setText("Our wiki");
        BlogPost post = f.postManager.getPost();
        // 26 pictures with refIds r0 to r25, all named in the content, are one more than the
        // limit.
        post.mediaList = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            Media m = new Media(Media.TYPE_IMAGE, server.address() + "/web/poster.png");
            m.refId = "r" + i;
            post.mediaList.add(m);
        }
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 26; i++) {
            content.append("[IMG=r").append(i).append("]");
        }
        f.editContent.setText(content);
        f.publish();
        assertEquals("A post can hold at most 25 pictures", ShadowToast.getTextOfLatestToast());

        // the text no longer names the last picture: it is dropped, and the post goes out
        f.editContent.setText(content.toString().replace("[IMG=r25]", ""));
        // Kept before publishing, because the published post carries the server's address for this
        // picture instead of the device file.
        String local = f.postManager.getPost().extensionMediaList.get(0).url;
        f.publish();
        // The picture r25 is no longer named in the content, so it is dropped and 25 remain.
        assertEquals(25, f.postManager.getPost().mediaList.size());
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        // Opens the list of all blogs to check that the new post is shown first.
        final FragmentWrapperActivity latest = Robolectric.buildActivity(FragmentWrapperActivity.class,
                FragmentWrapperActivity.intent(BlogAllListFragment.class)).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((NVListFragment) latest.getContentFragment()).getListView().getAdapter().getCount() > 0;
            }
        });
        assertTrue(TestSupport.rows(((NVListFragment) latest.getContentFragment()).getListView()).get(0).startsWith("Our wiki"));
        JsonNode published = server.array("blogs").get(5);
        // The snippet keeps the page's own title even though the post is titled "Our wiki".
        assertEquals("Fan wiki", published.path("extensions").path("pageSnippet").path("title").asText());
        // the device's own picture went up first: the post carries the server's address, which serves its bytes
        String picture = published.path("extensionMediaList").get(0).path("url").asText();
        assertTrue(picture.startsWith(server.address() + "/media/"));
        // The snippet's picture points to the same uploaded copy.
        assertEquals(picture, published.path("extensions").path("pageSnippet").path("mediaList").get(0).path("url").asText());
        // Pictures in mediaList that were already web addresses are sent unchanged, not uploaded.
        assertEquals(server.address() + "/web/poster.png", published.path("mediaList").get(0).path("url").asText());
        try (InputStream in = new URL(picture).openStream()) {
            // The uploaded copy must match the device file byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(Uri.parse(local).getPath()).toPath()), in.readAllBytes());
        }

        // without a link summary nothing is published
        LinkEditFragment empty = open(new Intent());
        TestSupport.run(200);
        // A title is set, so the missing link summary is the only reason validation fails.
        empty.editTitle.setText("No link");
        assertFalse(empty.validateUpload());
    }
}
