// Stand-in for the Subutil ad SDK (not the real SDK): its log switch.
package com.lemon.subutil.util;

public class L {
	public static boolean debug = false;
}
