package com.api.attendance.vacation.web;

import javax.ws.rs.Path;

/**
 * 假期额度接口注册
 */
@Path("/attendance/vacation")
public class VocationAction extends com.engine.attendance.vacation.web.VocationAction {
}
