/*
 * Keeps a single shared registry of image filters, where a filter's position in one fixed array is
 * its index. The private constructor builds the array, and `instance()` creates the manager on its
 * first call. Every lookup by index goes through `getFilter`, so an out-of-range index gives null
 * rather than an exception. Callers must pass a Context through `setContext` before asking for
 * names or examples. Those calls, and the filters here that load overlays, read resources through
 * that context.
 */
package com.tencent.qpik.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qpik.util.ImageFilter;

public final class ImageFilterManager {
	
	/**
	 * Created lazily by the first call to `instance()` and reused on every later call.
	 */
	private static ImageFilterManager managerInstance = null;
	/**
	 * Assigned only in the private constructor, so it is set once `instance()` has run. The order
	 * of the array is the public index scheme: 0 is the XuanCai filter and 34 the Glass filter.
	 */
	private static ImageFilter[] m_allFilters;
	
	public int getFilterCount() {
		return m_allFilters.length;
	}
	
	/**
	 * Matches against getFilterName, which reads each filter's context, so setContext must have
	 * been called first. fltName must not be null. Returns -1 when no name matches.
	 */
	public int getFilterIndexByName(String fltName) {
		for (int i=0; i<m_allFilters.length; i++) {
			// A filter whose name comes back null never matches, because `equals(null)` is false.
			// With duplicate names, the lowest index wins because the loop returns on the first
			// hit.
			String name = getFilterName(i);
			if (fltName.equals(name)) {
				return i;
			}
		}
		return -1;
	}
	
	private ImageFilter getFilter(int index) {
		// With 35 filters, indexes 0 to 34 are valid. Both -1 and 35 fall into this branch and
		// give null.
		if (index < 0 || index >= getFilterCount()) {
			return null;
		}
		return m_allFilters[index];
	}
	
	/**
	 * 获取指定滤镜效果的图片,如果不存在，则返回null 
	 * @param srcImage 源图片
	 * @param index 滤镜索引
	 * @return 处理后的图片,
	 */
	public Bitmap createImage(Bitmap srcImage, int index) {
		ImageFilter filter = getFilter(index);
		if (filter != null) {
			// Null can reach the caller in two ways: here an unknown index returns null before any
			// filter runs, and otherwise the filter itself may return null.
			return filter.createImage(srcImage);
		}
		return null;
	}
	public Bitmap getFilterExample(int index) {
		ImageFilter filter = getFilter(index);
		if (filter != null) {
			return filter.getExampleImage();
        }
		return null;
	}
	
	public String getFilterName(int index) {
		ImageFilter filter = getFilter(index);
		if (filter != null) {
			return filter.getFilterName();
        }
		return null;
	}

	private ImageFilterManager() {  
		ImageFilterNewSunShine newSunShine = new ImageFilterNewSunShine();
		ImageFilterBibble bibble = new ImageFilterBibble();
		ImageFilterFilm film = new ImageFilterFilm();
		ImageFilterDiana diana = new ImageFilterDiana();
		ImageFilterHDR hDR = new ImageFilterHDR();
		ImageFilterCross cross = new ImageFilterCross();
		ImageFilterPostCard postCard = new ImageFilterPostCard();
		ImageFilterLomo lomo = new ImageFilterLomo();
		ImageFilterRetro retro = new ImageFilterRetro();
		ImageFilterOldpic oldpic = new ImageFilterOldpic();
		ImageFilterGlass glass = new ImageFilterGlass();
		ImageFilterBW bw = new ImageFilterBW();
		ImageFilterCoffee coffee = new ImageFilterCoffee();
		ImageFilterColor color = new ImageFilterColor();
		ImageFilterCrayon crayon = new ImageFilterCrayon();
		ImageFilterCurve1 curve1 = new ImageFilterCurve1();
		ImageFilterLake lake = new ImageFilterLake();
		ImageFilterDream dream = new ImageFilterDream();
		ImageFilterDusk dusk = new ImageFilterDusk();
		ImageFilterEnhance enhance = new ImageFilterEnhance();
		ImageFilterFall fall = new ImageFilterFall();
		ImageFilterFilmNew filmNew = new ImageFilterFilmNew();
		ImageFilterFishEye fisheye = new ImageFilterFishEye();
		ImageFilterGray gray = new ImageFilterGray();
		ImageFilterLomoNew lomoNew = new ImageFilterLomoNew();
		ImageFilterMemory memory = new ImageFilterMemory();
		ImageFilterMovie movie = new ImageFilterMovie();
		ImageFilterNuowei nuowei = new ImageFilterNuowei();
		ImageFilterOldTV oldtv = new ImageFilterOldTV();
		ImageFilterPink pink = new ImageFilterPink();
		ImageFilterSnow snow = new ImageFilterSnow();
		ImageFilterSumiao sumiao = new ImageFilterSumiao();
		ImageFilterSunShine sunShine = new ImageFilterSunShine();
		ImageFilterTiltShift tiltShift = new ImageFilterTiltShift();
		ImageFilterXuanCai xuanCai = new ImageFilterXuanCai();
		// The position in this list, not the order of construction above, decides each filter's
		// index. Reordering entries changes which filter an index or a stored name lookup resolves
		// to.
		m_allFilters = new ImageFilter[] {
				xuanCai, 
				tiltShift, 
				sunShine, 
				sumiao, 
				snow, 
				pink, 
				oldtv, 
				nuowei, 
				movie, 
				memory, 
				lomoNew, 
				gray, 
				fisheye, 
				filmNew, 
				fall, 
				enhance, 
				dusk, 
				dream, 
				lake, 
				curve1, 
				crayon, 
				color, 
				coffee, 
				bw, 
				newSunShine, 
				bibble, 
				film, 
				diana, 
				hDR, 
				cross, 
				postCard, 
				lomo, 
				retro, 
				oldpic, 
				glass};
	}
	
	public void setContext(Context ctx) {
		for (int i=0; i<m_allFilters.length; i++) {
			// The same Context goes to every filter. It must be set before `getFilterName`,
			// `getFilterExample` or `getFilterIndexByName`, because each of these reads the
			// filter's context.
			m_allFilters[i].setContext(ctx);
		}
	}
	
	public static ImageFilterManager instance() {  
        if (managerInstance == null) {  
        	managerInstance = new ImageFilterManager();  
        } 
        return managerInstance;  
    }  
}
