/*
 * Orders SCDAQPid items by name with case-sensitive String.compareTo; null items sort before any
 * item and a null name compares as an empty string, so "B" precedes "a".
 */
package com.sylano.apps;

import com.sylano.services.avi.SCDAQPid;

import java.util.Comparator;

public final class PidComparator implements Comparator {
    final PidList pidList;	

    public PidComparator(PidList pl){
    	pidList = pl;
    }
    
	@Override public final int compare(Object arg0, Object arg1) {
		SCDAQPid p1 = (SCDAQPid) arg0;
		SCDAQPid p2 = (SCDAQPid) arg1;
		int result = 0;

		if(p1 == null && p2 == null){
			result = 0;
		}else if(p1 != null && p2 == null){
			result = 1;
		}else if(p1 == null && p2 != null){
			result = -1;
		}else{
			String s1 = p1.getName();
			String s2 = p2.getName();
			if(s1 == null)s1 = "";
			if(s2 == null)s2 = "";
			result = s1.compareTo(s2);
		}
		return result;
	}
}
