/*
 * Pairs one StyleNavigation entry with a numeric id and a selected flag, as a plain object with no
 * Gson mapping or Parcelable support. toString nests the StyleNavigation's own toString, which
 * prints that object's raw fields.
 */
package com.welvetro.access.model.style.navigation;

public class ActionModel {

    private long Id;
    private StyleNavigation styleScreen;
    private boolean Selected = false;

    public ActionModel(long Id, StyleNavigation styleScreen, boolean Selected) {
        this.Id = Id;
        this.styleScreen = styleScreen;
        this.Selected = Selected;
    }

    public long getId() {
        return Id;
    }

    public void setId(long mId) {
        this.Id = mId;
    }

    public StyleNavigation getStyleScreen() {
        return styleScreen;
    }

    public void setStyleScreen(StyleNavigation styleScreen) {
        this.styleScreen = styleScreen;
    }

    public boolean isSelected() {
        return Selected;
    }

    /**
     * Changes only this object's flag; nothing here clears the flag on other ActionModel
     * instances.
     */
    public void setSelected(boolean mSelected) {
        this.Selected = mSelected;
    }

    @Override
    public String toString() {
        return "ActionModel{" +
                "Id=" + Id +
                ", Selected=" + Selected +
                ", styleScreen=" + styleScreen +
                '}';
    }
}
