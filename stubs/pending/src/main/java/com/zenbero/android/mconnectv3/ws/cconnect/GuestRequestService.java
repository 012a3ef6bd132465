// Build-only placeholder until the cConnect issue brings the guest request service: only the members MyJobsActivity and JobSummaryActivity call (no answer: null).
package com.zenbero.android.mconnectv3.ws.cconnect;

import android.content.Context;

import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.GetJobSummaryResponse;
import com.zenbero.android.mconnectv3.ws.cconnect.model.serviceitemservice.JobViewResponse;

import java.util.Date;

public class GuestRequestService {

	private static final GuestRequestService instance = new GuestRequestService();

	public static GuestRequestService getInstance() {
		return instance;
	}

	public GetJobSummaryResponse GetJobSummaryStatusCount(Context context, Date date) {
		return null;
	}

	public JobViewResponse findJobView(Context context, Date date, String a, String b, int from, int count) {
		return null;
	}
}
