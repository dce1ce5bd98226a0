// Stand-in for Google's ads consent SDK com.google.ads.consent.ConsentInformation: the app only
// declares a field of this type.
package com.google.ads.consent;

/**
 * The body is empty here, while the SDK's ConsentInformation has getInstance and consent status
 * methods.
 */
public class ConsentInformation {
}
