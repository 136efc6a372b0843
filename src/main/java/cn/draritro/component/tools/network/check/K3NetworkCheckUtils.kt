/*
 * Measures reachability by running the system ping and traceroute commands on a background thread
 * and parsing their text output with regexes. getNetworkData clears the four static result fields.
 * It fills the reference pair first, then the caller's pair, and only then calls the callback, so
 * readers should wait for onFinish before reading the fields.
 */
package cn.draritro.component.tools.network.check

import android.net.Uri
import android.text.TextUtils
import cn.draritro.component.tools.log.K3Logger
import cn.draritro.component.tools.network.ping.K3PingResult
import cn.draritro.component.tools.network.trace.K3TracerouteNodeResult
import cn.draritro.component.tools.network.trace.K3TracerouteResult
import cn.draritro.component.tools.thread.K3ThreadManager
import java.util.concurrent.TimeUnit

/**
 * 网络检测：对参照地址和被检测地址各跑一次系统的 ping 和 traceroute
 * The "baidu" results belong to the reference target (referenceHost, a setting), the "k3" results
 * to the address the caller passes. A target that cannot be measured leaves its results null.
 */
object K3NetworkCheckUtils {
    /**
     * 参照地址（设置项）；the built-in value is a placeholder name, so a run measures only what
     * it is pointed at.
     */
    @JvmStatic
    var referenceHost: String = "reference.host.invalid"

    @JvmStatic
    var baiduPingResult: K3PingResult? = null
        private set

    @JvmStatic
    var baiduTracerouteResult: K3TracerouteResult? = null
        private set

    @JvmStatic
    var k3PingResult: K3PingResult? = null
        private set

    @JvmStatic
    var k3TracerouteResult: K3TracerouteResult? = null
        private set

    /**
     * Captures the address shown in parentheses on ping's first line, the one the name resolved
     * to.
     */
    private val PING_HEADER = Regex("""PING\s+\S+\s+\(([\d.]+)\)""")
    private val PING_LOSS = Regex("""([\d.]+)% packet loss""")
    /**
     * Matches the min/avg/max summary; with "= 1.0/2.0/3.0/0.5 ms" the groups are 1.0, 2.0 and
     * 3.0.
     */
    private val PING_RTT = Regex("""=\s*([\d.]+)/([\d.]+)/([\d.]+)""")
    /**
     * A hop line holds the hop number, the node (an IP, or * for no answer) and an optional delay;
     * "3  *" yields hop 3, node "*" and an empty delay.
     */
    private val TRACE_NODE = Regex("""^\s*(\d+)\s+(\S+)(?:\s+([\d.]+)\s*ms)?""")

    /**
     * 开始检测；url 可以是完整地址或主机名
     */
    @JvmStatic
    fun getNetworkData(url: String?, callback: K3NetworkCheckCallback) {
        K3ThreadManager.get().execute {
            baiduPingResult = null
            baiduTracerouteResult = null
            k3PingResult = null
            k3TracerouteResult = null
            // A full URL yields its host; a bare host name has no scheme, so Uri gives no host and
            // the string itself is used.
            val host = if (TextUtils.isEmpty(url)) null else Uri.parse(url).host ?: url
            if (host.isNullOrEmpty()) {
                callback.onFinish(false)
                return@execute
            }
            // The reference target is measured before the caller's target, and its failure does
            // not stop the run.
            baiduPingResult = ping(referenceHost)
            baiduTracerouteResult = traceroute(referenceHost)
            k3PingResult = ping(host)
            k3TracerouteResult = traceroute(host)
            K3Logger.d("network check $referenceHost: $baiduPingResult; $host: $k3PingResult")
            // Success depends only on the target's ping; its traceroute and both reference results
            // may still be null.
            callback.onFinish(k3PingResult != null)
        }
    }

    private fun ping(host: String): K3PingResult? {
        // -c 4 sends four probes 0.2 s apart, and -W 2 lets each wait at most 2 s for a reply.
        val output = run("ping", "-c", "4", "-i", "0.2", "-W", "2", host) ?: return null
        // With no header line the name did not resolve or ping printed an error, so the result is
        // null.
        val header = PING_HEADER.find(output) ?: return null
        val result = K3PingResult(host)
        result.ipv4 = header.groupValues[1]
        // Without a loss line the loss counts as 100%; the value is stored with its percent sign,
        // e.g. "25%".
        result.lossPercent = (PING_LOSS.find(output)?.groupValues?.get(1) ?: "100") + "%"
        // Only the text after the loss line is searched, so the delay groups come from the
        // statistics block.
        val rtt = PING_RTT.find(output.substringAfter("packet loss"))
        if (rtt != null) {
            result.minDelay = rtt.groupValues[1]
            result.avgDelay = rtt.groupValues[2]
            result.maxDelay = rtt.groupValues[3]
        }
        return result
    }

    private fun traceroute(host: String): K3TracerouteResult? {
        // -n skips name lookups, and each of up to 30 hops gets one probe with a 1 s wait.
        val output = run("traceroute", "-n", "-q", "1", "-w", "1", "-m", "30", host) ?: return null
        val result = K3TracerouteResult(host)
        for (line in output.lines()) {
            // The header and other lines that do not start with a hop number are skipped.
            val node = TRACE_NODE.find(line) ?: continue
            result.nodeResults.add(
                K3TracerouteNodeResult(
                    node.groupValues[1].toInt(),
                    node.groupValues[2],
                    node.groupValues[3].ifEmpty { "*" })
            )
        }
        // Output with no hop lines counts as a failed trace.
        return if (result.nodeResults.isEmpty()) null else result
    }

    /**
     * Runs a command and returns its output, or null when it cannot run or takes over a minute.
     */
    private fun run(vararg command: String): String? {
        // Stderr is merged into the output, so error text is captured as well.
        return try {
            val process = ProcessBuilder(*command).redirectErrorStream(true).start()
            val output = StringBuilder()
            // Output is drained on its own thread so a full pipe cannot stall the process while
            // waitFor blocks.
            val reader = Thread {
                process.inputStream.bufferedReader().forEachLine { output.append(it).append('\n') }
            }
            reader.start()
            // After 60 s the process is destroyed, and whatever was read so far is still returned.
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroy()
            }
            // The join is bounded at 1 s, so output that arrives later is left out.
            reader.join(1000)
            output.toString()
        } catch (e: Exception) {
            K3Logger.e("${command[0]} failed: $e")
            null
        }
    }
}
