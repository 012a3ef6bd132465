// Build-only placeholder until the cConnect issue brings the message reply: MyMessageDetailActivity only passes it on as an extra.
package com.zenbero.android.mconnectv3.ws.cconnect.model.schema.adhocservice;

import java.io.Serializable;

public class GetMsgResponse implements Serializable {
}
