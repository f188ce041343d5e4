package com.prideria.dssd.core.ui.spinners;

/** One entry of a MySpinnerAdapter: its tag, title, indentation and colour. */
public class SpinnerItem {
    public final String tag;
    public final String title;
    public final boolean indented;
    public final int color;

    public SpinnerItem(String tag, String title, boolean indented, int color) {
        this.tag = tag;
        this.title = title;
        this.indented = indented;
        this.color = color;
    }
}
