/*
 * Exercises CatalogItemListFragment inside FragmentWrapperActivity against a StubServer, in two
 * modes: a user's own catalog, opened with the extras from mine, and the official catalog, opened
 * with no extras. Each open builds a new activity and replaces the activity and controller fields,
 * so next and menu always act on the newest screen. open can be called several times in one test:
 * it reuses the server and switches the signed-in uid through prefs. Screens started for a result
 * are built separately, and their results are handed back by hand with receiveResult and the
 * child's getResultIntent.
 */
package com.zalterix.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalterix.amino.R;
import com.zalterix.amino.TestSupport;
import com.zalterix.app.FragmentWrapperActivity;
import com.zalterix.catalog.category.CategoryPostActivity;
import com.zalterix.catalog.organizer.ItemOrganizeFragment;
import com.zalterix.catalog.search.CatalogSearchFragment;
import com.zalterix.item.post.ItemPostActivity;
import com.zalterix.model.Item;
import com.zalterix.model.ItemCategory;
import com.zalterix.poweruser.AdvancedOptionDialog;
import com.zalterix.stub.StubServer;
import com.zalterix.util.JacksonUtils;
import com.zalterix.widget.FlagItemLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    StubServer server;
    /**
     * Both fields point at the screen from the latest open call.
     */
    FragmentWrapperActivity activity;
    ActivityController<FragmentWrapperActivity> controller;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Only the first call starts a server, unless the test started one already. The wait needs the
     * list shown and the account profile loaded, because the menu and empty-view choices depend on
     * who is signed in; the getService null check comes before the cast. 200 ms more lets the
     * follow-up requests settle.
     */
    CatalogItemListFragment open(String signedIn, Intent extras) throws Exception {
        if (server == null) {
            server = TestSupport.startServer(signedIn);
        }
        TestSupport.prefs().edit().putString("uid", signedIn).commit();
        Intent intent = FragmentWrapperActivity.intent(CatalogItemListFragment.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        controller = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
        activity = controller.get();
        final CatalogItemListFragment f = (CatalogItemListFragment) activity.getContentFragment();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return f.adapter.isListShown() && f.getService("account") != null
                        && ((com.zalterix.account.AccountService) f.getService("account")).getUserProfile() != null;
            }
        });
        TestSupport.run(200);
        return f;
    }

    /**
     * fromMyCatalog with uid opens that user's own catalog. The title extra is not what shows: the
     * test expects a fixed title instead.
     */
    static Intent mine(String uid) {
        return new Intent().putExtra("uid", uid).putExtra("title", "Tom's").putExtra("fromMyCatalog", true);
    }

    /**
     * Labels in the adapter's item order, used for comparing order.
     */
    static List<String> labels(CatalogItemListFragment f) {
        List<String> labels = new ArrayList<>();
        for (Item i : f.adapter.list()) {
            labels.add(i.label);
        }
        return labels;
    }

    /**
     * Needs the same labels in the same order and with the same count, polled for up to 10 s.
     */
    static void waitForLabels(final CatalogItemListFragment f, final String... labels) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return labels(f).equals(Arrays.asList(labels));
            }
        });
    }

    Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The menu is built by calling the fragment's callbacks directly on a RoboMenu, with a null
     * inflater. Item ids are the string resource ids, which is how the tests find items.
     */
    Menu menu(CatalogItemListFragment f) {
        RoboMenu menu = new RoboMenu(activity);
        f.onCreateOptionsMenu(menu, null);
        f.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Own and official catalogs show different items and titles. The background picture is chosen
     * by this rule: the root category's picture first, then the preview media, then the first
     * item's picture.
     */
    @Test
    public void myCatalogAndTheOfficialCatalogListTheirItemsInThreeColumns() throws Exception {
        CatalogItemListFragment f = open("u-tom", mine("u-tom"));
        assertEquals("My Favorites", activity.getTitle().toString());
        assertEquals(Arrays.asList("Zalterix Sword", "Moon Castle", "Captain Rho"), labels(f));
        ListView list = f.getListView();
        // the placeholder, the search bar, one row of three cells
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Zalterix Sword | 12 | Moon Castle | 7 | Captain Rho | 3", TestSupport.texts(list.getAdapter().getView(2, null, list)));
        // no root category, no preview: the first item's picture
        assertEquals("http://127.0.0.1:1/sword.png", f.backgroundImageView.getMedia().url);

        f = open("u-tom", null);
        assertEquals("All Favorites", activity.getTitle().toString());
        assertEquals(Arrays.asList("Zalterix Sword", "Captain Rho", "Sky Whale"), labels(f));
        assertTrue(f.isGoldTheme());

        // the root category's picture comes first, then the preview media
        ItemCategory root = JacksonUtils.readAs(server.find("itemCategories", "categoryId", "c1").toString(), ItemCategory.class);
        f = open("u-tom", mine("u-tom").putExtra("rootCategory", JacksonUtils.writeAsString(root))
                .putExtra("previewMedia", "{\"type\":100,\"url\":\"http://127.0.0.1:1/preview.png\"}"));
        assertEquals("http://127.0.0.1:1/characters.png", f.backgroundImageView.getMedia().url);
        f = open("u-tom", mine("u-tom").putExtra("previewMedia", "{\"type\":100,\"url\":\"http://127.0.0.1:1/preview.png\"}"));
        assertEquals("http://127.0.0.1:1/preview.png", f.backgroundImageView.getMedia().url);

        // a tap on a cell opens the item
        list = f.getListView();
        ((android.view.ViewGroup) list.getAdapter().getView(2, null, list)).getChildAt(1).performClick();
        Intent detail = next();
        assertEquals("i2", detail.getStringExtra("id"));
        assertTrue(detail.getBooleanExtra("fromMyCatalog", false));
    }

    @Test
    public void eachCaseHasItsEmptyView() throws Exception {
        // The server is started as the signed-in account, and its items are cleared before the
        // first open, so every catalog opened here is empty.
        server = TestSupport.startServer("u-max");
        server.array("items").removeAll();
        CatalogItemListFragment f = open("u-max", mine("u-max"));
        View empty = f.getListView().getEmptyView();
        assertEquals("Add your favorite things to your catalog.", ((TextView) empty.findViewById(R.id.catalog_empty_info)).getText().toString());
        // In an empty own catalog, the add button opens ItemPostActivity asking it to pick the new
        // item on finish.
        empty.findViewById(R.id.catalog_add).performClick();
        Intent post = next();
        assertEquals(ItemPostActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(post.getBooleanExtra("pickOnFinish", false));

        // a curator on the official catalog is sent to the submissions
        f = open("u-max", null);
        empty = f.getListView().getEmptyView();
        assertEquals("The catalog is empty. Review what members submitted.", ((TextView) empty.findViewById(R.id.catalog_empty_info)).getText().toString());
        // a member sees the official empty view
        f = open("u-tom", null);
        empty = f.getListView().getEmptyView();
        assertEquals("Nothing in the catalog yet.", ((TextView) empty.findViewById(R.id.catalog_empty_info)).getText().toString());
    }

    /**
     * In an own catalog: more options and reorder, plus subcategory and background once a root
     * category is given. In someone else's catalog: none of the five. For a curator on the
     * official catalog: only advanced.
     */
    @Test
    public void theMenuShowsEachActionToItsRole() throws Exception {
        CatalogItemListFragment f = open("u-tom", mine("u-tom"));
        Menu menu = menu(f);
        assertFalse(menu.findItem(R.string.catalog_add_subcategory).isVisible());
        assertTrue(menu.findItem(R.string.catalog_more_options).isVisible());
        assertTrue(menu.findItem(R.string.reorder_favorites).isVisible());
        assertFalse(menu.findItem(R.string.change_background).isVisible());
        assertFalse(menu.findItem(R.string.advanced).isVisible());

        ItemCategory root = JacksonUtils.readAs(server.find("itemCategories", "categoryId", "c1").toString(), ItemCategory.class);
        menu = menu(open("u-tom", mine("u-tom").putExtra("rootCategory", JacksonUtils.writeAsString(root))));
        assertTrue(menu.findItem(R.string.catalog_add_subcategory).isVisible());
        assertTrue(menu.findItem(R.string.change_background).isVisible());

        // someone else's catalog: nothing
        menu = menu(open("u-max", mine("u-tom")));
        for (int id : new int[]{R.string.catalog_add_subcategory, R.string.catalog_more_options, R.string.reorder_favorites,
                R.string.change_background, R.string.advanced}) {
            assertFalse(menu.findItem(id).isVisible());
        }

        // a curator on the official catalog: advanced, whose dialog offers the same actions
        f = open("u-max", null);
        menu = menu(f);
        assertTrue(menu.findItem(R.string.advanced).isVisible());
        assertFalse(menu.findItem(R.string.catalog_more_options).isVisible());
        f.onOptionsItemSelected(menu.findItem(R.string.advanced));
        // The advanced dialog lists 2 rows; tapping "Select" starts selection and closes the
        // dialog.
        AdvancedOptionDialog dialog = (AdvancedOptionDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getRows().getChildCount());
        assertEquals("Select", ((FlagItemLayout) dialog.getRows().getChildAt(0)).getLeftText());
        dialog.getRows().getChildAt(0).performClick();
        assertTrue(f.selAdapter.inSelect());
        assertFalse(dialog.isShowing());
    }

    /**
     * More options starts selection; the selection can be added to a category through a picker
     * screen or deleted after a confirmation.
     */
    @Test
    public void selectionIsAddedToACategoryOrDeletedAfterConfirmation() throws Exception {
        final CatalogItemListFragment f = open("u-tom", mine("u-tom"));
        f.onOptionsItemSelected(menu(f).findItem(R.string.catalog_more_options));
        assertTrue(f.selAdapter.inSelect());
        // the search bar is gone while selecting; a tap on a cell selects its item
        ListView list = f.getListView();
        // While selecting, the search bar row is gone, so the adapter has 2 rows: the placeholder
        // and the single row of cells.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        ((android.view.ViewGroup) row).getChildAt(0).performClick();
        ((android.view.ViewGroup) row).getChildAt(2).performClick();
        // Cells 0 and 2 are the first and third items, which the category check below shows as i1
        // and i3.
        assertEquals(2, f.selAdapter.selections().size());

        // at most 50
        List<Object> many = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            many.add(i);
        }
        // With 50 entries already selected, a further selection is refused with a toast; with the
        // last argument false, true is still returned. The 50 padding entries are removed
        // afterwards so they do not reach the add step.
        assertTrue(f.adapter.canSelect(0, null, true));
        f.selAdapter.selections().addAll(many);
        assertFalse(f.adapter.canSelect(0, null, true));
        assertEquals("You can select at most 50 items", ShadowToast.getTextOfLatestToast());
        assertTrue(f.adapter.canSelect(0, null, false));
        f.selAdapter.selections().removeAll(many);

        // add to a category
        f.actionModeCallback.onActionItemClicked(null, new org.robolectric.fakes.RoboMenuItem(com.zalterix.lib.R.string.add_to));
        // The category picker is opened for the catalog owner's uid.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("u-tom", pick.getStringExtra("uid"));
        ItemCategory places = JacksonUtils.readAs(server.find("itemCategories", "categoryId", "c2").toString(), ItemCategory.class);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("category", JacksonUtils.writeAsString(places)));
        // The selection ends once the add succeeds; the server's c2 list then holds exactly the
        // two chosen ids, in order.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !f.selAdapter.inSelect();
            }
        });
        assertEquals("Added to Places", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"i1\",\"i3\"]", server.find("itemCategories", "categoryId", "c2").get("itemIdList").toString());

        // delete one, after the confirmation
        f.selAdapter.startSelect(f.adapter.list().get(1));
        // delete(false) only shows the confirmation; the item is deleted when the positive button
        // is clicked.
        f.delete(false);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this item?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLabels(f, "Zalterix Sword", "Captain Rho");
        // The deletion reaches the server's item store as well as the list.
        assertEquals(4, server.array("items").size());

        // several at once: the count in the warning
        f.selAdapter.startSelect(f.adapter.list().get(0));
        f.selAdapter.startSelect(f.adapter.list().get(1));
        f.delete(false);
        // With two items selected, the message carries the count and the plural.
        assertEquals("Delete these 2 items?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Reorder, background change, search and new subcategory each run in their own screen, whose
     * result is passed back to the catalog.
     */
    @Test
    public void reorderSubcategoryBackgroundSearchAndSubmitGoThroughTheirScreens() throws Exception {
        server = TestSupport.startServer("u-tom");
        ItemCategory root = JacksonUtils.readAs(server.find("itemCategories", "categoryId", "c1").toString(), ItemCategory.class);
        final CatalogItemListFragment f = open("u-tom", mine("u-tom").putExtra("rootCategory", JacksonUtils.writeAsString(root)));

        // reorder: the last item first
        f.onOptionsItemSelected(menu(f).findItem(R.string.reorder_favorites));
        Intent reorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        FragmentWrapperActivity organizer = Robolectric.buildActivity(FragmentWrapperActivity.class, reorder).setup().get();
        ItemOrganizeFragment organize = (ItemOrganizeFragment) organizer.getContentFragment();
        // Worked: [Sword, Castle, Rho] with index 2 moved up gives [Sword, Rho, Castle]; index 1
        // moved up gives [Rho, Sword, Castle], the order checked below.
        organize.move(2, -1);
        organize.move(1, -1);
        organizer.findViewById(R.id.save).performClick();
        waitForFinish(organizer);
        shadowOf(activity).receiveResult(reorder, Activity.RESULT_OK, shadowOf(organizer).getResultIntent());
        assertEquals(Arrays.asList("Captain Rho", "Zalterix Sword", "Moon Castle"), labels(f));
        // Saving reorders the server's items too, so i3 comes first there.
        assertEquals("i3", server.array("items").get(0).get("itemId").asText());

        // change the background
        f.onOptionsItemSelected(menu(f).findItem(R.string.change_background));
        Intent change = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity post = Robolectric.buildActivity(CategoryPostActivity.class, change).setup().get();
        ((EditText) post.findViewById(R.id.background)).setText("http://127.0.0.1:1/new-bg.png");
        post.findViewById(R.id.save).performClick();
        waitForFinish(post);
        shadowOf(activity).receiveResult(change, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        // The background URL from the result replaces the picture shown.
        assertEquals("http://127.0.0.1:1/new-bg.png", f.backgroundImageView.getMedia().url);

        // search
        View bar = f.getListView().getAdapter().getView(1, null, f.getListView());
        bar.findViewById(R.id.search_btn).performClick();
        Intent search = next();
        FragmentWrapperActivity searching = Robolectric.buildActivity(FragmentWrapperActivity.class, search).setup().get();
        final CatalogSearchFragment searchFragment = (CatalogSearchFragment) searching.getContentFragment();
        EditText text = (EditText) searching.findViewById(R.id.search_text);
        text.setText("castle");
        // onEditorAction runs the search; the wait ends on exactly one result.
        text.onEditorAction(0);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return searchFragment.getItemAdapter().getCount() == 1;
            }
        });
        assertEquals("Moon Castle", searchFragment.getItemAdapter().list().get(0).label);

        // add a subcategory: the new category goes back to who opened the catalog
        f.onOptionsItemSelected(menu(f).findItem(R.string.catalog_add_subcategory));
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        post = Robolectric.buildActivity(CategoryPostActivity.class, add).setup().get();
        ((EditText) post.findViewById(R.id.label)).setText("Villains");
        post.findViewById(R.id.save).performClick();
        waitForFinish(post);
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        // Once a subcategory is created, the catalog screen finishes, handing the new category
        // back to whoever opened it.
        assertTrue(activity.isFinishing());
        // The fourth category on the server is the new one, with c1 as its parent.
        JsonNode created = server.array("itemCategories").get(3);
        assertEquals("Villains", created.get("label").asText());
        assertEquals("c1", created.get("parentCategoryId").asText());
    }

    /**
     * Polls for up to 10 s until the activity is finishing.
     */
    void waitForFinish(final Activity a) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /**
     * In the official catalog, the last adapter row has the submit button, which opens a picker of
     * the user's favorites; the picked item is sent to the server's submissions.
     */
    @Test
    public void aFavoriteIsSubmittedToTheOfficialCatalog() throws Exception {
        CatalogItemListFragment f = open("u-tom", null);
        ListView list = f.getListView();
        View submit = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        submit.findViewById(R.id.submit_favorite).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        final FragmentWrapperActivity picking = Robolectric.buildActivity(FragmentWrapperActivity.class, picker).setup().get();
        final ListView items = ((com.zalterix.list.NVListFragment) picking.getContentFragment()).getListView();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.getAdapter().getCount() == 3;
            }
        });
        // The row at position 1 of the picker is submitted as i2.
        items.performItemClick(null, 1, 0);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(picking).getResultIntent());
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.array("submissions").size() == 1;
            }
        });
        assertEquals("i2", server.array("submissions").get(0).asText());
    }

    /**
     * The list refreshes on notifications about this user's data, waiting until the screen resumes
     * if it is paused, and ignores notifications about other users.
     */
    @Test
    public void notificationsOfThisUserRefreshTheList() throws Exception {
        final CatalogItemListFragment f = open("u-tom", mine("u-tom"));
        // a new favorite of this user comes first
        Activity post = Robolectric.buildActivity(ItemPostActivity.class).setup().get();
        ((EditText) post.findViewById(R.id.label)).setText("Star Ship");
        post.findViewById(R.id.save).performClick();
        // A favorite saved through ItemPostActivity appears first in the list without reopening
        // it.
        waitForLabels(f, "Star Ship", "Zalterix Sword", "Moon Castle", "Captain Rho");

        // a changed category while the screen is not resumed: refreshed when it comes back
        server.array("items").remove(0);
        controller.pause();
        ItemCategory c = new ItemCategory();
        c.author = new com.zalterix.model.User();
        c.author.uid = "u-tom";
        f.sendNotification(new com.zalterix.notification.Notification("update", c));
        TestSupport.run(500);
        assertEquals(4, f.adapter.list().size());
        controller.resume();
        // On resume, the postponed refresh runs and the list matches the server again.
        waitForLabels(f, "Zalterix Sword", "Moon Castle", "Captain Rho");

        // someone else's category changes nothing
        c.author.uid = "u-ana";
        // Another item is removed on the server, so a refresh would change the count; the count
        // staying at 3 shows the other author's notification was ignored.
        server.array("items").remove(0);
        f.sendNotification(new com.zalterix.notification.Notification("update", c));
        TestSupport.run(500);
        assertEquals(3, f.adapter.list().size());
    }
}
