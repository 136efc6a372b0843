/*
 * Holds the numeric IDs that identify each distribution channel, as compile-time Int constants
 * grouped in one object. Each name maps to one fixed number. The numbers are neither in ascending
 * order nor contiguous: 4, 7 and 10, among others, are unused, and later entries jump into the
 * 100s and 200s. Code that stores or compares a channel should use these constants rather than raw
 * numbers, because nothing here derives one value from another.
 */
package cn.draritro.gamesdk.base.entity

/**
 * sdk的渠道id
 */
object SdkChannelId {
    /**
     * Zero is also the default value of an Int field, so a channel field that was never assigned
     * reads the same as this constant.
     */
    const val KKK: Int = 0
    const val BAIDU91: Int = 1
    const val WANDOUJIA: Int = 2
    const val QIHU360: Int = 3
    const val ANFAN: Int = 5
    const val DANGLE: Int = 6
    const val HUAWEI: Int = 8
    const val JINLI: Int = 9
    /**
     * Declaration order does not follow value order: OPPO is 12 and is declared before XIAOMI at
     * 11, and UC at 13 comes after DUOKU at 14. To find a free number, check every value rather
     * than the last line.
     */
    const val OPPO: Int = 12
    const val XIAOMI: Int = 11
    const val DUOKU: Int = 14
    const val UC: Int = 13
    const val LENOVO: Int = 15
    const val HTC: Int = 17
    const val TENGXUN: Int = 20
    const val ANZHI: Int = 19
    const val VIVO: Int = 22
    const val YOUMI: Int = 25
    const val MEIZU: Int = 32
    /**
     * This is a separate channel from TENGXUN (20). Checks against one of them do not match the
     * other.
     */
    const val KKK_TENGXUN: Int = 33
    const val FANYUE: Int = 37
    const val COOLPAD: Int = 38
    const val QMYX: Int = 113
    const val ZHANGYUE: Int = 78
    const val GAME_37: Int = 80
    const val ZhuoYi: Int = 83
    const val MZYW: Int = 84
    const val CAOHUA: Int = 71
    const val SINA: Int = 79
    const val JDKJ: Int = 73
    const val LinYou: Int = 75
    const val SoGou: Int = 76
    const val MOMO: Int = 48
    const val JIFENG: Int = 43
    const val LEWAN: Int = 46
    const val PPS: Int = 57
    const val YouLong: Int = 56
    const val SDK4399: Int = 51
    const val XMW: Int = 53
    const val TENG3k: Int = 59
    const val CAOHUA_MSDK: Int = 86
    const val ShouMeng: Int = 97
    const val LieBao: Int = 92
    const val KaoPu: Int = 95
    const val DuWan: Int = 94
    /**
     * A new ID must not reuse an existing one. No two constants in this object currently share a
     * value, and the compiler does not check this.
     */
    const val KUYOU: Int = 207 // 酷游
    const val ShiYue: Int = 181
    const val AiYueWan: Int = 116
    const val QuXuan: Int = 190
    const val LeYou: Int = 198
    const val LeHiHi: Int = 199
    const val tt: Int = 182
    const val LeiDian: Int = 184
    const val yxfan: Int = 186
    const val shiguang: Int = 252
    const val yuewen: Int = 203
    const val douyin: Int = 201
    const val bytedance:Int = 238//头条
    const val android_zhijin:Int = 237
    const val Samsung_YX: Int = 127
    const val Samsung_AIBEI: Int = 121
    const val Mzw: Int = 120
    const val PPTV: Int = 122
    const val Nubiya: Int = 124
    const val NetEaseCloud: Int = 204
    const val JueFeng: Int = 217
    const val BlueStacks: Int = 202
    const val SongShu: Int = 137//松鼠
    const val i9: Int = 211
    const val ZHILE: Int = 209
    const val YeShen: Int = 205
    const val you99: Int = 220
    const val you99bb: Int = 222
    const val you99huo: Int = 226
    const val honor: Int = 265 //荣耀
    const val el: Int = 228
    const val BaiDuYX: Int = 229
    const val QF: Int = 216
    const val SDK9377: Int = 233
    const val YouQu61: Int = 231 //有趣
    const val daqin: Int = 240
    const val junhai: Int = 241
    const val jh: Int = 242
    const val SZMY: Int = 129
    const val changmeng: Int = 111
    const val zjqm: Int = 245
    const val zjzb: Int = 246
    const val zjzbly: Int = 253
    const val taptap: Int = 255
    const val kuaishou: Int = 247
    const val CHMW: Int = 234
    const val XMFX: Int = 236
    const val XiaoQi: Int = 145
    const val Humi: Int = 235
    const val momoyu: Int = 248
    const val xunlu: Int = 243
    const val jiacheng: Int = 239
    const val leshi: Int = 110
    /**
     * Entries without ": Int" still have type Int, which is inferred from the integer literal, so
     * they behave the same as the explicitly typed ones.
     */
    const val mumu = 244      //MUMU模拟器标识
    const val MuShao = 224
    const val yzc = 258
    const val h5_921game = 189
    const val JMSHT = 214
    const val KeYi = 139
    const val baidu_3K = 128
    const val wan11 = 135
    const val bilibili: Int = 174
    const val douyu = 171 //斗鱼
    const val wegame = 254
    const val keyirh:Int = 250
    const val leyuan233 = 251 //乐园
}
