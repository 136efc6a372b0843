/*
 * The six event kinds of the domestic reports, one constant each.
 */
package cn.draritro.apm.datasdk;

/**
 * 国内打点事件；上报的 pn 为常量名的小写
 */
public enum DataInsideEvent {
    SDK_PRIVACY,
    SDK_INIT,
    SDK_USER_LOGIN,
    SDK_ROLE_LOGIN,
    SDK_ROLE_ADD,
    SDK_ROLE_LEVEL
}
