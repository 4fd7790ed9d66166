/*
 * Holds one drawing spec from a layout: an effect code, a render mode, a colour, a ready Drawable,
 * a colour filter and a size. setDrawable copies every field from another spec.
 */
package cnv.hf.widgets;

import android.graphics.drawable.Drawable;

/**
 * 界面布局中图片绘制数据
 */
public class HFDrawableWidget {
	
	/**
	 * Effect, render, width and height are stored as short, so the setters truncate ints to 16
	 * bits. A width of 70000 reads back as 4464, and 40000 as -25536.
	 */
	private short Effect;
	private short Render;
	private int Color;
	private Drawable	bitmap	= null;
	private int ColorFilter;
	private short Width;
	private short Height;
	
	public  class HFDrawableRender
	{
	   public static final int eDrawableRender_Normal = 0x0000;
	   //平铺
	   public static final int eDrawableRender_Mosaic = 0x0001;
	   //拉伸
	   public static final int eDrawableRender_Stretch = 0x0002;
	}
	
	/**
	 * The button widget's CreateStateDrawable builds drawables only for colour and bitmap.
	 */
	public  class HFDrawableEffect
	{
	   //无效
	   public static final int eDrawableEffect_Nothing = 0x0000;
	   //颜色
	   public static final int eDrawableEffect_Color = 0x0001;
	   //图片
	   public static final int eDrawableEffect_Bitmap = 0x0002;
	   //颜色+图片
	   public static final int eDrawableEffect_Both = 0x0003;
	}
	
	public  int getEffect() {
		return Effect;
	}
	
	public  void setEffect(int effect) 
	{
		Effect = (short   )effect;
	}
	
	public  int getRender() 
	{
		return Render;
	}
	
	public void setRender(int render) 
	{
		Render = (short )render;
	}

	public int getColor() 
	{
		return Color;
	}
	
	public void setColor( int color) 
	{
		Color = color;
	}

	public Drawable getBitmap() 
	{
		return bitmap;
	}
	
	public void setBitmap(Drawable bitmap) 
	{
		this.bitmap = bitmap;
	}

	public int getColorFilter() 
	{
		return ColorFilter;
	}
	
	public void setColorFilter(int colorFilter) 
	{
		ColorFilter = colorFilter;
	}

	public int getWidth() 
	{
		return Width;
	}
	
	public void setWidth(int width) 
	{
		Width = (short )width;
	}

	public int getHeight() 
	{
		return Height;
	}
	
	public void setHeight(int height) 
	{
		Height = (short )height;
	}

	public void setDrawable(HFDrawableWidget drawable){
		if( drawable == null )
			return;
		// The Drawable reference is shared, so both specs then point at the same object; a null
		// source leaves this spec unchanged.
		setBitmap(drawable.getBitmap());
		setColor(drawable.getColor());
		setColorFilter(drawable.getColorFilter());
		setEffect(drawable.getEffect());
		setHeight(drawable.getHeight());
		setWidth(drawable.getWidth());
		setRender(drawable.getRender());
	}
	
}
