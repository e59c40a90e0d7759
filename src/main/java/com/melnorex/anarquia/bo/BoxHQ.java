/*
 * Holds one panel's rectangle as four public float edges (left, top, right and bottom), set by the
 * constructor and freely writable afterwards.
 */
package com.melnorex.anarquia.bo;

import java.io.Serializable;

/**
 * One panel of a page: its rectangle in page pixels. Serializable because EdicaoBO travels in an
 * Intent.
 */
public class BoxHQ implements Serializable {

    public float left;
    public float top;
    public float right;
    public float bottom;

    public BoxHQ(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
