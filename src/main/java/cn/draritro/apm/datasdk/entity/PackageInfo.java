package cn.draritro.apm.datasdk.entity;

/**
 * Package information handed to K3DataConfig; no member of it is read in this source.
 */
public class PackageInfo {
}
