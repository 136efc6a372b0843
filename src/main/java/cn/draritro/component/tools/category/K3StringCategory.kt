package cn.draritro.component.tools.category

/**
 * A host without a scheme gets "https://"; a string that already names http or https is kept.
 */
fun String.appendHttpsProtocol(): String {
    if (startsWith("http://") || startsWith("https://")) {
        return this
    }
    return "https://$this"
}
