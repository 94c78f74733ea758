/*
 * Reply envelope whose data payload is a list of strings.
 */
package com.talnovan.android.core.net.api.resp;

import java.util.List;

public class MostRearchResp  extends BaseResp<List<String>>{

}
