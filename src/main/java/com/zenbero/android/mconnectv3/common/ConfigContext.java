/*
 * Holds app-wide configuration, such as the service type and URL, property and hotel ids, pull
 * period, panic and update switches and a phone number, as a lazily created singleton. The first
 * getInstance loads it through populate, which reads most fields from the database record and the
 * hotel id and phone number from preferences; persist writes them back the same two ways. Setters
 * change only the in-memory instance until persist is called. dateFormat and autoAlert are never
 * loaded or saved, so they last only as long as the instance.
 */
package com.zenbero.android.mconnectv3.common;

import android.content.Context;

import com.zenbero.android.mconnectv3.McApplication;
import com.zenbero.android.mconnectv3.common.util.McUtils;
import com.zenbero.android.mconnectv3.common.util.PrefsUtil;
import com.zenbero.android.mconnectv3.dao.entity.DBConfigContext;
import com.zenbero.android.mconnectv3.dao.entity.DBHelper;

import java.io.Serializable;

public class ConfigContext implements Serializable {
	/**
	 * Created by the first getInstance, which loads it from McApplication.application, so that
	 * field must already be set.
	 */
	private static ConfigContext instance;
    
	private static final long serialVersionUID = -1797069320241980707L;
	
	private long propertyId;
    private long pullPeriod;
    private boolean enableOnLoginPage;
    private boolean enableOnMainPage;
    private boolean enablePanicCall;
    private boolean enablePanicJob;
    private boolean enablePanicButtonSiren;
    private boolean autoAlert;
    private String panicCallContactNumber;
    private boolean appUpdate;
    private String dateFormat;
    private String phoneNumber;

	private String serviceUrl;
	private String hotelId;
	/**
	 * Used until populate runs, which replaces it with the stored value.
	 */
	private McEnums.ServiceType serviceType = McEnums.ServiceType.CCONNECT;
	public boolean isAutoAlert() {
		return autoAlert;
	}

	public void setAutoAlert(boolean autoAlert) {
		this.autoAlert = autoAlert;
	}

	
    private ConfigContext() {

    }

    /**
     * populate runs only on the first call, so later database changes are picked up only if
     * populate is called again.
     */
    public static ConfigContext getInstance() {
        if(instance == null) {
            instance = new ConfigContext();
            instance.populate(McApplication.application);
        }
        return instance;
    }
    
    public void populate(Context context) {
        DBConfigContext ctx = DBHelper.getConfigContext(context);
        // valueOf needs the stored string to match an enum constant name exactly, or it throws
        // IllegalArgumentException.
        this.serviceType = McEnums.ServiceType.valueOf(ctx.getServiceType());
        this.serviceUrl = ctx.getServiceUrl();
        // A null or empty id becomes 0 instead of an error, while a non-numeric string still
        // throws NumberFormatException; for example, "" gives 0 and "12" gives 12.
        this.propertyId = McUtils.isNullOrEmpty(ctx.getPropertyId()) ? 0 : Long.valueOf(ctx.getPropertyId());
        // A missing pull period falls back to McConstants.PULL_PERIOD.
        this.pullPeriod =  McUtils.isNullOrEmpty(ctx.getPullPeriod()) ? McConstants.PULL_PERIOD : Long.valueOf(ctx.getPullPeriod());
        this.enableOnLoginPage = ctx.isEnableOnLoginPage();
        this.enableOnMainPage = ctx.isEnableOnMainPage();
        this.enablePanicCall = ctx.isEnablePanicCall();
        this.enablePanicJob = ctx.isEnablePanicJob();
        this.enablePanicButtonSiren = ctx.isEnablePanicButtonSiren();
        this.panicCallContactNumber = ctx.getPanicCallContactNumber();
        this.appUpdate = ctx.isAppUpdate();

		// The hotel id and phone number come from preferences, not from the database record.
		this.hotelId = PrefsUtil.getHotelId(context);
		this.phoneNumber = PrefsUtil.getPhoneNumber(context);
    }
    
    public void persist(Context context) {
        // Loads the stored record and overwrites fields on it, so any record fields not set here
        // keep their stored values.
        DBConfigContext config = DBHelper.getConfigContext(context);
        config.setServiceType(this.serviceType.toString());
        config.setServiceUrl(this.serviceUrl);
        // Numbers are stored as decimal strings, the form populate parses back. The raw field is
        // written, so a propertyId of 0 is saved as "0" even though getPropertyId reports 1.
        config.setPropertyId("" + this.propertyId);
        config.setPullPeriod("" + this.pullPeriod);
        config.setEnableOnLoginPage(this.isEnableOnLoginPage());
        config.setEnableOnMainPage(this.isEnableOnMainPage());
        config.setEnablePanicCall(this.isEnablePanicCall());
        config.setEnablePanicJob(this.isEnablePanicJob());
        config.setEnablePanicButtonSiren(this.isEnablePanicButtonSiren());
        config.setPanicCallContactNumber(this.getPanicCallContactNumber());
        config.setAppUpdate(this.isAppUpdate());
        PrefsUtil.setHotelId(context, hotelId);
        PrefsUtil.setPhoneNumber(context, phoneNumber);
        DBHelper.saveConfigContext(context, config);    
    }    
    public String getDateFormat() {
		// A null or empty format falls back to "dd/MMM", meaning day and abbreviated month.
		if (dateFormat == null || "".equalsIgnoreCase(dateFormat))
			return "dd/MMM";
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	
    public long getPullPeriod() {
        return pullPeriod;
    }

    public void setPullPeriod(long pullPeriod) {
        this.pullPeriod = pullPeriod;
    }

    public long getPropertyId() {
    	// Values below 1 are reported as 1: 0 or -5 gives 1, while 7 gives 7.
    	return (propertyId<1L) ? 1 : propertyId;
    }

    public void setPropertyId(long propertyId) {
        this.propertyId = propertyId;
    }

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String gethotelId() {
		return hotelId;
	}

	public void sethotelId(String hotelId) {
		this.hotelId = hotelId;
	}

	public McEnums.ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(McEnums.ServiceType serviceType) {
		this.serviceType = serviceType;
	}

    public boolean isEnableOnLoginPage() {
        return enableOnLoginPage;
    }

    public void setEnableOnLoginPage(boolean enableOnLoginPage) {
        this.enableOnLoginPage = enableOnLoginPage;
    }

    public boolean isEnableOnMainPage() {
        return enableOnMainPage;
    }

    public void setEnableOnMainPage(boolean enableOnMainPage) {
        this.enableOnMainPage = enableOnMainPage;
    }

    public boolean isEnablePanicCall() {
        return enablePanicCall;
    }

    public void setEnablePanicCall(boolean enablePanicCall) {
        this.enablePanicCall = enablePanicCall;
    }

    public boolean isEnablePanicJob() {
        return enablePanicJob;
    }

    public void setEnablePanicJob(boolean enablePanicJob) {
        this.enablePanicJob = enablePanicJob;
    }

    public boolean isEnablePanicButtonSiren() {
        return enablePanicButtonSiren;
    }

    public void setEnablePanicButtonSiren(boolean enablePanicButtonSiren) {
        this.enablePanicButtonSiren = enablePanicButtonSiren;
    }

    public String getPanicCallContactNumber() {
        return panicCallContactNumber;
    }
    
    public void setPanicCallContactNumber(String panicCallContactNumber) {
        this.panicCallContactNumber = panicCallContactNumber;
    }

    public boolean isAppUpdate() {
        return appUpdate;
    }
    
    public void setAppUpdate(boolean appUpdate) {
        this.appUpdate = appUpdate;
    }

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

}
