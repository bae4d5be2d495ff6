/*
 * Records one image's size and its /Im resource name, and walks the owning PDFImages list as an
 * iterator. The index is the list count at construction, which matches the index that
 * PDFImages.add returns.
 */
package com.talverex.teechart.exports;

import com.talverex.teechart.drawing.Image;

import java.util.ArrayList;
import java.util.Iterator;

public class PDFImageEnumerator implements Iterator
{
	private int position;
	private PDFData.PDFImages images;
	private int m_width;
	private int m_height;
	private int m_index;
	public ArrayList offsets;
	
	public PDFImageEnumerator(PDFData.PDFImages pimages, Image image)
	{
		offsets = new ArrayList();
		
		position = -1;
		images = pimages;
		m_index = images.getCount();
		m_width = image.getWidth(null);
		m_height = image.getHeight(null);
	}
	
	public Object getCurrent()
	{
		return images.m_images.get(position);
	}
	
	public int getImageHeight()
	{
		return m_height;
	}
	
	public String getImageName()
	{
		return "/Im" + Integer.toString(m_index);
	}
	
	public int getImageWidth()
	{
		return m_width;
	}
	
	public boolean hasNext()
	{
		return position + 1 < images.m_images.size();
	}
	
	/**
	 * Returns null past the end instead of throwing; the cursor starts at -1, so the first call
	 * returns entry 0.
	 */
	public Object next()
	{
		if (hasNext())
		{
			position++;
			return getCurrent();
		}
		else
			return null;
	}
	
	public void remove()
	{
		/* not supported */
	}
	
	public void reset()
	{
		position = -1;
	}
}
