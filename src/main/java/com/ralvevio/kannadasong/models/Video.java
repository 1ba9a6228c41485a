/*
 * Holds one video as read from the API's JSON: an id, a display name, the ycode value, a category
 * id, and two int flags for favourite and bookmark. The id, name and both flags have setters.
 * yCode and categoryId have none, so they keep their constructor values.
 */
package com.ralvevio.kannadasong.models;

public class Video {

    private String id;
    private String name;
    private String yCode;
    /**
     * Kept as an int, not a boolean, because CategoryMoreActivity fills it from the JSON with
     * getInt("isfav"); isBookmark comes from "isbookmark" the same way.
     */
    private int isFav;
    private String categoryId;
    private int isBookmark;

    public Video(String id, String name, String yCode, int isFav, String categoryId, int isBookmark) {
        this.id = id;
        this.name = name;
        this.yCode = yCode;
        this.isFav = isFav;
        this.categoryId = categoryId;
        this.isBookmark = isBookmark;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getyCode() {
        return yCode;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getIsBookmark() {
        return isBookmark;
    }

    public void setIsBookmark(int isBookmark) {
        this.isBookmark = isBookmark;
    }
}
