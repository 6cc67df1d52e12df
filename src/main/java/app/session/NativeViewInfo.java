/*
 * Holds the description of one native view: its path in the view tree, class name, title, bounds,
 * index and two flags. Fields are public and mutable, and only the title has a setter. toString
 * lists every field.
 */
package app.session;

import pro.userx.Bounds;

public class NativeViewInfo {

    public String viewTreePath;
    public String viewClassName;
    public String viewTitle;
    public boolean unresponsive;
    public boolean insideDynamicList;
    public Bounds bounds;
    public int viewIndex;

    public NativeViewInfo(String viewTreePath, String viewClassName, String viewTitle, boolean unresponsive, boolean insideDynamicList, Bounds bounds, int viewIndex) {
        this.viewTreePath = viewTreePath;
        this.viewClassName = viewClassName;
        this.viewTitle = viewTitle;
        this.unresponsive = unresponsive;
        this.insideDynamicList = insideDynamicList;
        this.bounds = bounds;
        this.viewIndex = viewIndex;
    }

    /**
     * Placeholder for a view that cannot be resolved: empty strings, unresponsive set to true, not
     * inside a dynamic list, default Bounds and index -1, a value no child position can take.
     */
    public static NativeViewInfo createEmpty() {
        return new NativeViewInfo("", "", "", true, false, new Bounds(), -1);
    }

    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }

    public String getViewClassName() {
        return viewClassName;
    }

    public String getViewTitle() {
        return viewTitle;
    }

    public boolean isInsideDynamicList() {
        return insideDynamicList;
    }

    public boolean isUnresponsive() {
        return unresponsive;
    }

    @Override
    public String toString() {
        return "NativeViewInfo{" +
                "viewTreePath='" + viewTreePath + '\'' +
                ", viewClassName='" + viewClassName + '\'' +
                ", viewTitle='" + viewTitle + '\'' +
                ", unresponsive=" + unresponsive +
                ", insideDynamicList=" + insideDynamicList +
                ", bounds=" + bounds +
                ", viewIndex=" + viewIndex +
                '}';
    }
}
