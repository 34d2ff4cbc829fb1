/*
 * Start and cancel operations that DownloadTask offers to its owner.
 */
package com.lorririx.smart.dl.task;

public interface TaskControl {
	/**
	 * 任务开始
	 */
	public abstract void start();
	/**
	 * 任务取消
	 */
	public abstract void cancel();
}
