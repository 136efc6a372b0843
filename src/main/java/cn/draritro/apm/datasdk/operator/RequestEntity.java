/*
 * Plain mutable pair; the same instance is sent, requeued on failure and sent again.
 */
package cn.draritro.apm.datasdk.operator;

/**
 * 一次上报请求：完整地址与加密后的包体
 */
public class RequestEntity {
    public String url;
    public byte[] body;
}
