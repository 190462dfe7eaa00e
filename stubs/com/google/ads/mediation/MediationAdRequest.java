/* Stand-in for the legacy AdMob SDK 6.x MediationAdRequest (outside service, not available here): only named in
 * the mediation interface. */
package com.google.ads.mediation;

public class MediationAdRequest {
}
