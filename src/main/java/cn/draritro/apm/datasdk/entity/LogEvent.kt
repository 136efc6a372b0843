/*
 * Lists the log event types, each with a fixed numeric eventId from 3001 to 3007.
 */
package cn.draritro.apm.datasdk.entity

enum class LogEvent(val eventId: Int) {
    /**
     * SDK初始化
     */
    INIT(3001),

    OPEN_GM(3002),

    /**
     * SDK初始化异常
     */
    INIT_ERROR(3003),

    /**
     * 登录异常
     */
    LOGIN_ERROR(3004),

    /**
     * 支付异常
     */
    PAY_ERROR(3005),

    REACH_MAX(3006),

    /**
     * crash
     */
    CRASH(3007);
}
