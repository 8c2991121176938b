/*
 * Stand-in for the Open Measurement SDK partner build, which no registry reached here serves:
 * only the members that DorlebexOMService and its adapter call.
 */
package com.iab.omid.library.kidoznet.adsession;

public enum ImpressionType {
    DEFINED_BY_JAVASCRIPT
}
