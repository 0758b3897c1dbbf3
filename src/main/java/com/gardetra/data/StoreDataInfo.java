/*
 * Serializable holder for one venue, with its name and id as text and filled through setters;
 * UserDataInfo keeps a list of these.
 */
package com.gardetra.data;

import java.io.Serializable;

/**
 * A venue the coach works at.
 */
public class StoreDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String store;
    private String id;

    public String getStore() { return store; }
    public void setStore(String store) { this.store = store; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
