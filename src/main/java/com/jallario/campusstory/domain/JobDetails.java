package com.jallario.campusstory.domain;

/**
 * 招聘详情;页面的url即Job的Url
 */
public class JobDetails extends Job {
}
