/*
 * Counts uses of app features in static int fields, one per feature: each handler method adds one
 * and the matching getter returns the total. initDataReport sets every counter back to zero. All
 * state is static, so every caller shares the same counts for the life of the process.
 */
package com.tencent.qpik.util;

public class DataReport
{
	private static int Optimize;// 一键优化
	private static int Joint;// 自由拼接
	private static int Shot;// 相机启动
	private static int Settings;// 更多设置页面
	private static int Cut;// 照片裁剪
	private static int Rotate;// 照片旋转
	private static int FaceOpt;// 照片美化
	private static int DoodleOpt;// 涂鸦功能
	private static int TextOpt;// 文字功能
	private static int SpecialEff;// 特效
	private static int Margin;// 加边
	private static int ColorOpt;// 色彩调节
	private static int TmpltJoint;// 模板拼接
	private static int SplitJoint;// 拼图工厂
	/**
	 * Saves are counted apart from the share counters; no share handler here increments this one.
	 */
	private static int SaveOpt;// 图片保存
	private static int ShareWX;// 微信分享
	private static int ShareWXCircle;// 朋友圈分享
	private static int ShareQzone;// QQ空间分享
	private static int ShareWeibo;// 新浪分享
	private static int ShareTweibo;// 腾讯微博分享
	private static int More;// 更多应用

	/**
	 * Instances hold no state; the counters are reached through the static methods.
	 */
	public DataReport()
	{
	}

	/**
	 * Static ints already start at zero when the class loads, so this call matters for restarting
	 * the counts later.
	 */
	public static void initDataReport()
	{
		Optimize = 0;
		Joint = 0;
		Shot = 0;
		Settings = 0;
		Cut = 0;
		Rotate = 0;
		FaceOpt = 0;
		DoodleOpt = 0;
		TextOpt = 0;
		SpecialEff = 0;
		Margin = 0;
		ColorOpt = 0;
		TmpltJoint = 0;
		SplitJoint = 0;
		SaveOpt = 0;
		ShareWX = 0;
		ShareWXCircle = 0;
		ShareQzone = 0;
		ShareWeibo = 0;
		ShareTweibo = 0;
		More = 0;
	}

	/**
	 * Every handler and getter pair below follows this shape; a counter wraps to a negative value
	 * after 2147483647 increments.
	 */
	public static void optimizeHandle()
	{
		Optimize++;
	}

	/**
	 * Returns the count since the class loaded or since the last initDataReport.
	 */
	public static int getOptimize()
	{
		return Optimize;
	}

	public static void jointHandle()
	{
		Joint++;
	}

	public static int getJoint()
	{
		return Joint;
	}

	public static void shotHandle()
	{
		Shot++;
	}

	public static int getShot()
	{
		return Shot;
	}

	public static void settingsHandle()
	{
		Settings++;
	}

	public static int getSettings()
	{
		return Settings;
	}

	public static void cutHandle()
	{
		Cut++;
	}

	public static int getCut()
	{
		return Cut;
	}

	public static void rotateHandle()
	{
		Rotate++;
	}

	public static int getRotate()
	{
		return Rotate;
	}

	public static void faceOptHandle()
	{
		FaceOpt++;
	}

	public static int getFaceOpt()
	{
		return FaceOpt;
	}

	public static void doodleOptHandle()
	{
		DoodleOpt++;
	}

	public static int getDoodleOpt()
	{
		return DoodleOpt;
	}

	public static void textOptHandle()
	{
		TextOpt++;
	}

	public static int getTextOpt()
	{
		return TextOpt;
	}

	public static void specialEffHandle()
	{
		SpecialEff++;
	}

	public static int getSpecialEff()
	{
		return SpecialEff;
	}

	public static void marginHandle()
	{
		Margin++;
	}

	public static int getMargin()
	{
		return Margin;
	}

	public static void colorOptHandle()
	{
		ColorOpt++;
	}

	public static int getColorOpt()
	{
		return ColorOpt;
	}

	public static void tmpltJointHandle()
	{
		TmpltJoint++;
	}

	public static int getTmpltJoint()
	{
		return TmpltJoint;
	}

	public static void splitJointHandle()
	{
		SplitJoint++;
	}

	public static int getSplitJoint()
	{
		return SplitJoint;
	}

	public static void saveOptHandle()
	{
		SaveOpt++;
	}

	public static int getSaveOpt()
	{
		return SaveOpt;
	}

	/**
	 * Each share target has its own counter, so the total number of shares is the sum of the five.
	 */
	public static void shareWXHandle()
	{
		ShareWX++;
	}

	public static int getShareWX()
	{
		return ShareWX;
	}

	public static void shareWXCircleHandle()
	{
		ShareWXCircle++;
	}

	public static int getShareWXCircle()
	{
		return ShareWXCircle;
	}

	public static void shareQzoneHandle()
	{
		ShareQzone++;
	}

	public static int getShareQzone()
	{
		return ShareQzone;
	}

	public static void shareWeiboHandle()
	{
		ShareWeibo++;
	}

	public static int getShareWeibo()
	{
		return ShareWeibo;
	}

	public static void shareTweiboHandle()
	{
		ShareTweibo++;
	}

	public static int getShareTweibo()
	{
		return ShareTweibo;
	}

	public static void moreHandle()
	{
		More++;
	}

	public static int getMore()
	{
		return More;
	}

}
