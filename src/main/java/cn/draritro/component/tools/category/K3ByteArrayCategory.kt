package cn.draritro.component.tools.category

/**
 * Hardware address bytes as "aa:bb:cc:dd:ee:ff". Null or empty bytes give null.
 */
fun bytesToString(bytes: ByteArray?): String? {
    if (bytes == null || bytes.isEmpty()) {
        return null
    }
    return bytes.joinToString(":") { String.format("%02x", it) }
}
