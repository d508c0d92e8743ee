/*
 * Subscription kinds with a fixed integer code each: UNKNOWN 0, PAID 1, TRIAL 2, AFFILIATE 3.
 */
package com.velratro.android.security.registration;

public enum SubscriptionType {
	
	UNKNOWN,
	PAID,
	TRIAL,
	AFFILIATE;
	
	public static SubscriptionType fromInteger(int y) {
		
	   switch (y) {
	   
	      case 1:
	         return SubscriptionType.PAID;
	         
	      case 2:
	         return SubscriptionType.TRIAL;
	         
	      case 3:
	         return SubscriptionType.AFFILIATE;
	         
	      case 0:
	    	  return SubscriptionType.UNKNOWN;
	   }
	   
	   // Codes outside 0 to 3 return null, so callers must check before use.
	   return null;
	}
	
	public int toInteger() {
		
	   switch (this) {
	   
	      case PAID:
	         return 1;
	         
	      case TRIAL:
	         return 2;
	         
	      case AFFILIATE:
	         return 3;
	         
	      default:
	    	  return 0;
	   }
	}
}
