/*
 * Builds a table of per-frame rectangles from rows of four shorts, read as x, y, width and height,
 * into four parallel arrays indexed by frame. The table keeps no reference to the image that load
 * loads.
 */
package render;

import java.io.IOException;

import ut.ResourceLoader;

/**
 * 记录大图片帧数据表信息
 *
 */
public final class FrameTable {
	int[] widths;
	int[] heights;
	int[] offsetX;
	int[] offsetY;
	
	protected FrameTable() {
		
	}
	
	/**
	 * 加载文件
	 * @param path 文件路径
	 */
	public static final FrameTable load(String path, short[][] frames, Progress progress) throws IOException{
		FrameTable ret =  new FrameTable();
		ResourceLoader.loadImage(path);
		
		return fillFrames(ret, frames, path, progress);
	}

	/**
	 * 填充帧数据表
	 */
	public static final FrameTable fillFrames(FrameTable ret, short[][] frames, String tableName, Progress progress) throws IOException{
		
		ret.widths = new int[frames.length];
		ret.heights = new int[frames.length];
		ret.offsetX = new int[frames.length];
		ret.offsetY = new int[frames.length];
		for (int i = 0; i < frames.length; i++) {
			ret.widths[i] = frames[i][2];
			ret.heights[i] = frames[i][3];
			ret.offsetX[i] = frames[i][0];
			ret.offsetY[i] = frames[i][1];
		}

		// progress is optional; when given, it receives the table after every frame is filled.
		if (progress != null)
			progress.update(ret);

		return ret;
	}
		
	
}
