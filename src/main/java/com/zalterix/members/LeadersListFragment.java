/*
 * Shows a screen of two user lists. Both lists are fetched from the "/user-profile" endpoint, one
 * with type "leaders" and one with type "curators", and each sits under its own heading row.
 * createAdapter stacks four adapters in one MergeAdapter in a fixed order: first heading, first
 * list, second heading, second list, so list positions run through them top to bottom. Both user
 * adapters use the fragment's DateTimeFormatter to show each user's join date. The second heading
 * reads the curators adapter's contents to decide whether it appears at all and whether its
 * empty-state views show.
 */
package com.zalterix.members;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.account.AccountService;
import com.zalterix.amino.R;
import com.zalterix.config.ConfigService;
import com.zalterix.list.MergeAdapter;
import com.zalterix.list.NVAdapter;
import com.zalterix.list.NVListFragment;
import com.zalterix.model.User;
import com.zalterix.model.api.UserListResponse;
import com.zalterix.user.list.UserListAdapter;
import com.zalterix.util.DateTimeFormatter;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.statistics.StatisticsService;
import com.zalterix.widget.NicknameView;

public class LeadersListFragment extends NVListFragment {

    FounderAdapter mFounderAdapter;
    LeaderAdapter mLeaderAdapter;
    FoundersTitleAdapter mFoundersTitleAdapter;
    LeadersTitleAdapter mLeaderTitleAdapter;
    /**
     * Carried across recreation under the key "noLeader": onCreate restores it and
     * onSaveInstanceState writes it back.
     */
    boolean noLeader;
    DateTimeFormatter datetime;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so both user adapters can format join dates when they bind rows.
        datetime = DateTimeFormatter.getInstance(getContext());
        if (savedInstanceState != null) {
            noLeader = savedInstanceState.getBoolean("noLeader");
        }
        setTitle(getString(R.string.leaders));
        // A null bundle means first creation, so the statistics event is logged once per visit and
        // not again when the fragment is recreated from saved state.
        if (savedInstanceState == null) {
            ((StatisticsService) getService("statistics")).event("Leaders Page Opened")
                    .userPropInc("Leaders Page Opened Total").source(getStringParam("source"));
        }
    }

    @Override
    protected void onListViewCreated(ListView listView, Bundle savedInstanceState) {
        super.onListViewCreated(listView, savedInstanceState);
        listView.setDivider(null);
        // The height is set after setDivider, because ListView.setDivider recomputes the divider
        // height from the drawable and would undo an earlier value.
        listView.setDividerHeight(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("noLeader", noLeader);
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        // Adapter order sets the on-screen order, so reordering these addAdapter calls moves the
        // sections.
        MergeAdapter mergeAdapter = new MergeAdapter(this);
        mFounderAdapter = new FounderAdapter();
        mLeaderAdapter = new LeaderAdapter();
        mFoundersTitleAdapter = new FoundersTitleAdapter();
        mLeaderTitleAdapter = new LeadersTitleAdapter();
        mergeAdapter.addAdapter(mFoundersTitleAdapter);
        mergeAdapter.addAdapter(mFounderAdapter, true);
        mergeAdapter.addAdapter(mLeaderTitleAdapter);
        mergeAdapter.addAdapter(mLeaderAdapter);
        return mergeAdapter;
    }

    /**
     * A heading row placed above the first user list.
     */
    class FoundersTitleAdapter extends NVAdapter {

        public FoundersTitleAdapter() {
            super(LeadersListFragment.this);
        }

        @Override
        public int getCount() {
            // Always exactly one row, whether or not any users have loaded.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return this;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The title text and the theme's primary colour are applied on every bind, so a
            // recycled convertView is fully restyled.
            View v = createView(R.layout.member_title_layout, parent, convertView);
            ((TextView) v.findViewById(R.id.title)).setText(LeadersListFragment.this.getString(R.string.leaders_cap));
            ConfigService config = getService("config");
            ((TextView)v.findViewById(R.id.title)).setTextColor(config.getTheme().colorPrimary());
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabled so the heading row can't be tapped like a user row.
            return false;
        }
    }

    class FounderAdapter extends UserListAdapter {

        public FounderAdapter() {
            super(LeadersListFragment.this);
        }

        @Override
        protected int layoutId() {
            return R.layout.user_item_address;
        }

        @Override
        protected ApiRequest createRequest(int start, int size, String lastPageAnchor) {
            // Both user adapters build the same request apart from the "type" value. The paging
            // base class supplies start and size.
            ApiRequest.Builder builder = ApiRequest.builder().path("/user-profile");
            builder.param("type", "leaders");
            builder.param("start", start);
            builder.param("size", size);
            builder.param("cv", "1.2");
            builder.timeout(20000);
            builder.retry(0);
            // The "stoptime" parameter is added only when the base class passes a non-empty
            // anchor, so a first page with a null or empty anchor omits it.
            if (!TextUtils.isEmpty(lastPageAnchor))
                builder.param("stoptime", lastPageAnchor);

            return builder.build();
        }

        @Override
        protected int pageSize() {
            // This list asks for 100 users per page; the curators adapter keeps the base class's
            // page size.
            return 100;
        }

        @Override
        protected View getItemView(Object obj, View convertView, ViewGroup parent) {
            User user = (User) obj;
            // The base class inflates and binds the row first. Afterwards the nickname gets a
            // fixed blue and the address field is replaced with the date parsed from the user's
            // ISO 8601 createdTime.
            View v = super.getItemView(obj, convertView, parent);
            ((NicknameView)v.findViewById(com.zalterix.lib.R.id.nickname)).setTextColor(0xFF4A90E2);
            ((TextView) v.findViewById(com.zalterix.lib.R.id.address))
                    .setText(datetime.memberSinceDate(DateTimeFormatter.parseISO8601(user.createdTime)));
            return v;
        }

        @Override
        public boolean isListShown() {
            return super.isListShown();
        }

    }

    /**
     * A heading above the curators list. Its row count can drop to zero, so it can hide itself.
     */
    class LeadersTitleAdapter extends NVAdapter {

        public LeadersTitleAdapter() {
            super(LeadersListFragment.this);
        }

        @Override
        public int getCount() {
            // One row when the viewer's profile is a leader or curators are loaded, otherwise
            // none. For example, a non-leader viewer with zero loaded curators gets 0, so no
            // heading shows. A leader viewer with zero curators still gets 1, so the empty hint
            // below can appear.
            AccountService account = getService("account");
            if ((account.getUserProfile() != null && account.getUserProfile().isLeader())
                    || mLeaderAdapter.getCount() > 0)
                return 1;
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return this;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = createView(R.layout.member_title_layout, parent, convertView);
            ((TextView) v.findViewById(R.id.title)).setText(LeadersListFragment.this.getString(R.string.curators_cap));
            ConfigService config = getService("config");
            ((TextView)v.findViewById(R.id.title)).setTextColor(config.getTheme().colorPrimary());
            // These two views live inside the heading layout and are shown only as an empty-state
            // hint.
            View leadEmp = v.findViewById(R.id.leader_empty);
            View leadEmpInfo = v.findViewById(R.id.leader_empty_info);
            AccountService account = getService("account");
            // The hint shows only when the viewer is a leader and the curators list holds no
            // items. In every other case both views are set to GONE, so a recycled row never keeps
            // a stale hint.
            if (account.getUserProfile() != null && account.getUserProfile().isLeader()
                    && mLeaderAdapter.list().size() == 0) {
                leadEmp.setVisibility(View.VISIBLE);
                leadEmpInfo.setVisibility(View.VISIBLE);
            } else {
                leadEmp.setVisibility(View.GONE);
                leadEmpInfo.setVisibility(View.GONE);
            }
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    class LeaderAdapter extends UserListAdapter {

        public LeaderAdapter() {
            super(LeadersListFragment.this);
        }

        @Override
        protected int layoutId() {
            return R.layout.user_item_address;
        }

        @Override
        protected ApiRequest createRequest(int start, int size, String lastPageAnchor) {
            ApiRequest.Builder builder = ApiRequest.builder().path("/user-profile");
            // Same request as the first list except for the "curators" type, and without a
            // pageSize override.
            builder.param("type", "curators");
            builder.param("start", start);
            builder.param("size", size);
            builder.param("cv", "1.2");
            builder.timeout(20000);
            builder.retry(0);
            if (!TextUtils.isEmpty(lastPageAnchor))
                builder.param("stoptime", lastPageAnchor);

            return builder.build();
        }

        @Override
        protected View getItemView(Object obj, View convertView, ViewGroup parent) {
            User user = (User) obj;
            // The row is styled exactly as in the first list: fixed nickname colour, and a join
            // date in place of the address.
            View v = super.getItemView(obj, convertView, parent);
            ((NicknameView)v.findViewById(com.zalterix.lib.R.id.nickname)).setTextColor(0xFF4A90E2);
            ((TextView) v.findViewById(com.zalterix.lib.R.id.address))
                    .setText(datetime.memberSinceDate(DateTimeFormatter.parseISO8601(user.createdTime)));
            return v;
        }

        @Override
        protected void onPageResponse(ApiRequest req, UserListResponse r, boolean refresh) {
            super.onPageResponse(req, r, refresh);
        }

    }

}
