/*
 * Bundle key strings shared by the binders, used when filling request bundles and tagging reply
 * bundles.
 */
package com.vallanix.soavb.contract;

public class Constant {



    public static final String TAG_SERVICE_NAME = "service_name";
    public static final String TAG_FIELD_MESSAGE_ID = "message_id";
    public static final String TAG_FIELD_DEFAULT_VALUE_KEY = "value";

}
