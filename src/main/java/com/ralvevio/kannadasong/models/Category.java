/*
 * Holds one category's id, display name and the videos listed under it, read back through getters;
 * getVideos returns the stored list itself, not a copy.
 */
package com.ralvevio.kannadasong.models;

import java.util.ArrayList;

public class Category {

    private String id;
    private String name;
    private ArrayList<Video> videos;

    public Category(String id, String name, ArrayList<Video> videos) {
        this.id = id;
        this.name = name;
        this.videos = videos;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }
}
