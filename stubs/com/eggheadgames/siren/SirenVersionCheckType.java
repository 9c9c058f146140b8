// Small replacement for the Siren update-check library (not served by any registry): when the
// version is checked. IMMEDIATELY: at once, on every call.
package com.eggheadgames.siren;

public enum SirenVersionCheckType {
    IMMEDIATELY
}
