/*
 * Serializable holder for one course type, with its id, name and group flag, all kept as text and
 * filled through setters; UserDataInfo keeps a list of these.
 */
package com.gardetra.data;

import java.io.Serializable;

/**
 * A course type the coach teaches; isgroup "1" is a group course.
 */
public class CourseTypeDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String typename;
    private String id;
    private String isgroup;

    public String getTypename() { return typename; }
    public void setTypename(String typename) { this.typename = typename; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getIsgroup() { return isgroup; }
    public void setIsgroup(String isgroup) { this.isgroup = isgroup; }
}
