/*
 * Server reply holding a count and a list of probation log entries, each with a message and a
 * creation time. Unknown JSON fields in an entry are skipped when parsing.
 */
package com.zalterix.community;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zalterix.model.api.ApiResponse;

import java.util.Date;
import java.util.List;

public class ProbationLogResponse extends ApiResponse {
    public int communityProbationLogCount;
    public List<ProbationLog> communityProbationLogList;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ProbationLog {
        public String message;
        public Date createdTime;
    }
}
