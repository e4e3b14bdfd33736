// Stand-in for the Subutil ad SDK (not the real SDK): the platforms of custom ad events, which
// the app only receives as a parameter type.
package com.lemon.subutil.adp;

public enum SubutilCustomEventPlatformEnum {
}
