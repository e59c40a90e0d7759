/*
 * Plain mutable holder of a comic's name, image prefix and page count, each reached through its
 * getter and setter pair. An unset count reads as 0 and unset strings read as null.
 */
package com.melnorex.anarquia.to;

/**
 * One comic of HQBO's built-in list: its name, the prefix of its page images and its page count.
 */
public class HQ {

    private String name;
    private String imagePrefix;
    private int pages;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePrefix() {
        return imagePrefix;
    }

    public void setImagePrefix(String imagePrefix) {
        this.imagePrefix = imagePrefix;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
