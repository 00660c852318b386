/*
 * Holds one job posting: company, title, headcount, experience, education, place, hours, salary,
 * requirements, contact phones, a link, a thumbnail, a comment count, and start and end dates.
 * Every field is exposed through a plain getter and setter, with no validation and no copying.
 * Headcount and salary are strings, so their format is whatever the source supplied.
 */
package com.jallario.campusstory.domain;

import java.util.Date;

/**
 * 招聘信息
 */
public class Job {

    private String Id;

    private String CompanyName;

    private String Title;

    private String NumberOfHiring;

    private String Experince;

    private String Education;

    private String WorkingAddress;

    private String WorkingTime;

    private String Salary;

    private String Requirement;

    private int CommentCount;

    private String ThumbImage;

    /**
     * The array is stored and returned as the same reference, so changes made through a returned
     * array show up in this object. It is null until set.
     */
    private String[] PhonesList;

    private String Url;

    /**
     * Both dates start null. Nothing here checks that the start comes before the end, and each
     * Date is kept as the same object that was passed in.
     */
    private Date startDate;

    private Date endDate;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        this.CompanyName = companyName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getNumberOfHiring() {
        return NumberOfHiring;
    }

    public void setNumberOfHiring(String numberOfHiring) {
        this.NumberOfHiring = numberOfHiring;
    }

    public String getExperince() {
        return Experince;
    }

    public void setExperince(String experince) {
        this.Experince = experince;
    }

    public String getEducation() {
        return Education;
    }

    public void setEducation(String education) {
        this.Education = education;
    }

    public String getWorkingAddress() {
        return WorkingAddress;
    }

    public void setWorkingAddress(String workingAddress) {
        this.WorkingAddress = workingAddress;
    }

    public String getWorkingTime() {
        return WorkingTime;
    }

    public void setWorkingTime(String workingTime) {
        this.WorkingTime = workingTime;
    }

    public String getSalary() {
        return Salary;
    }

    public void setSalary(String salary) {
        this.Salary = salary;
    }

    public String getRequirement() {
        return Requirement;
    }

    public void setRequirement(String requirement) {
        this.Requirement = requirement;
    }

    public String getThumbImage() {
        return ThumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.ThumbImage = thumbImage;
    }

    public String[] getPhonesList() {
        return PhonesList;
    }

    public void setPhonesList(String[] phonesList) {
        PhonesList = phonesList;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
