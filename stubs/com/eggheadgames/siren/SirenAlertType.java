// Small replacement for the Siren update-check library (not served by any registry): how the
// update alert behaves. FORCE: the alert cannot be dismissed.
package com.eggheadgames.siren;

public enum SirenAlertType {
    FORCE
}
