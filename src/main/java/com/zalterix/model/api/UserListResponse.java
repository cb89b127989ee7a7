/*
 * A server reply whose userList carries User entries besides the status fields.
 */
package com.zalterix.model.api;

import com.zalterix.model.User;

import java.util.List;

public class UserListResponse extends ApiResponse {
    public List<User> userList;
}
