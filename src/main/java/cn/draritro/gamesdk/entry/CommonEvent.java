package cn.draritro.gamesdk.entry;

/**
 * 游戏自定义事件（KKKGameSdk.onEvent 的事件名）
 */
public class CommonEvent {
}
