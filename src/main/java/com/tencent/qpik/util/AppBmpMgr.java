/*
 * Keeps decoded bitmaps in a memory-bounded LRU cache keyed by file path, plus a history of paths
 * with a cursor for stepping backward and forward. init must be called on the shared instance
 * first, since the cache and path list are null until then. saveCacheFilePath appends a path and
 * moves the cursor to the end; getPreviousPath and getNextPath move it one step, and getCurPath,
 * canBackward and canForward read it.
 */
package com.tencent.qpik.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Vector;

public class AppBmpMgr
{
	/**
	 * 保存已经创建的Bitmap到LRU缓存中
	 */
	private LruCache<String, Bitmap> bmpCache;
	private Vector<String> pathVec;
	private int curIndex = 0;

	private static AppBmpMgr instance = new AppBmpMgr();

	private AppBmpMgr()
	{
	}

	public static AppBmpMgr getInstance()
	{
		if (instance == null)
		{
			instance = new AppBmpMgr();
		}
		return instance;
	}

	public void init()
	{
		pathVec = new Vector<String>();

		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Budget is a quarter of the maximum heap, with each entry weighed by Util.getBitmapSize.
		int cacheSize = maxMemory / 4;

		bmpCache = new LruCache<String, Bitmap>(cacheSize)
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				return Util.getBitmapSize(value);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
			{
			}
		};
		bmpCache.evictAll();
		pathVec.clear();
	}

	public void saveCacheFilePath(String path)
	{
		// Skips a path equal to the last one; a new path is appended after the last entry even
		// when the cursor sits earlier.
		if (pathVec.size()==0||!path.equals(pathVec.lastElement()))
		{
			pathVec.add(path);
			curIndex = pathVec.size() - 1;
		}

	}

	public String getOriginFilePath(){
		return pathVec.size()==0?null:pathVec.get(0);
	}

	public void clearPath(String path)
	{
		if (Util.isStringEmpty(path))
		{
			return;
		}

		// A path not in the history empties it; a known path drops entries from the end until that
		// path is last.
		if (!pathVec.contains(path) && pathVec.size() != 0)
		{
			pathVec.clear();
		}
		else if (pathVec.size() != 0)
		{
			String lastPath = pathVec.lastElement();
			while (!lastPath.equals(path))
			{
				pathVec.remove(pathVec.size() - 1);
				lastPath = pathVec.lastElement();
			}
		}
	}

	public void cacheBmp(String path, Bitmap bmp)
	{
		if (Util.isStringEmpty(path) || bmp == null || bmp.isRecycled() == true)
		{
			return;
		}
		bmpCache.put(path, bmp);
	}

	public Bitmap getBitmapFromCache(String path)
	{
		Bitmap bmp = null;
		if (Util.isStringEmpty(path))
		{
			return null;
		}
		bmp = bmpCache.get(path);
		// A miss or a recycled entry is reloaded through Util.getOrResizeBitmap and stored again.
		if (bmp == null)
		{
			bmp = Util.getOrResizeBitmap(path, true);
			if (bmp != null)
			{
				bmpCache.put(path, bmp);
			}
		}
		if (bmp != null && bmp.isRecycled())
		{
			bmp = Util.getOrResizeBitmap(path, true);
			if (bmp != null)
			{
				bmpCache.put(path, bmp);
			}
		}
		return bmp;
	}

	public String getPreviousPath()
	{
		int size = pathVec.size();
		if (size == 0)
		{
			return null;
		}
		// Steps back and undoes the step if it leaves the list. Example: with three paths and the
		// cursor at 0, it returns null and the cursor stays 0.
		curIndex--;
		String path = null;
		if (curIndex <= size - 1 && curIndex >= 0)
		{
			path = pathVec.elementAt(curIndex);
		}
		else
		{
			curIndex++;
		}
		return path;
	}

	public String getNextPath()
	{
		int size = pathVec.size();
		if (size == 0)
		{
			return null;
		}
		curIndex++;
		String path = null;
		if (curIndex <= size - 1 && curIndex >= 0)
		{
			path = pathVec.elementAt(curIndex);
		}
		else
		{
			curIndex--;
		}
		return path;
	}

	public boolean canBackward()
	{
		return curIndex > 0;
	}

	public boolean canForward()
	{
		return curIndex < pathVec.size() - 1;
	}

	public String getLastPath()
	{
		if (pathVec.size() == 0)
		{
			return null;
		}
		return pathVec.lastElement();
	}

	public void resetCache()
	{
		bmpCache.evictAll();
		curIndex = 0;
		pathVec.clear();
		Util.delCache();
	}

	public String getCurPath()
	{
		int size = pathVec.size();
		if (size == 0)
		{
			return null;
		}
		String path = null;
		if (curIndex <= size - 1 && curIndex >= 0)
		{
			path = pathVec.get(curIndex);
		}
		return path;
	}

	public boolean isEmpty()
	{
		return pathVec.size() > 1;
	}

	public void 	onSystemExit()
	{

	}
}
