/*
 * Defines the app's custom C2D_MESSAGE permission name as a string constant that code can
 * reference.
 */
package com.zalbeza.nationtv.live;

public final class Manifest {
	  public static final class permission {
	    public static final String C2D_MESSAGE = "com.zalbeza.nationtv.live.permission.C2D_MESSAGE";
	  }
	}
