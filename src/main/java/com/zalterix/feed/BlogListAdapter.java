/*
 * Adapts one server feed of posts, chosen by path, into list rows through NVPagedAdapter.
 * createRequest builds each page request, itemsOf takes the posts out of the reply, and
 * getItemView fills a row with title, text and first media. That media is also handed to
 * YoutubeFeedHelper.markYoutubeCell together with the image view's id.
 */
package com.zalterix.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.list.NVPagedAdapter;
import com.zalterix.model.Blog;
import com.zalterix.model.api.BlogListResponse;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.widget.ThumbImageView;
import com.zalterix.youtube.YoutubeFeedHelper;

import java.util.List;

// posts from one feed of the server, a row each: title, text, first picture
public class BlogListAdapter extends NVPagedAdapter<Blog, BlogListResponse> {
    final String path;

    public BlogListAdapter(NVFragment context, String path) {
        super(context, BlogListResponse.class);
        this.path = path;
    }

    @Override
    protected ApiRequest createRequest(int start, int size, String stopTime) {
        ApiRequest.Builder builder = ApiRequest.builder().path(path).param("start", start).param("size", size);
        // Example: start 20 and size 20 give the params start=20 and size=20. The stoptime param
        // is added only when the base class passes one.
        if (stopTime != null) {
            builder.param("stoptime", stopTime);
        }
        return builder.build();
    }

    @Override
    protected List<Blog> itemsOf(BlogListResponse response) {
        return response.blogList;
    }

    @Override
    protected View getItemView(Object obj, View convertView, ViewGroup parent) {
        Blog blog = (Blog) obj;
        View v = createView(R.layout.feed_item, parent, convertView);
        ((TextView) v.findViewById(R.id.title)).setText(blog.getShowTitle());
        ((TextView) v.findViewById(R.id.content)).setText(blog.getShowContent());
        ThumbImageView image = (ThumbImageView) v.findViewById(R.id.image);
        // The media is set on every bind, null included. This way the row shows this post rather
        // than what the recycled view last held, and the view is hidden when there is nothing to
        // show.
        image.setVisibility(blog.firstMedia() == null ? View.GONE : View.VISIBLE);
        image.setImageMedia(blog.firstMedia());
        YoutubeFeedHelper.markYoutubeCell(blog.firstMedia(), v, R.id.image);
        return v;
    }
}
