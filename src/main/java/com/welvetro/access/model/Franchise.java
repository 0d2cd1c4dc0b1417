package com.welvetro.access.model;

/**
 * Each franchise carries its name, skin id and skin layout; DEFAULT has an empty name and reuses
 * the skin id and layout of WELVETRO.
 */
public enum Franchise {

    WELVETRO("welvetro", "1", "top"),
    HOSPITALITY("hospitality", "3", "banner"),
    /**
     * This name is capitalized, unlike the others, so any exact string match on it must keep that
     * case.
     */
    RESIDENTIAL("Residential", "4", "banner"),
    SNAVIGATION("snavigation", "2", "side"),
    DEFAULT("", "1", "top");

    public final String franchise;
    public final String skinId;
    public final String skinLayout;

    Franchise(String name, String id, String layout) {
        franchise = name;
        skinId = id;
        skinLayout = layout;
    }
}
