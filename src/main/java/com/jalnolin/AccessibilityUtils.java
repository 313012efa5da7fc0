/*
 * Static helpers forward calls to an AccessibilityRecord's source setter and max-scroll getters
 * and setters. The calls are grouped in two nested holder classes, and the top-level methods
 * delegate to them. Only the setters are exposed at the top level; the getters are reached through
 * MaxScrollAccess directly.
 */
package com.jalnolin;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityUtils {
	public static class SourceAccess {
		/**
		 * virtualDescendantId selects a virtual child inside view, as
		 * AccessibilityRecord.setSource(View, int) defines it.
		 */
		public static void setSource(AccessibilityRecord accessibilityRecord, View view, int virtualDescendantId)
		{
			accessibilityRecord.setSource(view, virtualDescendantId);
		}
	}
	
	public static class MaxScrollAccess {
	    public static int getMaxScrollX(AccessibilityRecord accessibilityRecord)
	   {
	       return accessibilityRecord.getMaxScrollX();
	   }
	
	    public static int getMaxScrollY(AccessibilityRecord accessibilityRecord)
	   {
	       return accessibilityRecord.getMaxScrollY();
	   }
	    
	    public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int maxScrollX)
		{
			accessibilityRecord.setMaxScrollX(maxScrollX);
		}
		
		public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int maxScrollY)
		{
			accessibilityRecord.setMaxScrollY(maxScrollY);
		}
	}
	
	/**
	 * Delegates unchanged to the nested class; neither level checks or clamps the value.
	 */
	public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int maxScrollX)
	{
		MaxScrollAccess.setMaxScrollX(accessibilityRecord, maxScrollX);
	}
	
	public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int maxScrollY)
	{
		MaxScrollAccess.setMaxScrollY(accessibilityRecord, maxScrollY);
	}
	
	public static void setSource(AccessibilityRecord accessibilityRecord, View view, int virtualDescendantId)
	{
		SourceAccess.setSource(accessibilityRecord, view, virtualDescendantId);
	}
}
