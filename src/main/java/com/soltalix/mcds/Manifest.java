/*
 * Exposes a permission name string as a constant inside a nested permission class.
 */
package com.soltalix.mcds;

public final class Manifest
{
	  public static final class permission
	  {
	    public static final String MAPS_RECEIVE = "com.soltalix.mcds.permission.MAPS_RECEIVE";
	  }
}
