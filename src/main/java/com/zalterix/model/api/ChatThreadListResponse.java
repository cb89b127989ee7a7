/*
 * A server reply whose threadList carries ChatThread entries besides the status fields.
 */
package com.zalterix.model.api;

import com.zalterix.model.ChatThread;

import java.util.List;

public class ChatThreadListResponse extends ApiResponse {
    public List<ChatThread> threadList;
}
