/*
 * A server reply whose userProfile field carries one User besides the status fields.
 */
package com.zalterix.model.api;

import com.zalterix.model.User;

public class UserResponse extends ApiResponse {
    public User userProfile;
}
