package com.jalnolin;

import android.view.View;
import android.view.accessibility.AccessibilityRecord;

/**
 * Static helpers that forward unchanged to AccessibilityRecord, each through a nested holder
 * class.
 */
public class AccessibilityUtils {
	public static class SourceAccess {
		/**
		 * The int is passed through to AccessibilityRecord.setSource(View, int) as the virtual
		 * descendant id under the given root view.
		 */
		public static void setSource(AccessibilityRecord accessibilityRecord, View view, int i)
		{
			accessibilityRecord.setSource(view, i);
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
	    
	    public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int i)
		{
			accessibilityRecord.setMaxScrollX(i);
		}
		
		public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int i)
		{
			accessibilityRecord.setMaxScrollY(i);
		}
	}
	
	public static void setMaxScrollX(AccessibilityRecord accessibilityRecord, int i)
	{
		MaxScrollAccess.setMaxScrollX(accessibilityRecord, i);
	}
	
	public static void setMaxScrollY(AccessibilityRecord accessibilityRecord, int i)
	{
		MaxScrollAccess.setMaxScrollY(accessibilityRecord, i);
	}
	
	public static void setSource(AccessibilityRecord accessibilityRecord, View view, int i)
	{
		SourceAccess.setSource(accessibilityRecord, view, i);
	}
}
