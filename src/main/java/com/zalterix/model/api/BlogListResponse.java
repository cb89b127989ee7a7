/*
 * A server reply whose blogList carries Blog entries besides the status fields.
 */
package com.zalterix.model.api;

import com.zalterix.model.Blog;

import java.util.List;

public class BlogListResponse extends ApiResponse {
    public List<Blog> blogList;
}
