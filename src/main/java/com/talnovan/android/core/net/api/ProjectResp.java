/*
 * Reply envelope whose data payload is a list of Project entries.
 */
package com.talnovan.android.core.net.api;

import com.talnovan.android.core.net.api.bean.Project;
import com.talnovan.android.core.net.api.resp.BaseResp;

import java.util.List;

public class ProjectResp extends BaseResp<List<Project>> {
}
