/*
 * A community as read from JSON, with unknown fields skipped; ndcId is the id put into detail
 * intents.
 */
package com.zalterix.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Community {
    public int ndcId;
    public String name;
    public String tagline;
    public String content;
    public String icon;
    public int membersCount;
    // 1: the community is on probation
    public int probationStatus;
}
