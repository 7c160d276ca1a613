/*
 * Holds the data for one item in four public fields: a title, a reason text, an icon, and a
 * selection flag that can be null.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class AppItem {
    public String title;
    public String reason;
    public Drawable icon;
    public Boolean selected;
}
