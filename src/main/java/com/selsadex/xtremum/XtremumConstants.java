package com.selsadex.xtremum;

/** Request codes of the camera and gallery attachments (101 and 104 are read by the result handlers). */
public class XtremumConstants {
	public static final int DOCUMENT_IMAGE = 101;
	public static final int PICK_IMAGE_CODE = 104;
}
