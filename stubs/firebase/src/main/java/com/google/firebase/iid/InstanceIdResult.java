// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult, written from this app's callers.
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getToken();
}
