/*
 * Target of the job scheduled for data pushes; declares no members.
 */
package kr.co.ralnerio.atxpertbus;

import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {}
