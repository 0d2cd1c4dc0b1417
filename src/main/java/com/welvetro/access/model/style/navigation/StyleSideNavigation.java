/*
 * Gives side-menu navigation entries a type of their own while reusing every field and getter of
 * StyleHospitalityNavigation. Its own serialVersionUID keeps its serialized form apart from the
 * parent's.
 */
package com.welvetro.access.model.style.navigation;

/**
 * One entry of the header's "side_navigation" list (side-menu skin). It has the shape of a
 * hospitality navigation entry, whose getters it uses: id, title, action, img, nav_logo_expand,
 * nav_logo_contract and text-margin. Serializable through its parent, so it comes back as a
 * StyleSideNavigation from a Parcel.
 */
public class StyleSideNavigation extends StyleHospitalityNavigation {

    private static final long serialVersionUID = -5316082754418130427L;
}
