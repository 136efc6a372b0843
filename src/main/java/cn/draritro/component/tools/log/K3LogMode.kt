package cn.draritro.component.tools.log

/**
 * The flow a log line belongs to. The run log sends the lowercased name as its log_label, so NONE
 * becomes "none".
 */
enum class K3LogMode {
    NONE,
    INIT,
    LOGIN_REGISTER,
    PAY
}
