package cn.draritro.component.tools.file

import android.support.v4.content.FileProvider

/**
 * The SDK's own FileProvider, so it does not clash with a game's; declared in the manifest with
 * authority <package>.fileProvider and the paths in res/xml/k3_file_paths.xml.
 */
class K3FileProvider : FileProvider()
