/*
 * Two categories a QueueItem carries to tell its record apart.
 */
package cn.draritro.apm.datasdk.operator;

/**
 * 数据类别：国内打点数据 / 拓展数据（运行日志）
 */
public enum DataType {
    DOMESTIC,
    EXTENDED
}
