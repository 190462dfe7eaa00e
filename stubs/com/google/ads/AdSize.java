/* Stand-in for the legacy AdMob SDK 6.x AdSize (outside service, not available here): only named in the
 * mediation interface. */
package com.google.ads;

public class AdSize {
}
