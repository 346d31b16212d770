/*
 * Defines the integer play and pause commands sent to PlayerService.
 */
package com.xh.judicature.audio;

public interface AppConstant {

	/**
	 * 音乐列表播放控制命令
	 */
	class PlayerMsg {
		public final static int PLAY = 1; // 播放音乐

		public final static int PAUSE = 2; // 播放，暂停命令
	}
}
