/*
 * Swipe-refreshable paged list of public chat threads, from the chat server's /chat/thread with
 * type "public-all". Unless the "showSearch" argument is false, an EditText header sets query on
 * the keyboard action and reloads from the first page. A non-empty query is then sent as q. Each
 * row shows the thread title and a pluralized member count, and a tap opens ChatActivity for that
 * thread.
 */
package com.zalterix.chat.hangout;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.chat.ChatActivity;
import com.zalterix.list.NVListFragment;
import com.zalterix.list.NVPagedAdapter;
import com.zalterix.model.ChatThread;
import com.zalterix.model.api.ChatThreadListResponse;
import com.zalterix.util.http.ApiRequest;

import java.util.List;

// the community's public chats; "showSearch" false hides the search bar
public class OpenHangoutListFragment extends NVListFragment {
    Adapter adapter;
    /**
     * null until the first search; null or empty means no q filter.
     */
    String query;

    @Override
    public boolean isSwipeRefresh() {
        return true;
    }

    @Override
    protected void onListViewCreated(ListView listView, Bundle savedInstanceState) {
        // With no arguments at all, or no "showSearch" key, the bar is shown.
        if (getArguments() == null || getArguments().getBoolean("showSearch", true)) {
            EditText search = new EditText(getActivity());
            search.setId(R.id.search_text);
            search.setSingleLine();
            search.setHint(R.string.search_chats);
            search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    query = v.getText().toString().trim();
                    // Reloads from offset 0 with no stopTime, so results restart under the new
                    // query.
                    adapter.refresh(0, null);
                    return true;
                }
            });
            listView.addHeaderView(search);
        }
    }

    @Override
    protected ListAdapter createAdapter(Bundle savedInstanceState) {
        adapter = new Adapter();
        return adapter;
    }

    class Adapter extends NVPagedAdapter<ChatThread, ChatThreadListResponse> {
        Adapter() {
            super(OpenHangoutListFragment.this, ChatThreadListResponse.class);
        }

        @Override
        protected ApiRequest createRequest(int start, int size, String stopTime) {
            ApiRequest.Builder builder = ApiRequest.builder().chatServer().path("/chat/thread")
                    .param("type", "public-all").param("start", start).param("size", size);
            // Both null and "" skip the filter, so searching with an empty box lists every public
            // thread.
            if (query != null && !query.isEmpty()) {
                builder.param("q", query);
            }
            return builder.build();
        }

        @Override
        protected List<ChatThread> itemsOf(ChatThreadListResponse response) {
            return response.threadList;
        }

        @Override
        public boolean onItemClick(ListAdapter adapter, int position, Object item, View cell, View subview) {
            // The intent carries both the thread's id and its JSON, so ChatActivity can show it
            // before its own load.
            startActivity(ChatActivity.intent(getActivity(), (ChatThread) item));
            return true;
        }

        @Override
        protected View getItemView(Object obj, View convertView, ViewGroup parent) {
            ChatThread thread = (ChatThread) obj;
            View v = createView(R.layout.chat_thread_item, parent, convertView);
            ((TextView) v.findViewById(R.id.title)).setText(thread.title);
            ((TextView) v.findViewById(R.id.members)).setText(getResources().getQuantityString(R.plurals.members_count, thread.membersCount, thread.membersCount));
            return v;
        }
    }
}
