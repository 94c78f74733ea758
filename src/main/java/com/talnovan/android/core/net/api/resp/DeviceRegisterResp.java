/*
 * Reply envelope whose data payload is a single Boolean.
 */
package com.talnovan.android.core.net.api.resp;

public class DeviceRegisterResp extends BaseResp<Boolean> {
}
