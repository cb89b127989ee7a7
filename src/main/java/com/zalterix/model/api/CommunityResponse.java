/*
 * A server reply whose community field carries one Community besides the status fields.
 */
package com.zalterix.model.api;

import com.zalterix.model.Community;

public class CommunityResponse extends ApiResponse {
    public Community community;
}
