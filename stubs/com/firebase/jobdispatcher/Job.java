/*
 * Stand-in for a job of the Firebase JobDispatcher library (outside code) and its builder.
 */
package com.firebase.jobdispatcher;

public class Job {
    public final String service;
    public final String tag;

    public Job(String service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    public static class Builder {
        public final GooglePlayDriver driver;
        /** The job service's class name. */
        public String service;
        /** The job's tag. */
        public String tag;

        public Builder(GooglePlayDriver driver) {
            this.driver = driver;
        }

        /** Builds the job. */
        public Job build() {
            return new Job(service, tag);
        }
    }
}
