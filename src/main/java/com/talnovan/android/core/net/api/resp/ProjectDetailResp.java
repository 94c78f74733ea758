/*
 * Reply envelope whose data payload is one ProjectDetail object.
 */
package com.talnovan.android.core.net.api.resp;

import com.talnovan.android.core.net.api.bean.ProjectDetail;

public class ProjectDetailResp extends BaseResp<ProjectDetail>{
}
