/*
 * Reply envelope carrying one String as its data payload.
 */
package com.talnovan.android.core.net.api.resp;

public class UserLoginResp extends BaseResp<String> {

}
