/*
 * Holds one task: a type id, login parameters, and an ordered list of pending subtask ids. Callers
 * add subtasks, read the head with getNextAction, and remove finished ones until isTaskDone.
 */
package com.tencent.wns;

import java.util.ArrayList;

public class Task {
	public static final int Task_Login = 1;
	public static final int Task_WtLogin = 2;
	public static final int Task_SendPDU = 3;

	public static final int Subtask_WtLogin = 6;
	public static final int Subtask_OpenSession = 7;
	public static final int Subtask_B2Login = 8;

	private int mTaskID = 0;
	private ArrayList<Integer> mSubTasks = null; // 全部子任務列表
	public String mUserAccount = null;
	public String mPwd = null;
	public Object mParamObj = null; // 用戶發送的自定義參數

	public int mLoginType = 0;

	public WnsConst.LoginOpType mLoginOpType = WnsConst.LoginOpType.LOGIN_PWD;

	public Object mDataObject = null;

	public Task(int taskID) {
		mTaskID = taskID;
		mSubTasks = new ArrayList<Integer>();
	}
	
	public void setTaskID(int taskID) {
		mTaskID = taskID;	
	}

	public int getTaskID() {
		return mTaskID;
	}
	
	/**
	 * contains boxes the int and compares by value, so each subtask id is queued at most once.
	 */
	public void appendSubTask(int taskID) {
		if (!mSubTasks.contains(taskID))
			mSubTasks.add(taskID);
	}

	/**
	 * remove(i) removes by position, not by value, because i is an int index.
	 */
	public void completeSubTask(int taskID) {
		for (int i = 0; i < mSubTasks.size(); i = i + 1) {
			if (mSubTasks.get(i) == taskID) {
				mSubTasks.remove(i);
			}
		}
	}

	public void clearTasks() {
		if (mSubTasks != null)
			mSubTasks.clear();
	}

	/**
	 * Returns 0 when nothing is pending; no Subtask_ constant is 0, so 0 cannot be mistaken for a
	 * real step.
	 */
	public int getNextAction() {
		if (!mSubTasks.isEmpty())
			return mSubTasks.get(0);
		return 0;
	}
	
	public int getSubTaskCount() {
		return mSubTasks.size();		
	}

	public boolean isTaskDone() {
		return mSubTasks.isEmpty();
	}
}
