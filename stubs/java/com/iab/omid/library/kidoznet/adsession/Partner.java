/*
 * Stand-in for the Open Measurement SDK partner build, which no registry reached here serves:
 * only the members that DorlebexOMService and its adapter call.
 */
package com.iab.omid.library.kidoznet.adsession;

public final class Partner {

    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) {
            throw new IllegalArgumentException("Partner name and version must not be empty");
        }
        return new Partner(name, version);
    }
}
