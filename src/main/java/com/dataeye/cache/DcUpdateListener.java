package com.dataeye.cache;

import com.dataeye.DCConfigParams;

/**
 * What the SDK does itself once new online config arrives: it logs the update and whether error
 * reports are now forbidden.
 */
public class DcUpdateListener implements DCUpdateCallback {
	@Override
	public void onUpdate() {
		Logger.logDefault("DataEye SDK Online Config updated, forbid report error: "
				+ DCConfigParams.getParameterBoolean("DESelf_Key_ForBidReportError", false));
	}
}
