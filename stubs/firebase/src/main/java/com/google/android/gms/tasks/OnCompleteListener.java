// Stand-in for Play services' com.google.android.gms.tasks.OnCompleteListener, written from this app's callers.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
