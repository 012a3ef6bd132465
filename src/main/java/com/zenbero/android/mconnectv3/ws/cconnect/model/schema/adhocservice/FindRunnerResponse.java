/*
 * Holds the runners a runner search returns, along with an int total; because the class is
 * Serializable, the list and its Runner entities must be serializable too for serialization to
 * succeed.
 */
package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

import com.zenbero.android.mconnectv3.dao.entity.Runner;

import java.io.Serializable;
import java.util.List;

public class FindRunnerResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Runner> runners;
	private int total;

	public List<Runner> getRunners() {
		return runners;
	}

	public void setRunners(List<Runner> runners) {
		this.runners = runners;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
