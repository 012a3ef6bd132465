package com.zenbero.android.mconnectv3.zxing.camera;

/** Whether the scanner switches the camera's front light on. */
public enum FrontLightMode {
	ON, AUTO, OFF
}
