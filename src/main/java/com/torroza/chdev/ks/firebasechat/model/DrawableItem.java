package com.torroza.chdev.ks.firebasechat.model;

import android.graphics.drawable.Drawable;

/**
 * Modal class to provide a drawable along with its name
 */

public class DrawableItem {
    private Drawable icon;
    private String label;

    /**
     * Pairs an icon with its label; neither can change after construction.
     */
    public  DrawableItem(Drawable icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }
    public String getLabel() {
        return label;
    }
}
