/*
 * Shows a grid of catalog items, either the whole catalog (uid null) or one user's items (uid
 * set), optionally scoped to a root category whose media sets the background. createAdapter stacks
 * a placeholder, a search bar, a three-column selectable grid and, in the gold theme, a
 * submit-favorite footer into one MergeAdapter. The owner, or a curator in catalog-wide mode, can
 * enter select mode, which opens a contextual action bar for adding the selection to a category or
 * deleting it. Those actions and the menu options start other screens whose results come back
 * through onActivityResult keyed by the request codes below. Notifications and the
 * refreshAfterResume flag keep the loaded list in step with changes made elsewhere.
 */
package com.zalterix.catalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.zalterix.account.AccountService;
import com.zalterix.amino.R;
import com.zalterix.app.FragmentWrapperActivity;
import com.zalterix.catalog.category.CategoryPickerFragment;
import com.zalterix.catalog.category.CategoryPost;
import com.zalterix.catalog.category.CategoryPostActivity;
import com.zalterix.catalog.organizer.ItemOrganizeFragment;
import com.zalterix.catalog.review.CatalogSubmissionFragment;
import com.zalterix.catalog.search.CatalogSearchBarAdapter;
import com.zalterix.catalog.search.CatalogSearchFragment;
import com.zalterix.item.ItemHelper;
import com.zalterix.item.post.ItemPostActivity;
import com.zalterix.list.DivideColumnAdapter;
import com.zalterix.list.MergeAdapter;
import com.zalterix.list.StaticViewAdapter;
import com.zalterix.list.overlay.OverlayListPlaceholder;
import com.zalterix.list.select.SelectableAdapter;
import com.zalterix.list.select.SelectableListener;
import com.zalterix.list.select.SelectableSource;
import com.zalterix.model.Item;
import com.zalterix.model.ItemCategory;
import com.zalterix.model.Media;
import com.zalterix.model.User;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.model.api.ItemListResponse;
import com.zalterix.notification.Notification;
import com.zalterix.poweruser.AdvancedOptionDialog;
import com.zalterix.util.Callback;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.Utils;
import com.zalterix.util.dialog.ProgressDialog;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiService;
import com.zalterix.widget.FlagItemLayout;

import java.util.ArrayList;
import java.util.List;

public class CatalogItemListFragment extends CatalogThemeFragment {

    /**
     * Request codes that onActivityResult uses to tell results apart; it also handles
     * CatalogHelper.REQUEST_SUBMIT_FAVORITE and a literal 100.
     */
    static final int SORT_ITEM_REQUEST = 1;
    static final int ADD_TO_REQUEST = 2;
    static final int ADD_SUBCATEGORY = 5;
    static final int CHANGE_BACKGROUND_REQUEST = 10;
    /**
     * Null means catalog-wide mode; otherwise the user whose items are listed. It drives isMine,
     * isCurator, the request type and most visibility rules.
     */
    String uid;
    /**
     * Read from the "rootCategory" JSON parameter and may be null; it is replaced when a
     * background change returns a new category.
     */
    ItemCategory rootCategory;
    /**
     * Both are set in createAdapter; update, onResume and the menu handlers dereference them, so
     * they need that to have run first.
     */
    Adapter adapter;
    SelectableAdapter selAdapter;
    SearchAdapter searchAdapter;
    ItemHelper itemHelper;
    CatalogHelper catalogHelper;
    /**
     * Non-null only while the contextual action bar is open; onDestroyActionMode clears it.
     */
    ActionMode actionMode;
    /**
     * Set when a category notification for this uid arrives while the fragment is not resumed;
     * onResume consumes it once.
     */
    boolean refreshAfterResume;
    /**
     * Kept so advanceListener can dismiss the dialog after a row is handled.
     */
    AdvancedOptionDialog advancedOptionDialog;

