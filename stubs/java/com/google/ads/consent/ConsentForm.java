// Stand-in for Google's ads consent SDK com.google.ads.consent.ConsentForm: the app only declares a
// field of this type.
package com.google.ads.consent;

/**
 * The body is empty here, while the SDK's ConsentForm has a Builder and load and show methods.
 */
public class ConsentForm {
}