    @Override
    public boolean isSwipeRefresh() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        String title = getStringParam("title");
        // With no "title" the screen is the all-favorites view; a given title is replaced by the
        // my-favorites string when opened from the user's own catalog.
        if (title == null) {
            setTitle(R.string.all_favorites);
        } else if (fromMyCatalog()) {
            setTitle(getString(R.string.my_favorites));
        } else {
            setTitle(title);
        }
        uid = getStringParam("uid");
        rootCategory = JacksonUtils.readAs(getStringParam("rootCategory"), ItemCategory.class);
        catalogHelper = new CatalogHelper(this);
        itemHelper = new ItemHelper(this);
        // This helper is separate from the adapter's own ItemHelper, which createAdapter tags
        // "catalog"; this one is used for official-catalog submissions in onActivityResult.
        itemHelper.source = "Official Catalog";
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Grid cells supply their own spacing, so list dividers are removed.
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        update();
        // The empty view is chosen in order: official layout in the gold theme, then the owner's
        // layout or, for a curator in catalog-wide mode, the founder layout, which overrides the
        // official one. For example, a curator with uid null in the gold theme ends up with the
        // founder layout.
        View v = null;
        if (isGoldTheme()) {
            v = setEmptyView(R.layout.catalog_empty_view_official);
        }
        AccountService accountService = getService("account");
        if (isMine() || (accountService.getUserProfile() != null && accountService.getUserProfile().isCurator() && uid == null)) {
            if(isMine()) {
                v = setEmptyView(R.layout.catalog_empty_view_normal);
            } else {
                v = setEmptyView(R.layout.catalog_empty_view_founder);
            }
            if (v != null) {
                TextView tv = (TextView) v.findViewById(R.id.catalog_empty_info);
                if (tv != null) {
                    // Owners are told their catalog is empty; curators are pointed to the
                    // submission screen instead.
                    tv.setText(isMine() ? getString(R.string.catalog_catalog_empty_person):getString(R.string.catalog_goto_submission));
                }
                View addView = v.findViewById(R.id.catalog_add);
                if (addView != null)
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For the owner the add button opens the item post screen, which is
                            // told to pick on finish; for a curator it opens the submission review
                            // screen.
                            if(isMine()) {
                                Intent i = new Intent(getContext(), ItemPostActivity.class);
                                i.putExtra("pickOnFinish", true);
                                if (isMine()) {
                                    i.putExtra("uid", uid);
                                }
                                getContext().startActivity(i);
                            } else {
                                Intent intent = FragmentWrapperActivity.intent(CatalogSubmissionFragment.class);
                                startActivity(intent);
                            }
                        }
                    });
            }
        }
        // Whichever layout was inflated, a submit_favorite button in it opens the favorite picker
        // through CatalogHelper.
        if (v != null) {
            View submitFavorite = v.findViewById(R.id.submit_favorite);
            if (submitFavorite != null) {
                submitFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        catalogHelper.openSubmitFavoritePicker();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permission is checked again on each resume: if neither isMine nor isCurator holds any
        // more, an open selection is ended.
        if (selAdapter.inSelect() && !isMine() && !isCurator()) {
            selAdapter.finishSelect();
        }
        if (refreshAfterResume) {
            adapter.refresh(0, null);
            refreshAfterResume = false;
        }
        // The guideline applies only to a category inside the catalog-wide view, and a stored
        // preference can turn it off.
        if(uid == null && rootCategory != null){
            AccountService account = getService("account");
            if(!account.getPrefs().getBoolean("disableCatalogGuideline", false)) {
                showGuideline();
            } else {
                dismissGuideline();
            }
        }
    }


    /**
     * Picks the background media by priority: the root category's first media, then the
     * "previewMedia" parameter, then the first loaded item's media, else null. For example, with
     * no root category, no preview and items already loaded, the first item's media is used;
     * before the first page arrives the list may be null and the background is cleared.
     */
    void update() {
        Media m;
        if (rootCategory != null) {
            m = rootCategory.firstMedia();
            if (m != null) {
                backgroundImageView.setImageMedia(m);
                return;
            }
        }
        m = JacksonUtils.readAs(getStringParam("previewMedia"), Media.class);
        if (m != null) {
            backgroundImageView.setImageMedia(m);
        } else {
            if (adapter.list() != null && adapter.list().size() > 0) {
                m = adapter.list().get(0).firstMedia();
            } else {
                m = null;
            }
            backgroundImageView.setImageMedia(m);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // String resource ids double as menu item ids, so the same constants identify items here,
        // in onPrepareOptionsMenu and in onOptionsItemSelected.
        menu.add(Menu.NONE, R.string.catalog_add_subcategory, 0, R.string.catalog_add_subcategory);
        menu.add(Menu.NONE, R.string.catalog_more_options, 0, R.string.catalog_more_options);
        menu.add(Menu.NONE, R.string.reorder_favorites, 0, R.string.reorder_favorites);
        menu.add(Menu.NONE, R.string.change_background, 0, R.string.change_background);
        menu.add(Menu.NONE, R.string.advanced, 0, R.string.advanced);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean isMine = isMine();
        // Owner-only actions; subcategory and background changes also need a root category because
        // both act on it.
        menu.findItem(R.string.catalog_add_subcategory).setVisible(rootCategory != null && isMine);
        menu.findItem(R.string.catalog_more_options).setVisible(isMine);
        menu.findItem(R.string.reorder_favorites).setVisible(isMine);
        menu.findItem(R.string.change_background).setVisible(rootCategory != null && isMine);
        AccountService account = getService("account");
        User u = account.getUserProfile();
        // The advanced entry is offered only to curators in catalog-wide mode, where isMine is
        // false and the owner items stay hidden.
        menu.findItem(R.string.advanced).setVisible(uid == null && u != null && u.isCurator());

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.string.advanced:
                AdvancedOptionDialog.Builder dialogBuilder = new AdvancedOptionDialog.Builder(this);
                AccountService account = getService("account");
                User u = account.getUserProfile();
                // The dialog lists only what applies: subcategory and background need a root
                // category, selection and reordering need at least one loaded item. A curator with
                // no root category and no items gets a dialog with no rows.
                if(u != null && isCurator()){
                    if (rootCategory != null)
                        dialogBuilder.addItem(R.string.catalog_add_subcategory,advanceListener);
                    if (adapter != null && adapter.getCount() > 0) {
                        dialogBuilder.addItem(R.string.catalog_more_options,advanceListener);
                        dialogBuilder.addItem(R.string.reorder_favorites,advanceListener);
                    }
                    if (rootCategory != null)
                        dialogBuilder.addItem(R.string.change_background,advanceListener);
                }
                advancedOptionDialog = dialogBuilder.build();
                advancedOptionDialog.show();
                return super.onOptionsItemSelected(item);
            case R.string.catalog_add_subcategory:
                addSubcategory();
                return true;
            case R.string.catalog_more_options:
                // Adapter is registered as the selection listener in createAdapter, and its
                // onSelectModeChanged opens the action bar.
                selAdapter.startSelect(null);
                return true;
            case R.string.reorder_favorites:
                reOrder();
                return true;
            case R.string.change_background:
                changeBackgroud();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Rows are matched by their visible left text against the same string resources used in the
     * menu, so a row label must equal one of those strings to act. Views that are not
     * FlagItemLayout are ignored, and the dialog is dismissed after any matching or non-matching
     * row.
     */
    View.OnClickListener advanceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v instanceof FlagItemLayout) {
                if (((FlagItemLayout) v).getLeftText().equals(getContext().getString(R.string.catalog_add_subcategory))) {
                    addSubcategory();
                } else if (((FlagItemLayout) v).getLeftText().equals(getContext().getString(R.string.catalog_more_options))) {
                    selAdapter.startSelect(null);
                } else if (((FlagItemLayout) v).getLeftText().equals(getContext().getString(R.string.reorder_favorites))) {
                    reOrder();
                } else if (((FlagItemLayout) v).getLeftText().equals(getContext().getString(R.string.change_background))) {
                    changeBackgroud();
                }
                if (advancedOptionDialog.isShowing())
                    advancedOptionDialog.dismiss();
            }
        }
    };

    /**
     * Needs rootCategory non-null; both the menu and the advanced dialog offer this only in that
     * case. The result comes back as ADD_SUBCATEGORY.
     */
    private void addSubcategory() {
        Intent i = new Intent(getContext(), CategoryPostActivity.class);
        CategoryPost post = new CategoryPost();
        post.parentCategoryId = rootCategory.categoryId;
        i.putExtra("post", JacksonUtils.writeAsString(post));
        i.putExtra("isEdit", false);
        startActivityForResult(i, ADD_SUBCATEGORY);
    }

    /**
     * The organizer receives the current list as JSON and returns the new order under
     * SORT_ITEM_REQUEST, which replaces the list locally without a reload; if serialization yields
     * null the extra is simply left out.
     */
    private void reOrder() {
        Intent i = FragmentWrapperActivity.intent(ItemOrganizeFragment.class);
        i.putExtra("uid", uid);
        String str = JacksonUtils.writeAsString(adapter.list());
        if (str != null)
            i.putExtra("itemList", str);
        startActivityForResult(i, SORT_ITEM_REQUEST);
    }

    /**
     * Opens the category editor in edit mode with the current category both as-is and as a post;
     * the edited category returns under CHANGE_BACKGROUND_REQUEST and update then redraws the
     * background.
     */
    private void changeBackgroud() {
        Intent i = new Intent(getContext(), CategoryPostActivity.class);
        CategoryPost post = new CategoryPost(rootCategory);
        i.putExtra("id", rootCategory.categoryId);
        i.putExtra("category", JacksonUtils.writeAsString(rootCategory));
        i.putExtra("post", JacksonUtils.writeAsString(post));
        i.putExtra("isEdit", true);
        startActivityForResult(i, CHANGE_BACKGROUND_REQUEST);
    }


    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        // The order of addAdapter calls is the on-screen order: placeholder, search bar, item
        // grid, then the optional footer.
        StaticViewAdapter topAdapter = new StaticViewAdapter();
        topAdapter.addViews(new OverlayListPlaceholder(getContext()));
        adapter = new Adapter();
        adapter.itemHelper.source = "catalog";
        // Adapter serves both as the data source and as the listener of the selection wrapper, so
        // selection checks and mode changes call back into it.
        selAdapter = new SelectableAdapter(this, R.layout.selectable_item_frame, false);
        selAdapter.setAdapter(adapter);
        selAdapter.setListener(adapter);
        DivideColumnAdapter dia = new DivideColumnAdapter(this);
        // The selectable adapter is split into rows of three cells.
        dia.setAdapter(selAdapter, 3);
        dia.setSupportLongClick(true);
        searchAdapter = new SearchAdapter();

        MergeAdapter ma = new MergeAdapter(this);
        ma.addAdapter(topAdapter, false);
        ma.addAdapter(searchAdapter, false);
        ma.addAdapter(dia, true);
        if (isGoldTheme()) {
            ma.addAdapter(new SubmitFavoriteAdapter(this));
        }
        // Long clicks go to the merged adapter, which with long-click support on the column
        // adapter lets a long press reach the grid.
        getListView().setOnItemLongClickListener(ma);
        return ma;
    }

    /**
     * Loads item pages from "/item" and adds selection rules; pins are shown only in catalog-wide
     * mode.
     */
    class Adapter extends CatalogItemGridAdapter implements SelectableSource, SelectableListener {
        public Adapter() {
            super(CatalogItemListFragment.this);
            showPin = (uid == null);
        }

        /**
         * Copies the given list and redraws, so later changes to the caller's list do not reach
         * the grid.
         */
        void updateList(List<Item> list) {
            _list = new ArrayList<Item>(list);
            notifyDataSetChanged();
        }

        @Override
        protected Intent openItemDetailIntent(Item item, int position) {
            Intent i = super.openItemDetailIntent(item, position);
            // The detail screen gets the same origin flags this fragment was opened with.
            i.putExtra("fromMyCatalog", fromMyCatalog());
            i.putExtra("fromOfficialCatalog", fromOfficialCatalog());
            return i;
        }

        @Override
        protected int pageSize() {
            return 100;
        }

        @Override
        protected ApiRequest createRequest(int start, int size, String stopTime) {
            ApiRequest.Builder builder = ApiRequest.builder().path("/item");
            if (uid == null) {
                builder.param("type", "catalog-all");
            } else {
                builder.param("type", "user-all");
                builder.param("uid", uid);
            }
            builder.param("start", start);
            builder.param("size", size);
            builder.param("cv", "1.2");
            if (!TextUtils.isEmpty(stopTime)) {
                builder.param("stoptime", stopTime);
            }
            return builder.build();
        }

        @Override
        protected void onPageResponse(ApiRequest req, ItemListResponse resp, boolean refresh) {
            // After each page update runs again, so the background can fall back to the first
            // item's media once items exist.
            super.onPageResponse(req, resp, refresh);
            update();
        }

        @Override
        protected View getItemView(Object obj, View convertView, ViewGroup parent) {
            View cell = super.getItemView(obj, convertView, parent);
            // The vote control is hidden while selecting; onSelectModeChanged redraws every cell
            // so this takes effect.
            cell.findViewById(R.id.grid_item_vote).setVisibility(selAdapter.inSelect() ? View.INVISIBLE : View.VISIBLE);
            return cell;
        }

        @Override
        public boolean isSelectable(int position, Object item) {
            // Every position is selectable for the owner or a catalog-wide curator, and none for
            // anyone else.
            return isMine() || isCurator();
        }

        @Override
        public boolean canSelect(int position, Object item, boolean add) {
            // Adding is refused once 50 items are selected, with a toast giving the limit;
            // removing is never refused. With 50 selected, tapping a 51st item is rejected, while
            // deselecting one still works.
            final int max = 50;
            if (add && selAdapter.selections().size() >= max) {
                Toast.makeText(getContext(), getString(R.string.catalog_select_maximum, max), Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        @Override
        public void onSelectModeChanged(boolean inSelect) {
            if (inSelect) {
                actionMode = getActivity().startActionMode(actionModeCallback);
            } else if (actionMode != null) {
                actionMode.finish();
            }
            searchAdapter.setInSelect(inSelect);
            notifyDataSetChanged();
        }

        @Override
        public void onSelectionChanged(Object item, boolean add) {
            if (actionMode != null) {
                // The bar title shows the selection count, and invalidate runs onPrepareActionMode
                // again so the buttons follow the count.
                actionMode.setTitle(String.valueOf(selAdapter.selections().size()));
                actionMode.invalidate();
            }
        }

        
        @Override
        public void onNotification(Notification n) {
            super.onNotification(n);
            if (n.obj instanceof Item && n.action == "new") {
                // New items are added only when the notification's uid, passed through
                // User.eliminateZeroUid, matches this screen's uid.
                if (Utils.isEquals(User.eliminateZeroUid(n.uid), uid)) {
                    editList(n, true);
                }
            }
            // A category change for this uid reloads from the first page now, or once the fragment
            // resumes if it is in the background.
            if (n.objectType == Notification.OBJECT_TYPE_ITEM_CATEGORY) {
                if (Utils.isEquals(User.eliminateZeroUid(n.uid), uid)) {
                    if (isResumed()) {
                        adapter.refresh(0, null);
                    } else {
                        refreshAfterResume = true;
                    }
                }
            }
        }

    }

    final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // "Add to" stays on the bar; permanent delete goes to the overflow.
            menu.add(Menu.NONE, com.zalterix.lib.R.string.add_to, Menu.NONE, com.zalterix.lib.R.string.add_to).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, R.string.delete_permanently, Menu.NONE, R.string.delete_permanently).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            mode.setTitle(String.valueOf(selAdapter.selections().size()));
            // Running the prepare step here makes the first enabled states match the current
            // count.
            onPrepareActionMode(mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Both actions are disabled while nothing is selected.
            menu.findItem(com.zalterix.lib.R.string.add_to).setEnabled(selAdapter.selections().size() > 0);
            menu.findItem(R.string.delete_permanently).setEnabled(selAdapter.selections().size() > 0);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case com.zalterix.lib.R.string.add_to: {
                    // The category picker is opened for the same uid; the chosen category returns
                    // under ADD_TO_REQUEST and goes to addTo.
                    Intent i = FragmentWrapperActivity.intent(CategoryPickerFragment.class);
                    i.putExtra("uid", uid);
                    i.putExtra("title", getString(com.zalterix.lib.R.string.add_to));
                    startActivityForResult(i, ADD_TO_REQUEST);
                    break;
                }
                case R.string.delete_permanently:
                    // False means the user is asked to confirm before anything is sent.
                    delete(false);
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field before finishSelect means Adapter.onSelectModeChanged finds no
            // action mode to finish again.
            actionMode = null;
            selAdapter.finishSelect();
        }
    };

    boolean isMine() {
        AccountService account = getService("account");
        // True unlocks the owner's menu options, selection and the add button in the empty view.
        return Utils.isEqualsNotNull(uid, account.getUserId());
    }

    /**
     * Curator rights apply only in catalog-wide mode; a curator viewing a user's catalog gets
     * false.
     */
    boolean isCurator() {
        if (uid == null) {
            AccountService account = getService("account");
            User u = account.getUserProfile();
            if (u != null && u.isCurator()) {
                return true;
            }
        }
        return false;
    }

    boolean fromMyCatalog() {
        return getBooleanParam("fromMyCatalog");
    }

    boolean fromOfficialCatalog() {
        return getBooleanParam("fromOfficialCatalog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SORT_ITEM_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            List<Item> items = JacksonUtils.readListAs(data.getStringExtra("itemList"), Item.class);
            adapter.updateList(items);
        } else {
            if (requestCode == CatalogHelper.REQUEST_SUBMIT_FAVORITE && resultCode == Activity.RESULT_OK && data != null) {
                String str = data.getStringExtra("item");
                Item item = JacksonUtils.readAs(str, Item.class);
                if (item != null) {
                    itemHelper.submitOfficialCatalog(item);
                }
            }
            if (requestCode == ADD_TO_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
                addTo(JacksonUtils.readAs(data.getStringExtra("category"), ItemCategory.class));
            } else if (requestCode == ADD_SUBCATEGORY && resultCode == Activity.RESULT_OK && data != null) {
                // The new subcategory data is handed to whoever started this activity, and this
                // screen closes.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else if (requestCode == CHANGE_BACKGROUND_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
                rootCategory = JacksonUtils.readAs(data.getStringExtra("object"), ItemCategory.class);
                update();
            } else if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
                List<ItemCategory> list = JacksonUtils.readListAs(data.getStringExtra("categoryList"), ItemCategory.class);
                if (data.getStringExtra("itemId") != null)
                    adapter.addToCategory(list, data.getStringExtra("itemId"));
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Tags every selected item with one category in a single request, sent on the first item's
     * path with all ids in "itemIdList". For a user's catalog the same uid is both source and
     * destination. Success ends selection, shows a toast and sends an "update" notification for
     * the category. An empty selection sends nothing.
     */
    public void addTo(final ItemCategory category) {
        // A snapshot of the selection, so the request uses the items selected at this moment.
        ArrayList<Item> list = new ArrayList(selAdapter.selections());
        if (!list.isEmpty()) {
            ArrayNode arr = JacksonUtils.createArrayNode();
            for (Item i : list) {
                arr.add(i.itemId);
            }
            ArrayNode carr = JacksonUtils.createArrayNode();
            carr.add(category.categoryId);
            ApiRequest.Builder builder = ApiRequest.builder();
            builder.post().path("/item/" + list.get(0).itemId + "/tag");
            builder.param("itemIdList", arr);
            builder.param("categoryIdList", carr);
            if (uid != null) {
                builder.param("sourceUid", uid).param("destinationUid", uid);
            }
            ApiRequest req = builder.build();
            ProgressDialog dlg = new ProgressDialog(getContext());
            dlg.successListener = new Callback<ApiResponse>() {
                @Override
                public void call(ApiResponse obj) {
                    selAdapter.finishSelect();
                    Toast.makeText(getContext(), getString(R.string.catalog_added_to, category.label), Toast.LENGTH_SHORT).show();
                    Notification n = new Notification("update", category);
                    sendNotification(n);
                }
            };
            dlg.show();
            ApiService api = getService("api");
            api.exec(req, dlg.dismissListener);
        }
    }

    class SearchAdapter extends CatalogSearchBarAdapter {

        public SearchAdapter() {
            super(CatalogItemListFragment.this);
        }

        @Override
        public boolean onItemClick(ListAdapter adapter, int position, Object item, View cell, View subview) {
            // Only the search button is handled here: it opens the search screen with the same
            // uid, preview media and origin flags, and fades in both directions. Other clicks go
            // to the base adapter.
            if (subview != null && subview.getId() == R.id.search_btn) {
                Intent i = FragmentWrapperActivity.intent(CatalogSearchFragment.class);
                i.putExtra("uid", uid);
                i.putExtra("previewMedia", getStringParam("previewMedia"));
                i.putExtra("fromMyCatalog", fromMyCatalog());
                i.putExtra("fromOfficialCatalog", fromOfficialCatalog());
                i.putExtra("customFinishAnimIn", R.anim.fade_in);
                i.putExtra("customFinishAnimOut", R.anim.fade_out);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
            }
            return super.onItemClick(adapter, position, item, cell, subview);
        }
    }

    /**
     * Runs in two phases: false shows a confirmation dialog whose positive button calls this again
     * with true; true sends one batch-delete request for all selected ids. An empty selection does
     * nothing in either phase.
     */
    public void delete(final boolean confirmed) {
        // A snapshot is kept for the success callback, which still walks these items after
        // finishSelect has run.
        final ArrayList<Item> list = new ArrayList(selAdapter.selections());
        if (!list.isEmpty()) {
            if (confirmed) {
                ProgressDialog dlg = new ProgressDialog(getContext());
                // On success each deleted item gets its own "delete" notification, then an
                // "update" is sent with a bare category that carries only the author uid, naming
                // the owner whose catalog changed.
                dlg.successListener = new Callback<ApiResponse>() {
                    @Override
                    public void call(ApiResponse obj) {
                        selAdapter.finishSelect();
                        for (Item i : list) {
                            Notification n = new Notification("delete", i);
                            sendNotification(n);
                        }
                        ItemCategory c = new ItemCategory();
                        if (c.author == null)
                            c.author = new User();
                        c.author.uid = uid;
                        Notification n = new Notification("update", c);
                        sendNotification(n);
                    }
                };
                ArrayNode arr = JacksonUtils.createArrayNode();
                for (Item i : list) {
                    arr.add(i.itemId);
                }
                ApiRequest.Builder builder = ApiRequest.builder();
                builder.post().path("/item/" + list.get(0).itemId + "/batch-delete");
                builder.param("itemIdList", arr);
                if (uid != null) {
                    builder.param("sourceUid", uid);
                }
                ApiService api = getService("api");
                api.exec(builder.build(), dlg.dismissListener);
                dlg.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // One item gets the single-item warning; several get the plural one with the
                // count, so 3 selected items produce the plural text formatted with 3.
                if (list.size() == 1) {
                    builder.setMessage(R.string.catalog_delete_warning);
                } else {
                    builder.setMessage(getString(R.string.catalog_delete_warning_s, list.size()));
                }
                builder.setNegativeButton(android.R.string.cancel, Utils.DIALOG_BUTTON_EMPTY_LISTENER);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(true);
                    }
                });
                builder.show();
            }
        }
    }
}
